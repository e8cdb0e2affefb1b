/*
 * The setters pick a frame source and call start, which cancels any pending step, shows frame 0
 * and posts the step runnable; that runnable advances frameIndex and reposts itself until stop
 * removes it. showFrame and onDraw share frame and frameIndex: showFrame swaps the bitmap and
 * invalidates, and onDraw paints the black override, or the background stretched over the view and
 * then the current frame. Background and frame are independent, so either may be drawn alone.
 */
package com.unity3d.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;

/**
 * The loading overlay's frame animation. Frames are given as files, decoded one at a time as
 * they are shown, or as decoded bitmaps, and step in order, looping, every FRAME_INTERVAL ms. Each
 * frame is drawn centred at the size set by setImage (the whole view until set), over the
 * background.
 */
public class FrameAnimation extends View {

    private static final int FRAME_INTERVAL = 100;

    private ArrayList<String> framePaths;
    private ArrayList<Bitmap> frameBitmaps;
    private Bitmap frame;
    private Bitmap background;
    private int frameIndex;
    /**
     * -1 means unset; onDraw then uses the view's own width or height for the frame.
     */
    private int imageWidth = -1;
    private int imageHeight = -1;
    /**
     * Only drawblack sets this and nothing here clears it, so from then on onDraw paints solid
     * black and returns before drawing any bitmap.
     */
    private boolean black;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    /**
     * Reposts itself after each frame, giving one frame every FRAME_INTERVAL ms until stop removes
     * it.
     */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            showFrame(frameIndex + 1);
            postDelayed(this, FRAME_INTERVAL);
        }
    };

    public FrameAnimation(Context context) {
        super(context);
    }

    public void setmBitmapResourcePath(ArrayList<String> paths) {
        framePaths = paths;
        // Clearing the bitmap list makes showFrame take the path branch.
        frameBitmaps = null;
        // frame may still hold an element of a caller's bitmap list; clearing it keeps showFrame
        // from recycling that bitmap on the first file decode.
        frame = null;
        start();
    }

    public void setmBitmapAssetsResourcePath(ArrayList<Bitmap> frames) {
        frameBitmaps = frames;
        framePaths = null;
        start();
    }

    public void setImage(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        invalidate();
    }

    public void setBgSrc(String path) {
        background = BitmapFactory.decodeFile(path);
        invalidate();
    }

    public void setAssetsSrc(Bitmap bitmap) {
        background = bitmap;
        invalidate();
    }

    public void stop() {
        removeCallbacks(step);
    }

    public void bgrecyle() {
        if (background != null) {
            background.recycle();
            // Cleared after recycling so onDraw never draws a recycled bitmap.
            background = null;
        }
    }

    public void drawblack() {
        black = true;
        invalidate();
    }

    private void start() {
        // Removing first keeps repeated setter calls from stacking two step loops, which would
        // advance frames twice as fast.
        removeCallbacks(step);
        showFrame(0);
        postDelayed(step, FRAME_INTERVAL);
    }

    /** A file frame is decoded here and the one it replaces recycled; decoded frames are kept. */
    private void showFrame(int index) {
        int count = (framePaths != null) ? framePaths.size() : frameBitmaps.size();
        if (count == 0) {
            return;
        }
        // Wraps the index: with 5 frames, step from frame 4 asks for 5 and shows 0.
        frameIndex = index % count;
        if (framePaths != null) {
            if (frame != null) {
                frame.recycle();
            }
            frame = BitmapFactory.decodeFile(framePaths.get(frameIndex));
        } else {
            frame = frameBitmaps.get(frameIndex);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (black) {
            canvas.drawColor(Color.BLACK);
            return;
        }
        if (background != null) {
            // A null source rect stretches the whole bitmap over the view.
            canvas.drawBitmap(background, null, new Rect(0, 0, getWidth(), getHeight()), paint);
        }
        if (frame != null) {
            int width = (imageWidth < 0) ? getWidth() : imageWidth;
            int height = (imageHeight < 0) ? getHeight() : imageHeight;
            // Centres the frame: a 1000x800 view with a 600x400 image gives left 200 and top 200;
            // an image larger than the view gives a negative offset and is clipped.
            int left = (getWidth() - width) / 2;
            int top = (getHeight() - height) / 2;
            canvas.drawBitmap(frame, null, new Rect(left, top, left + width, top + height), paint);
        }
    }
}
