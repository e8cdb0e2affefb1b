/*
 * Stand-in for the headset SDK's device client. The device is not rebuilt: the client logs what
 * reaches it (tag PvrClient), and its two threads keep the wait and quit rules that the activity's
 * lifecycle drives.
 */
package com.psmart.vrlib;

import android.app.Activity;
import android.util.Log;

public class PvrClient {

    public boolean nativeInitialized;
    public boolean destroyed;

    public PvrClient(Activity activity) {
    }

    public void initNative() {
        nativeInitialized = true;
        Log.i("PvrClient", "initNative");
    }

    public void onDestroy() {
        destroyed = true;
        Log.i("PvrClient", "onDestroy");
    }

    /** Waits on the lock while needWait is set; ends once needQuit is set. */
    public static class CheckThread extends Thread {
        private final Object lock;
        private volatile boolean needWait;
        private volatile boolean needQuit;

        public CheckThread(Activity activity, Object lock) {
            this.lock = lock;
            setDaemon(true);
        }

        public void setNeedWait(boolean needWait) {
            this.needWait = needWait;
        }

        public void setNeedQuit(boolean needQuit) {
            this.needQuit = needQuit;
        }

        @Override
        public void run() {
            while (!needQuit) {
                synchronized (lock) {
                    try {
                        lock.wait(needWait ? 0 : 100);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            Log.i("PvrClient", "CheckThread quit");
        }
    }

    /** Checks the headset battery with a pause between checks until needQuit is set. */
    public static class HmdBatteryCheckThread extends Thread {
        private volatile boolean needQuit;

        public HmdBatteryCheckThread() {
            setDaemon(true);
        }

        public void setNeedQuit(boolean needQuit) {
            this.needQuit = needQuit;
        }

        @Override
        public void run() {
            while (!needQuit) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            Log.i("PvrClient", "HmdBatteryCheckThread quit");
        }
    }
}
