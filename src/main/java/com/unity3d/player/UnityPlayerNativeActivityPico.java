/*
 * Hosts a UnityPlayer in an Android activity and wraps it with headset-specific setup. create()
 * reads manifest meta-data, getprop values and GetIntConfig values. It then shows the player
 * either directly or under a layout that plays a frame-by-frame loading animation, and it can
 * mirror output to a presentation display through ExternalDislay. MyHandler messages drive later
 * steps: 1 removes the loading screen and switches the window to VR mode, 2 re-adds it, and 3
 * opens the see-through settings app. The lifecycle callbacks share frameAnimation,
 * pendingDeviceEnable, the pause flags and the CheckThread flags guarded by threadLock. Phone and
 * SMS events become JSON sent to a Unity object.
 */
package com.unity3d.player;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.psmart.aosoperation.SysActivity;
import com.psmart.vrlib.HomeKeyReceiver;
import com.psmart.vrlib.NotificationMonitorService;
import com.psmart.vrlib.PLOG;
import com.psmart.vrlib.PicovrSDK;
import com.psmart.vrlib.PvrClient;
import com.psmart.vrlib.SmsPhoneMonitor;
import com.psmart.vrlib.VrActivity;
import com.prilevik.PvrManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class UnityPlayerNativeActivityPico extends Activity implements SmsPhoneMonitor.onSmsPhoneStateCallback {
    /**
     * Created in create(). Every key, touch, focus and configuration event is forwarded to this
     * player, and the lifecycle callbacks pause, resume or quit it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Set only by the first instance that runs create(), and never cleared in this class.
     * onRequestPermissionsResult uses it to close the agent toast.
     */
    public static UnityPlayerNativeActivityPico activitypico;
    /**
     * Integer keys passed to GetIntConfig. The code only compares the returned values; for
     * example, configRotationMode returning 1 makes configRotation, not configOrientation, choose
     * the angle.
     */
    private final int configOrientation = 7;
    private final int configSingleBuffer = 9;
    private final int configRotation = 23;
    private final int configKey24 = 24;
    private final int configLogicFlow = 33;
    private final int configRotationMode = 40;
    private final int configPhoneHmdMode = 44;
    private final int configLoadingMode = 45;
    private final int configScreenBrightness = 46;
    /**
     * Manifest meta-data keys read by the get...Status helpers below. An absent key gives -1 for
     * most of them, but 0 for platform_logo, which is read without a default.
     */
    private final String platformLogoKey = "platform_logo";
    private final String singleBufferKey = "platform_sbf";
    private final String bypassPresentationKey = "bypass_presentation";
    private final String forceCancelPauseKey = "force_cancel_unity_pause";
    private final String shellModeKey = "shell_mode";
    private final String boundaryEnableKey = "enable_boundary";

    private boolean pendingFlag = false;

    /**
     * Value of persist.pvr.loadanim, or 0 when it is unset. Only together with loadingImageStatus
     * == 1 does it enable the file-based loading animation.
     */
    private int loadAnimProp = 0;
    private int platformHigh = 0;
    /**
     * Stays -1 until create() reads the manifest. A value of 1 keeps onPause from pausing the
     * Unity player outside shell mode.
     */
    private int forceCancelPauseStatus = -1;
    /**
     * A value of 1 does four things: it registers the screen-on receiver, brings the shell
     * activity forward in onStart, moves the player pause from onPause to onStop, and lets
     * twiceBackExit trigger a pause.
     */
    private int shellMode = -1;
    /**
     * 0 means no loading screen. 1 loads frames from loadingDir on the file system, but only when
     * loadAnimProp is also 1. 2 loads frames, background and text from the APK assets.
     */
    private int loadingImageStatus = 0;
    /**
     * Inside an img folder, only file names containing this prefix become frames. Names containing
     * inside_background_img become the animation background.
     */
    private final String loadingAnimationPrefix = "loading_animation_";
    private final String insideBackgroundImgName = "inside_background_img";
    /**
     * Manifest keys for the asset-mode loading text: box size, marquee switch, distance from the
     * bottom, marquee repeat count, text size and alignment.
     */
    private final String loadingWidthKey = "loadingwidth";
    private final String loadingHeightKey = "loadingheight";
    private final String loadingMarqueeKey = "loadingmarquee";
    private final String bottomMarginKey = "bottommargin";
    private final String marqueeCountKey = "marqueecount";
    private final String loadingTextSizeKey = "loadingtextsize";
    private final String loadingAlignKey = "loadingalign";
    /**
     * Loading text settings. They are filled only when setLoadingContent accepts all its values,
     * and executeLayout reads them to size and style the MarqueTextView.
     */
    public int contentwidth;
    public int contentheight;
    public int textsize;
    public boolean marquee;
    public int bottommargin;
    public int marqueecount;
    public String loadingContent = "测试";
    /**
     * Static handle to the MyHandler from the latest create(). onResume posts to it, and onPause
     * removes pending message 1 from it.
     */
    public static MyHandler mhandler;
    private static String defaultLoadingDir = "system/media/LoadingRes";
    /**
     * create() copies the default path or the second path into loadingDir, depending on
     * configLogicFlow. setPath changes only the source fields, so a new path takes effect at the
     * next create().
     */
    private static String loadingDir = "system/media/LoadingRes";//local 2d loading path
    private static String loadingDirVr9 = "system/media/2dloading";//local Vr9 2d loading path
    /**
     * Non-null from CreatePresentation until DismissPresentation clears it. In phone-HMD mode it
     * is only hidden and stays set, so onResume can show it again.
     */
    ExternalDislay externalDisplay;
    DisplayManager displayManager;
    /**
     * Either the shown presentation's surface or, in the HDMI phone-HMD path, a local SurfaceView
     * used as this window's content.
     */
    protected SurfaceView mPresentationView;
    /**
     * Built by executeLayout only when a loading screen is used. rootLayout holds the player
     * container with animationLayout (animation plus text) above it; MyHandler removes
     * animationLayout or adds it back.
     */
    RelativeLayout rootLayout = null;
    RelativeLayout animationLayout = null;
    LinearLayout textLayout = null;
    /**
     * Non-null only while the loading animation exists. Every teardown stops it, removes
     * animationLayout, recycles the background and nulls it. onResume, changeSurface and
     * resumeSurface treat null as loading finished.
     */
    private static FrameAnimation frameAnimation;
    static AnimationDrawable animationDrawable;
    /**
     * True while the loading screen is up. During that time the back key also finishes the
     * activity.
     */
    public static boolean isunitylogo;
    /**
     * Cleared when message 1 ends loading. While it is still true, onPause may quit the player and
     * finish if nothing covers the window.
     */
    public static boolean shouldFinish = true;
    /**
     * When true, onPause never finishes the activity by itself.
     */
    private boolean isPlatformTypeZero = false;
    /**
     * Set when the loading layout is built. onResume then defers nativeEnableDevice to message 1,
     * which calls it once and clears this flag.
     */
    private boolean pendingDeviceEnable = false;
    private boolean mainActivityPaused = false;

    /**
     * Manifest bypass_presentation value, or -1 if absent. A value of 1 turns off the toast
     * service calls, phone and SMS forwarding, the brightness override and the presentation checks
     * in create().
     */
    public static int bypass_presentation = -1;

    private boolean isAssetsLoading = true;
    /**
     * When the PHONE_HMD_MODE_ENABLED key returns 1 (phone-HMD mode), loading screens are skipped,
     * touch input is swallowed, and the presentation is hidden instead of dismissed.
     */
    public static final int PHONE_HMD_MODE_ENABLED = 43;
    public static final int PLATFORM_TYPE = 16;


    /**
     * agent parm
     */
    public final static String agentPackageName = "com.prilevik.agent";
    /**
     * Together with agentPackageName, this action addresses the agent service through an implicit
     * intent limited to that package. Both toast methods send their JSON in the toast_flag extra.
     */
    public final static String agentAction = "com.lg.uplus.agent.service_action";
    public final static String agentClassName = "com.lg.uplus.agent.service.AgentService";

    /**
     * Asks the agent service to close its toast by sending {"finish":"finish"} as toast_flag.
     * Returns early without sending when bypass_presentation is 1.
     */
    public static void finishToastActivity(Activity activity) {
        if (bypass_presentation == 1) {
            Log.d("UnityPlayerNativeActivityPico", "mirroring return");
            return;
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("finish", "finish");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Intent toastIntent = new Intent();
        toastIntent.setAction(agentAction);
        toastIntent.setPackage(agentPackageName);
        toastIntent.putExtra("toast_flag", jsonObject.toString());
        Log.d("UnityPlayerNativeActivityPico", "finish the toast fore");
        activity.startService(toastIntent);
    }

    /**
     * Requested together by verifyStoragePermissions, which checks only the read permission before
     * asking for both.
     */
    private static String[] storagePermissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Returns true in three cases: the view is not fully on screen, an ancestor is not VISIBLE, or
     * a sibling drawn later than the view or one of its ancestors overlaps the view's visible
     * rectangle. Full visibility means the visible rectangle is at least the measured height and
     * width. onPause uses this on the decor view.
     */
    public boolean isViewCovered(View view) {
        Rect curViewRect = new Rect();
        boolean currentVisible = view.getGlobalVisibleRect(curViewRect);
        boolean heightVisible = curViewRect.bottom - curViewRect.top >= view.getMeasuredHeight();
        boolean widthVisible = curViewRect.right - curViewRect.left >= view.getMeasuredWidth();
        boolean totalViewVisible = currentVisible && heightVisible && widthVisible;
        if (!totalViewVisible)
            return true;
        // walk up the hierarchy and check every later sibling for overlap
        View currentView = view;
        while (currentView.getParent() instanceof ViewGroup) {
            ViewGroup currentParent = (ViewGroup) currentView.getParent();
            if (currentParent.getVisibility() != View.VISIBLE)
                return true;
            // Only higher-index siblings are checked, because they draw on top. If the view is not
            // found, indexOfChildView returns the child count and no sibling is checked.
            int start = indexOfChildView(currentView, currentParent) + 1;
            for (int i = start; i < currentParent.getChildCount(); i++) {
                Rect viewRect = new Rect();
                view.getGlobalVisibleRect(viewRect);
                View otherView = currentParent.getChildAt(i);
                Rect otherViewRect = new Rect();
                otherView.getGlobalVisibleRect(otherViewRect);
                // Any intersection counts, even a single pixel, and a sibling that is invisible
                // but still has a visible rectangle is not excluded.
                if (Rect.intersects(viewRect, otherViewRect))
                    return true;
            }
            currentView = currentParent;
        }
        return false;
    }

    /**
     * Linear search by identity. It returns parent.getChildCount() rather than -1 when the view is
     * absent, so a caller starting at index + 1 skips every sibling.
     */
    private int indexOfChildView(View view, ViewGroup parent) {
        int index = parent.getChildCount();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) == view) {
                index = i;
                break;
            }
        }
        return index;
    }


    /**
     * Delegates to isServiceExisted with one fixed class name and package name pair.
     */
    public boolean isHbServiceExisted(Context context) {
        String serviceClassName = "com.picovr.picovrlib.hummingbird.HummingBirdControllerService";
        String servicePackageName = "com.picovr.hummingbirdsvc";
        return isServiceExisted(context, serviceClassName, servicePackageName);
    }

    /**
     * Walks the running-service list from ActivityManager and returns true at the first entry
     * whose class name and package name both match exactly. An empty list returns false.
     */
    public boolean isServiceExisted(Context context, String className, String packageName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
        if (!(serviceList.size() > 0)) {
            return false;
        }
        for (int i = 0; i < serviceList.size(); i++) {
            ComponentName serviceName = serviceList.get(i).service;
            if (serviceName.getClassName().equals(className) && serviceName.getPackageName().equals(packageName)) {
                Log.d("UnityPlayerNativeActivityPico", "HB Service Class Name=" + serviceName.getClassName());
                Log.d("UnityPlayerNativeActivityPico", "HB Service Package Name=" + serviceName.getPackageName());
                return true;
            }
        }
        return false;
    }

    public static boolean isActivated = false;

    /**
     * Runs getprop as a child process and reads the first line of its output. An unset property
     * prints an empty line, which gives 0. A non-numeric value makes Integer.parseInt throw
     * NumberFormatException, and this method does not catch it.
     */
    private int getLoadAnimProp() {
        Process p = null;
        String value = null;
        try {
            p = Runtime.getRuntime().exec("getprop persist.pvr.loadanim");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            value = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The child process is destroyed once its first line has been read, or after the read
        // fails.
        if (p != null)
            p.destroy();


        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    /**
     * Same getprop pattern for persist.pvr.wfd.enable, giving 0 when unset. Only a value of 1 lets
     * create() and Pvr_setMonoPresentation mirror output to a presentation display.
     */
    private int getWfdEnableProp() {
        Process p = null;
        String value = null;
        try {
            p = Runtime.getRuntime().exec("getprop persist.pvr.wfd.enable");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            value = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (p != null)
            p.destroy();

        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        } else {
            return 0;
        }
    }

    /**
     * Unlike the two readers above, an unset property gives -1 here. That way only an explicit 0
     * disables the boundary in create().
     */
    private int getSeeThroughEnableProp() {
        Process p = null;
        String value = null;
        try {
            p = Runtime.getRuntime().exec("getprop persist.pvrcon.seethrough.enable");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            value = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (p != null)
            p.destroy();

        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        } else {
            return -1;
        }
    }

    /**
     * Same as getSeeThroughEnableProp, for the pvr.config.seethrough.enable property. It also
     * returns -1 when unset.
     */
    private int getPvrSeeThroughEnableProp() {
        Process p = null;
        String value = null;
        try {
            p = Runtime.getRuntime().exec("getprop pvr.config.seethrough.enable");
            InputStreamReader ir = new InputStreamReader(p.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            value = input.readLine();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (p != null)
            p.destroy();

        if (value != null && !value.isEmpty()) {
            return Integer.parseInt(value);
        } else {
            return -1;
        }
    }

    /**
     * create() sets this to 0 when either see-through property is 0, and otherwise it stays -1.
     * Together with appBoundaryStatus it decides whether the boundary is disabled and whether
     * onResume checks the 6DoF state.
     */
    private int globalBoundaryStatus = -1;
    private int appBoundaryStatus = -1;
    /**
     * Set by twiceBackExit. The next onPause in shell mode clears it after pausing the player
     * once.
     */
    private boolean twiceBackPending = false;

    private PvrClient pvrClient = null;
    private PvrClient.HmdBatteryCheckThread hmdBatteryThread = null;
    private PvrClient.CheckThread checkThread = null;
    /**
     * Monitor shared with CheckThread. onPause and onDestroy change the thread's flags and then
     * call notifyAll on this lock.
     */
    private Object threadLock = new Object();

    /**
     * Builds the toast JSON and sends it to the agent service. A null message picks the text by
     * the default locale's language. English also forces size 12, replacing any size passed in.
     * Chinese and Japanese get their own text, and any other language keeps the Korean text. Null
     * or empty color or size arguments fall back to text color ffffff, background 111111 and size
     * 13.
     */
    public static void startToastActivity(Activity activity, String message, String textColor, String textSize, String backgroundColor) {

        if (bypass_presentation == 1) {
            Log.d("UnityPlayerNativeActivityPico", "mirroring return");
            return;
        }
        if (message == null) {
            message = "휴대폰에서 접근 권한을 허용해야\n Acme VR을 정상적으로 이용할 수 있습니다.";
            // Only the language part is compared, so a default locale such as en_US still matches
            // Locale("en").
            String lang = java.util.Locale.getDefault().getLanguage();
            Locale locale = new Locale("en");
            if (locale.getLanguage().equals(lang)) {
                message = "Acme VR can be used normally only\n through permissions on the smartphone";
                textSize = "12";
            } else {
                locale = new Locale("zh");
                if (locale.getLanguage().equals(lang)) {
                    message = "需要在手机上通过\n权限才能正常使用Acme VR.";
                } else {
                    locale = new Locale("ja");
                    if (locale.getLanguage().equals(lang)) {
                        message = "スマートホンで権限許可\nしてから、Acme VRをご使用ください";
                    }
                }
            }
        }

        if (textColor == null || "".equals(textColor)) {
            textColor = "ffffff";
        }
        if (backgroundColor == null || "".equals(backgroundColor)) {
            backgroundColor = "111111";
        }
        if (textSize == null || "".equals(textSize)) {
            textSize = "13";
        }
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("textColor", textColor);
            jsonObject.put("textSize", textSize);
            jsonObject.put("text", message);
            jsonObject.put("backgroundColor", backgroundColor);
            // The screen value is always portrait, whatever the activity orientation.
            jsonObject.put("screen", "portrait");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent toastIntent = new Intent();
        toastIntent.setAction(agentAction);
        toastIntent.setPackage(agentPackageName);
        toastIntent.putExtra("toast_flag", jsonObject.toString());
        Log.d("UnityPlayerNativeActivityPico", "start the toast fore");
        activity.startService(toastIntent);
    }

    /**
     * Calls Display.getType by reflection and converts the result to an int through its String
     * form. Any failure, including a null display, is printed and gives 0.
     */
    public static int getDisplayType(Display presentationDisplay) {
        int result = 0;
        try {
            Class<?> cls = Class.forName("android.view.Display");
            Method method = cls.getMethod("getType");
            Object object = method.invoke(presentationDisplay);
            result = Integer.valueOf(String.valueOf(object));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * True as soon as any display has type 5 and the exact name PvrShellDisplay. onStart uses this
     * in shell mode to decide whether to bring the shell activity forward.
     */
    public static boolean isVRShellDisplayExist(DisplayManager displayManager) {
        Display[] displays = displayManager.getDisplays();

        for (Display display : displays) {
            if (getDisplayType(display) == 5 && "PvrShellDisplay".equals(display.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered in create() only when shellMode is 1. On screen-on it relaunches the shell
     * activity through setTopApp; on screen-off it only logs.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(Intent.ACTION_SCREEN_ON.equals(action)){
                Log.i("UnityPlayerNativeActivityPico", "Shell MyBroadcastReceiver onReceive screen on");
                setTopApp(UnityPlayerNativeActivityPico.this);
            }else if(Intent.ACTION_SCREEN_OFF.equals(action)){
                Log.i("UnityPlayerNativeActivityPico", "Shell MyBroadcastReceiver onReceive screen off");
            }

        }
    }

    /**
     * Created and registered in create(). onStart adds its phone-state listener and onStop removes
     * it; onDestroy unregisters its receiver.
     */
    public SmsPhoneMonitor spm;
    private MyBroadcastReceiver shellReceiver;


    /**
     * The window type must be set before show. On API 26 to 30, apps must use
     * TYPE_APPLICATION_OVERLAY instead of TYPE_PHONE. From API 31 the presentation's own window
     * context sets its type, and any other type makes show() throw. In phone-HMD mode the
     * presentation is created but not shown, and mPresentationView is left unchanged.
     */
    protected void CreatePresentation(Display argDisplay) {
        // Callers such as Pvr_setMonoPresentation check externalDisplay first, because this
        // assigns a new ExternalDislay over any existing one. The new presentation is built on the
        // application context and shares mUnityPlayer.
        Log.d("UnityPlayerNativeActivityPico", "CreatePresentation one parameter");

        externalDisplay = new ExternalDislay(getApplicationContext(), argDisplay, mUnityPlayer);
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.S)) {
            Log.d("UnityPlayerNativeActivityPico", "LLLL CreatePresentation TYPE_APPLICATION_OVERLAY ExternalDislay");

            externalDisplay.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            externalDisplay.getWindow().setType(WindowManager.LayoutParams.TYPE_PHONE);
        }

        // When show() is skipped here, the presentation stays created but hidden. onResume later
        // shows any non-null externalDisplay.
        if (PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) != 1) {
            Log.i("UnityPlayerNativeActivityPico", "CreatePresentation mPresentation show");
            externalDisplay.show();
            mPresentationView = externalDisplay.getSurfaceView();
        }

    }

    /**
     * In phone-HMD mode it only hides the presentation and keeps externalDisplay for the next
     * onResume. Otherwise it dismisses the presentation and clears both references, so a later
     * call builds a new one. Does nothing when no presentation exists.
     */
    protected void DismissPresentation() {
        Log.d("UnityPlayerNativeActivityPico", "DismissPresentation");
        if (externalDisplay != null) {
            if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
                externalDisplay.hide();
            } else {
                mPresentationView = null;
                externalDisplay.dismiss();
                externalDisplay = null;
            }
        }
    }

    /**
     * Starts the activity for the pvr.intent.action.VRSHELL action. FLAG_ACTIVITY_NEW_TASK lets it
     * be started from the receiver's context as well as from this activity.
     */
    public static void setTopApp(Context context) {
        Log.i("UnityPlayerNativeActivityPico", "Shell setTopApp");
        Intent in = new Intent("pvr.intent.action.VRSHELL");
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(in);
    }


    protected void clickPowerkey() {
        Log.i("UnityPlayerNativeActivityPico", "Shell clickPowerkey");
    }

    /**
     * Only sets the flag. The pause happens in the next onPause, and only when shellMode is 1.
     */
    protected void twiceBackExit() {
        Log.i("UnityPlayerNativeActivityPico", "Shell twiceBackExit");
        twiceBackPending = true;
    }

    /**
     * Maps 0..255 to the window's 0..1 screenBrightness; for example, 128 gives about 0.502. The
     * input is not clamped, so values outside that range pass straight through.
     */
    public static void setBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = brightness * (1f / 255f);
        Log.d("try", "set  lp.screenBrightness == " + lp.screenBrightness);
        activity.getWindow().setAttributes(lp);
    }

    /**
     * Writes the system-wide brightness mode. From API 23 on this needs the WRITE_SETTINGS grant,
     * otherwise putInt throws SecurityException.
     */
    public static void startAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
    }

    public static void stopAutoBrightness(Activity activity) {
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content view is set. create() calls it again
        // before setting the loading layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // From API 23 on, create() runs inside verifyStoragePermissions, which also asks for the
        // storage permissions. Below API 23 it runs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            verifyStoragePermissions(this);
        } else {
            create();
        }
    }


    /**
     * create() runs before the permission check, whatever the outcome. An exception, including
     * one from create(), is printed and thrown on, as it is below API 23, so the activity does not
     * go on half set up.
     */
    public void verifyStoragePermissions(Activity activity) {
        try {
            create();
            int permission = activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);

            if (permission != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(storagePermissions, 0);
            } else {
                Log.i("UnityPlayerNativeActivityPico", "has android.permission.READ_EXTERNAL_STORAGE this ");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams, so
     * callers cannot read inStream again afterwards.
     */
    public static byte[] readStream(InputStream inStream) throws IOException {
        int len = 0;
        byte[] buffer = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        while ((len = inStream.read(buffer)) != -1) {
            bos.write(buffer, 0, len);
        }
        bos.close();
        inStream.close();
        return bos.toByteArray();
    }

    /**
     * Needs at least one presentation display and the wfd property set to 1. displayManager is set
     * in create(), so this works only after create().
     */
    public boolean Pvr_isPresentationExisted() {
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        return (presentationDisplays.length > 0) && (getWfdEnableProp() == 1);
    }

    /**
     * Creates a presentation on the first presentation display when one exists, wfd is 1 and
     * VrActivity.secure is false. On API 23 and later without overlay permission, it opens the
     * system permission screen and returns with no presentation, so the call has to be repeated
     * after the grant.
     */
    public void Pvr_setMonoPresentation() {
        Log.i("UnityPlayerNativeActivityPico", "Pvr_setMonoPresentation() is called : begin.");
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Log.i("UnityPlayerNativeActivityPico", "LLLL presentationDisplays.length = " + presentationDisplays.length);
        if ((presentationDisplays.length > 0) && (getWfdEnableProp() == 1) && (!VrActivity.secure)) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(this))) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                if (externalDisplay != null) {
                    Log.d("UnityPlayerNativeActivityPico", "LLLL mPresentation already exist  should only be after onCreate");
                    // do nothing as the presentation already exists
                } else {
                    Log.i("UnityPlayerNativeActivityPico", "will call CreatePresentation in Pvr_setMonoPresentation");
                    CreatePresentation(presentationDisplays[0]);
                }
            }
        }
        Log.i("UnityPlayerNativeActivityPico", "Pvr_setMonoPresentation() is called : end.");
    }

    /**
     * Scans every installed package for the see-through settings app and launches its
     * MainActivity. If the app is absent it only logs. MyHandler message 3 calls this.
     */
    public void Pvr_callSeeThroughSetting() {
        PackageManager pm = getPackageManager();
        List<PackageInfo> pinfo = pm.getInstalledPackages(0);
        boolean isPackageExisted = false;
        for (PackageInfo pi : pinfo) {
            if (pi.packageName.equals("com.prilevik.seethrough.setting")) {
                isPackageExisted = true;
            }
        }
        if (isPackageExisted == false) {
            Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof  com.prilevik.seethrough.setting does not exist.");
            return;
        }

        Intent intent = new Intent();
        intent.setClassName("com.prilevik.seethrough.setting", "com.prilevik.seethrough.setting.MainActivity");
        startActivity(intent);
        Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof  Pvr_callSeeThroughSetting().");
    }

    /**
     * Launches the same activity with intent_extra_type 0, without the installed-package check, so
     * startActivity throws ActivityNotFoundException if the app is missing. Volume-up calls it
     * while a dialog is showing.
     */
    public void Pvr_callOriginSeeThrough() {
        Intent intent = new Intent();
        intent.setClassName("com.prilevik.seethrough.setting", "com.prilevik.seethrough.setting.MainActivity");
        intent.putExtra("intent_extra_type", 0);
        startActivity(intent);
        Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof  call Pvr_callOriginSeeThrough().");
    }

    /**
     * Same launch with intent_extra_type 1, triggered by volume-down while a dialog is showing.
     */
    public void Pvr_callRoomModeSeeThrough() {
        Intent intent = new Intent();
        intent.setClassName("com.prilevik.seethrough.setting", "com.prilevik.seethrough.setting.MainActivity");
        intent.putExtra("intent_extra_type", 1);
        startActivity(intent);
        Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof  call Pvr_callRoomModeSeeThrough()..");
    }

    /**
     * True from onPause until the next onResume.
     */
    public boolean Pvr_getMainActivityPauseStatus() {
        return mainActivityPaused;
    }

    /**
     * Main setup, run from onCreate or verifyStoragePermissions. It first reads manifest and
     * property flags, which choose the content view, and starts PvrClient and its CheckThread. It
     * then builds the player and, if needed, the loading layout. Next it looks at presentation
     * displays, which may end the process or create a presentation. Finally, on the logic-flow-1
     * path it initialises ATW and the portal SDK, and it always starts the battery thread last.
     */
    public void create() {
        Log.i("UnityPlayerNativeActivityPico", "onCreate Enter");

        // Read first because most later branches, and several callbacks, test it.
        bypass_presentation = getBypassPresentationStatus();
        Log.i("UnityPlayerNativeActivityPico", "bypass_presentation = " + bypass_presentation);

        Log.d("UnityPlayerNativeActivityPico", PicovrSDK.GetIntConfig(configScreenBrightness) + " = SCRN_BRIGHTNESS");
        if ((PicovrSDK.GetIntConfig(configScreenBrightness) == 1) && (bypass_presentation != 1)) {
            SysActivity.Pvr_setAPPScreen_Brightness(UnityPlayerNativeActivityPico.this, 0);
        }
        // The client's CheckThread shares threadLock with this activity. The lifecycle callbacks
        // set its flags and notify the lock.
        pvrClient = new PvrClient(this);
        pvrClient.initNative();
        Log.d("UnityPlayerNativeActivityPico", pvrClient + " PvrClient created");
        checkThread = new PvrClient.CheckThread(this, threadLock);
        checkThread.start();

        PLOG.I("UnityPlayerNativeActivityPico", "onCreate set cpu 9999");
        // onPause sets this level back to 0.
        PicovrSDK.SetCpuLevel(9999);

        // Only when configLogicFlow is not 1: a manifest platform_sbf of 0 or 1 that differs from
        // the current config is applied. A value of -1 (absent) or any other value leaves it
        // unchanged.
        if (PicovrSDK.GetIntConfig(configLogicFlow) != 1) {
            int sbf = getSingleBufferFlag();
            if (((sbf == 0) || (sbf == 1)) && PicovrSDK.GetIntConfig(configSingleBuffer) != sbf) {
                PicovrSDK.setSingleBuffer(sbf);
            }
        }

        platformHigh = getHighStatus();

        shellMode = getShellMode();
        Log.i("UnityPlayerNativeActivityPico", "Shell shell_mode = " + shellMode);
        // The receiver is unregistered in onDestroy only when this branch registered it, which is
        // why onDestroy checks shellReceiver for null.
        if (shellMode == 1) {
            shellReceiver = new MyBroadcastReceiver();
            IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
            registerReceiver(shellReceiver, screenFilter);
        }

        forceCancelPauseStatus = getForceCancelUnityPauseStatus();
        Log.i("UnityPlayerNativeActivityPico", "force_cancel_unity_pause = " + forceCancelPauseStatus);

        // Each see-through property is read again for the test below, after this read for logging.
        // Only an explicit 0 disables the boundary, never -1. Example: properties 1 and -1 with
        // enable_boundary 0 still disable it through appBoundaryStatus.
        int tmpToC = getSeeThroughEnableProp();
        Log.i("UnityPlayerNativeActivityPico", "globalBoundaryStatusToC = " + tmpToC);
        int tmpToB = getPvrSeeThroughEnableProp();
        Log.i("UnityPlayerNativeActivityPico", "globalBoundaryStatusToB = " + tmpToB);
        if ((getPvrSeeThroughEnableProp() == 0) || (getSeeThroughEnableProp() == 0)) {
            globalBoundaryStatus = 0;
        }
        appBoundaryStatus = getAppBoundaryEnableStatus();
        Log.i("UnityPlayerNativeActivityPico", "appBoundaryStatus = " + appBoundaryStatus);
        if ((globalBoundaryStatus == 0) || (appBoundaryStatus == 0)) {
            PicovrSDK.disableBoundarySystem();
        }

        String type = null;
        // Passing null to takeSurface leaves the window surface to the view hierarchy. RGBX_8888
        // asks for an opaque 32-bit window format.
        getWindow().takeSurface(null);
        getWindow().setFormat(PixelFormat.RGBX_8888);

        if (platformHigh == 1) {
            mUnityPlayer = new UnityPlayer(this);
        } else {
            mUnityPlayer = new UnityPlayer(this);
        }

        // Created on the thread running create(), so its messages are handled there.
        mhandler = new MyHandler();

        // The receiver is registered now, while the phone-state listener is added only in onStart.
        spm = new SmsPhoneMonitor(this);
        spm.setMonitorListener(this);
        spm.registeSmsPhoneReceiver();
        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
            loadingDir = loadingDirVr9;
            Log.i("UnityPlayerNativeActivityPico", "VR9, 2D loading dir: " + loadingDir);
        } else {
            loadingDir = defaultLoadingDir;
            Log.i("UnityPlayerNativeActivityPico", "2D loading dir: " + loadingDir);
        }

        // The loading layout is used in three cases: file loading is enabled (loadAnimProp 1 and
        // platform_logo 1), configLogicFlow is 1, or platform_logo is 2. For example, loadAnimProp
        // 0 with platform_logo 1 and logic flow 0 shows the player directly.
        loadAnimProp = getLoadAnimProp();
        loadingImageStatus = getLoadingImage();
        if ((loadAnimProp == 1 && loadingImageStatus == 1) || PicovrSDK.GetIntConfig(configLogicFlow) == 1 || loadingImageStatus == 2) {
            isAssetsLoading = loadingImageStatus == 2;
            if (isAssetsLoading) {
                // LoadingContent and loadingcolor store resource ids, which getString and getColor
                // resolve. A missing key gives id 0, and the resource lookup then throws
                // Resources.NotFoundException.
                int loadingStr = getIntManifestData("LoadingContent");
                loadingContent = getResources().getString(loadingStr);
                Log.i("UnityPlayerNativeActivityPico", "LoadingContent  " + loadingContent);


                int width = getIntManifestData(loadingWidthKey);
                int height = getIntManifestData(loadingHeightKey);
                boolean marqueeEnable = getIntManifestData(loadingMarqueeKey) == 1;
                // The manifest bottommargin value goes through the topMargin argument and is
                // stored as bottommargin. All six numbers must be positive; otherwise none is
                // stored, and the text box size, text size and margin stay 0.
                int topMargin = getIntManifestData(bottomMarginKey);
                int marqueeCount = getIntManifestData(marqueeCountKey);
                int textSize = getIntManifestData(loadingTextSizeKey);
                loadingAlign = getStringManifestData(loadingAlignKey);
                setLoadingContent(width, height, textSize, marqueeEnable, loadingContent, topMargin, marqueeCount);
            }

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

            // executeLayout must run first. It creates frameAnimation, whose LayoutParams the size
            // calculation then edits in place.
            rootLayout = executeLayout();
            isAssetsLoading = loadingImageStatus == 2;
            ViewGroup.LayoutParams params = null;
            // Asset mode reads LoadingRes/config.txt from the APK; file mode reads config.txt in
            // loadingDir. Null params, meaning no non-zero width and height, leave the animation's
            // default image size.
            if (isAssetsLoading) {
                try {
                    params = calculateAssetsParams(frameAnimation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                params = calculateParams(frameAnimation);
            }

            if (params != null) {
                Log.i("UnityPlayerNativeActivityPico", "Text config " + params.width + "   " + params.height);
                frameAnimation.setImage(params.width, params.height);
            }
            // Asset mode hands decoded bitmaps to the animation, and file mode hands sorted
            // absolute paths. Both are in String order of the file names.
            if (isAssetsLoading) {
                ArrayList<Bitmap> list = (ArrayList<Bitmap>) getCountAssetsDrawable();
                frameAnimation.setmBitmapAssetsResourcePath(list);
            } else {
                ArrayList<String> list = (ArrayList<String>) getCountDrawable(loadingDir);
                frameAnimation.setmBitmapResourcePath(list);
            }
            setContentView(rootLayout);

            // Marks the loading screen as active. Message 1 later clears isunitylogo and, on the
            // logic-flow-1 path, pendingDeviceEnable.
            isunitylogo = true;
            pendingDeviceEnable = true;
        } else {

            setContentView(mUnityPlayer);
        }

        // Kept in a field because Pvr_isPresentationExisted, Pvr_setMonoPresentation, onPause and
        // onStart query displays later.
        displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        Log.i("UnityPlayerNativeActivityPico", "presentationDisplays.length " + presentationDisplays.length);
        Log.i("UnityPlayerNativeActivityPico", "WFDEnableStatus = " + getWfdEnableProp());

        // The type is found by searching the display's toString text for "type WIFI" or "type
        // HDMI". Any other display leaves type null.
        if (bypass_presentation != 1) {
            if (presentationDisplays.length > 0) {
                if (presentationDisplays[0].toString().contains("type WIFI")) {
                    type = "WIFI";
                } else if (presentationDisplays[0].toString().contains("type HDMI")) {
                    type = "HDMI";
                }
                Log.i("UnityPlayerNativeActivityPico", "presentationDisplay.type = " + type);
            }

            // Phone-HMD mode with no presentation display and configPhoneHmdMode 0 ends the
            // process at once. System.exit also stops the threads started above.
            if ((PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) && (presentationDisplays.length <= 0) && (PicovrSDK.GetIntConfig(configPhoneHmdMode) == 0)) {
                Log.i("UnityPlayerNativeActivityPico", "finishxxxx");
                finish();
                System.gc();
                System.exit(0);
            }
        }

        // Mirroring here needs wfd set to 1 and more than one presentation display, whereas
        // Pvr_setMonoPresentation accepts a single one.
        if ((getWfdEnableProp() == 1) && (presentationDisplays.length > 1)) {
            Log.i("UnityPlayerNativeActivityPico", "wfd is true and presentation display is exists.");
            // On API 23 and later without overlay permission, only the settings screen opens, and
            // this create() builds no presentation.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) && (!Settings.canDrawOverlays(this))) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                int angle;
                // Only a computed angle of 90 forces user portrait. In rotation mode that means
                // configRotation == 1.
                if (PicovrSDK.GetIntConfig(configRotationMode) == 1) {
                    angle = PicovrSDK.GetIntConfig(configRotation) == 1 ? 90 : 0;
                } else {
                    angle = PicovrSDK.GetIntConfig(configOrientation);
                }

                if (angle == 90) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                }
                CreatePresentation(presentationDisplays[0]);
            }
        } else if (((PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) && (presentationDisplays.length > 0)) && (type == "HDMI")) {
            Log.i("UnityPlayerNativeActivityPico", "phoneHmdmode--presentationDisplays.length is 1 &&presentationDisplays is HDMI");
            // In phone-HMD mode with an HDMI display, configLoadingMode picks the phone's own
            // content. 0 gives a black layout, 1 a black layout with the /product/etc image, and
            // any other value a bare SurfaceView stored in mPresentationView. The presentation is
            // created in every case.
            if (PicovrSDK.GetIntConfig(configLoadingMode) == 0) {
                LinearLayout layout = new LinearLayout(this);
                layout.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                setContentView(layout, params);
            } else if (PicovrSDK.GetIntConfig(configLoadingMode) == 1) {
                LinearLayout layout = new LinearLayout(this);
                layout.setBackgroundColor(Color.BLACK);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                // getLoacalBitmap returns null when the file is missing or unreadable, and the
                // ImageView then stays empty.
                Bitmap bitmap = getLoacalBitmap();
                ImageView imageView = new ImageView(this);
                imageView.setImageBitmap(bitmap);
                LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                params1.gravity = Gravity.CENTER;
                layout.addView(imageView, params1);
                setContentView(layout, params);
            } else {
                mPresentationView = new SurfaceView(this);
                setContentView(mPresentationView);

            }
            CreatePresentation(presentationDisplays[0]);

        } else {
            Log.i("UnityPlayerNativeActivityPico", "default");
        }

        // Focus goes to the player even when it sits inside the loading layout, so key events
        // reach Unity during loading.
        mUnityPlayer.requestFocus();

        if (activitypico == null) {
            activitypico = this;
        }

        // PLATFORM_TYPE returning 0 stops onPause from finishing the activity by itself.
        isPlatformTypeZero = PicovrSDK.getIntConfig(PLATFORM_TYPE) == 0;
        Log.i("UnityPlayerNativeActivityPico", "onCreate get iLogicFlow = " + PicovrSDK.GetIntConfig(configLogicFlow));

        // On the logic-flow-1 path, ATW and the native portal SDK are set up here, once per
        // create(). The MSAA value comes from meta-data; Bundle.getInt gives 0 when the key is
        // absent.
        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
            Log.i("UnityPlayerNativeActivityPico", "onCreate get iLogicFlow = 1, VR9");
            AvrAPI.initAtw(this, 0);
            try {
                int msaa = getPackageManager().getApplicationInfo(getPackageName(),
                        PackageManager.GET_META_DATA).metaData.getInt("MSAA");
                Log.d("UnityPlayerNativeActivityPico", "get metaData MSAA = " + msaa);
                initPortalSdk(msaa);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                Log.e("UnityPlayerNativeActivityPico", "get metaData exception !");
            }
        }
        // Runs until onDestroy sets its quit flag.
        hmdBatteryThread = new PvrClient.HmdBatteryCheckThread();
        hmdBatteryThread.start();
        Log.d("UnityPlayerNativeActivityPico", "onCreate " + Settings.canDrawOverlays(this));
    }

    /**
     * Maps MSAA 0, 2, 4 or 8 to one fixed native config value each; for example, msaa 4 passes
     * 66560. Any other sample count is logged, and nativeInitPortalSdk is not called.
     */
    public void initPortalSdk(int msaa) {
        Log.d("UnityPlayerNativeActivityPico", "initPortalSdk enter " + msaa);
        int portalConfig;
        if (msaa == 0) {
            portalConfig = 65536;
        } else if (msaa == 2) {
            portalConfig = 66048;
        } else if (msaa == 4) {
            portalConfig = 66560;
        } else if (msaa == 8) {
            portalConfig = 67584;
        } else {
            Log.e("UnityPlayerNativeActivityPico", "msaa is " + msaa);
            return;
        }
        nativeInitPortalSdk(portalConfig);
    }

    public native void nativeInitPortalSdk(int config);

    /**
     * Lists path/img and keeps the absolute paths of names containing loading_animation_. A
     * missing folder gives an empty list.
     */
    public List<String> getCountDrawable(String path) {
        File file = new File(path + "/img");
        List<String> BitmapList = new ArrayList<String>();
        if (!file.exists()) {
            return BitmapList;
        }

        // listFiles() runs again for each index and the count check, so the folder is re-read on
        // every pass.
        for (int i = 0; i < file.listFiles().length; i++) {
            File file_temp = file.listFiles()[i];

            if (file_temp.getName().contains(loadingAnimationPrefix)) {
                Log.i("UnityPlayerNativeActivityPico", "file path is " + file_temp.getAbsolutePath());
                BitmapList.add(file_temp.getAbsolutePath());
            }
        }
        // Plain String order needs equal-width frame numbers: loading_animation_10 sorts before
        // loading_animation_2.
        Collections.sort(BitmapList, new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return s1.compareTo(s2);
            }
        });
        return BitmapList;
    }

    /**
     * Decodes every file under the assets folder LoadingRes/img, in String name order, at half
     * size through getFitSampleBitmap. A file whose open or decode throws is logged and skipped,
     * so the list can be shorter than the folder.
     */
    public List<Bitmap> getCountAssetsDrawable() {

        List<Bitmap> BitmapList = new ArrayList<Bitmap>();
        String[] files = null;
        try {
            files = getResources().getAssets().list("LoadingRes/img");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Arrays.asList wraps the array without copying, so the sort reorders files too. The list
        // has a fixed size, but sorting does not change its size.
        List<String> res = Arrays.asList(files);
        Collections.sort(res, new Comparator<String>() {


            @Override
            public int compare(String s1, String s2) {

                return s1.compareTo(s2);

            }
        });

        for (int i = 0; i < res.size(); i++) {
            try {
                Log.i("UnityPlayerNativeActivityPico", "getCountAssetsDrawable  file name " + res.get(i));
                Bitmap bitmap = getFitSampleBitmap(getResources().getAssets().open("LoadingRes/img/" + res.get(i)));
                BitmapList.add(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return BitmapList;
    }

    /**
     * Reads the whole stream into memory and decodes it with inSampleSize 2, which halves each
     * side. For example, 1920x1080 becomes 960x540, using about a quarter of the pixel memory.
     */
    public static Bitmap getFitSampleBitmap(InputStream inputStream) throws IOException {

        BitmapFactory.Options options = new BitmapFactory.Options();
        // 不去真的解析图片，只是获取图片的头部信息，包含宽高等；
        options.inJustDecodeBounds = true;

        // The bytes are kept in an array so the data can be decoded twice; a stream could be read
        // only once.
        byte[] byteArr = readStream(inputStream);
        Bitmap bitmap = BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);

        options.inSampleSize = 2;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(byteArr, 0, byteArr.length, options);
    }

    /**
     * Scans loadingDir for config.txt and the background image. Each config line that holds width,
     * height or scale and an = sign sets that value, and a later line wins. For example,
     * width=800, height=600, scale=1.5 gives 1200x900; with no scale line the scale stays 0 and
     * the size becomes 0x0. Returns the animation's own LayoutParams, changed in place, or null.
     */
    public ViewGroup.LayoutParams calculateParams(FrameAnimation animation) {
        ViewGroup.LayoutParams param = animation.getLayoutParams();

        File file = new File(loadingDir);
        if (file.exists()) {
            int width = 0, height = 0;
            float scale = 0;
            for (int j = 0; j < file.listFiles().length; j++) {
                if (file.listFiles()[j].getName().equals("config.txt")) {
                    File configfile = file.listFiles()[j];
                    BufferedReader bufread = null;

                    try {
                        bufread = new BufferedReader(new FileReader(configfile));
                        String read = null;
                        StringBuffer buffer = new StringBuffer();
                        while ((read = bufread.readLine()) != null) {
                            // Lines are matched with contains and tested in the order width,
                            // height, scale, so a line holding two of these words counts only for
                            // the first. A non-numeric value throws and ends the read, keeping the
                            // values parsed so far.
                            if (read.contains("width") && read.split("=").length > 1) {
                                width = Integer.parseInt(read.trim().split("=")[1].trim());
                            } else if (read.contains("height") && read.split("=").length > 1) {
                                height = Integer.parseInt(read.trim().split("=")[1].trim());
                            } else if (read.contains("scale") && read.split("=").length > 1) {
                                scale = Float.parseFloat(read.trim().split("=")[1].trim());
                            }
                            buffer.append(read);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        try {
                            if (bufread != null)
                                bufread.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (file.listFiles()[j].getName().contains(insideBackgroundImgName)) {
                    // Each name containing inside_background_img is handed to the animation as its
                    // background, so with several matches the last one listed wins.
                    File file2 = file.listFiles()[j];
                    Log.i("UnityPlayerNativeActivityPico", "file path is " + file2.getAbsolutePath());
                    frameAnimation.setBgSrc(file2.getAbsolutePath());

                }
            }
            // Null is returned when either size is 0, including when config.txt is absent. That
            // leaves the caller's default image size.
            if (width != 0 && height != 0) {
                param.width = (int) (width * scale);
                param.height = (int) (height * scale);
                Log.i("UnityPlayerNativeActivityPico", "calculateParams Text config " + param.width + "   " + param.height);
                return param;

            }
        }
        return null;


    }

    /**
     * Same parsing rules as calculateParams, but over the assets folder LoadingRes. config.txt is
     * read as UTF-8, and the background is decoded at half size. The list call and the config.txt
     * open can throw IOException out of this method; failures inside the read loop are caught.
     */
    public ViewGroup.LayoutParams calculateAssetsParams(FrameAnimation animation) throws IOException {

        ViewGroup.LayoutParams param = animation.getLayoutParams();

        String[] files = getResources().getAssets().list("LoadingRes");
        int width = 0, height = 0;
        float scale = 0;
        for (int j = 0; j < files.length; j++) {
            Log.i("devlog", "LoadingRes  file name " + files[j]);
            if (files[j].equals("config.txt")) {
                BufferedReader bufread = null;
                InputStream open = getResources().getAssets().open("LoadingRes/" + files[j]);

                try {
                    InputStreamReader inputStreamReader = new InputStreamReader(open, "utf8");
                    bufread = new BufferedReader(inputStreamReader);
                    String read = null;
                    StringBuffer buffer = new StringBuffer();
                    while ((read = bufread.readLine()) != null) {
                        if (read.contains("width") && read.split("=").length > 1) {
                            width = Integer.parseInt(read.trim().split("=")[1].trim());
                        } else if (read.contains("height") && read.split("=").length > 1) {
                            height = Integer.parseInt(read.trim().split("=")[1].trim());
                        } else if (read.contains("scale") && read.split("=").length > 1) {
                            scale = Float.parseFloat(read.trim().split("=")[1].trim());
                        }
                        buffer.append(read);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (bufread != null)
                            bufread.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } else if (files[j].contains(insideBackgroundImgName)) {
                Log.i("UnityPlayerNativeActivityPico", "file path is " + files[j]);

                try {
                    Bitmap bitmap = getFitSampleBitmap(getResources().getAssets().open("LoadingRes/" + files[j]));
                    frameAnimation.setAssetsSrc(bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        if (width != 0 && height != 0) {
            param.width = (int) (width * scale);
            param.height = (int) (height * scale);
            Log.i("UnityPlayerNativeActivityPico", "calculateParams Text config " + param.width + "   " + param.height);
            return param;

        }
        return null;
    }

    /**
     * Read from the manifest in asset mode. null, empty or mid centres the text; right aligns it
     * right; any other value aligns it left.
     */
    String loadingAlign;

    /**
     * Builds the loading screen tree. The root holds a vertical LinearLayout containing
     * mUnityPlayer, then animationLayout drawn over it with a full-size FrameAnimation and a
     * bottom-centred text block. So the player is attached and can start underneath while frames
     * play. The text view is added only in asset mode (loadingImageStatus 2).
     */
    @SuppressLint("ResourceAsColor")
    public RelativeLayout executeLayout() {

        RelativeLayout layout = new RelativeLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        ViewGroup.LayoutParams params1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        linearLayout.setLayoutParams(params1);
        linearLayout.addView(mUnityPlayer);
        layout.addView(linearLayout);

        animationLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        animationLayout.setLayoutParams(params2);
        // Replaces the static frameAnimation, which the rest of the class tears down and tests for
        // null.
        frameAnimation = new FrameAnimation(UnityPlayerNativeActivityPico.this);
        if (frameAnimation == null) {
            Log.i("UnityPlayerNativeActivityPico", "executeLayout, animation created NULL" + frameAnimation);
        }
        RelativeLayout.LayoutParams paramz = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameAnimation.setLayoutParams(paramz);
        animationLayout.addView(frameAnimation);

        textLayout = new LinearLayout(this);
        textLayout.setOrientation(LinearLayout.VERTICAL);
        textLayout.setBackgroundColor(Color.TRANSPARENT);
        if (loadingImageStatus == 2) {
            MarqueTextView tv = new MarqueTextView(this);
            tv.setTextSize(textsize);
            tv.setSingleLine(marquee);
            int loadingcolor = getIntManifestData("loadingcolor");
            tv.setTextColor(getResources().getColor(loadingcolor));
            tv.setBackgroundColor(Color.TRANSPARENT);
            // The size comes from setLoadingContent. If it rejected the manifest values,
            // contentwidth and contentheight are 0 and the text box has no size.
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(contentwidth, contentheight);
            tv.setText(loadingContent);
            if (loadingAlign == null || loadingAlign.equals("") || loadingAlign.equals("mid")) {
                tv.setGravity(Gravity.CENTER);
            } else {
                tv.setGravity(loadingAlign.equals("right") ? Gravity.RIGHT : Gravity.LEFT);
            }
            params3.gravity = Gravity.CENTER;
            // A marquee needs single-line text, the selected state and TruncateAt.MARQUEE.
            // marqueecount limits how often it repeats, and MarqueTextView keeps it running
            // without real focus.
            if (marquee) {
                tv.setHorizontallyScrolling(true);
                tv.setFocusable(true);
                tv.setSelected(true);
                tv.setFocusableInTouchMode(true);
                tv.requestFocus();
                tv.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                tv.setMarqueeRepeatLimit(marqueecount);
            }
            textLayout.addView(tv, params3);

        }

        // The text block wraps its content, is centred horizontally on the bottom edge, and is
        // raised by bottommargin pixels.
        RelativeLayout.LayoutParams paramst = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramst.bottomMargin = bottommargin;
        paramst.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramst.addRule(RelativeLayout.CENTER_HORIZONTAL);
        animationLayout.addView(textLayout, paramst);
        layout.addView(animationLayout);
        return layout;
    }

    /**
     * Handles messages on the thread that created it in create(). onResume posts message 1 after
     * 6000 ms on the logic-flow-1 path while device enable is pending. It posts message 3 after
     * 500 ms when the 6DoF checks report a reset or stop. Message 2 re-adds the loading overlay.
     */
    public class MyHandler extends Handler {

        @Override
        public void dispatchMessage(Message msg) {
            // super.dispatchMessage runs first, so any Runnable or Callback on the message runs
            // before the switch on what.
            super.dispatchMessage(msg);
            switch (msg.what) {
                case 1:
                    // In phone-HMD mode, message 1 only clears the flags and leaves any animation
                    // in place.
                    if (PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
                        isunitylogo = false;
                        Log.i("UnityPlayerNativeActivityPico", "PauseSurface, Acme Platform, do nothing");
                    } else {
                        Log.i("UnityPlayerNativeActivityPico", "remove Imageview " + loadAnimProp);
                        // Logic-flow-1 path: tear down the animation, then enable the device if
                        // onResume deferred it, at most once per loading screen.
                        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) { // Vr9
                            Log.d("UnityPlayerNativeActivityPico", "VR9 handle message 1, animation is " + frameAnimation);
                            isunitylogo = false;
                            if (frameAnimation != null) {
                                frameAnimation.stop();
                                rootLayout.removeView(animationLayout);
                                frameAnimation.bgrecyle();
                                frameAnimation = null;
                                System.gc();
                            } else {
                                Log.d("UnityPlayerNativeActivityPico", "VR9 handle message 1, animation is null!");
                            }
                            if (pendingDeviceEnable) {
                                nativeEnableDevice();
                                pendingDeviceEnable = false;
                            }
                        } else if ((loadAnimProp == 1 && loadingImageStatus == 1) || loadingImageStatus == 2) {  // turn to "to Vr" mode
                            // File or asset loading: mark the window as VR, send the orientation
                            // for the SurfaceView-prefixed title, then mark that title as VR as
                            // well. The animation is removed afterwards by the shared block below.
                            Log.i("UnityPlayerNativeActivityPico", " start setting vrmode VR ");
                            isunitylogo = false;
                            // Feature 0 with value 1 marks the named window as VR. PauseSurface
                            // and changeSurface send value 0, the 2D mode.
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(0, "1," + getWindow().getAttributes().getTitle().toString());
                            int angle;
                            // Orientation mapping. In rotation mode, configRotation values 0 to
                            // 3 become 0, 90, 180 or 270 degrees, and anything else becomes 0.
                            // Otherwise only 0 or 180 from configOrientation is kept, and anything
                            // else becomes 0. For example, configRotation = 2 sends
                            // "180,SurfaceView--<title>".
                            if (PicovrSDK.GetIntConfig(configRotationMode) == 1) {
                                angle = PicovrSDK.GetIntConfig(configRotation);
                                if (angle == 0) {
                                    angle = 0;
                                } else if (angle == 1) {
                                    angle = 90;
                                } else if (angle == 2) {
                                    angle = 180;
                                } else if (angle == 3) {
                                    angle = 270;
                                } else {
                                    angle = 0;
                                }
                            } else {
                                angle = PicovrSDK.GetIntConfig(configOrientation);
                                if (angle == 0) {
                                    angle = 0;
                                } else if (angle == 180) {
                                    angle = 180;
                                } else {
                                    angle = 0;
                                }
                            }
                            Log.i("UnityPlayerNativeActivityPico", "start seting  ORIENTATION  " + angle);
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(1, angle + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                            PvrManager.getInstance(UnityPlayerNativeActivityPico.this).setSystemFeatures(0, "1,SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                            Log.i("UnityPlayerNativeActivityPico", " end setting vrmode VR and ORIENTATION " + angle);
                        } else {
                            Log.i("devlog", "finish .....");
                        }
                        // On the logic-flow-1 path frameAnimation is already null here, so this
                        // only logs.
                        if (frameAnimation != null) {
                            frameAnimation.stop();
                            rootLayout.removeView(animationLayout);
                            frameAnimation.bgrecyle();
                            frameAnimation = null;
                            System.gc();
                        } else {
                            Log.e("UnityPlayerNativeActivityPico", "msg 1 received, but animation is null.");
                        }
                    }
                    // Cleared on every message 1, phone-HMD mode included. After this, onPause no
                    // longer finishes the activity by itself, because shouldFinish is false.
                    isunitylogo = false;
                    shouldFinish = false;

                    break;
                case 2:
                    // Adds animationLayout back only in file or asset mode. It must not still have
                    // a parent, or addView throws IllegalStateException.
                    if ((loadAnimProp == 1 && loadingImageStatus == 1) || loadingImageStatus == 2) {
                        rootLayout.addView(animationLayout);
                    }
                    break;
                case 3: {
                    // Opens the see-through settings, or only logs if that app is not installed.
                    Pvr_callSeeThroughSetting();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Stores every value and returns 0 only if all five numbers are positive; otherwise it stores
     * nothing and returns -1. The topmargin argument is stored as bottommargin. Example: width
     * 600, height 80, text size 20, margin 0, count 3 is rejected because the margin is 0.
     */
    public int setLoadingContent(int loadingwidth, int loadingheight, int textsize, boolean marquee, String string, int topmargin, int marqueecount) {

        if ((loadingwidth > 0) && (loadingheight > 0) && (textsize > 0) && (topmargin > 0) && (marqueecount > 0)) {
            this.contentheight = loadingheight;
            this.contentwidth = loadingwidth;
            this.textsize = textsize;
            this.marquee = marquee;
            this.loadingContent = string;
            this.bottommargin = topmargin;
            this.marqueecount = marqueecount;
            return 0;
        }
        Log.i("UnityPlayerNativeActivityPico", "width or height or textsize or topmargin or marqueecount is less than 0 or 0");
        return -1;
    }

    /**
     * Changes only the source path for the current logic flow. loadingDir picks it up at the next
     * create(), so the current loading screen keeps its frames.
     */
    public void setPath(String path) {
        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
            loadingDirVr9 = path;
            Log.i("UnityPlayerNativeActivityPico", "VR9, 2D loading dir setPath: " + loadingDir);
        } else {
            defaultLoadingDir = path;
            Log.i("UnityPlayerNativeActivityPico", "2D loading dir setPath: " + loadingDir);
        }
    }

    /**
     * Decodes a fixed image from /product/etc. A missing file returns null, and try-with-resources
     * closes the stream on both paths.
     */
    public Bitmap getLoacalBitmap() {
        try {
            Log.d("UnityPlayerNativeActivityPico", "get local bitmap");
            try (FileInputStream fis = new FileInputStream("/product/etc/screensaverhint.png")) {
                return BitmapFactory.decodeStream(fis);
            }
        } catch (IOException e) {
            Log.d("UnityPlayerNativeActivityPico", "get local bitmap fail");
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Switches the window's SurfaceView back to 2D with orientation 0, but only for file-based
     * loading (loadAnimProp 1 and platform_logo 1). Asset mode and the other modes change nothing
     * here.
     */
    public void PauseSurface() {
        if (PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {

            Log.i("UnityPlayerNativeActivityPico", "PauseSurface, Acme Platform, do nothing");
        } else {
            Log.i("UnityPlayerNativeActivityPico", " pause start setting vrmode 2d and ORIENTATION 0 ");
            if (loadAnimProp == 1 && loadingImageStatus == 1) {
                PvrManager.getInstance(this).setSystemFeatures(0, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString()); // 0:2dmode
                PvrManager.getInstance(this).setSystemFeatures(1, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString()); // 0:ORIENTATION
            }
            Log.i("UnityPlayerNativeActivityPico", " set vrmode 2d and ORIENTATION 0 end");
        }

    }

    /**
     * Native hooks used only on the configLogicFlow 1 path. onPause disables the device and stops
     * head tracking; onResume enables the device or defers it to message 1, then starts head
     * tracking.
     */
    public native void nativeDisableDevice();

    public native void nativeEnableDevice();

    public native void nativeawStartHeadTracker();

    public native void nativeawStopHeadTracker();

    /**
     * Stops the helpers before the superclass. CheckThread gets quit and no-wait flags and is
     * woken through threadLock so it sees them. The battery thread gets a quit flag. Receivers are
     * then unregistered, and System.exit ends the process after super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        Log.d("UnityPlayerNativeActivityPico", "onDestroy");
        if (pvrClient != null)
            pvrClient.onDestroy();
        checkThread.setNeedQuit(true);
        checkThread.setNeedWait(false);
        // notifyAll must be called while holding the monitor, hence the synchronized block.
        synchronized (threadLock) {
            threadLock.notifyAll();
        }
        if (hmdBatteryThread != null) {
            hmdBatteryThread.setNeedQuit(true);
            hmdBatteryThread = null;
        }
        // spm is set in create(), so this assumes create() has run.
        spm.unregisteSmsPhoneReceiver();
        if (shellReceiver != null)
            unregisterReceiver(shellReceiver);
        super.onDestroy();

        System.exit(0);
    }

    /**
     * Releases CheckThread, marks the activity paused and drops the CPU level. It ends a
     * logic-flow-1 loading screen by exiting, and finishes when nothing covers the window. Then it
     * pauses the player according to the mode and dismisses the presentation.
     */
    @Override
    protected void onPause() {
        Log.d("UnityPlayerNativeActivityPico", "onPause");
        super.onPause();
        checkThread.setNeedWait(false);
        synchronized (threadLock) {
            threadLock.notifyAll();
        }
        mainActivityPaused = true;
        isActivated = false;
        Log.i("UnityPlayerNativeActivityPico", "onPause set cpu 0");
        PicovrSDK.SetCpuLevel(0);

        // If the logic-flow-1 animation is still up, the pending message 1 is removed, the
        // animation is freed and the process exits. Pausing during loading on that path ends the
        // app.
        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1 && frameAnimation != null) {
            Log.d("UnityPlayerNativeActivityPico", "stop animation");
            mhandler.removeMessages(1);
            frameAnimation.stop();
            rootLayout.removeView(animationLayout);
            frameAnimation.bgrecyle();
            frameAnimation = null;
            System.gc();
            System.exit(0);
        }
        boolean finalstatus = isViewCovered(getWindow().getDecorView());

        Display[] presentationDisplays = displayManager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION);
        // Finishes only when all four hold: the decor view is fully visible, no presentation
        // display exists, message 1 has not cleared shouldFinish, and the platform type is not 0.
        if (!finalstatus && presentationDisplays.length == 0 && shouldFinish && !isPlatformTypeZero) {
            mUnityPlayer.quit();
            finish();
        }
        // In phone-HMD mode DismissPresentation runs here, where it only hides. Otherwise it runs
        // at the end, so each pause calls it once.
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
            DismissPresentation();
        }
        Log.i("UnityPlayerNativeActivityPico", "onPause get iLogicFlow = " + PicovrSDK.GetIntConfig(configLogicFlow));

        // Logic flow 1 always pauses the player and leaves VR mode. In shell mode only a pending
        // twiceBackExit pauses here, and onStop pauses otherwise. Outside shell mode,
        // force_cancel_unity_pause 1 keeps the player running.
        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
            Log.i("UnityPlayerNativeActivityPico", "onPause get iLogicFlow = 1, VR9");
            nativeawStopHeadTracker();
            nativeDisableDevice();
            mUnityPlayer.pause();
            AvrAPI.setVrMode(this, false);
        } else if (shellMode == 1 && twiceBackPending) {
            Log.i("UnityPlayerNativeActivityPico", "Shell onPause twiceBackExit mUnityPlayer.pause()");
            mUnityPlayer.pause();
            twiceBackPending = false;
        } else if (!((shellMode == 1) || (forceCancelPauseStatus == 1))) {
            Log.i("UnityPlayerNativeActivityPico", "Shell onPause shell_mode!=1)&&(force_cancel_unity_pause!=1)");
            mUnityPlayer.pause();

        }
        Log.d("UnityPlayerNativeActivityPico", "onPause break-point");
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) != 1) {
            DismissPresentation();
        }
    }

    /**
     * The default back handling runs first. While the loading screen is up, finish() is called as
     * well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        if (isunitylogo) {
            finish();
        }
    }

    /**
     * In phone-HMD mode the presentation is hidden through runOnUiThread, which runs at once on
     * the UI thread and is queued otherwise. Finishing goes on without waiting for it.
     */
    @Override
    public void finish() {
        Log.d("UnityPlayerNativeActivityPico", "finish");
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DismissPresentation();
                }
            });
        }
        super.finish();
    }

    /**
     * Callback from SMS / Phone State.
     */
    @Override
    public void onPhoneStateChanged(int state, String incomingNumber, List<String> contacts) {
        // Builds a JSON object with status (as a string), phoneNumber and, if there is one, the
        // first contact name. It sends this to phoneStateCallback on the Unity object named by
        // HomeKeyReceiver.unityObjectName. Nothing is sent when bypass_presentation is 1, there is
        // no player, or the name is empty. contacts must be non-null.
        Log.d("UnityPlayerNativeActivityPico", "onPhoneStateChanged " + state + incomingNumber);

        Log.d("UnityPlayerNativeActivityPico", "" + HomeKeyReceiver.unityObjectName);
        if (bypass_presentation == 1) {
            Log.d("UnityPlayerNativeActivityPico", "mirroring return");
            return;
        }
        if (contacts.size() > 0) {
            Log.d("UnityPlayerNativeActivityPico", contacts.get(0));
        } else {
            Log.d("UnityPlayerNativeActivityPico", "no name here");
        }

        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("status", state + "");
            jsonObject.put("phoneNumber", incomingNumber);
            if (contacts.size() > 0) {
                jsonObject.put("contactName", contacts.get(0));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        if (mUnityPlayer != null) {
            if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                // Invoke Unity's callback.
                UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "phoneStateCallback", jsonObject.toString());
            }
        }

    }

    /**
     * Callback from SMS / Phone State.
     */
    @Override
    public void onSmsReceived(JSONObject jsonObject) {
        // Forwards the monitor's JSON unchanged to smsReceivedCallback, under the same bypass,
        // player and object-name checks as phone events.
        Log.d("UnityPlayerNativeActivityPico", "onSmsReceived " + jsonObject);

        Log.d("UnityPlayerNativeActivityPico", "" + HomeKeyReceiver.unityObjectName);
        if (bypass_presentation == 1) {
            Log.d("UnityPlayerNativeActivityPico", "mirroring return");
            return;
        }
        if (mUnityPlayer != null) {
            if (HomeKeyReceiver.unityObjectName != null && !HomeKeyReceiver.unityObjectName.equals("")) {
                // Invoke Unity's callback.
                UnityPlayer.UnitySendMessage(HomeKeyReceiver.unityObjectName, "smsReceivedCallback", jsonObject.toString());
            }
        }

    }

    /**
     * Adds the phone-state listener that onStop removes and refreshes the notification listener
     * service. In shell mode it brings the shell activity forward only when the shell display
     * exists.
     */
    @Override
    protected void onStart() {
        super.onStart();

        spm.registePhoneStateListener();

        NotificationMonitorService.toggleNotificationListenerService(this);

        boolean isVRDisplay = isVRShellDisplayExist(displayManager);

        Log.i("UnityPlayerNativeActivityPico", "Shell onStart isVRShellDisplayExist = " + isVRDisplay);
        if ((shellMode == 1) && isVRDisplay) {
            setTopApp(UnityPlayerNativeActivityPico.this);
        }

    }

    /**
     * Sets CheckThread to waiting without notifying; only onPause and onDestroy wake it. In shell
     * mode the player is paused here, because onPause pauses it then only after twiceBackExit.
     */
    @Override
    protected void onStop() {
        Log.i("UnityPlayerNativeActivityPico", "onStop ");
        if (checkThread != null) {
            checkThread.setNeedWait(true);
        }
        if (shellMode == 1) {
            Log.i("UnityPlayerNativeActivityPico", " Shell onStop shell_mode mUnityPlayer.pause()");
            mUnityPlayer.pause();
        }

        spm.unRegistePhoneStateListener();

        super.onStop();

    }

    /**
     * Sets CheckThread to waiting, then in phone-HMD mode handles the overlay permission and
     * toast. It then re-applies brightness and marks the activity active. If loading is over, it
     * restores VR mode and orientation. Finally it resumes the player, shows any presentation,
     * refreshes the loading surface and checks the boundary state.
     */
    @Override
    protected void onResume() {
        Log.i("UnityPlayerNativeActivityPico", "onResume");
        checkThread.setNeedWait(true);
        super.onResume();

        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {

            Log.d("UnityPlayerNativeActivityPico", "onResume()" + Settings.canDrawOverlays(this));
            // Without overlay permission, a toast asks for it and the permission screen opens with
            // request code 110; onActivityResult finishes the activity if the permission is still
            // denied. With permission, any toast is closed.
            if (!Settings.canDrawOverlays(this)) {
                startToastActivity(this, null, null, null, null);
                Intent overlayPermissionIntent = new Intent();
                overlayPermissionIntent.setAction(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                overlayPermissionIntent.setData(Uri.parse("package:" + getPackageName()));
                startActivityForResult(overlayPermissionIntent, 110);
            } else {
                finishToastActivity(this);
            }
        }

        if ((PicovrSDK.GetIntConfig(configScreenBrightness) == 1) && (bypass_presentation != 1)) {
            SysActivity.Pvr_setAPPScreen_Brightness(UnityPlayerNativeActivityPico.this, 0);
        }


        mainActivityPaused = false;
        isActivated = true;
        Log.i("UnityPlayerNativeActivityPico", (frameAnimation == null) ? "======onResume111111111===   animation is null " : "======onResume111111111===   animation is not null ");
        // Loading is over (frameAnimation is null) outside logic flow 1, so VR mode and
        // orientation are sent again with the same mapping as message 1. For example,
        // configRotationMode 0 with configOrientation 90 sends 0, because only 0 and 180 are kept.
        if (frameAnimation == null && PicovrSDK.GetIntConfig(configLogicFlow) != 1) {
            if (PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {

                Log.i("UnityPlayerNativeActivityPico", "onResume, Acme Platform, do nothing");
            } else {
                PvrManager.getInstance(this).setSystemFeatures(0, "1," + getWindow().getAttributes().getTitle().toString());
                int angle = 0;
                if (PicovrSDK.GetIntConfig(configRotationMode) == 1) {
                    angle = PicovrSDK.GetIntConfig(configRotation);
                    if (angle == 0) {
                        angle = 0;
                    } else if (angle == 1) {
                        angle = 90;
                    } else if (angle == 2) {
                        angle = 180;
                    } else if (angle == 3) {
                        angle = 270;
                    } else {
                        angle = 0;
                    }
                } else {
                    angle = PicovrSDK.GetIntConfig(configOrientation);
                    if (angle == 0) {
                        angle = 0;
                    } else if (angle == 180) {
                        angle = 180;
                    } else {
                        angle = 0;
                    }
                }
                Log.i("UnityPlayerNativeActivityPico", "start seting ORIENTATION angle = " + angle);
                PvrManager.getInstance(this).setSystemFeatures(1, angle + ",SurfaceView--" + getWindow().getAttributes().getTitle().toString());
                PvrManager.getInstance(this).setSystemFeatures(0, "1,SurfaceView--" + getWindow().getAttributes().getTitle().toString());
            }
        }
        Log.i("UnityPlayerNativeActivityPico", "onResume get iLogicFlow = " + PicovrSDK.GetIntConfig(configLogicFlow));

        if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
            Log.i("UnityPlayerNativeActivityPico", "onResume get iLogicFlow = 1, VR9");
            mUnityPlayer.resume();
            // While the loading screen is pending, device enable is deferred. Message 1 arrives
            // after 6000 ms, removes the animation and enables the device.
            if (pendingDeviceEnable == false) {
                nativeEnableDevice();
            } else {
                Message msg = new Message();
                msg.what = 1;
                mhandler.sendMessageDelayed(msg, 6000);
            }
            nativeawStartHeadTracker();
            AvrAPI.setVrMode(this, true);
        }

        mUnityPlayer.resume();
        // This also covers a presentation that DismissPresentation only hid in phone-HMD mode,
        // which is shown again here.
        if (externalDisplay != null) {
            externalDisplay.show();
        }

        // While loading continues, the window is put back to 2D and the animation is resized to
        // the display.
        if (frameAnimation != null) {
            Log.i("UnityPlayerNativeActivityPico", "onResume test");
            changeSurface();

        }

        // Runs only while neither the global nor the app setting has disabled the boundary. A
        // reset head or stopped 6DoF service opens the see-through settings 500 ms later through
        // message 3.
        if ((globalBoundaryStatus != 0) && (appBoundaryStatus != 0)) {
            boolean task6dof = SysActivity.isHead6dofReset(UnityPlayerNativeActivityPico.this);
            boolean service6dof = SysActivity.isService6dofStopped(UnityPlayerNativeActivityPico.this);
            if (task6dof || service6dof) {
                Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof isHead6dofReset = ," + task6dof);
                Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof service6dofStopped = ," + service6dof);

                Message msg = new Message();
                msg.what = 3;
                mhandler.sendMessageDelayed(msg, 500);
            } else {
                Log.i("UnityPlayerNativeActivityPico", "Boundary6Dof isHead6dofReset = " + task6dof + ", service6dofStopped = " + service6dof + ".");
            }
        }

    }

    /**
     * The first attachment sets up the loading surface mode and size; onResume repeats this while
     * loading continues.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.i("UnityPlayerNativeActivityPico", "onAttachedToWindow!!!!!!!!!!!");
        changeSurface();
    }

    /**
     * During loading outside phone-HMD mode, sizes the animation to the default display and
     * centres it. On the file or asset path it first sets the window and its SurfaceView to 2D and
     * orientation 0 and sends the loading flag through feature 2. An empty window title returns
     * before any of that, without resizing. Both branches need a non-null frameAnimation.
     */
    public void changeSurface() {
        if (PicovrSDK.GetIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {

            Log.i("UnityPlayerNativeActivityPico", "changeSurface, phoneHmdMode, do nothing");
        } else {
            WindowManager wm1 = getWindowManager();
            if (PicovrSDK.GetIntConfig(configLogicFlow) == 1) {
                Log.i("UnityPlayerNativeActivityPico", "LogicFlow is 1, VR9 start onAttachedToWindow");
                int width = wm1.getDefaultDisplay().getWidth();
                int height = wm1.getDefaultDisplay().getHeight();
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) frameAnimation.getLayoutParams();
                Log.i("UnityPlayerNativeActivityPico", "width  " + width + "  " + height);
                param.height = height;
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                param.width = width;
                frameAnimation.setLayoutParams(param);
            } else if ((loadAnimProp == 1 && loadingImageStatus == 1) || (loadingImageStatus == 2)) {
                Log.i("UnityPlayerNativeActivityPico", "start  setting vrmode 2d and ORIENTATION 0");

                String windowTitle = getWindow().getAttributes().getTitle().toString();
                if ((windowTitle == null) || windowTitle.equals("")) {
                    return;
                }

                PvrManager.getInstance(this).setSystemFeatures(2, "0," + windowTitle + ",loading");
                PvrManager.getInstance(this).setSystemFeatures(2, "0,SurfaceView--" + windowTitle + ",loading");
                PvrManager.getInstance(this).setSystemFeatures(0, "0," + windowTitle); // 0:2dmode
                PvrManager.getInstance(this).setSystemFeatures(1, "0," + windowTitle); // 0:ORIENTATION
                PvrManager.getInstance(this).setSystemFeatures(0, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString()); // 0:2d mode
                PvrManager.getInstance(this).setSystemFeatures(1, "0,SurfaceView--" + getWindow().getAttributes().getTitle().toString()); // 0:ORIENTATION

                Log.i("UnityPlayerNativeActivityPico", " set vrmode 2d and ORIENTATION 0 end");

                int width = wm1.getDefaultDisplay().getWidth();
                int height = wm1.getDefaultDisplay().getHeight();
                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) frameAnimation.getLayoutParams();
                Log.i("UnityPlayerNativeActivityPico", "width  " + width + "  " + height);
                param.height = height;
                param.addRule(RelativeLayout.CENTER_IN_PARENT);
                param.width = width;
                frameAnimation.setLayoutParams(param);
            }
        }
    }

    /**
     * Asks the animation to draw black, only while it exists in file or asset mode.
     */
    public void resumeSurface() {
        if ((loadAnimProp == 1 && loadingImageStatus == 1 && frameAnimation != null) || (frameAnimation != null && loadingImageStatus == 2)) {
            frameAnimation.drawblack();
        }
    }

    /**
     * isFocused always reports true. TextView runs a marquee only while focused or selected, so
     * this keeps the loading text scrolling whatever holds focus.
     */
    public class MarqueTextView extends TextView {

        public MarqueTextView(Context context) {
            super(context);
        }

        public MarqueTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public MarqueTextView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        @Override
        public boolean isFocused() {
            return true;
        }
    }

    /**
     * Results for request code 32973 are sent as JSON to a fixed Unity object's
     * ActivityForResultCallback. When data is present, five string extras are included; otherwise
     * only the two codes are sent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("UnityPlayerNativeActivityPico", "onActivityResult requestCode=" + requestCode);
        if (32973 == requestCode) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("requestCode", requestCode);
                jsonObject.put("resultCode", resultCode);

                if (data != null) {
                    jsonObject.put("error", data.getStringExtra("error"));
                    jsonObject.put("error_type", data.getStringExtra("error_type"));
                    jsonObject.put("error_description", data.getStringExtra("error_description"));
                    jsonObject.put("user_token", data.getStringExtra("user_token"));
                    jsonObject.put("scope", data.getStringExtra("scope"));
                } else {
                    Log.d("UnityPlayerNativeActivityPico", "Parse pay data is null");
                }

                UnityPlayer.UnitySendMessage("PicoPayment", "ActivityForResultCallback", jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }



        // Result of the overlay permission screen opened by onResume. If the permission is still
        // denied, the activity finishes; the app-op mode is only logged.
        if (requestCode == 110) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                boolean open = Settings.canDrawOverlays(this);
                if (!open) {
                    finish();
                }
                Log.e("-onActivityResult", "open = " + open);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AppOpsManager ops = (AppOpsManager) getSystemService(Context.APP_OPS_SERVICE);
                int mode = ops.checkOpNoThrow(AppOpsManager.OPSTR_SYSTEM_ALERT_WINDOW, android.os.Process.myUid(),
                        getPackageName());
                Log.e("1-onActivityResult", "mode = " + mode);
            }
        }
    }

    /**
     * Closes the agent toast in phone-HMD mode. Then it runs create() again only for request code
     * 1, when the first permission is the read permission and it was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResults) {
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
            finishToastActivity(UnityPlayerNativeActivityPico.activitypico);
        }

        if (requestCode == 1) {
            if (permission[0] == Manifest.permission.READ_EXTERNAL_STORAGE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    create();
                } else {
                    Log.i("UnityPlayerNativeActivityPico", "You denied the permission");
                }
            }
        }
    }

    /**
     * Both overrides call the superclass first and then pass the change to Unity, which needs
     * mUnityPlayer from create().
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    /**
     * ACTION_MULTIPLE events go straight to Unity. Key code 1001 is rebuilt as BUTTON_A with the
     * same action, which drops other fields such as repeat count and meta state. Volume keys open
     * a see-through mode while a dialog is reported (state > 0), and still go on to the default
     * dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) {
            return mUnityPlayer.injectEvent(event);
        }

        int action = event.getAction();
        if (event.getKeyCode() == 1001) {
            event = new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_A);
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            int dialogShow = PicovrSDK.getDialogState();
            Log.i("devKey", "devKey KEYCODE_VOLUME_DOWN dialogShow = " + dialogShow);
            if (dialogShow > 0) {
                Pvr_callRoomModeSeeThrough();
            }
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            int dialogShow = PicovrSDK.getDialogState();
            Log.i("devKey", "devKey KEYCODE_VOLUME_UP dialogShow = " + dialogShow);
            if (dialogShow > 0) {
                Pvr_callOriginSeeThrough();
            }
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * In phone-HMD mode, touch and generic motion events are consumed without reaching Unity.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1) {
            return true;
        }
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Back during loading finishes the activity, and the key event is still injected into Unity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isunitylogo) {
            finish();
        }
        return mUnityPlayer.injectEvent(event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    /**
     * Returns -1 when platform_sbf is absent or the package lookup fails. Only 0 and 1 are applied
     * by create().
     */
    public int getSingleBufferFlag() {
        int sbf = -1;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            sbf = appInfo.metaData.getInt(singleBufferKey, -1);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return sbf;
    }

    //platform_logo
    public int getLoadingImage() {
        // Reads platform_logo, which is 0 if absent. Phone-HMD mode or platform type 300 forces 0,
        // which turns off every loading screen path in create().
        int value = 0;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(platformLogoKey);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        if (PicovrSDK.getIntConfig(PHONE_HMD_MODE_ENABLED) == 1 || PicovrSDK.getIntConfig(PLATFORM_TYPE) == 300) {
            Log.d("UnityPlayerNativeActivityPico", "acme,no 2d loading");
            return 0;
        } else {
            return value;
        }

    }

    /**
     * platform_high is read without a default, so an absent key gives 0.
     */
    public int getHighStatus() {
        int high = 0;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            high = appInfo.metaData.getInt("platform_high");
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return high;
    }

    /**
     * Gives -1 when the key is absent, so only an explicit 1 enables the bypass paths.
     */
    public int getBypassPresentationStatus() {
        int value = -1;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(bypassPresentationKey, -1);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gives -1 when absent; only 1 stops onPause from pausing the player.
     */
    public int getForceCancelUnityPauseStatus() {

        int value = -1;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(forceCancelPauseKey, -1);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }


    /**
     * Gives -1 when absent; only 1 enables shell mode.
     */
    public int getShellMode() {
        int value = -1;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(shellModeKey, -1);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Gives -1 when absent; only 0 disables the boundary system.
     */
    public int getAppBoundaryEnableStatus() {
        int value = -1;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getInt(boundaryEnableKey, -1);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns 0 for an absent key. It also returns 0 for a key holding a non-int value, because
     * Bundle.getInt logs the type mismatch and returns its default.
     */
    public int getIntManifestData(String name) {
        // return in Integer
        int result = 0;
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getInt(name);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The initial empty string is returned only when the package lookup fails. An absent key
     * returns null from getString, which executeLayout treats like mid.
     */
    public String getStringManifestData(String name) {
        // return in String
        String result = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            result = appInfo.metaData.getString(name);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }



}
