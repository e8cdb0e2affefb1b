/*
 * Stand-in for the headset system's manager. The system is a device part: this keeps the last
 * value sent per feature type and logs each call (tag PvrManager).
 */
package com.prilevik;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PvrManager {

    private static PvrManager instance;

    public final Map<Integer, String> features = new HashMap<>();

    public static synchronized PvrManager getInstance(Context context) {
        if (instance == null) {
            instance = new PvrManager();
        }
        return instance;
    }

    public void setSystemFeatures(int type, String value) {
        features.put(type, value);
        Log.i("PvrManager", "setSystemFeatures " + type + " " + value);
    }
}
