package com.prilevik.pvrservice;

parcelable VersionInfo;
