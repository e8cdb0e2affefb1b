/*
 * Robolectric tests that launch the activity under test through ActivityTestBase and steer it with
 * static configuration (the SDK config map, SysActivity and AvrAPI flags, manifest metadata,
 * system properties). What reaches the engine is read from mUnityPlayer.events for input and
 * UnityPlayer.messages for messages sent to engine objects, while started activities and services
 * are read from the shadow activity. The Native shadow swaps two native calls for recorders so the
 * order of device setup can be asserted. Helpers build the events, read started intents and
 * advance the looper clock for delayed work.
 */
package com.unity3d.player;

import static com.unity3d.player.UnityPlayerNativeActivityPico.*;
import static android.view.KeyEvent.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.provider.Settings;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import com.psmart.aosoperation.SysActivity;
import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.PicovrSDK;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ActivityCallsTest extends ActivityTestBase {

    /**
     * Stands in for the activity's two native methods; each call appends a tag to a static list,
     * so tests using it clear the list first.
     */
    @Implements(UnityPlayerNativeActivityPico.class)
    public static class Native extends ShadowActivity {
        static final List<String> calls = new ArrayList<>();

        @Implementation
        protected void nativeInitPortalSdk(int config) {
            calls.add("portal" + config);
        }
        @Implementation
        protected void nativeEnableDevice() {
            calls.add("enable");
        }
    }

    /**
     * Package of the see-through settings app; install registers it so the activity's package
     * lookup can find it.
     */
    static final String ST = "com.prilevik.seethrough.setting";

    @Before
    public void grant() { shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE"); }

    UnityPlayerNativeActivityPico plain() { metaData().putInt("platform_logo", 0); return launch(); }
    void phoneHmd() { PicovrSDK.config.put(PHONE_HMD_MODE_ENABLED, 1); PicovrSDK.config.put(44, 1); }

    void install() {
        PackageInfo p = new PackageInfo();
        p.packageName = ST;
        shadowOf(app.getPackageManager()).installPackage(p);
    }

    static Intent started(Activity a) { return shadowOf(a).getNextStartedActivity(); }
    /**
     * Advances the main-looper clock and runs every delayed post due within that many
     * milliseconds.
     */
    static void idleFor(long ms) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms)); }
    static void key(Activity a, int code) { a.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, code)); }
    /**
     * A one-pointer ACTION_DOWN at (1, 1).
     */
    static MotionEvent touch() { return MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0); }

    static MotionEvent joystick() {
        MotionEvent m = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 0, 0);
        m.setSource(InputDevice.SOURCE_JOYSTICK);
        return m;
    }

    /**
     * Each call takes the next started service, checks it is the agent action in the agent
     * package, and returns its toast_flag extra.
     */
    static String toast(Activity a) {
        Intent i = shadowOf(a).getNextStartedService();
        assertEquals(agentAction, i.getAction());
        assertEquals("com.prilevik.agent", i.getPackage());
        return i.getStringExtra("toast_flag");
    }

    @Test
    public void keysTouchAndMotionReachEngine() {
        var a = plain();
        // Key code 1001 reaches the engine as a BUTTON_A down event, at events index 0.
        key(a, 1001);
        var k = (KeyEvent) a.mUnityPlayer.events.get(0);
        assertEquals(List.of(KEYCODE_BUTTON_A, ACTION_DOWN), List.of(k.getKeyCode(), k.getAction()));
        // Volume down starts nothing until dialogState is 1, and then starts an activity with
        // intent_extra_type 1.
        key(a, KEYCODE_VOLUME_DOWN);
        assertNull(started(a));
        PicovrSDK.dialogState = 1;
        key(a, KEYCODE_VOLUME_DOWN);
        assertEquals(1, started(a).getIntExtra("intent_extra_type", -1));
        // Volume up starts the see-through MainActivity with type 0 even though the package was
        // never installed in this test.
        key(a, KEYCODE_VOLUME_UP);
        var i = started(a);
        assertEquals(ST + ".MainActivity", i.getComponent().getClassName());
        assertEquals(0, i.getIntExtra("intent_extra_type", -1));
        MotionEvent t = touch(), g = joystick();
        assertTrue(a.dispatchTouchEvent(t) && a.dispatchGenericMotionEvent(g));
        // The four keys sent above take events 0 to 3, so the touch and joystick events land at 4
        // and 5, passed through unchanged.
        assertEquals(List.of(t, g), a.mUnityPlayer.events.subList(4, 6));
    }

    @Test
    public void phoneHmdModeConsumesTouchAndMotion() {
        phoneHmd();
        var a = launch();
        // Dispatch still returns true, but none of it reaches the engine.
        assertTrue(a.dispatchTouchEvent(touch()) && a.dispatchGenericMotionEvent(joystick()));
        assertEquals(List.of(), a.mUnityPlayer.events);
    }

    @Test
    public void backFinishesOnlyDuringLoading() {
        var a = launch();
        key(a, KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertEquals(KEYCODE_BACK, ((KeyEvent) a.mUnityPlayer.events.get(0)).getKeyCode());
        var b = launch();
        // After message 1 is handled, back no longer finishes the activity.
        mhandler.sendEmptyMessage(1);
        idle();
        key(b, KEYCODE_BACK);
        assertFalse(b.isFinishing());
    }

    @Test
    public void toastSendsLocaleDefaultsAndFinish() throws Exception {
        var a = plain();
        Locale old = Locale.getDefault();
        // English applies only while the toast request is built; the old locale is back before any
        // assertion can fail.
        Locale.setDefault(Locale.ENGLISH);
        startToastActivity(a, null, null, null, null);
        Locale.setDefault(old);
        var j = new JSONObject(toast(a));
        assertTrue(j.getString("text").endsWith("only\n through permissions on the smartphone"));
        // With every argument null the toast uses size 12, colors ffffff and 111111, and portrait.
        assertEquals(List.of("12", "ffffff", "111111", "portrait"), List.of(j.getString("textSize"),
                j.getString("textColor"), j.getString("backgroundColor"), j.getString("screen")));
        finishToastActivity(a);
        // Finishing sends a JSON object holding only the finish key.
        assertEquals("{\"finish\":\"finish\"}", toast(a));
    }

    @Test
    public void toastOtherLocalesGivenValuesAndBypass() throws Exception {
        var a = plain();
        Locale old = Locale.getDefault();
        try {
            for (String[] c : new String[][]{{"ko", "휴대폰에서"}, {"zh", "需要在手机上"}, {"ja", "スマートホンで"}}) {
                Locale.setDefault(new Locale(c[0]));
                // Empty strings fall back to defaults too, and these three locales get their own
                // text and size 13.
                startToastActivity(a, null, "", "", "");
                var j = new JSONObject(toast(a));
                assertTrue(c[0], j.getString("text").startsWith(c[1]));
                assertEquals("13", j.getString("textSize"));
            }
            Locale.setDefault(Locale.ENGLISH);
            // Given values pass through as they are; the expected JSON is compared as a string, so
            // its key order matters.
            startToastActivity(a, "m", "abcdef", "20", "000000");
        } finally {
            Locale.setDefault(old);
        }
        assertEquals("{\"textColor\":\"abcdef\",\"textSize\":\"20\",\"text\":\"m\",\"backgroundColor\":\"000000\",\"screen\":\"portrait\"}", toast(a));
        // With bypass_presentation set, neither start nor finish sends any service.
        metaData().putInt("bypass_presentation", 1);
        var b = launch();
        startToastActivity(b, null, null, null, null);
        finishToastActivity(b);
        assertNull(shadowOf(b).getNextStartedService());
    }

    static void callAndSms(Activity a) {
        shadowOf(a.getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
        // GSM SMS-DELIVER PDU: no SMSC, from +15551234, 7-bit text "hi"
        String hex = "000408915155214300004210102143650002E834";
        // Converts each pair of hex digits into one byte, giving half as many bytes as characters.
        byte[] pdu = new byte[hex.length() / 2];
        for (int i = 0; i < pdu.length; i++) pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        // The PDU goes in the pdus extra with the 3gpp format, the shape of a received-SMS
        // broadcast.
        a.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // Delivers the broadcast and the call-state change to the activity's listeners.
        idle();
    }

    @Test
    public void phoneAndSmsReachEngine() {
        var a = plain();
        // The object name must be set before the events; messages go out as name.method:json.
        HomeKeyReceiver.unityObjectName = "Obj";
        callAndSms(a);
        assertEquals(List.of("Obj.phoneStateCallback:{\"status\":\"1\",\"phoneNumber\":\"5551234\"}",
                "Obj.smsReceivedCallback:{\"phoneNumber\":\"+15551234\",\"message\":\"hi\"}"), UnityPlayer.messages);
    }

    @Test
    public void phoneAndSmsDroppedWithoutObjectOrWhenBypassed() {
        // Without an object name nothing is sent; with bypass_presentation nothing is sent even
        // with a name.
        callAndSms(plain());
        metaData().putInt("bypass_presentation", 1);
        var b = launch();
        HomeKeyReceiver.unityObjectName = "Obj";
        callAndSms(b);
        assertEquals(List.of(), UnityPlayer.messages);
    }

    @Test
    public void paymentResultReachesEngineWithOrWithoutData() {
        var a = plain();
        Intent pay = new Intent("pay");
        // Three results: full extras with result -1, null data with 0 and an empty intent with -1;
        // each message carries the request code and only the extras present.
        for (Intent data : new Intent[]{new Intent().putExtra("error", "none").putExtra("user_token", "t")
                .putExtra("scope", "s"), null, new Intent()}) {
            a.startActivityForResult(pay, 32973);
            shadowOf(a).receiveResult(pay, data == null ? 0 : -1, data);
        }
        String m = "PicoPayment.ActivityForResultCallback:{\"requestCode\":32973,\"resultCode\":";
        assertEquals(List.of(m + "-1,\"error\":\"none\",\"user_token\":\"t\",\"scope\":\"s\"}", m + "0}", m + "-1}"),
                UnityPlayer.messages);
    }

    @Test
    public void overlayPermissionResultFinishesOnlyWhenDenied() {
        phoneHmd();
        for (boolean granted : new boolean[]{false, true}) {
            var a = launch();
            // A phone-HMD launch asks for overlay permission with request code 110.
            var r = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(110, r.requestCode);
            assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, r.intent.getAction());
            ShadowSettings.setCanDrawOverlays(granted);
            // The result code is 0 both times; finishing depends only on whether overlays can be
            // drawn when the result arrives.
            shadowOf(a).receiveResult(r.intent, 0, null);
            assertEquals(!granted, a.isFinishing());
        }
    }

    @Test
    public void brightnessAndAutoMode() throws Exception {
        var a = plain();
        setBrightness(a, 128);
        // 128 is scaled over 255: 128 / 255 is about 0.502.
        assertEquals(0.502f, a.getWindow().getAttributes().screenBrightness, 0.001f);
        var r = a.getContentResolver();
        startAutoBrightness(a);
        // Auto mode writes 1 to the system brightness mode and stopping writes 0.
        assertEquals(1, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE));
        stopAutoBrightness(a);
        assertEquals(0, Settings.System.getInt(r, Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void screenBrightnessConfigOnCreateAndResumeUnlessBypassed() {
        PicovrSDK.config.put(46, 1);
        metaData().putInt("platform_logo", 0);
        // -1 marks "not written", reset before each stage so create and resume are each seen
        // writing 0, while a bypassed launch leaves it untouched.
        SysActivity.appScreenBrightness = -1;
        var c = Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).create();
        assertEquals(0, SysActivity.appScreenBrightness);
        SysActivity.appScreenBrightness = -1;
        c.start().resume();
        assertEquals(0, SysActivity.appScreenBrightness);
        SysActivity.appScreenBrightness = -1;
        metaData().putInt("bypass_presentation", 1);
        launch();
        assertEquals(-1, SysActivity.appScreenBrightness);
    }

    @Test
    public void seeThroughSettingsOnlyWhenInstalledAndAfter6DofReset() {
        var a = plain();
        // Nothing starts until the settings package is installed; after that the call starts its
        // MainActivity.
        a.Pvr_callSeeThroughSetting();
        assertNull(started(a));
        install();
        a.Pvr_callSeeThroughSetting();
        assertEquals(ST + ".MainActivity", started(a).getComponent().getClassName());
        SysActivity.head6dofReset = true;
        var b = launch();
        // After a 6DoF reset the settings open on a delay: not by 400 ms, but by 600 ms.
        idleFor(400);
        assertNull(started(b));
        idleFor(200);
        assertEquals(ST, started(b).getComponent().getPackageName());
    }

    @Test
    public void boundaryOffKeeps6DofLossFromOpeningSettings() throws Exception {
        install();
        SysActivity.service6dofStopped = true;
        // Each run turns the boundary off one way only, metadata enable_boundary or either system
        // property set to 0, after clearing the properties file, metadata and flag left by the
        // previous run.
        for (String off : new String[]{"enable_boundary", "persist.pvrcon.seethrough.enable", "pvr.config.seethrough.enable"}) {
            PROPERTIES.delete();
            metaData().remove("enable_boundary");
            PicovrSDK.boundaryDisabled = false;
            if (off.contains(".")) setProperty(off, "0");
            else metaData().putInt(off, 0);
            var a = plain();
            // A second passes and the 6DoF loss still opens no settings, while the boundary flag
            // is set.
            idleFor(1000);
            assertNull(off, started(a));
            assertTrue(off, PicovrSDK.boundaryDisabled);
        }
    }

    @Test
    @Config(shadows = Native.class)
    public void vr9InitsAtwAndEnablesDeviceAfterOverlay() {
        Native.calls.clear();
        // Both start false, so the assertion below proves this launch set them.
        AvrAPI.atwInitialized = AvrAPI.vrMode = false;
        PicovrSDK.config.put(33, 1);
        metaData().putInt("MSAA", 4);
        var a = plain();
        assertTrue(AvrAPI.atwInitialized && AvrAPI.vrMode);
        // MSAA 4 yields portal config 66560, and the device is not enabled yet.
        assertEquals(List.of("portal66560"), Native.calls);
        // The loading overlay is still attached at 5900 ms and gone by 6100 ms, after which the
        // device is enabled.
        idleFor(5900);
        assertNotNull(a.animationLayout.getParent());
        assertTrue(isunitylogo);
        idleFor(200);
        assertNull(a.animationLayout.getParent());
        assertFalse(isunitylogo);
        assertEquals(List.of("portal66560", "enable"), Native.calls);
    }

    @Test
    @Config(shadows = Native.class)
    public void vr9MsaaMapsToPortalConfigOrIsSkipped() {
        PicovrSDK.config.put(33, 1);
        // Absent MSAA gives 65536 and 2, 4 and 8 give 65536 plus 256 times the value; 3 gives no
        // portal call and only a log line.
        for (int[] c : new int[][]{{-1, 65536}, {2, 66048}, {8, 67584}, {3, 0}}) {
            Native.calls.clear();
            if (c[0] >= 0) metaData().putInt("MSAA", c[0]);
            plain();
            assertEquals(c[1] == 0 ? List.of() : List.of("portal" + c[1]), Native.calls);
        }
        assertTrue(ShadowLog.getLogsForTag("UnityPlayerNativeActivityPico").stream().anyMatch(l -> l.msg.equals("msaa is 3")));
    }

    @Test
    public void isViewCoveredByLaterSiblingOrHiddenParent() {
        var a = plain();
        FrameLayout root = new FrameLayout(a), p = new FrameLayout(a);
        View v = new View(a), w = new View(a), x = new View(a);
        root.addView(p); p.addView(v); p.addView(w);
        // v spans 0 to 50 and w starts at 60, so nothing overlaps v.
        root.layout(0, 0, 99, 99); p.layout(0, 0, 99, 99); v.layout(0, 0, 50, 50); w.layout(60, 60, 90, 90);
        assertFalse(a.isViewCovered(v));
        // Moving w to start at 40 overlaps v, so v is covered; w is not, since only later siblings
        // count.
        w.layout(40, 40, 90, 90);
        assertTrue(a.isViewCovered(v));
        assertFalse(a.isViewCovered(w));
        // x, added to root after p, overlaps v at 10 to 20, so v is covered by a view outside its
        // own parent.
        w.layout(60, 60, 90, 90); root.addView(x); x.layout(10, 10, 20, 20);
        assertTrue(a.isViewCovered(v));
        root.removeView(x);
        // A hidden parent makes v count as covered even with nothing on top.
        p.setVisibility(View.INVISIBLE);
        assertTrue(a.isViewCovered(v));
    }

    @Test
    public void getCountDrawableInNameOrder() throws Exception {
        var a = plain();
        File d = Files.createTempDirectory("res").toFile(), img = new File(d, "img");
        img.mkdir();
        for (String n : new String[]{"loading_animation_2.png", "bg.png", "loading_animation_10.png"})
            new File(img, n).createNewFile();
        // Only loading_animation files are listed, in string order, so 10 comes before 2; a
        // missing directory gives an empty list.
        assertEquals(List.of(img + "/loading_animation_10.png", img + "/loading_animation_2.png"), a.getCountDrawable(d.getPath()));
        assertEquals(List.of(), a.getCountDrawable(d + "/none"));
    }

    @Test
    public void setLoadingContentNeedsAllPositive() {
        var a = plain();
        assertEquals(0, a.setLoadingContent(600, 60, 18, true, "L", 40, 3));
        for (int i = 0; i < 5; i++) {
            // Each run zeroes or negates one of five numbers (run 0 sets the first to 0), and each
            // is rejected with -1 while the fields keep the first call's values.
            int[] n = {7, 8, 9, 10, 11};
            n[i] = -i;
            assertEquals(-1, a.setLoadingContent(n[0], n[1], n[2], false, "x", n[3], n[4]));
        }
        assertEquals(List.of(600, 60, 18, true, "L", 40, 3),
                List.of(a.contentwidth, a.contentheight, a.textsize, a.marquee, a.loadingContent, a.bottommargin, a.marqueecount));
    }

    @Test
    public void displayTypeAndShellDisplay() {
        var dm = plain().getSystemService(DisplayManager.class);
        assertEquals(0, getDisplayType(null));
        // A null display gives 0 and a virtual display with another name gives 5.
        assertEquals(5, getDisplayType(dm.createVirtualDisplay("Other", 10, 10, 160, null, 0).getDisplay()));
        assertFalse(isVRShellDisplayExist(dm));
        dm.createVirtualDisplay("PvrShellDisplay", 10, 10, 160, null, 0);
        assertTrue(isVRShellDisplayExist(dm));
    }

    @Test
    public void readStreamAndHalfSizeBitmap() throws Exception {
        byte[] data = new byte[3000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        boolean[] closed = {false};
        // readStream returns all 3000 bytes in order and closes the stream it was given.
        assertArrayEquals(data, readStream(new ByteArrayInputStream(data) {
            @Override
            public void close() { closed[0] = true; }
        }));
        assertTrue(closed[0]);
        var b = getFitSampleBitmap(app.getAssets().open("LoadingRes/img/loading_animation_01.png"));
        // The decoded loading frame comes out 32 by 32.
        assertEquals(List.of(32, 32), List.of(b.getWidth(), b.getHeight()));
    }
}
