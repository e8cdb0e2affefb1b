package com.prilevik.pvrservice;

parcelable BatteryInfo;
