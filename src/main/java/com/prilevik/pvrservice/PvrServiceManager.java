/*
 * Wraps a bound Android service in a lazily created singleton so callers can reach its remote
 * interface through plain method calls. getInstance creates the instance, whose constructor starts
 * the bind. The connection callback later stores the proxy in a static field, then either posts
 * message 1 to the caller's handler or wakes threads waiting on the class monitor. Every
 * forwarding method reads that static proxy, so all of them fall back to their failure value once
 * binderDied or onServiceDisconnected clears it. Two inner Stub subclasses carry caller callbacks
 * across the process boundary, and onDestroy unbinds and empties the singleton slot.
 */
package com.prilevik.pvrservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

/**
 * Process-wide client for the service bound at "com.prilevik.pvrservice". Every call forwards to the
 * remote interface and turns a missing connection or a RemoteException into a null or negative
 * return instead of throwing.
 */
public class PvrServiceManager implements IBinder.DeathRecipient {

    private static final String TAG = "PvrServiceManager";

    /**
     * Shared by every thread and written only from the connection callbacks and binderDied. Null
     * means not yet connected, disconnected or dead, and each forwarding method checks it before
     * use.
     */
    private static IPvrServiceInterface mIPvrServiceInterface = null;

    /**
     * Set by the first getInstance and emptied by unbindService, so a getInstance after onDestroy
     * constructs and binds a new instance.
     */
    private static PvrServiceManager mPvrServiceManager = null;

    /**
     * Handler from the most recent getInstance call. When non-null, onServiceConnected reports the
     * connection to it as message 1 instead of notifying waiters.
     */
    private static Handler mHandler = null;

    private PvrServiceManager() {
    }

    /**
     * Kept for unbindService, which must release the binding through the same context that bound
     * it.
     */
    private Context mContext;

    /**
     * False when the bind was refused, for example when the service is not installed; then no
     * connection will come.
     */
    private boolean mBound;

    /**
     * bindService is asynchronous, so onServiceConnected cannot run inside this constructor; the
     * outcome of the bind request itself lands in mBound.
     */
    private PvrServiceManager(Context context) {
        Log.v(TAG, "PvrServiceManager constructor...");
        bindService(context);
        mContext = context;
    }

    /**
     * Adapts a caller's ClientStatusCallback to the Binder stub the service expects, so the
     * service can call it from its own process. Incoming calls run on a Binder thread of this
     * process, not on the caller's thread.
     */
    private class ClientStatusCallbackBinder extends IClientStatusCallback.Stub {
        private ClientStatusCallback mClientStatusCallback;

        public ClientStatusCallbackBinder(ClientStatusCallback clientStatusCallback) {
            mClientStatusCallback = clientStatusCallback;
        }

        @Override
        public void onClientStatusChanged(int clientType, int[] clientList) {
            // A null callback passed to setClientStatusCallback is only noticed here, as a
            // NullPointerException when the service first calls back.
            mClientStatusCallback.onClientStatusChanged(clientType, clientList);
        }
    }

    /**
     * Same adaptation for display interrupt callbacks, carrying one timestamp in nanoseconds per
     * call.
     */
    private class DisplayInterruptBinder extends IDisplayInterruptCallback.Stub {
        private DisplayInterruptCallback mDisplayInterruptCallback;

        public DisplayInterruptBinder(DisplayInterruptCallback displayInterruptCallback) {
            mDisplayInterruptCallback = displayInterruptCallback;
        }

        @Override
        public void onDisplayInterrupt(long timestampns) {
            mDisplayInterruptCallback.onDisplayInterrupt(timestampns);
        }
    }

