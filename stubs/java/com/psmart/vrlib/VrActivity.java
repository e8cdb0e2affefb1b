/*
 * Replacement for the headset SDK's VR activity: only its secure flag, which blocks the external
 * presentation while set.
 */
package com.psmart.vrlib;

public class VrActivity {
    public static boolean secure;
}
