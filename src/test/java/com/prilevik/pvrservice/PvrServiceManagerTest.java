/*
 * Robolectric tests of PvrServiceManager bound through the shadow application to a binder
 * registered for CN, usually an in-process PvrService. The connection is queued on the main
 * looper, so tests call idle to deliver it, and setUp's handler records each message code the
 * manager sends. assertErrorValues captures the contract when no working proxy exists: -1 from int
 * calls, null from object calls, and a given code from the two callback setters. tearDown runs
 * after every test and pushes the static state back through disconnect and destroy so the next
 * test starts unbound.
 */
package com.prilevik.pvrservice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PvrServiceManagerTest {
    /**
     * bindTo registers the test binder under this name, so it has to be the component the manager
     * binds for any connection to arrive.
     */
    private static final ComponentName CN =
            new ComponentName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService");
    private final List<Integer> messages = new ArrayList<>();
    private Application app;
    private Handler handler;
    private PvrServiceManager m;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Records each message's what; the lambda returns add's true, marking the message handled.
        handler = new Handler(Looper.getMainLooper(), msg -> messages.add(msg.what));
    }

    /** The manager's proxy and singleton are static: disconnect and destroy through the public route. */
    @After
    public void tearDown() {
        if (m == null) m = PvrServiceManager.getInstance(app, handler); // a failed test never got it
        // Delivers any still-queued connection first, so the disconnect below is the last event
        // the manager sees.
        idle();
        m.serviceConnection.onServiceDisconnected(CN);
        m.onDestroy();
    }

    private static void idle() {
        // Runs the main looper's queued tasks, which is where the shadow delivers
        // onServiceConnected.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void bindTo(IBinder binder) {
        shadowOf(app).setComponentNameAndServiceForBindService(CN, binder);
    }

    private void connect(IBinder binder) {
        bindTo(binder);
        m = PvrServiceManager.getInstance(app, handler);
        idle();
    }

    /**
     * Int calls must all give -1, the eight object calls must all give null (compared with an
     * eight-null array), and the callback setters must give callbackError. The callbacks call
     * fail, so any invocation would also fail the test.
     */
    private static void assertErrorValues(PvrServiceManager m, int callbackError) {
        int[] ints = {m.getSupportedTrackingMode(), m.setTrackingMode(1), m.resetTracking(1),
                m.hasFeature("f"), m.setParameter("k", "v"), m.setThreadPriority(1, 1, 1),
                m.getVRMode(), m.startVRMode(), m.stopVRMode(), m.hmdSetScreenBrightness(1),
                m.hmdGetScreenBrightness(), m.hmdSetProximitySensorStatus(1),
                m.hmdGetProximitySensorStatus(), m.hmdSetProximitySensorDelayTime(1),
                m.hmdGetProximitySensorDelayTime(), m.hmdSetFeature(new byte[1]), m.hmdIsExist()};
        int[] minusOnes = new int[ints.length];
        Arrays.fill(minusOnes, -1);
        assertArrayEquals(minusOnes, ints);
        assertArrayEquals(new Object[8], new Object[] {m.getVersionInfo(), m.getDisplayInfo(),
                m.getDeviceInfo(), m.getLensInfo(), m.getBatteryInfo(), m.getTrackingDataExt(1),
                m.getParameter("k"), m.hmdGetFeature(new byte[1])});
        assertEquals(callbackError, m.setDisplayInterruptCallback(t -> fail()));
        assertEquals(callbackError, m.setClientStatusCallback((type, list) -> fail()));
    }

    @Test
    public void handlerGetsMessageOneOnConnectAndCallsRoundTripThroughService() {
        bindTo(new PvrService().onBind(null));
        m = PvrServiceManager.getInstance(app, handler);
        // getInstance with a handler returns before the connection; message 1 arrives only once
        // idle delivers it.
        assertTrue(messages.isEmpty());
        idle();
        assertEquals(List.of(1), messages);

        assertEquals(0, m.hmdSetScreenBrightness(120));
        assertEquals(120, m.hmdGetScreenBrightness());
        // A second set followed by a get shows the service keeps the latest value, not the first.
        assertEquals(0, m.hmdSetScreenBrightness(200));
        assertEquals(200, m.hmdGetScreenBrightness());
        assertEquals(0, m.setParameter("ipd", "63"));
        assertEquals("63", m.getParameter("ipd"));
        assertEquals(1, m.hasFeature("ipd"));
        assertEquals(0, m.startVRMode());
        assertEquals(1, m.getVRMode());
        assertEquals(0, m.stopVRMode());
        assertEquals(0, m.getVRMode());
        assertEquals(0, m.hmdSetProximitySensorStatus(1));
        assertEquals(1, m.hmdGetProximitySensorStatus());
        assertEquals(0, m.hmdSetProximitySensorDelayTime(500));
        assertEquals(500, m.hmdGetProximitySensorDelayTime());
        assertEquals(0, m.setTrackingMode(3));
        assertEquals(3, m.getSupportedTrackingMode());
        assertEquals(0, m.hmdSetFeature(new byte[] {4, 2}));
        // The getter is handed a two-byte buffer and gives back the bytes set just before.
        assertArrayEquals(new byte[] {4, 2}, m.hmdGetFeature(new byte[2]));
        assertEquals(0, m.resetTracking(3));
        assertEquals(0, m.setThreadPriority(1, 0, 10));
        assertEquals(1, m.hmdIsExist());
        for (Object info : new Object[] {m.getVersionInfo(), m.getDisplayInfo(), m.getDeviceInfo(),
                m.getLensInfo(), m.getBatteryInfo(), m.getTrackingDataExt(1L)}) {
            assertNotNull(info);
        }
    }

    @Test
    public void getInstanceWithoutHandlerReturnsOnlyAfterConnectionIsDelivered() throws Exception {
        bindTo(new PvrService().onBind(null));
        AtomicReference<PvrServiceManager> got = new AtomicReference<>();
        // Without a handler getInstance waits for the connection, so it runs on another thread
        // while this one still controls the main looper.
        Thread t = new Thread(() -> got.set(PvrServiceManager.getInstance(app, null)));
        t.setDaemon(true);
        t.start();
        // Polls up to 1000 times 5 ms, about five seconds, for the thread to park waiting inside
        // getInstance.
        for (int i = 0; i < 1000 && t.getState() != Thread.State.WAITING; i++) Thread.sleep(5);
        assertEquals(Thread.State.WAITING, t.getState());
        assertNull(got.get());

        // Delivering the connection on the main looper is what releases the waiting thread.
        idle();
        t.join(5000);
        m = got.get();
        assertFalse(t.isAlive());
        assertNotNull(m);
        assertEquals(1, m.hmdIsExist());
        // A null handler means no message is posted on connect.
        assertTrue(messages.isEmpty());
    }

    @Test
    public void getInstanceWithoutHandlerReturnsWhenTheBindIsRefused() throws Exception {
        // The bind is refused, so getInstance must return without waiting; hmdIsExist then gives
        // -1 because there is no proxy.
        shadowOf(app).declareComponentUnbindable(CN);
        AtomicReference<PvrServiceManager> got = new AtomicReference<>();
        Thread t = new Thread(() -> got.set(PvrServiceManager.getInstance(app, null)));
        t.setDaemon(true);
        t.start();
        // The timed join turns a getInstance that never returns into a failed isAlive check
        // instead of a hung test; the daemon flag keeps such a thread from blocking exit.
        t.join(5000);
        assertFalse(t.isAlive());
        m = got.get();
        assertEquals(-1, m.hmdIsExist());
    }

    @Test
    public void callerCallbacksReceiveTheServiceCalls() {
        connect(new PvrService().onBind(null));
        List<Long> stamps = new ArrayList<>();
        List<int[]> clientLists = new ArrayList<>();
        assertEquals(0, m.setDisplayInterruptCallback(stamps::add));
        assertEquals(0, m.setClientStatusCallback((type, list) -> clientLists.add(list)));
        // The in-process service calls back during the setter itself, with one positive timestamp
        // and a client list holding only this process's id.
        assertEquals(1, stamps.size());
        assertTrue(stamps.get(0) > 0);
        assertEquals(1, clientLists.size());
        assertArrayEquals(new int[] {Process.myPid()}, clientLists.get(0));
    }

    @Test
    public void everyCallGivesItsErrorValueBeforeAnyConnection() {
        bindTo(new PvrService().onBind(null));
        m = PvrServiceManager.getInstance(app, handler);
        // idle has not run, so the connection is still queued and the callback setters give -2;
        // setThreadAffinity gives -1.
        assertErrorValues(m, -2);
        assertEquals(-1, m.setThreadAffinity(1, 1, true));
    }

    @Test
    public void remoteExceptionsGiveErrorValuesAndMinusThreeForCallbackSetters() {
        // Every transaction throws, so each proxy call fails while the connection itself still
        // arrives.
        connect(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                    throws RemoteException {
                throw new RemoteException();
            }
        });
        assertErrorValues(m, -3);
    }

    @Test
    public void binderDiedAndServiceDisconnectBringErrorValuesBack() {
        IBinder service = new PvrService().onBind(null);
        connect(service);
        // Called directly as the death notification, this drops the proxy just as a disconnect
        // does.
        m.binderDied();
        assertErrorValues(m, -2);

        // Reconnecting through the very ServiceConnection the manager registered shows it recovers
        // after a death and loses the proxy again on disconnect.
        ServiceConnection bound = shadowOf(app).getBoundServiceConnections().get(0);
        assertSame(m.serviceConnection, bound);
        bound.onServiceConnected(CN, service);
        assertEquals(1, m.hmdIsExist());
        bound.onServiceDisconnected(CN);
        assertErrorValues(m, -2);
    }

    @Test
    public void setThreadAffinityGivesMinusOneEvenWhenConnected() {
        connect(new PvrService().onBind(null));
        assertEquals(1, m.hmdIsExist());
        // Gives -1 even with a live connection, this thread's id and a mask of 0x3.
        assertEquals(-1, m.setThreadAffinity(Process.myTid(), 0x3, true));
    }

    @Test
    public void onDestroyUnbindsAndNextGetInstanceBindsAnew() {
        connect(new PvrService().onBind(null));
        PvrServiceManager first = m;
        // onDestroy unbinds exactly this connection and leaves none bound.
        first.onDestroy();
        assertEquals(List.of(first.serviceConnection), shadowOf(app).getUnboundServiceConnections());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(1, first.hmdIsExist()); // the static proxy outlives the unbind, as documented

        // The singleton is gone after onDestroy, so this creates a new manager that binds again.
        m = PvrServiceManager.getInstance(app, handler);
        assertNotSame(first, m);
        assertEquals(List.of(m.serviceConnection), shadowOf(app).getBoundServiceConnections());
    }
}
