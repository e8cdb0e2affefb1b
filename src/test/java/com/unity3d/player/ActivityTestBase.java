/*
 * Sets up a fresh device before each activity test and gives the helpers the tests need.
 * resetDevice puts every shared static (SDK config, feature map, engine messages, the activity's
 * own statics) back to a known start. Tests then write meta-data and properties, call launch, and
 * read the features the activity sent.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.prilevik.PvrManager;
import com.psmart.aosoperation.SysActivity;
import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.PicovrSDK;
import com.psmart.vrlib.VrActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Field;

/**
 * Launches the activity as Android does, on a device whose manifest meta-data, properties and SDK
 * config each test sets first. The native methods run as the device's no-ops (instrumented).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.unity3d.player"})
public abstract class ActivityTestBase {

    // GETPROP_FILE must be set, since new File(null) throws NullPointerException and the class
    // then fails to load; setProperty appends to this file and resetDevice deletes it, so each
    // test starts with no properties.
    protected static final File PROPERTIES = new File(System.getenv("GETPROP_FILE"));

    protected Application app;

    @Before
    public void resetDevice() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PROPERTIES.delete();
        PicovrSDK.config.clear();
        PicovrSDK.boundaryDisabled = false;
        PicovrSDK.dialogState = 0;
        PvrManager.getInstance(app).features.clear();
        UnityPlayer.messages.clear();
        HomeKeyReceiver.unityObjectName = "";
        SysActivity.head6dofReset = false;
        SysActivity.service6dofStopped = false;
        VrActivity.secure = false;
        // The activity's static state outlives a launch in this JVM, as it would not in a new
        // process (onDestroy ends the process).
        setStatic("frameAnimation", null);
        // Restored because a launch can leave these paths pointing at another folder, and the next
        // launch in the JVM would read them.
        setStatic("defaultLoadingDir", "system/media/LoadingRes");
        setStatic("loadingDirVr9", "system/media/2dloading");
        UnityPlayerNativeActivityPico.activitypico = null;
        UnityPlayerNativeActivityPico.shouldFinish = true;
        UnityPlayerNativeActivityPico.isunitylogo = false;
    }

    protected Bundle metaData() {
        // This is the live package info, so keys put here before launch are the meta-data the
        // activity sees.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
    }

    protected void setProperty(String name, String value) throws IOException {
        // Opened in append mode, so several calls in one test build up lines;
        // setProperty("persist.pvr.loadanim", "1") adds the line persist.pvr.loadanim=1.
        try (FileWriter writer = new FileWriter(PROPERTIES, true)) {
            writer.write(name + "=" + value + "\n");
        }
    }

    protected UnityPlayerNativeActivityPico launch() {
        // setup() runs create, start, postCreate, resume and visible in that order, as a real
        // start would.
        return Robolectric.buildActivity(UnityPlayerNativeActivityPico.class).setup().get();
    }

    protected String feature(int type) {
        // Returns the last value sent for that type, or null if none was sent since resetDevice.
        return PvrManager.getInstance(app).features.get(type);
    }

    protected static void idle() {
        // Runs every task due now on the main looper; without it, posted messages stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field field = UnityPlayerNativeActivityPico.class.getDeclaredField(name);
        // setAccessible lets the field be written from here, and the null receiver means only
        // static fields work; a renamed field throws NoSuchFieldException.
        field.setAccessible(true);
        field.set(null, value);
    }
}
