package com.prilevik.pvrservice;

interface IDisplayInterruptCallback {
    void onDisplayInterrupt(long timestampns);
}
