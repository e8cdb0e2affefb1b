package com.prilevik.pvrservice;

parcelable DisplayInfo;
