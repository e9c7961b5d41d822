package com.evmevex.sunwayapps.utilities;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import com.evmevex.sunwayapps.model.VideoViewInfo;

import java.util.ArrayList;

/**
 * Reads the device's videos from MediaStore, newest first.
 */
public class GetVideos {

    /**
     * Replaces the list's contents with one entry per video. Duration, size and date are read as
     * numbers, so a missing value becomes "0" rather than null.
     */
    public void getAllVideosData(Activity activity, ArrayList<VideoViewInfo> videos) {
        videos.clear();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_TAKEN, MediaStore.Video.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_TAKEN + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            VideoViewInfo video = new VideoViewInfo();
            video.setFilePath(cursor.getString(0));
            video.setTitle(cursor.getString(1));
            video.setDuration(String.valueOf(cursor.getLong(2)));
            video.setSize(String.valueOf(cursor.getLong(3)));
            video.setDate(String.valueOf(cursor.getLong(4)));
            video.setBucketName(cursor.getString(5));
            videos.add(video);
        }
        cursor.close();
    }
}
