/*
 * Sizes a video SurfaceView from a layout mode and lets a pinch resize it. setVideoLayout reads
 * the video size from video_activity.mediaPlayer and the screen size from ScreenResolution. It
 * computes a target width and height, writes them into the shared video_activity.mRootParam, and
 * sets the holder's fixed size. onTouchEvent passes every event to a scale detector, whose
 * listener grows or shrinks that size from the value video_activity reports at pinch start. The
 * ratio is video width divided by height, so the player should already know the video size.
 */
package com.evmevex.sunwayapps.extra;

import android.content.Context;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.evmevex.sunwayapps.ScreenResolution;
import com.evmevex.sunwayapps.ui.video_activity;

public class ResizeSurfaceView extends SurfaceView {

    /**
     * Layout modes for setVideoLayout. Any value other than ORIGIN, ZOOM or FIT_PARENT takes the
     * fit-inside branch, where STRETCH ignores the ratio.
     */
    public static final int VIDEO_LAYOUT_ORIGIN = 0;
    public static final int VIDEO_LAYOUT_SCALE = 1;
    public static final int VIDEO_LAYOUT_STRETCH = 2;
    public static final int VIDEO_LAYOUT_ZOOM = 3;
    public static final int VIDEO_LAYOUT_FIT_PARENT = 4;

    Context context;
    private int mSurfaceWidth;
    private int mSurfaceHeight;
    private int seekForwardTime = 1000 * 2;
    private int seekBackwardTime = 1000 * 2;
    private AudioManager mAudioManager;
    private ScaleGestureDetector mScaleGestureDetector;
    private float mLastMotionX;
    private float mLastMotionY;
    private int startX;
    private int startY;
    float width, height;
    boolean brightness, volume, forward;
    final int BRIGHTNESS_STEP = 10;
    private int orginalLight;
    static final int MIN_WIDTH = 100;
    private int threshold;
    boolean isGesture = true;
    private double finalTime = 0, timeElapsed = 0;
    private boolean isClick = true;
    private float mVideoAspectRatio = 0;
    private int mVideoLayout = VIDEO_LAYOUT_SCALE;
    /**
     * Holds the last ratio given to setVideoLayout, so setAspectRatio can switch modes without
     * losing it.
     */
    private float mAspectRatio = 0;
    GestureDetector gestureDetector;
    int widthMeasureSpec, heightMeasureSpec;

