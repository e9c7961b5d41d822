/*
 * Robolectric tests of the video player screen (video_activity) and of VerticalSeekBar. The first
 * test fills a FakeMediaStore with two Camera videos and gives ShadowMediaPlayer a load time for
 * each file and a fixed 640x360 picture. It then taps the first folder row and starts the player
 * from the intent that tap produced. Resize modes, preparation, pinch zoom, tap to pause and
 * next/previous are checked through the static video_activity.mRootParam and
 * video_activity.mediaPlayer and through the surface's own layout. The second test drives the seek
 * bar with raw touch events and records every listener call in order.
 */
package com.evmevex.sunwayapps;

import static com.evmevex.sunwayapps.Screens.idle;
import static com.evmevex.sunwayapps.Screens.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.evmevex.sunwayapps.object.VerticalSeekBar;
import com.evmevex.sunwayapps.ui.FolderVideosActivity;
import com.evmevex.sunwayapps.ui.video_activity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

    /** Two pointers on one line, at x = centre -/+ span / 2. */
    private static MotionEvent pinch(int action, float span) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // Pointer 0 is at 200 - span / 2 and pointer 1 at 200 + span / 2, so their distance
            // equals span; e.g. span 400 gives x = 0 and x = 400.
            at[i].x = 200 + (i == 0 ? -span : span) / 2;
            at[i].y = 200;
        }
        // Both pointers, with their ids and coordinates, go into one event; precision 1 on both
        // axes and zero for the other fields.
        return MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static String size() {
        // Reads the layout size the player set on its root, as "width x height".
        return video_activity.mRootParam.width + "x" + video_activity.mRootParam.height;
    }

    /** The size the surface is laid out at, which is what the user sees. */
    private static String laidOut(View surface) {
        // a device's SurfaceHolder.setFixedSize asks for this layout; Robolectric's fake holder does not
        surface.requestLayout();
        // Runs the layout pass the previous line asked for, so getWidth and getHeight show the new
        // size.
        idle();
        return surface.getWidth() + "x" + surface.getHeight();
    }

    @Test
    public void rowTapPlaysSizesResizesPinchesAndWalksTheList() throws Exception {
        FakeMediaStore media = FakeMediaStore.install();
        // Beach is the row at position 0, the one tapped below.
        File beach = media.addVideo("Camera", "beach", 1000, 1024, 2000);
        File party = media.addVideo("Camera", "party", 1000, 1024, 1000);
        // beach takes a second to load
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(beach.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 1000));
        // MediaInfo takes duration and preparation delay in ms: party is ready at once, beach
        // after 1000 ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(party.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // a 16:9 video, 640x360
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            // Set on every shadow player as it is created, so every video reports 640x360.
            ReflectionHelpers.setField(shadow, "videoWidth", 640);
            ReflectionHelpers.setField(shadow, "videoHeight", 360);
        });
        FolderVideosActivity folder = Robolectric.buildActivity(FolderVideosActivity.class, new Intent().putExtra("folderName", "Camera")).setup().get();
        row((RecyclerView) folder.findViewById(R.id.recyclerview_videolist), 0).performClick();
        Intent play = shadowOf(folder).getNextStartedActivity();

        // Started from the very intent the row tap produced, so it carries that row's extras.
        video_activity player = Robolectric.buildActivity(video_activity.class, play).setup().get();
        // while the video loads, the resize control steps through stretch, zoom, fit parent,
        // origin (too big: scale), scale, by the video's own ratio
        View resize = player.findViewById(R.id.resize);
        View surface = player.findViewById(R.id.surfaceView);
        // The screen is 320x470: stretch fills it; zoom keeps 16:9 at full height, 470 * 16 / 9 =
        // 835; the others fit the width, 320 * 9 / 16 = 180. The original 640x360 is larger than
        // the screen and so is scaled.
        String[] steps = {"320x470", "835x470", "320x180", "320x180", "320x180"};
        for (String step : steps) {
            resize.performClick();
            // Each click moves to the next mode, so the order of the steps array matters.
            assertEquals(step, size());
            // zoom too: larger than the screen, cropped, not squashed
            assertEquals(step, laidOut(surface));
        }

        // One second of looper time ends beach's 1000 ms preparation.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        TextView name = player.findViewById(R.id.videoName);
        assertEquals("beach", name.getText().toString());
        assertEquals(DataSource.toDataSource(beach.getAbsolutePath()), shadowOf(video_activity.mediaPlayer).getDataSource());
        assertTrue(video_activity.mediaPlayer.isPlaying());
        // prepared: scaled into the 320x470 screen with its ratio kept
        assertEquals("320x180", size());

        // a pinch that spreads from 400 to 600 pixels grows the picture by half
        surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0));
        // The second pointer goes down at index 1, with the two pointers 200 pixels apart.
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 200));
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 400));
        surface.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 600));
        // 320x180 times 600 / 400 = 1.5 gives 480x270, so the growth is measured from the span at
        // the first move, not at the pointer-down.
        assertEquals("480x270", size());
        assertEquals("480x270", laidOut(surface));

        // a tap pauses, another resumes
        surface.performClick();
        assertFalse(video_activity.mediaPlayer.isPlaying());
        surface.performClick();
        assertTrue(video_activity.mediaPlayer.isPlaying());

        // next and previous walk the list and stop at its ends
        player.findViewById(R.id.next).performClick();
        // Two videos, so the second next stays on party, the last one.
        player.findViewById(R.id.next).performClick();
        // Lets the player load party before its name and source are read.
        idle();
        assertEquals("party", name.getText().toString());
        assertEquals(DataSource.toDataSource(party.getAbsolutePath()), shadowOf(video_activity.mediaPlayer).getDataSource());
        assertTrue(video_activity.mediaPlayer.isPlaying());
        player.findViewById(R.id.previous).performClick();
        // Two presses back from party stop at beach, the first video.
        player.findViewById(R.id.previous).performClick();
        assertEquals("beach", name.getText().toString());
    }

    @Test
    public void verticalSeekBarDragSetsProgressTopIsMax() {
        // Built in code with no attributes, so max and size are set by hand below.
        VerticalSeekBar bar = new VerticalSeekBar(RuntimeEnvironment.getApplication(), null);
        bar.setMax(100);
        // A 200-pixel-high bar: y = 0 is the top.
        bar.layout(0, 0, 40, 200);
        List<String> heard = new ArrayList<>();
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                heard.add(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                heard.add("start");
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                heard.add("stop");
            }
        });
        // y = 50 on a 200-pixel bar with the top as max gives 100 - 50 / 200 * 100 = 75.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 50, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 50, 0));
        assertEquals(75, bar.getProgress());
        // y = 0, the top, gives the maximum, 100.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 20, 0, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 20, 0, 0));
        // Down reports start and 75, the move repeats 75, the move to the top and the up both
        // report 100, and the up ends with stop.
        assertEquals(Arrays.asList("start", "75", "75", "100", "100", "stop"), heard);
        assertEquals(100, bar.getProgress());
    }
}
