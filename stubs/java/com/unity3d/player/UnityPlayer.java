/*
 * Stand-in for the Unity engine's player view. The engine is not rebuilt here: this view keeps
 * the engine's state, logs what reaches it (tag UnityPlayer) and keeps the messages sent to the
 * game's scripts, so a run can read them.
 */
package com.unity3d.player;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.view.Surface;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    private static final String TAG = "UnityPlayer";

    /** Each message sent to a game object, as "gameObject.method:message". */
    public static final List<String> messages = new ArrayList<>();

    public final List<InputEvent> events = new ArrayList<>();
    public boolean paused;
    public boolean quit;
    public Surface displaySurface;

    public UnityPlayer(Context context) {
        super(context);
        Log.i(TAG, "created");
    }

    public void pause() {
        paused = true;
        Log.i(TAG, "pause");
    }

    public void resume() {
        paused = false;
        Log.i(TAG, "resume");
    }

    public void quit() {
        quit = true;
        Log.i(TAG, "quit");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.i(TAG, "configurationChanged " + newConfig.orientation);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.i(TAG, "windowFocusChanged " + hasFocus);
    }

    public boolean injectEvent(InputEvent event) {
        events.add(event);
        Log.i(TAG, "injectEvent " + event);
        return true;
    }

    public boolean displayChanged(int index, Surface surface) {
        displaySurface = surface;
        Log.i(TAG, "displayChanged " + index + " " + surface);
        return true;
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(gameObject + "." + method + ":" + message);
        Log.i(TAG, "UnitySendMessage " + gameObject + "." + method + " " + message);
    }
}
