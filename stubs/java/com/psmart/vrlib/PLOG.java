/*
 * Replacement for the headset SDK's logger: writes to the Android log.
 */
package com.psmart.vrlib;

import android.util.Log;

public class PLOG {
    public static void I(String tag, String msg) {
        Log.i(tag, msg);
    }
}
