/*
 * Shows download tasks in two lists, in progress and finished, with two tabs that choose which
 * list is visible. Both lists come from the DownloadTaskManager singleton when the screen is
 * created. Each unfinished task gets a MyDownloadListener that updates that same task object and
 * refreshes the adapters on the UI thread. A finished task moves from the in-progress adapter to
 * the finished adapter, and the finished tab is then shown. Row clicks pause or resume a task or
 * open its file, and onDestroy unregisters every listener that was added.
 */
package com.garrilia.download_feature;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selleren.DownloadListener;
import com.selleren.DownloadOpenFile;
import com.selleren.DownloadState;
import com.selleren.DownloadTask;
import com.selleren.DownloadTaskManager;
import com.selleren.DownloadedListAdapter;
import com.selleren.DownloadingListAdapter;
import com.selleren.MenuItemClickLister;
import com.evmevex.sunwayapps.R;
import com.garrilia.SuggetionItemClickLister;
import com.garrilia.download_feature.fragments.DownloadingFragment;

import java.util.ArrayList;

public class DownloadListActivity extends Activity implements MenuItemClickLister, SuggetionItemClickLister, OnDownloadCanelListener {
    private static final String TAG = "DownloadListActivity";

    /**
     * These are the lists the manager returns, handed as they are to the adapters, so a position
     * from an adapter callback indexes straight into them.
     */
    ArrayList<DownloadTask> mDownloadedlist;
    ArrayList<DownloadTask> mDownloadinglist;
    DownloadedListAdapter downloadedListAdapter;
    DownloadingListAdapter downloadingListAdapter;
    RecyclerView downloadingList, downloadedList;
    /**
     * This is the Intent extra key; true opens the finished tab, and when it is absent the default
     * false opens the in-progress tab.
     */
    public static final String DOWNLOADED = "isDownloaded";
    private Context mContext;

