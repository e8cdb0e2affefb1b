package com.unity3d.player;

import android.app.Presentation;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * The game's view on an external display. The presentation's content is a SurfaceView whose
 * surface is handed to the engine as display 1 when it is created, and taken back when it is
 * destroyed.
 */
public class ExternalDislay extends Presentation implements SurfaceHolder.Callback {

    private static final int EXTERNAL_DISPLAY_INDEX = 1;

    private final UnityPlayer unityPlayer;
    private SurfaceView surfaceView;

    public ExternalDislay(Context context, Display display, UnityPlayer unityPlayer) {
        super(context, display);
        this.unityPlayer = unityPlayer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        surfaceView = new SurfaceView(getContext());
        surfaceView.getHolder().addCallback(this);
        setContentView(surfaceView);
    }

    public SurfaceView getSurfaceView() {
        return surfaceView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        unityPlayer.displayChanged(EXTERNAL_DISPLAY_INDEX, holder.getSurface());
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        unityPlayer.displayChanged(EXTERNAL_DISPLAY_INDEX, null);
    }
}
