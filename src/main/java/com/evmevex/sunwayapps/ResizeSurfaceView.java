/*
 * A video surface that resizes itself from pinch gestures and from layout-mode requests, keeping
 * its size in the static video_activity.mRootParam. Touch events go to a scale detector and a
 * gesture detector. A pinch scales the size it started from and writes the result to both the
 * surface holder and mRootParam. setVideoLayout reads the screen resolution and the mediaPlayer's
 * video size, then picks a width and height for the chosen mode. video_activity's mediaPlayer and
 * mRootParam are read directly, so both must exist before a pinch or a layout call.
 */
package com.evmevex.sunwayapps;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evmevex.sunwayapps.ui.video_activity;

public class ResizeSurfaceView extends SurfaceView {

    private ScaleGestureDetector mScaleGestureDetector;
    private AudioManager mAudioManager;
    float width, height;
    private int threshold;
    private int orginalLight;
    private double timeElapsed = 0, finalTime = 0;
    private boolean isClick = true;
    private int seekForwardTime = 2000;
    private int seekBackwardTime = 2000;
    boolean isGesture = true;

    private float mLastMotionX;
    private float mLastMotionY;

    private int mSurfaceHeight;
    private int mSurfaceWidth;
    int widthMeasureSpec,heightMeasureSpec;
    private int startY;
    private int startX;
    final int BRIGHTNESS_STEP = 10;
    private float mVideoAspectRatio = 0;
    private float mAspectRatio = 0;

    GestureDetector gestureDetector;

    Context context;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        getHolder().setFormat(PixelFormat.TRANSLUCENT);
        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;
        // Touch distance threshold of 18 dp, converted to pixels for this screen's density.
        threshold = dip2px(context, 18);
        mScaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());

        gestureDetector = new GestureDetector(context, new GestureListener());
    }



    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating; for example, 18 dp at density
     * 2.75 gives 49.5 + 0.5, which is 50 px.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * mW and mH hold the size being pinched. They are seeded in onScaleBegin and multiplied on
     * each onScale by that event's own factor, so the zoom compounds across a gesture.
     */
    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        private int mW, mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {

            // A pinch clears the brightness, volume and seek flags and marks a gesture in
            // progress, both at its start and on every step.
            brightness = false;
            volume = false;
            forward = false;
            isGesture = true;

            // The int cast truncates; for example, 1000x560 with factor 1.1 becomes 1100x616.
            mW = (int) (mW * detector.getScaleFactor());
            mH = (int) (mH * detector.getScaleFactor());

            // Below MIN_WIDTH (100 px) the size snaps back to the activity's stored surface size
            // rather than stopping at 100.
            if (mW < MIN_WIDTH) {
                mW = video_activity.getSurfsceviewWidth();
                mH = video_activity.getSurfsceviewHeight();
            }
            Log.d("onScale", "scale=" + detector.getScaleFactor() + ", w=" + mW + ", h=" + mH);
            setFixedVideoSize(mW, mH);
            video_activity.mRootParam.height = mH;
            video_activity.mRootParam.width = mW;
            invalidate();
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            brightness = false;
            volume = false;
            forward = false;
            isGesture = true;
            mW = video_activity.getSurfsceviewWidth();
            mH = video_activity.getSurfsceviewHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);

    }

    /**
     * Pinches go to the scale detector and taps to the gesture detector; the view's own handling
     * still runs, so a click listener hears taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so one sequence can feed a pinch and a tap.
        mScaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    static final int MIN_WIDTH = 100;
    boolean brightness,volume,forward;

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Returning true on down keeps the detector following the sequence so later taps can be
         * reported.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            event.getX();
            event.getY();
            return true;
        }
    }


    /**
     * Reapplies a layout mode with the ratio last passed to setVideoLayout; before any call that
     * ratio is 0, so the video's own ratio is used.
     */
    public void setAspectRatio(int videoLayout) {

        setVideoLayout(videoLayout, mAspectRatio);
    }

    public void setFixedVideoSize(int width,int height){
        getHolder().setFixedSize(width,height);
    }
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    /**
     * 裁剪
     */
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    /**
     * 适应父布局
     */
    public static final int VIDEO_LAYOUT_FIT_PARENT = 4;


    /**
     * Sizes the surface for the given layout mode. An aspectRatio of 0.01 or less counts as unset,
     * and the video's own ratio is used instead.
     */
    public void setVideoLayout(int layout, float aspectRatio) {
        Pair<Integer, Integer> dm = ScreenResolution.getResolution(context);
        int windowWidth = dm.first, windowHeight = dm.second;


        float windowRatio = windowWidth / (float) windowHeight;
        mVideoAspectRatio = video_activity.mediaPlayer.getVideoWidth() / (float) video_activity.mediaPlayer.getVideoHeight();
        // For example, an aspectRatio of 0 on a 1920x1080 video gives videoRatio 1.78.
        float videoRatio = aspectRatio <= 0.01f ? mVideoAspectRatio : aspectRatio;


        mSurfaceHeight = video_activity.mediaPlayer.getVideoHeight();
        mSurfaceWidth = video_activity.mediaPlayer.getVideoWidth();

        // ORIGIN keeps the video's height only when the video is smaller than the window both
        // ways; otherwise it falls through to the last branch and is sized like SCALE.
        if (layout == VIDEO_LAYOUT_ORIGIN && mSurfaceWidth < windowWidth && mSurfaceHeight < windowHeight) {
            video_activity.mRootParam.width = (int) (mSurfaceHeight * videoRatio);
            video_activity.mRootParam.height = mSurfaceHeight;
        } else if (layout == VIDEO_LAYOUT_ZOOM) {
            // ZOOM covers the whole window and lets the excess spill over. For example, a
            // 1080x2340 window (ratio 0.46) with a 1.78 video gives width (int)(2340*1.78), about
            // 4160, and height 2340.
            video_activity.mRootParam.width = windowRatio > videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
            video_activity.mRootParam.height = windowRatio < videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
        } else if (layout == VIDEO_LAYOUT_FIT_PARENT) {
            // FIT_PARENT fits inside the parent's current size. For example, a 1080x600 parent
            // (ratio 1.8) gives width round(600*1.78) = 1067 and height 600.
            ViewGroup parent = (ViewGroup) getParent();
            float parentWindowRatio = parent.getWidth() / (float) parent.getHeight();
            video_activity.mRootParam.width = parentWindowRatio < videoRatio ? parent.getWidth() : Math.round(parent.getHeight() * videoRatio);
            video_activity.mRootParam.height = parentWindowRatio > videoRatio ? parent.getHeight() : Math.round(parent.getWidth() / videoRatio);
        } else {
            // SCALE fits inside the window, and STRETCH takes the full window both ways. For
            // example, SCALE with a 2340x1080 window and a 1.78 video gives width (int)(1080*1.78)
            // = 1920 and height 1080.
            boolean shouldBeWider = layout == VIDEO_LAYOUT_STRETCH;
            video_activity.mRootParam.width = shouldBeWider || windowRatio < videoRatio ? windowWidth : (int) (windowHeight * videoRatio);
            video_activity.mRootParam.height = shouldBeWider || windowRatio > videoRatio ? windowHeight : (int) (windowWidth / videoRatio);
        }

        setFixedVideoSize(video_activity.mRootParam.width, video_activity.mRootParam.height);
        invalidate();

        // The holder ends with the video's own pixel size as its buffer size, while mRootParam
        // keeps the layout size computed above.
        getHolder().setFixedSize(mSurfaceWidth,mSurfaceHeight);

        // The mode and ratio are kept so setAspectRatio can reapply the ratio later.
        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
    }


}
