package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Passed from the service by value; no caller reads a field of it.
 */
public class BatteryInfo implements Parcelable {

    public static final Creator<BatteryInfo> CREATOR = new Creator<BatteryInfo>() {
        @Override
        public BatteryInfo createFromParcel(Parcel in) {
            return new BatteryInfo();
        }

        @Override
        public BatteryInfo[] newArray(int size) {
            return new BatteryInfo[size];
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