    public ResizeSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        SurfaceHolder holder = getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);

        mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        width = context.getResources().getDisplayMetrics().widthPixels;
        height = context.getResources().getDisplayMetrics().heightPixels;

        // Converts 18 dp into pixels for this screen's density.
        threshold = dip2px(context, 18);
        mScaleGestureDetector = new ScaleGestureDetector(context, new MyScaleGestureListener());
        gestureDetector = new GestureDetector(context, new GestureListener());
    }

    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds instead of truncating; e.g. 18 dp at density 2.75
        // gives 49.5 + 0.5 = 50 px.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The raw measure specs are used as the dimensions.
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Pinches go to the scale detector and taps to the gesture detector; the view's own handling
     * still runs, so a click listener hears taps.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public void setAspectRatio(int videoLayout) {
        // Until setVideoLayout has run, mAspectRatio is 0, so the video's own ratio is used.
        this.setVideoLayout(videoLayout, mAspectRatio);
    }

    public void setFixedVideoSize(int width, int height) {
        getHolder().setFixedSize(width, height);
    }

    public void setVideoLayout(int layout, float aspectRatio) {

        Pair<Integer, Integer> res = ScreenResolution.getResolution(context);
        int screenWidth = res.first;
        int screenHeight = res.second;
        float surfaceWidth = screenWidth;
        float surfaceHeight = screenHeight;

        float screenAR = surfaceWidth / surfaceHeight;
        float videoAR;
        mVideoAspectRatio = video_activity.mediaPlayer.getVideoWidth() / (float) video_activity.mediaPlayer.getVideoHeight();

        // A ratio of 0 or below 0.01 counts as unset, and the video's own ratio is used instead.
        if (aspectRatio <= 0.01f) {
            videoAR = mVideoAspectRatio;
        } else {
            videoAR = aspectRatio;
        }

        mSurfaceHeight = video_activity.mediaPlayer.getVideoHeight();
        mSurfaceWidth = video_activity.mediaPlayer.getVideoWidth();

        // ORIGIN keeps the native height only when the video is smaller than the screen in both
        // dimensions. Width comes from height times the ratio, so a custom ratio changes it. A
        // larger video falls to the fit branch.
        if (layout == VIDEO_LAYOUT_ORIGIN && mSurfaceWidth < screenWidth && mSurfaceHeight < screenHeight) {
            video_activity.mRootParam.width = (int) (mSurfaceHeight * videoAR);
            video_activity.mRootParam.height = mSurfaceHeight;
        } else if (layout == VIDEO_LAYOUT_ZOOM) {
            // ZOOM covers the screen and lets one side overflow. E.g. a 1080x1920 screen (0.5625)
            // with 16:9 video (1.778): height is 1920 and width is (int)(1920*1.778), about 3413.
            video_activity.mRootParam.width = screenAR > videoAR ? screenWidth : (int) (screenHeight * videoAR);
            video_activity.mRootParam.height = screenAR < videoAR ? screenHeight : (int) (screenWidth / videoAR);
        } else if (layout == VIDEO_LAYOUT_FIT_PARENT) {
            ViewGroup viewGroup = (ViewGroup) getParent();
            float viewAR = ((float) viewGroup.getWidth()) / (float) viewGroup.getHeight();
            // FIT_PARENT fits inside the parent view. E.g. a 1000x500 parent (2.0) with a 1.5
            // video: width is round(500*1.5) = 750 and height is 500.
            video_activity.mRootParam.width = viewAR < videoAR ? viewGroup.getWidth() : Math.round(viewGroup.getHeight() * videoAR);
            video_activity.mRootParam.height = viewAR > videoAR ? viewGroup.getHeight() : Math.round(viewGroup.getWidth() / videoAR);
        } else {
            boolean full = layout == VIDEO_LAYOUT_STRETCH;
            // SCALE fits inside the screen. E.g. a 1920x1080 screen (1.778) with 4:3 video
            // (1.333): height is 1080 and width is (int)(1080*1.333) = 1440. STRETCH takes the
            // full screen on both axes.
            video_activity.mRootParam.width = (full || screenAR < videoAR) ? screenWidth : (int) (screenHeight * videoAR);
            video_activity.mRootParam.height = (full || screenAR > videoAR) ? screenHeight : (int) (screenWidth / videoAR);
        }
        setFixedVideoSize(video_activity.mRootParam.width, video_activity.mRootParam.height);
        invalidate();
        // The buffer ends up at the video's native size, and the on-screen size comes from the
        // values written to mRootParam.
        getHolder().setFixedSize(mSurfaceWidth, mSurfaceHeight);

        mVideoLayout = layout;
        mAspectRatio = aspectRatio;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown lets the detector keep receiving the rest of the gesture,
            // so double taps are recognised.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            return true;
        }
    }

    private class MyScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
        /**
         * Current pinched size, seeded in onScaleBegin and updated on each scale event.
         */
        private int mW, mH;

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // A pinch clears the brightness, volume and seek flags, so it is not also read as one
            // of those swipes.
            volume = brightness = forward = false;
            isGesture = true;
            // An int multiplied by a float factor truncates at each event; e.g. width 1000 with
            // factor 0.9 becomes 900.
            mW *= detector.getScaleFactor();
            mH *= detector.getScaleFactor();
            // Below 100 px of width, the size snaps back to the surface size video_activity
            // reports, so a pinch cannot shrink the video to nothing.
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
            volume = brightness = forward = false;
            isGesture = true;
            // Each pinch starts from the current surface size, so the factors apply to what is on
            // screen now.
            mW = video_activity.getSurfsceviewWidth();
            mH = video_activity.getSurfsceviewHeight();
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
        }
    }
}
