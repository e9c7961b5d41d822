/*
 * Loads every device video once in onCreate, keeps those whose bucket name equals the requested
 * folder, and shows them in a list. Typing in the search field passes the text to the adapter's
 * filter, so the list narrows without another MediaStore query.
 */
package com.evmevex.sunwayapps.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.model.VideoViewInfo;
import com.evmevex.sunwayapps.recycleradapter.VideoListAdapter;
import com.evmevex.sunwayapps.utilities.GetVideos;

import java.util.ArrayList;

/**
 * Lists the videos of the folder named by the intent's "folderName", with a search field over
 * their titles.
 */
public class FolderVideosActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_videos);
        String folderName = getIntent().getStringExtra("folderName");

        ArrayList<VideoViewInfo> allVideos = new ArrayList<>();
        // The helper clears and refills allVideos in MediaStore's newest-first order, and the loop
        // below keeps that order for the folder list.
        new GetVideos().getAllVideosData(this, allVideos);
        ArrayList<VideoViewInfo> folderVideos = new ArrayList<>();
        for (VideoViewInfo video : allVideos) {
            // equals is called on folderName, so a video whose bucket name is null simply fails
            // the match.
            if (folderName.equals(video.getBucketName())) {
                folderVideos.add(video);
            }
        }

        final VideoListAdapter adapter = new VideoListAdapter(this, folderVideos, folderName);
        RecyclerView recyclerView = findViewById(R.id.recyclerview_videolist);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        EditText search = findViewById(R.id.search);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, deletions included, and always passes the whole current
                // text, so clearing the field filters with an empty string.
                adapter.getFilter().filter(s);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
}
