package com.prilevik.pvrservice;

/**
 * Implemented by the caller; receives the service's display interrupt timestamps in nanoseconds.
 */
public interface DisplayInterruptCallback {
    void onDisplayInterrupt(long timestampns);
}
