/*
 * Stand-in for the headset's VR runtime (asynchronous time warp and VR mode). The runtime is a
 * device part: this keeps its state and logs what reaches it (tag AvrAPI).
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class AvrAPI {

    public static boolean atwInitialized;
    public static boolean vrMode;

    public static void initAtw(Activity activity, int mode) {
        atwInitialized = true;
        Log.i("AvrAPI", "initAtw " + mode);
    }

    public static void setVrMode(Activity activity, boolean enable) {
        vrMode = enable;
        Log.i("AvrAPI", "setVrMode " + enable);
    }
}