    /**
     * The framework keeps using this one object for the binding, so unbindService has to pass the
     * same object to release it.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.v(TAG, "PvrServiceManager onServiceConnected");
            // asInterface yields a local object if the service runs in this process and a proxy
            // otherwise. The field is set before linkToDeath so that binderDied, on either path,
            // has something to clear.
            mIPvrServiceInterface = IPvrServiceInterface.Stub.asInterface(service);
            try {
                // Flags 0 is the plain registration; binderDied on this instance runs if the
                // service process dies.
                service.linkToDeath(PvrServiceManager.this, 0);
            } catch (RemoteException e) {
                // linkToDeath throws if the remote binder is already dead. The dead proxy is then
                // dropped as binderDied does, and nobody is told of a connection.
                binderDied();
                return;
            }
            // One signal per connection: message 1 when a handler is set, otherwise a wake-up for
            // threads blocked in getInstance. With a handler, no thread is woken.
            if (mHandler != null) {
                mHandler.sendMessage(mHandler.obtainMessage(1));
            } else {
                // notifyAll must hold the same class monitor that getInstance waits on, so it is
                // taken here.
                synchronized (PvrServiceManager.class) {
                    PvrServiceManager.class.notifyAll();
                }
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.v(TAG, "PvrServiceManager onServiceDisconnected.");
            // Only the proxy is cleared and nobody is told. The binding stays in place, so when
            // the service comes back the framework calls onServiceConnected again, which stores a
            // new proxy and signals again.
            if (mIPvrServiceInterface != null)
                mIPvrServiceInterface = null;
        }
    };

    /**
     * Names the service by explicit package and class, so no action-based intent resolution is
     * involved. BIND_AUTO_CREATE starts the service if it is not running.
     */
    private void bindService(Context context) {
        Log.v(TAG, "PvrServiceManager bindservice");
        Intent intent = new Intent();
        intent.setClassName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService");
        mBound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Repeats the bind through the same connection object, so any new connection arrives in the
     * same callbacks.
     */
    private void rebindService(Context context) {
        bindService(context);
    }

    /**
     * Releases the binding held by serviceConnection and empties the singleton slot, so the next
     * getInstance constructs and binds a new instance.
     */
    private void unbindService() {
        Log.v(TAG, "PvrServiceManager unbindService");
        mContext.unbindService(serviceConnection);
        mPvrServiceManager = null;
    }

    /**
     * Every call replaces the shared handler, even when the instance already exists. The context
     * of later calls is ignored. With a non-null handler this returns at once and may return
     * before the service is connected. The caller should wait for message 1 before making remote
     * calls. Without a handler it waits for the connection, unless the bind was refused.
     */
    public static synchronized PvrServiceManager getInstance(Context context, Handler handler) {
        // Only the first call constructs, and so only the first call's context is used for binding
        // and unbinding.
        if (mPvrServiceManager == null) {
            mPvrServiceManager = new PvrServiceManager(context);
        } else {
            Log.v(TAG, "mPvrServiceManager is NOT null");
        }

        // Stored even when null. For example, getInstance(ctx, h) followed by getInstance(ctx,
        // null) makes the next connection notify waiters instead of messaging h.
        mHandler = handler;
        // Without a handler, block until the connection callback notifies us.
        if (mHandler == null)
            while (mIPvrServiceInterface == null && mPvrServiceManager.mBound) {
                Log.v(TAG, "Waiting for service to bind...");
                try {
                    // wait releases the class monitor held by this synchronized static method,
                    // letting onServiceConnected take it to call notifyAll.
                    PvrServiceManager.class.wait();
                } catch (InterruptedException e) {
                    Log.e(TAG, "InterruptedException when waiting for service to bind.", e);
                }
            }

        // Also reached with a handler set or after a refused bind, when no connection exists yet.
        Log.v(TAG, "Service bind succeed!");

        return mPvrServiceManager;
    }

    @Override
    public void binderDied() {
        Log.v(TAG, "PvrServiceManager binder died.");
        if (mIPvrServiceInterface != null) {
            mIPvrServiceInterface = null;
        }
    }

    /**
     * Object-returning calls follow one pattern: the service's result when connected, null when
     * not connected or when the remote call throws RemoteException.
     */
    public VersionInfo getVersionInfo() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getVersionInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getBatteryInfo!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return null;
    }