    private TextView downloadingTab, downloadedTab;
    /**
     * Every listener made by addListener is kept here so onDestroy can unregister each one from
     * the manager.
     */
    private final ArrayList<MyDownloadListener> listeners = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_list);
        // The activity itself serves as the context for the manager, the adapters, toasts and
        // starting the file-viewing activity.
        mContext = this;


        downloadingTab = findViewById(R.id.inProgressTab);
        downloadedTab = findViewById(R.id.completedTab);

        downloadedTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleView(true);
            }
        });
        downloadingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleView(false);
            }
        });


        downloadingList = findViewById(R.id.downloadingList);
        downloadedList = findViewById(R.id.downloadedList);

        // This must come after both lists are found, because toggleView sets their visibility.
        toggleView(getIntent().getBooleanExtra(DOWNLOADED, false));

        mDownloadedlist = DownloadTaskManager.getInstance(mContext).getFinishedDownloadTask();
        downloadedListAdapter = new DownloadedListAdapter(mDownloadedlist, mContext);
        downloadedList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        downloadedListAdapter.setClickListener(this);
        downloadedList.setAdapter(downloadedListAdapter);
        downloadedList.setHasFixedSize(true);

        mDownloadinglist = DownloadTaskManager.getInstance(mContext).getDownloadingTask();
        downloadingListAdapter = new DownloadingListAdapter(mDownloadinglist, mContext);
        downloadingList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        downloadingListAdapter.setClickListener(this);
        downloadingListAdapter.setDownloadCancelListener(this);
        downloadingList.setAdapter(downloadingListAdapter);
        downloadingList.setHasFixedSize(true);

        // Only tasks not yet FINISHED get a listener, since a finished task has no progress left
        // to report.
        for (DownloadTask task : mDownloadinglist) {
            if (!task.getDownloadState().equals(DownloadState.FINISHED)) {
                Log.d(TAG, "add listener");
                addListener(task);
            }
        }
    }

    /**
     * true shows the finished list and highlights its tab, false does the reverse, so exactly one
     * list is visible at a time.
     */
    private void toggleView(boolean isdownloaded) {
        if (isdownloaded) {
            downloadedTab.setBackground(getResources().getDrawable(R.drawable.tab_text_bg));
            downloadedTab.setTextColor(getResources().getColor(R.color.black));
            downloadingTab.setTextColor(getResources().getColor(R.color.gray));
            downloadingTab.setBackground(null);
            downloadedList.setVisibility(View.VISIBLE);
            downloadingList.setVisibility(View.GONE);
        } else {
            downloadedTab.setTextColor(getResources().getColor(R.color.gray));
            downloadingTab.setTextColor(getResources().getColor(R.color.black));
            downloadedTab.setBackground(null);
            downloadingTab.setBackground(getResources().getDrawable(R.drawable.tab_text_bg));
            downloadedList.setVisibility(View.GONE);
            downloadingList.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onMenuListClick(View view, int position) {

        // The task's state picks the action: PAUSE and FAILED resume, DOWNLOADING pauses, and
        // FINISHED opens the file. INITIALIZE has no case, so a click then does nothing.
        DownloadTask task = mDownloadinglist.get(position);

        switch (task.getDownloadState()) {
            case PAUSE:
                Log.i(TAG, "PAUSE continue " + task.getFileName());
                DownloadTaskManager.getInstance(mContext).continueDownload(task);
                break;
            case DOWNLOADING:
                Log.i(TAG, "DOWNLOADING pause " + task.getFileName());
                DownloadTaskManager.getInstance(mContext).pauseDownload(task);
                break;
            case FAILED:
                Log.i(TAG, "FAILED continue " + task.getFileName());
                DownloadTaskManager.getInstance(mContext).continueDownload(task);
                break;
            case FINISHED:
                onDownloadFinishedClick(task);
                break;
        }
    }

    @Override
    public void onSuggetionItemClick(View view, int position) {
        DownloadTask task = mDownloadedlist.get(position);
        onDownloadFinishedClick(task);

    }

    @Override
    public void onDownloadCancel(View view, int position) {
        // Confirming and removing the row is left to DownloadingFragment, which gets the same list
        // and adapter this screen displays.
        DownloadingFragment.confirmDelete(mContext, mDownloadinglist, downloadingListAdapter, position);
    }

    public void addListener(DownloadTask task){
        MyDownloadListener listener = new MyDownloadListener(task);
        listeners.add(listener);
        DownloadTaskManager.getInstance(mContext).
                registerListener(task, listener);
    }

    /**
     * The manager outlives this screen, so the listeners that it was given go with the screen.
     */
    @Override
    protected void onDestroy() {
        for (MyDownloadListener listener : listeners) {
            DownloadTaskManager.getInstance(mContext).unregisterListener(listener.task, listener);
        }
        super.onDestroy();
    }
    /**
     * The listener is bound to one task and changes that task in place, and the adapter shows the
     * change on its next refresh.
     */
    class MyDownloadListener implements DownloadListener {
        private DownloadTask task;
        public MyDownloadListener(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onDownloadProgress(long finished, long total, int speed) {
            Log.e("TAG", "onDownloadProgress: "+ finished + " >> " + total+ "  >> " + speed );
            // Any progress report sets DOWNLOADING, so a task that was resumed from PAUSE or
            // FAILED shows as downloading again.
            task.setDownloadState(DownloadState.DOWNLOADING);
            task.setFinishedSize(finished);
            task.setTotalSize(total);
            // Multiplying by the long 100L before dividing keeps the whole fraction, for example
            // 512 of 2048 bytes gives 25. The total is 0 when the server sends no length.
            task.setPercent(total != 0 ? (int) (finished*100L/total) : 0);
            task.setSpeed(speed);
            // The refresh is posted with runOnUiThread because RecyclerView adapters must be
            // notified on the main thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadStart() {
            // INITIALIZE marks a started task before any bytes have been reported.
            task.setDownloadState( DownloadState.INITIALIZE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadStop() {
            Log.d(TAG, "onDownloadStop");
            // Stop and pause both map to PAUSE, so a later row click resumes the task in either
            // case.
            task.setDownloadState(DownloadState.PAUSE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }
        @Override
        public void onDownloadPause() {
            Log.d(TAG, "onDownloadPause");
            task.setDownloadState(DownloadState.PAUSE);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadFail() {
            Log.d(TAG, "onDownloadFail");
            // A FAILED task resumes when its row is clicked, just like a paused one.
            task.setDownloadState(DownloadState.FAILED);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadFinish(String path) {
            Log.d(TAG, "onDownloadFinish");
            task.setDownloadState(DownloadState.FINISHED);
            // the bytes fetched, as the manager stores it; a server may have sent no length
            task.setTotalSize(task.getFinishedSize());
            task.setPercent(100);
            // The steps run in order: refresh the row, add the same task object to the finished
            // adapter, drop it from the in-progress adapter, then switch to the finished tab.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    downloadingListAdapter.notifyDataSetChanged();

                    downloadedListAdapter.add(task);
                    downloadedListAdapter.notifyDataSetChanged();

                    downloadingListAdapter.remove(task);
                    toggleView(true);
                }
            });
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // When this activity is reused for a new Intent, that Intent's extra chooses the tab
        // again.
        toggleView(intent.getBooleanExtra(DOWNLOADED, false));
        super.onNewIntent(intent);
    }

    /**
     * The path is the directory, a slash, then the file name; for example "/sdcard/Download" and
     * "a.mp4" give "/sdcard/Download/a.mp4". A null Intent gets the "file does not exist" toast
     * instead of starting an activity.
     */
    public void onDownloadFinishedClick(DownloadTask task) {
        Log.d(TAG, task.getFilePath() + "/" + task.getFileName());
        Intent intent = DownloadOpenFile.openFile(task.getFilePath() + "/" + task.getFileName());
        if (intent == null) {
            Toast.makeText(mContext, R.string.download_file_not_exist, Toast.LENGTH_LONG).show();
        } else {
            mContext.startActivity(intent);
        }
    }
}
