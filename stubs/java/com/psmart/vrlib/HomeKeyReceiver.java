/*
 * Replacement for the headset SDK's home key receiver: only the engine object name that the
 * game's scripts set, which receives the phone and SMS callbacks.
 */
package com.psmart.vrlib;

public class HomeKeyReceiver {
    public static String unityObjectName = "";
}
