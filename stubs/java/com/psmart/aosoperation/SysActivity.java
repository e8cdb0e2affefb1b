/*
 * Stand-in for the headset system's operations. The system is a device part: the tracking states
 * are false unless a test sets them, and each call is logged (tag SysActivity).
 */
package com.psmart.aosoperation;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class SysActivity {

    public static boolean head6dofReset;
    public static boolean service6dofStopped;
    public static int appScreenBrightness = -1;

    public static void Pvr_setAPPScreen_Brightness(Activity activity, int brightness) {
        appScreenBrightness = brightness;
        Log.i("SysActivity", "Pvr_setAPPScreen_Brightness " + brightness);
    }

    public static boolean isHead6dofReset(Context context) {
        return head6dofReset;
    }

    public static boolean isService6dofStopped(Context context) {
        return service6dofStopped;
    }
}
