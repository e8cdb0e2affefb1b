package com.prilevik.pvrservice;

import com.prilevik.pvrservice.VersionInfo;
import com.prilevik.pvrservice.DisplayInfo;
import com.prilevik.pvrservice.DeviceInfo;
import com.prilevik.pvrservice.LensParameters;
import com.prilevik.pvrservice.BatteryInfo;
import com.prilevik.pvrservice.TrackingData;
import com.prilevik.pvrservice.IDisplayInterruptCallback;
import com.prilevik.pvrservice.IClientStatusCallback;

interface IPvrServiceInterface {
    VersionInfo getVersionInfo();
    DisplayInfo getDisplayInfo();
    DeviceInfo getDeviceInfo();
    LensParameters getLensInfo();
    BatteryInfo getBatteryInfo();
    int setDisplayInterruptCallback(IDisplayInterruptCallback cb);
    TrackingData getTrackingDataExt(long timestampns);
    int getSupportedTrackingMode();
    int setTrackingMode(int mode);
    int resetTracking(int mode);
    int hasFeature(String feature);
    String getParameter(String key);
    int setParameter(String key, String value);
    int setThreadAffinity(int tid, int coremask, boolean immediately);
    int setThreadPriority(int tid, int policy, int priority);
    int getVRMode();
    int startVRMode();
    int stopVRMode();
    int hmdSetScreenBrightness(int value);
    int hmdGetScreenBrightness();
    int hmdSetProximitySensorStatus(int status);
    int hmdGetProximitySensorStatus();
    int hmdSetProximitySensorDelayTime(int value);
    int hmdGetProximitySensorDelayTime();
    int hmdSetFeature(in byte[] buffer);
    byte[] hmdGetFeature(in byte[] buffer);
    int hmdIsExist();
    int setClientStatusCallback(IClientStatusCallback cb);
}
