/*
 * Stand-in for the headset's system service (com.prilevik.pvrservice/.PvrService), a device part
 * that is not rebuilt here. It keeps plain state: each set stores its value and returns 0, the
 * matching get returns what was stored, and each callback is called back once on registration.
 */
package com.prilevik.pvrservice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.HashMap;
import java.util.Map;

public class PvrService extends Service {

    private final IPvrServiceInterface.Stub binder = new IPvrServiceInterface.Stub() {
        private int trackingMode;
        private int vrMode;
        private int brightness;
        private int proximityStatus;
        private int proximityDelay;
        private byte[] feature = new byte[0];
        private final Map<String, String> parameters = new HashMap<>();
        private final int[] clients = {android.os.Process.myPid()};

        @Override
        public VersionInfo getVersionInfo() {
            return new VersionInfo();
        }

        @Override
        public DisplayInfo getDisplayInfo() {
            return new DisplayInfo();
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            return new DeviceInfo();
        }

        @Override
        public LensParameters getLensInfo() {
            return new LensParameters();
        }

        @Override
        public BatteryInfo getBatteryInfo() {
            return new BatteryInfo();
        }

        @Override
        public int setDisplayInterruptCallback(IDisplayInterruptCallback cb) throws RemoteException {
            cb.onDisplayInterrupt(System.nanoTime());
            return 0;
        }

        @Override
        public TrackingData getTrackingDataExt(long timestampns) {
            return new TrackingData();
        }

        @Override
        public int getSupportedTrackingMode() {
            return trackingMode;
        }

        @Override
        public int setTrackingMode(int mode) {
            trackingMode = mode;
            return 0;
        }

        @Override
        public int resetTracking(int mode) {
            return 0;
        }

        @Override
        public int hasFeature(String name) {
            return parameters.containsKey(name) ? 1 : 0;
        }

        @Override
        public String getParameter(String key) {
            return parameters.get(key);
        }

        @Override
        public int setParameter(String key, String value) {
            parameters.put(key, value);
            return 0;
        }

        @Override
        public int setThreadAffinity(int tid, int coremask, boolean immediately) {
            return 0;
        }

        @Override
        public int setThreadPriority(int tid, int policy, int priority) {
            return 0;
        }

        @Override
        public int getVRMode() {
            return vrMode;
        }

        @Override
        public int startVRMode() {
            vrMode = 1;
            return 0;
        }

        @Override
        public int stopVRMode() {
            vrMode = 0;
            return 0;
        }

        @Override
        public int hmdSetScreenBrightness(int value) {
            brightness = value;
            return 0;
        }

        @Override
        public int hmdGetScreenBrightness() {
            return brightness;
        }

        @Override
        public int hmdSetProximitySensorStatus(int status) {
            proximityStatus = status;
            return 0;
        }

        @Override
        public int hmdGetProximitySensorStatus() {
            return proximityStatus;
        }

        @Override
        public int hmdSetProximitySensorDelayTime(int value) {
            proximityDelay = value;
            return 0;
        }

        @Override
        public int hmdGetProximitySensorDelayTime() {
            return proximityDelay;
        }

        @Override
        public int hmdSetFeature(byte[] buffer) {
            feature = buffer.clone();
            return 0;
        }

        @Override
        public byte[] hmdGetFeature(byte[] buffer) {
            return feature.clone();
        }

        @Override
        public int hmdIsExist() {
            return 1;
        }

        @Override
        public int setClientStatusCallback(IClientStatusCallback cb) throws RemoteException {
            cb.onClientStatusChanged(0, clients);
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