    public DisplayInfo getDisplayInfo() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getDisplayInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getDisplayInfo!", e);
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
        }

        return null;
    }

    public DeviceInfo getDeviceInfo() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getDeviceInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getDeviceInfo!", e);
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
        }

        return null;
    }

    public LensParameters getLensInfo() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getLensInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getLensInfo!", e);
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
        }

        return null;
    }

    public BatteryInfo getBatteryInfo() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getBatteryInfo();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getBatteryInfo!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return null;
    }

    /**
     * Result codes: -2 when not connected, -3 when the remote call throws, otherwise whatever the
     * service returns. A new Binder wrapper is created on every call, so registering the same
     * callback twice sends two different objects.
     */
    public int setDisplayInterruptCallback(DisplayInterruptCallback cb) {
        int result = -1;
        if (mIPvrServiceInterface != null) {
            DisplayInterruptBinder displayInterruptBinder = new DisplayInterruptBinder(cb);
            try {
                result = mIPvrServiceInterface.setDisplayInterruptCallback(displayInterruptBinder);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
                result = -3;
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
            result = -2;
        }

        return result;
    }

    /**
     * The timestamp goes to the service unchanged; null means no connection or a failed remote
     * call.
     */
    public TrackingData getTrackingDataExt(long timestampns) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getTrackingDataExt(timestampns);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getTrackingDataExt!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return null;
    }

    /**
     * Int-returning calls use -1 both for no connection and for a RemoteException, so these two
     * cases cannot be told apart by the return value.
     */
    public int getSupportedTrackingMode() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getSupportedTrackingMode();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getTrackingMode!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * mode is forwarded without local checks; -1 on no connection or failure.
     */
    public int setTrackingMode(int mode) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.setTrackingMode(mode);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setTrackingMode!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * mode is forwarded unchanged; -1 on no connection or failure.
     */
    public int resetTracking(int mode) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.resetTracking(mode);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when resetTracking!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * The feature name is passed as given, with no local null check.
     */
    public int hasFeature(String feature) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hasFeature(feature);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hasFeature!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * Null on no connection or failure, otherwise the service's value for key.
     */
    public String getParameter(String key) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getParameter(key);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getParameter!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return null;
    }

    /**
     * key and value go to the service unchanged; -1 on no connection or failure.
     */
    public int setParameter(String key, String value) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.setParameter(key, value);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setParameter!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * Ends the binding and empties the singleton slot; a later getInstance binds again with the
     * context given then.
     */
    public void onDestroy() {
        unbindService();
    }

    public int setThreadAffinity(int tid, int coremask, boolean immediately) {
        if (mIPvrServiceInterface != null) {
            try {
                mIPvrServiceInterface.setThreadAffinity(tid, coremask, immediately);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setThreadAffinity!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * result starts at -1 and keeps it on no connection or RemoteException; otherwise it holds the
     * service's reply.
     */
    public int setThreadPriority(int tid, int policy, int priority) {
        int result = -1;
        if (mIPvrServiceInterface != null) {
            try {
                result = mIPvrServiceInterface.setThreadPriority(tid, policy, priority);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setThreadPriority!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return result;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int getVRMode() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.getVRMode();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when getVRMode!", e);
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
        }

        return -1;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int startVRMode() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.startVRMode();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when startVRMode!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int stopVRMode() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.stopVRMode();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when stopVRMode!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * value is forwarded without range checks; -1 on no connection or failure.
     */
    public int hmdSetScreenBrightness(int value) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdSetScreenBrightness(value);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdSetScreenBrightness!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int hmdGetScreenBrightness() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdGetScreenBrightness();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdGetScreenBrightness!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * status is forwarded unchanged; -1 on no connection or failure.
     */
    public int hmdSetProximitySensorStatus(int status) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdSetProximitySensorStatus(status);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdSetProximitySensorStatus!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int hmdGetProximitySensorStatus() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdGetProximitySensorStatus();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdGetProximitySensorStatus!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * value is forwarded without range checks; -1 on no connection or failure.
     */
    public int hmdSetProximitySensorDelayTime(int value) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdSetProximitySensorDelayTime(value);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdSetProximitySensorDelayTime!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int hmdGetProximitySensorDelayTime() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdGetProximitySensorDelayTime();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdGetProximitySensorDelayTime!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * buffer is sent to the service as given, with no local check on its length or on null.
     */
    public int hmdSetFeature(byte[] buffer) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdSetFeature(buffer);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdSetFeature!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * Sends buffer and returns the array the service replies with, or null on no connection or
     * failure.
     */
    public byte[] hmdGetFeature(byte[] buffer) {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdGetFeature(buffer);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdGetFeature!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return null;
    }

    /**
     * -1 on no connection or failure, otherwise the service's reply.
     */
    public int hmdIsExist() {
        if (mIPvrServiceInterface != null) {
            try {
                return mIPvrServiceInterface.hmdIsExist();
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when hmdIsExist!", e);
            }
        } else {
            Log.e(TAG, "Get PvrService local proxy failed!");
        }

        return -1;
    }

    /**
     * Same codes as setDisplayInterruptCallback: -2 when not connected, -3 on RemoteException,
     * otherwise the service's own result. A fresh wrapper is sent on each call.
     */
    public int setClientStatusCallback(ClientStatusCallback cb) {
        int result = -1;
        if (mIPvrServiceInterface != null) {
            ClientStatusCallbackBinder clientStatusCallbackBinder = new ClientStatusCallbackBinder(cb);
            try {
                result = mIPvrServiceInterface.setClientStatusCallback(clientStatusCallbackBinder);
            } catch (RemoteException e) {
                Log.e(TAG, "RemoteException when setDisplayInterruptCallback!", e);
                result = -3;
            }
        } else {
            Log.e(TAG, "PvrService does not initialize properly!");
            result = -2;
        }

        return result;
    }

}
