package com.prilevik.pvrservice;

/**
 * Implemented by the caller; receives the service's client status changes.
 */
public interface ClientStatusCallback {
    void onClientStatusChanged(int clientType, int[] clientList);
}
