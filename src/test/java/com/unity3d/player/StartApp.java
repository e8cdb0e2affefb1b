/*
 * Plays the app's start in one test and prints what it sees instead of asserting. It launches the
 * manifest's launcher activity, prints the content view tree before and after message 1, then
 * binds PvrService and calls brightness methods through PvrServiceManager. All later steps act on
 * that one activity and on the main looper.
 */
package com.unity3d.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.prilevik.pvrservice.PvrService;
import com.prilevik.pvrservice.PvrServiceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The app's start: Robolectric plays Android, launching the manifest's launcher activity, then
 * the engine's end-of-loading message 1, and a script's use of PvrServiceManager. Run with
 * mvn -B test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to stdout, so the log lines of the headset classes show
        // next to the prints.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // Null if the manifest declares no launcher activity, and the next line then throws
        // NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("== launching " + launcher.getName());
        // The cast throws ClassCastException if the launcher is another activity class.
        UnityPlayerNativeActivityPico activity = (UnityPlayerNativeActivityPico)
                Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("== content view while loading");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

        System.out.println("== the engine sends message 1 after its first frame");
        UnityPlayerNativeActivityPico.mhandler.sendEmptyMessage(1);
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("== content view after loading");
        print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "");

        System.out.println("== a script connects to the headset service");
        // Must come before getInstance: any bindService for this component then gets the service's
        // binder.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName("com.prilevik.pvrservice", "com.prilevik.pvrservice.PvrService"),
                Robolectric.setupService(PvrService.class).onBind(null));
        // Prints each message the manager posts back, and true marks it handled.
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            System.out.println("handler got message " + msg.what);
            return true;
        });
        PvrServiceManager manager = PvrServiceManager.getInstance(activity, handler);
        // Runs the queued service connection, so the manager is bound before the brightness calls.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("hmdSetScreenBrightness(120) = " + manager.hmdSetScreenBrightness(120));
        System.out.println("hmdGetScreenBrightness() = " + manager.hmdGetScreenBrightness());
    }

    private static void print(View view, String indent) {
        // Each level is indented two more spaces, and any view that is not VISIBLE is marked
        // hidden.
        System.out.println(indent + view.getClass().getSimpleName()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
