/*
 * Round trip through a parcel always yields a new empty instance, since nothing is written and
 * nothing read.
 */
package com.prilevik.pvrservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Passed from the service by value; no caller reads a field of it.
 */
public class LensParameters implements Parcelable {

    public static final Creator<LensParameters> CREATOR = new Creator<LensParameters>() {
        @Override
        public LensParameters createFromParcel(Parcel in) {
            // Reads nothing, matching writeToParcel, so the parcel position stays where the next
            // value starts.
            return new LensParameters();
        }

        @Override
        public LensParameters[] newArray(int size) {
            return new LensParameters[size];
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
