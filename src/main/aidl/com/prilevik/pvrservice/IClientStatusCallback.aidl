package com.prilevik.pvrservice;

interface IClientStatusCallback {
    void onClientStatusChanged(int clientType, in int[] clientList);
}
