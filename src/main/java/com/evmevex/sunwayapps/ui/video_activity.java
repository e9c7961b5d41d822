/*
 * Builds the player and wires its callbacks in onCreate, then plays the intent's video; the
 * prepared listener sizes the surface and starts playback, so play only resets the player and
 * hands it a new path. Next and previous move through the static list by index, so setArrayList
 * must be called before this activity starts for them to do anything. Tapping the surface toggles
 * pause, and the resize button cycles the layout modes.
 */
package com.evmevex.sunwayapps.ui;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.ResizeSurfaceView;
import com.evmevex.sunwayapps.model.VideoViewInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays one video of the list handed in through setArrayList, starting at the intent's
 * "position", "videoName" and "videoPath". The player and the surface's layout params are static,
 * so ResizeSurfaceView can size the surface from the video.
 */
public class video_activity extends Activity {
    private static final String TAG = "video_activity";

    public static MediaPlayer mediaPlayer;
    /**
     * Assigned in onCreate from the surface view, so the two static getters below work only once
     * an instance has been created.
     */
    public static ViewGroup.LayoutParams mRootParam;
    /**
     * Starts empty, so when no list was handed in, playAt ignores both next and previous.
     */
    private static ArrayList<VideoViewInfo> videoList = new ArrayList<>();

    private ResizeSurfaceView surfaceView;
    private TextView videoName;
    private int position;
    private int videoLayout = ResizeSurfaceView.VIDEO_LAYOUT_SCALE;

    public static void setArrayList(ArrayList<VideoViewInfo> videos) {
        videoList = videos;
    }

    public static int getSurfsceviewWidth() {
        return mRootParam.width;
    }

    public static int getSurfsceviewHeight() {
        return mRootParam.height;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        surfaceView = findViewById(R.id.surfaceView);
        videoName = findViewById(R.id.videoName);
        mRootParam = surfaceView.getLayoutParams();
        position = getIntent().getIntExtra("position", 0);

        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                int width = mp.getVideoWidth();
                int height = mp.getVideoHeight();
                // The cast makes the ratio a float: a 1920 by 1080 video gives about 1.78, where
                // integer division would give 1.
                surfaceView.setVideoLayout(ResizeSurfaceView.VIDEO_LAYOUT_SCALE, width / (float) height);
                mp.start();
            }
        });
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Gives the player the surface to draw on once that surface exists, which happens
                // after onCreate returns.
                mediaPlayer.setDisplay(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
            }
        });
        // A tap pauses a playing video and resumes a paused one.
        surfaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                } else {
                    mediaPlayer.start();
                }
            }
        });
        findViewById(R.id.next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAt(position + 1);
            }
        });
        findViewById(R.id.previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playAt(position - 1);
            }
        });
        // Steps through the layout modes: origin, scale, stretch, zoom, fit parent, and round.
        findViewById(R.id.resize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds one and wraps to 0 after VIDEO_LAYOUT_FIT_PARENT, so the number of modes
                // cycled is that constant plus one.
                videoLayout = (videoLayout + 1) % (ResizeSurfaceView.VIDEO_LAYOUT_FIT_PARENT + 1);
                surfaceView.setAspectRatio(videoLayout);
            }
        });

        // The first video comes from the intent's extras rather than from the list, while position
        // still decides what next and previous pick.
        play(getIntent().getStringExtra("videoName"), getIntent().getStringExtra("videoPath"));
    }

    /**
     * Plays the list's video at index; an index past either end is ignored.
     */
    private void playAt(int index) {
        if (index < 0 || index >= videoList.size()) {
            return;
        }
        // Set only after the bounds check, so a tap past either end leaves position unchanged.
        position = index;
        play(videoList.get(index).getTitle(), videoList.get(index).getFilePath());
    }

    private void play(String name, String path) {
        videoName.setText(name);
        // reset returns the player to its idle state, which setDataSource needs once the player
        // has already played something.
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(path);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // On failure the title is already shown but prepareAsync is skipped, so no onPrepared
            // follows and nothing starts.
            Log.e(TAG, "cannot play " + path, e);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mediaPlayer.release();
    }
}
