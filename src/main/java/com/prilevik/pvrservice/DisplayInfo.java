package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Passed from the service by value; no caller reads a field of it.
 */
public class DisplayInfo implements Parcelable {

    public static final Creator<DisplayInfo> CREATOR = new Creator<DisplayInfo>() {
        @Override
        public DisplayInfo createFromParcel(Parcel in) {
            return new DisplayInfo();
        }

        @Override
        public DisplayInfo[] newArray(int size) {
            return new DisplayInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
