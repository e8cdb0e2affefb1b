/*
 * Drives UnityPlayerNativeActivityPico through launch, loading, pause, resume and destroy, and
 * checks what it leaves behind: permission requests, SDK config, the features PvrManager stores,
 * the loading overlay's pixels or draw calls, and presentation displays. Each test sets meta-data,
 * properties or config keys first, then launches or steps the activity. Engine messages are sent
 * on the activity's static handler and run by idling the main looper. Time moves only through
 * step, so frame changes are tested 100 ms at a time.
 */
package com.unity3d.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.provider.Settings;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.psmart.vrlib.PicovrSDK;
import com.psmart.vrlib.PvrClient;
import com.psmart.vrlib.VrActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.File;
import java.io.FileWriter;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * Native graphics makes Canvas draw real pixels, which px reads back; the folder test switches to
 * legacy mode, where draws are recorded as text instead.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAndLifecycleTest extends ActivityTestBase {
    /**
     * RED, GREEN and BLUE are the colours the asset overlay must show at its centre in turn, and
     * BG its colour at the corner.
     */
    private static final int RED = 0xffe63c3c, GREEN = 0xff3cc850, BLUE = 0xff4678f0, BG = 0xff101830;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static ActivityController<UnityPlayerNativeActivityPico> start() {
        // Returns the controller, not the activity, so tests can drive pause, resume and destroy
        // themselves.
        return Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup();
    }

    private static <T extends View> T find(View v, Class<T> type) {
        // Depth-first and parent before children, so the first match in layout order wins; null if
        // no view in the tree has that type.
        if (type.isInstance(v)) return type.cast(v);
        // The instanceof check runs on every pass, so a leaf view ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), type);
            if (t != null) return t;
        }
        return null;
    }

    private static FrameAnimation overlay(UnityPlayerNativeActivityPico a) {
        // Null once the overlay has been taken out of the content view, which the message 1 test
        // relies on.
        return find(a.findViewById(android.R.id.content), FrameAnimation.class);
    }

    private static String sv(UnityPlayerNativeActivityPico a) {
        // Each stored feature value is expected to be the number followed by this suffix, e.g. "1"
        // + ",SurfaceView--" + window title.
        return ",SurfaceView--" + a.getWindow().getAttributes().getTitle();
    }

    // the view drawn at 200x200
    private static int px(View v, int x, int y) {
        // EXACTLY forces 200x200 whatever the layout params say, and layout at the origin makes
        // (100,100) the centre and (2,2) a corner.
        int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
        v.measure(spec, spec);
        v.layout(0, 0, 200, 200);
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    private static String drawn(View v) {
        // Uses the view's current laid-out size, so the view must already be laid out, because
        // createBitmap rejects a zero width or height; in legacy mode the shadow canvas describes
        // each draw, e.g. "x.png at (60,70) with height=60 and width=80".
        Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return shadowOf(c).getDescription();
    }

    private static void step() {
        // Advances the paused main looper's clock 100 ms and runs what falls due, which the frame
        // tests expect to move the animation one frame.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    private static void message(int what) {
        // Message 1 plays the engine's end of loading, as StartApp shows; idling runs the handler
        // before the next assertion.
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(what);
        idle();
    }

    private File folder(String config) throws Exception {
        // Builds a loading folder whose config.txt holds the given text; the png files are empty,
        // which legacy mode does not decode.
        File dir = tmp.newFolder();
        new File(dir, "img").mkdir();
        try (FileWriter w = new FileWriter(new File(dir, "config.txt"))) {
            w.write(config);
        }
        // Frames are created out of order (03 before 01 and 02) so the test proves they are sorted
        // by name; img/other sorts after 03, yet the expected cycle is 01, 02, 03, 01, so it must
        // be left out.
        for (String f : new String[]{"inside_background_img", "img/loading_animation_03", "img/loading_animation_01", "img/loading_animation_02", "img/other"})
            assertTrue(new File(dir, f + ".png").createNewFile());
        return dir;
    }

    @Test
    public void launchAsksForStorageAndSetsUpSdk() {
        metaData().putInt("platform_logo", 0);
        metaData().putInt("platform_sbf", 1);
        var a = launch();
        // Storage is not granted in this test, so launch must ask for both read and write.
        assertArrayEquals(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        assertEquals(9999, PicovrSDK.cpuLevel);
        assertEquals(1, PicovrSDK.GetIntConfig(9));
        assertFalse(PicovrSDK.boundaryDisabled);
        // The engine's player view must be the first child of the content view.
        assertSame(a.mUnityPlayer, ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0));
    }

    @Test
    public void launchFailsAtOnceWhenCreateThrows() {
        metaData().putInt("platform_logo", 2);
        metaData().remove("LoadingContent");
        // Robolectric wraps the onCreate failure in a RuntimeException; its cause must be the
        // missing resource from the absent LoadingContent.
        RuntimeException e = assertThrows(RuntimeException.class, LaunchAndLifecycleTest::start);
        assertTrue(e.getCause() instanceof Resources.NotFoundException);
    }

    @Test
    public void singleBufferSkippedWhenNotFlagOrUnchangedAndGrantedStorageNotAsked() {
        metaData().putInt("platform_logo", 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // Neither platform_sbf 2 nor 0 puts config key 9; with read granted, no permission request
        // is made either.
        for (int sbf : new int[]{2, 0}) {
            metaData().putInt("platform_sbf", sbf);
            assertNull(shadowOf(launch()).getLastRequestedPermission());
            assertFalse(PicovrSDK.config.containsKey(9));
        }
    }

    @Test
    public void boundaryDisabledByManifestOrEitherSeeThroughProperty() throws Exception {
        metaData().putInt("platform_logo", 0);
        // Each key holds three flags: manifest enable_boundary, then the persist property, then
        // the config property; only "111" leaves the boundary on, while e.g. "101" disables it
        // through the persist property.
        for (String k : new String[]{"011", "101", "110", "111"}) {
            // resetDevice runs once per test, so the file and the flag are reset by hand for each
            // case.
            PROPERTIES.delete();
            PicovrSDK.boundaryDisabled = false;
            metaData().putInt("enable_boundary", k.charAt(0) - '0');
            setProperty("persist.pvrcon.seethrough.enable", k.substring(1, 2));
            setProperty("pvr.config.seethrough.enable", k.substring(2));
            launch();
            assertEquals(k.contains("0"), PicovrSDK.boundaryDisabled);
        }
    }

    @Test
    public void assetsOverlayAnimatesUntilMessage1AndMessage2RestoresIt() {
        var a = launch();
        FrameAnimation fa = overlay(a);
        TextView text = find(a.findViewById(android.R.id.content), TextView.class);
        assertEquals("Loading…", text.getText().toString());
        assertEquals(Color.WHITE, text.getCurrentTextColor());
        assertEquals(BG, px(fa, 2, 2));
        // Four steps show red, green, blue, then red again, so the animation loops after three
        // frames.
        for (int colour : new int[]{RED, GREEN, BLUE, RED}) {
            assertEquals(colour, px(fa, 100, 100));
            step();
        }
        // Message 1 removes the overlay and sends feature 0 as "1" and feature 1 as "0"; message 2
        // brings the overlay back.
        message(1);
        assertNull(overlay(a));
        assertEquals("1" + sv(a), feature(0));
        assertEquals("0" + sv(a), feature(1));
        message(2);
        assertNotNull(overlay(a));
    }

    // legacy: native decodeFile fails on Java 17 without --add-opens java.base/java.io; the canvas records each bitmap
    @Test
    @GraphicsMode(GraphicsMode.Mode.LEGACY)
    public void folderOverlayFromSetPathDrawsFramesInNameOrderAtScaledSize() throws Exception {
        metaData().putInt("platform_logo", 1);
        setProperty("persist.pvr.loadanim", "1");
        // The path set on this first activity is what the next launch reads, so it outlives the
        // activity that set it.
        launch().setPath(folder("width=40\nheight=30\nscale=2\n").getPath());
        FrameAnimation fa = overlay(launch());
        // Frames are drawn at 40x30 times scale 2, that is 80x60, centred: on a 200x200 overlay
        // that puts them at (60,70).
        String at = ".png at (" + (fa.getWidth() - 80) / 2 + "," + (fa.getHeight() - 60) / 2 + ") with height=60 and width=80";
        for (String n : new String[]{"01", "02", "03", "01"}) {
            String d = drawn(fa);
            assertTrue(d, d.contains("inside_background_img.png at (0,0)") && d.contains("img/loading_animation_" + n + at));
            step();
        }
        // Without a scale line the frame is expected at size 0 at the centre, which is (w - 0) / 2
        // and (h - 0) / 2.
        launch().setPath(folder("width=40\nheight=30\n").getPath());
        assertTrue(drawn(overlay(launch())).contains("loading_animation_01.png at (" + fa.getWidth() / 2 + "," + fa.getHeight() / 2 + ") with height=0 and width=0"));
    }

    @Test
    public void pauseSurfaceSends2dOnlyForFolderLoadingAndResumeSurfaceDrawsBlack() throws Exception {
        var a = launch();
        message(1);
        // With asset loading, PauseSurface leaves feature 0 at the "1" that message 1 sent.
        a.PauseSurface();
        assertEquals("1" + sv(a), feature(0));
        metaData().putInt("platform_logo", 1);
        setProperty("persist.pvr.loadanim", "1");
        a = launch();
        // With folder loading, resumeSurface must paint the overlay black.
        a.resumeSurface();
        assertEquals(Color.BLACK, px(overlay(a), 100, 100));
        message(1);
        // Only folder loading makes PauseSurface send "0" for both features.
        a.PauseSurface();
        assertEquals("0" + sv(a), feature(0));
        assertEquals("0" + sv(a), feature(1));
    }

    @Test
    public void pauseAndResumeDriveEngineAndResendFeatures() {
        metaData().putInt("platform_logo", 0);
        var c = start();
        var a = c.get();
        c.pause();
        assertTrue(a.mUnityPlayer.paused);
        assertTrue(a.Pvr_getMainActivityPauseStatus());
        assertEquals(0, PicovrSDK.cpuLevel);
        assertFalse(a.isFinishing());
        // Set while paused, so the value sent on resume must be read again then, not kept from
        // launch.
        PicovrSDK.config.put(7, 180);
        c.resume();
        assertFalse(a.mUnityPlayer.paused);
        assertFalse(a.Pvr_getMainActivityPauseStatus());
        assertEquals("1" + sv(a), feature(0));
        assertEquals("180" + sv(a), feature(1));
    }

    @Test
    public void orientationMappingOnMessage1AndOnResume() {
        var c = start();
        String t = sv(c.get());
        // Columns are config keys 40, 23 and 7, then the expected feature 1 value; with key 40 at
        // 1, key 23 values 0 to 3 give 0, 90, 180 and 270, while 23 at 4 or 40 at 0 give 0 even
        // with key 7 set.
        int[][] cases = {{1, 0, 0, 0}, {1, 1, 0, 90}, {1, 2, 0, 180}, {1, 3, 0, 270}, {1, 4, 180, 0}, {0, 1, 90, 0}};
        for (int[] k : cases) {
            PicovrSDK.config.put(40, k[0]);
            PicovrSDK.config.put(23, k[1]);
            PicovrSDK.config.put(7, k[2]);
            message(1);
            assertEquals(k[3] + t, feature(1));
            // Resume must send the same value that message 1 sent.
            c.pause().resume();
            assertEquals(k[3] + t, feature(1));
        }
    }

    @Test
    public void shellModeAndForceCancelKeepEngineRunningButTwiceBackPausesOnce() {
        metaData().putInt("platform_logo", 0);
        metaData().putInt("force_cancel_unity_pause", 1);
        // force_cancel_unity_pause alone keeps the engine running through a pause.
        assertFalse(start().pause().get().mUnityPlayer.paused);
        metaData().remove("force_cancel_unity_pause");
        metaData().putInt("shell_mode", 1);
        var c = start();
        var a = c.get();
        c.pause();
        assertFalse(a.mUnityPlayer.paused);
        c.resume();
        // twiceBackExit makes only the next pause stop the engine: after a resume, shell mode
        // keeps it running again.
        a.twiceBackExit();
        c.pause();
        assertTrue(a.mUnityPlayer.paused);
        c.resume().pause();
        assertFalse(a.mUnityPlayer.paused);
    }

    @Test
    public void pauseWhileLoadingOnNonZeroPlatformQuitsAndFinishes() {
        metaData().putInt("platform_logo", 0);
        // Key 16 set non-zero and no message 1 sent, so the activity is still loading when it
        // pauses.
        PicovrSDK.config.put(16, 1);
        var a = start().pause().get();
        assertTrue(a.isFinishing());
        assertTrue(a.mUnityPlayer.quit);
        var c = start();
        // Message 1 ends loading, so a later pause must leave the activity running.
        message(1);
        assertFalse(c.pause().get().isFinishing());
    }

    @Test
    public void destroyStopsThreadsThenExitsProcess() throws Exception {
        metaData().putInt("platform_logo", 0);
        // Snapshot taken before start, so only the two checker threads this launch starts are
        // counted.
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        var c = start();
        List<Thread> mine = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (!before.contains(t) && (t instanceof PvrClient.CheckThread || t instanceof PvrClient.HmdBatteryCheckThread)) mine.add(t);
        assertEquals(2, mine.size());
        ExitTrap trap = new ExitTrap();
        // Installed so destroy's System.exit throws instead of ending the JVM; fail() runs if
        // destroy returns normally.
        System.setSecurityManager(trap);
        try {
            c.destroy();
            fail();
        } catch (SecurityException expected) {
        } finally {
            // Removed in finally so later tests are not trapped.
            System.setSecurityManager(null);
        }
        // Exactly one exit, with status 0; the activity must be destroyed and each checker thread
        // must end within 2 s.
        assertEquals(List.of(0), trap.exits);
        assertTrue(c.get().isDestroyed());
        for (Thread t : mine) {
            t.join(2000);
            assertFalse(t.isAlive());
        }
    }

    @Test
    public void monoPresentationHandsExternalSurfaceToEngineUntilPause() throws Exception {
        metaData().putInt("platform_logo", 0);
        // The presentation needs an external display, the wfd property and overlay permission
        // together.
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        setProperty("persist.pvr.wfd.enable", "1");
        ShadowSettings.setCanDrawOverlays(true);
        var c = start();
        var a = c.get();
        assertTrue(a.Pvr_isPresentationExisted());
        a.Pvr_setMonoPresentation();
        idle();
        ExternalDislay p = a.externalDisplay;
        assertTrue(p.isShowing());
        ShadowSurfaceView.FakeSurfaceHolder h = shadowOf(p.getSurfaceView()).getFakeSurfaceHolder();
        // The fake holder does not report a surface by itself, so each callback is called here;
        // the list is copied so a callback that changes the list does not break the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<>(h.getCallbacks())) cb.surfaceCreated(h);
        assertSame(h.getSurface(), a.mUnityPlayer.displaySurface);
        c.pause();
        // Pause must dismiss the presentation and clear the activity's reference to it.
        assertFalse(p.isShowing());
        assertNull(a.externalDisplay);
    }

    @Test
    public void monoPresentationNeedsDisplayWfdAndOverlayPermissionAndNoSecureFlag() throws Exception {
        metaData().putInt("platform_logo", 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        var a = launch();
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        // The display alone is not enough, and the first call, made without wfd, starts nothing.
        assertFalse(a.Pvr_isPresentationExisted());
        a.Pvr_setMonoPresentation();
        setProperty("persist.pvr.wfd.enable", "1");
        a.Pvr_setMonoPresentation();
        // With wfd but no overlay permission, the call asks for it through the settings screen for
        // this package, and only that one intent is started.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, i.getAction());
        assertEquals("package:" + a.getPackageName(), i.getDataString());
        assertNull(shadowOf(a).getNextStartedActivity());
        ShadowSettings.setCanDrawOverlays(true);
        // Even with permission, the secure flag keeps the presentation from being made.
        VrActivity.secure = true;
        a.Pvr_setMonoPresentation();
        assertNull(a.externalDisplay);
    }

    @Test
    public void launchWithTwoPresentationDisplaysPresentsAndTurnsPortraitAt90() throws Exception {
        metaData().putInt("platform_logo", 0);
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        ShadowDisplayManager.addDisplay("w1280dp-h720dp", Display.TYPE_EXTERNAL);
        setProperty("persist.pvr.wfd.enable", "1");
        ShadowSettings.setCanDrawOverlays(true);
        // Keys 40 and 23 at 1 map to 90 as in the orientation cases, which turns the screen to
        // user portrait.
        PicovrSDK.config.put(40, 1);
        PicovrSDK.config.put(23, 1);
        var a = launch();
        assertTrue(a.externalDisplay.isShowing());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, a.getRequestedOrientation());
    }

    @Test
    public void shellModeScreenOnStartsShell() {
        metaData().putInt("platform_logo", 0);
        metaData().putInt("shell_mode", 1);
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Broadcasts are delivered through the main looper, so it is idled before reading the
        // started activity.
        idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals("pvr.intent.action.VRSHELL", i.getAction());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, i.getFlags());
    }

    @Test
    public void screenOffOrNoShellModeStartsNothing() {
        metaData().putInt("platform_logo", 0);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        launch();
        // The first launch has no shell mode and gets screen on; the second has shell mode and
        // gets screen off, and neither starts anything.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        metaData().putInt("shell_mode", 1);
        launch();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // not instrumented, so its checks do not recurse through the sandbox
    @DoNotInstrument
    static class ExitTrap extends SecurityManager {
        /**
         * Exit statuses in the order System.exit was called.
         */
        final List<Integer> exits = new ArrayList<>();
        /**
         * Every other check is allowed, so installing and removing this manager and the rest of
         * the test run as usual.
         */
        @Override public void checkPermission(Permission p) {}
        @Override public void checkPermission(Permission p, Object context) {}
        @Override public void checkExit(int status) {
            // Records the status, then throws so System.exit never ends the JVM.
            exits.add(status);
            throw new SecurityException("exit");
        }
    }
}
