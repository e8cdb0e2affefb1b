/*
 * Stand-in for the headset SDK's native bridge to the device config. The device is not rebuilt:
 * one table of ints, 0 unless set, serves both spellings of the getter, and each call that
 * changes the device is logged (tag PicovrSDK).
 */
package com.psmart.vrlib;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PicovrSDK {

    private static final int SINGLE_BUFFER = 9;

    public static final Map<Integer, Integer> config = new HashMap<>();
    public static int cpuLevel;
    public static boolean boundaryDisabled;
    public static int dialogState;

    public static int GetIntConfig(int key) {
        return config.getOrDefault(key, 0);
    }

    public static int getIntConfig(int key) {
        return GetIntConfig(key);
    }

    public static void setSingleBuffer(int enable) {
        config.put(SINGLE_BUFFER, enable);
        Log.i("PicovrSDK", "setSingleBuffer " + enable);
    }

    public static void SetCpuLevel(int level) {
        cpuLevel = level;
        Log.i("PicovrSDK", "SetCpuLevel " + level);
    }

    public static void disableBoundarySystem() {
        boundaryDisabled = true;
        Log.i("PicovrSDK", "disableBoundarySystem");
    }

    public static int getDialogState() {
        return dialogState;
    }
}
