/*
 * Shows download tasks from DownloadTaskManager in one of two RecyclerViews, finished tasks or
 * in-progress ones, chosen by the isDownloaded flag that is kept in the fragment arguments. init()
 * fills both lists when the view is created, and setUserVisibleHint reloads them each time the
 * page becomes visible. Each unfinished task gets a MyDownloadListener registered with the
 * manager. Its callbacks update the task and refresh the adapters on the UI thread, and they move
 * finished tasks into the downloaded adapter. Row clicks pause, resume or open files, and the
 * cancel icon deletes a task after a confirm. onDestroy unregisters every listener collected in
 * addListener.
 */
package com.garrilia.download_feature.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.selleren.DownloadListener;
import com.selleren.DownloadOpenFile;
import com.selleren.DownloadState;
import com.selleren.DownloadTask;
import com.selleren.DownloadTaskManager;
import com.selleren.DownloadedListAdapter;
import com.selleren.DownloadingListAdapter;
import com.selleren.MenuItemClickLister;
import com.google.android.gms.ads.AdView;
import com.evmevex.sunwayapps.R;
import com.evmevex.sunwayapps.extra.AdManager;
import com.garrilia.SuggetionItemClickLister;
import com.garrilia.download_feature.DownloadListActivity;
import com.garrilia.download_feature.OnDownloadCanelListener;

import java.util.ArrayList;

/**
 * The pager supplies activity and mode through the two-argument constructor; the mode is also kept
 * in the arguments, so the system recreates the fragment through the no-argument one.
 */
@SuppressLint("ValidFragment")
public class DownloadingFragment extends Fragment implements MenuItemClickLister, SuggetionItemClickLister, OnDownloadCanelListener {

    /**
     * The inflated layout; it is null until onCreateView, which is why setUserVisibleHint checks
     * it before touching any view.
     */
    private View view;
    /**
     * Click positions from the adapters are used directly as indexes into these lists, so each
     * must hold the same rows, in the same order, as the adapter built from it.
     */
    ArrayList<DownloadTask> mDownloadinglist, mDownloadedlist;
    RecyclerView   downloadedList, downloadingList;
    DownloadedListAdapter downloadedListAdapter;
    DownloadingListAdapter downloadingListAdapter;
    /**
     * Chooses which RecyclerView is shown; onAttach restores it from the arguments.
     */
    boolean isDownloaded = false;

    /**
     * Set by the two-argument constructor, or taken from the attach context when the system
     * recreated the fragment.
     */
    Activity activity;
    /**
     * Holds every listener registered through addListener, so that onDestroy can hand each one
     * back to the manager.
     */
    private final ArrayList<MyDownloadListener> listeners = new ArrayList<>();

    @SuppressLint("ValidFragment")
    public DownloadingFragment(Activity activity, boolean isDownloaded) {
        this.activity = activity;
        this.isDownloaded = isDownloaded;
        // Storing the flag in the arguments lets onAttach read it again after the system recreates
        // the fragment with the empty constructor.
        Bundle arguments = new Bundle();
        arguments.putBoolean(DownloadListActivity.DOWNLOADED, isDownloaded);
        setArguments(arguments);
    }

    /**
     * With this constructor, activity and isDownloaded stay at their defaults until onAttach fills
     * them.
     */
    public DownloadingFragment() {
        // Required empty public constructor
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.activity_download_list, container, false);

        AdView adView = view.findViewById(R.id.adView);
        AdManager.getInstance().LoadBanner(adView);

        // init looks up views inside view, so it must run after the inflate above has assigned it.
        init();

        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Each time the page becomes visible, both lists are reloaded from DownloadTaskManager and
        // listeners are registered again, so the page reflects changes made while it was hidden.
        // Before onCreateView there is no view; init() fills the lists then.
        if (isVisibleToUser && view != null) {


            mDownloadedlist = new ArrayList<>();
            mDownloadinglist = new ArrayList<>();



            downloadingList = view.findViewById(R.id.downloadingList);
            downloadedList = view.findViewById(R.id.downloadedList);

            // Only one list is visible at a time, so a downloaded page hides the in-progress list
            // and the reverse.
            if (isDownloaded) {
                downloadedList.setVisibility(View.VISIBLE);
                downloadingList.setVisibility(View.GONE);
            } else {
                downloadedList.setVisibility(View.GONE);
                downloadingList.setVisibility(View.VISIBLE);
            }


            mDownloadedlist = DownloadTaskManager.getInstance(activity).getFinishedDownloadTask();
            downloadedListAdapter = new DownloadedListAdapter(mDownloadedlist, activity);

            RecyclerView.LayoutManager downloadedLayoutManager = new LinearLayoutManager(activity);
            downloadedList.setLayoutManager(downloadedLayoutManager);

            // The fragment itself handles row taps; onSuggetionItemClick receives the
            // downloaded-row positions.
            downloadedListAdapter.setClickListener(this);
            downloadedListAdapter.notifyDataSetChanged();
            downloadedList.setAdapter(downloadedListAdapter);
            downloadedList.setHasFixedSize(true);


            mDownloadinglist = DownloadTaskManager.getInstance(activity).getDownloadingTask();
            downloadingListAdapter = new DownloadingListAdapter(mDownloadinglist, activity);

            RecyclerView.LayoutManager downloadingLayoutManager = new LinearLayoutManager(activity);
            downloadingList.setLayoutManager(downloadingLayoutManager);

            downloadingListAdapter.setClickListener(this);
            // The cancel icon of a downloading row calls back into onDownloadCancel with the row
            // position.
            downloadingListAdapter.setDownloadCancelListener(this);
            downloadingListAdapter.notifyDataSetChanged();
            downloadingList.setAdapter(downloadingListAdapter);
            downloadingList.setHasFixedSize(true);


            // Tasks already FINISHED get no listener, since no more progress events are expected
            // for them.
            for (DownloadTask downloadTask : mDownloadinglist) {
                if (!downloadTask.getDownloadState().equals(DownloadState.FINISHED)) {

                    Log.d("TAG", "add listener");
                    addListener(downloadTask);
                }
            }
        }
    }

    /**
     * First load of both lists, called from onCreateView, before any visibility change can reach
     * setUserVisibleHint with a view present.
     */
    @SuppressLint("InflateParams")
    private void init() {
        downloadingList = view.findViewById(R.id.downloadingList);
        downloadedList = view.findViewById(R.id.downloadedList);

        if (isDownloaded) {
            downloadedList.setVisibility(View.VISIBLE);
            downloadingList.setVisibility(View.GONE);
        } else {
            downloadedList.setVisibility(View.GONE);
            downloadingList.setVisibility(View.VISIBLE);
        }


        mDownloadedlist = DownloadTaskManager.getInstance(activity).getFinishedDownloadTask();
        downloadedListAdapter = new DownloadedListAdapter(mDownloadedlist, activity);

        downloadedListAdapter.setClickListener(this);
        downloadedList.setAdapter(downloadedListAdapter);


        mDownloadinglist = DownloadTaskManager.getInstance(activity).getDownloadingTask();
        downloadingListAdapter = new DownloadingListAdapter(mDownloadinglist, activity);

        RecyclerView.LayoutManager downloadingLayoutManager = new LinearLayoutManager(activity);
        downloadingList.setLayoutManager(downloadingLayoutManager);

        downloadingListAdapter.setClickListener(this);

        downloadingList.setAdapter(downloadingListAdapter);
        downloadingList.setHasFixedSize(true);


        // Each unfinished task gets its own MyDownloadListener so that manager callbacks update
        // that task's row.
        for (DownloadTask downloadTask : mDownloadinglist) {
            if (!downloadTask.getDownloadState().equals(DownloadState.FINISHED)) {

                Log.d("TAG", "add listener");
                addListener(downloadTask);
            }
        }
    }


    @Override
    public void onResume() {

        super.onResume();
        // mDownloadinglist is already set here because onCreateView, which runs init, precedes
        // onResume. Each call registers a fresh listener for every unfinished task.
        for (DownloadTask downloadTask : mDownloadinglist) {
            if (!downloadTask.getDownloadState().equals(DownloadState.FINISHED)) {

                Log.d("TAG", "add listener");
                addListener(downloadTask);
            }
        }

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A constructor-supplied activity is kept; only a recreated fragment takes the context as
        // its activity.
        if (activity == null) {
            activity = (Activity) context;
        }
        // Requires arguments to be present, as set by the two-argument constructor and restored by
        // the system on recreation.
        isDownloaded = getArguments().getBoolean(DownloadListActivity.DOWNLOADED);
    }

    @Override
    public void onMenuListClick(View v, int position) {
        DownloadTask task = mDownloadinglist.get(position);
        // The row's state selects the action. For example, a row in PAUSE or FAILED resumes
        // through continueDownload, DOWNLOADING pauses, and FINISHED opens the file. Any other
        // state, such as INITIALIZE, is ignored.
        switch (task.getDownloadState()) {
            case PAUSE:
                DownloadTaskManager.getInstance(activity).continueDownload(task);
                break;
            case FAILED:
                DownloadTaskManager.getInstance(activity).continueDownload(task);
                break;
            case DOWNLOADING:
                DownloadTaskManager.getInstance(activity).pauseDownload(task);
                break;
            case FINISHED:
                onDownloadFinishedClick(task);
                break;
            default:
                break;
        }
    }

    /**
     * When click file that has already been downloaded, it will open corresponding app to
     * load it(ex:apk,music,video,doc).
     */
    public void onDownloadFinishedClick(DownloadTask task) {
        // The full path is the task's directory plus "/" plus its file name. A null intent from
        // openFile leads to the not-exist toast instead of starting an activity.
        Intent intent = DownloadOpenFile.openFile(task.getFilePath() + "/" + task.getFileName());
        if (intent == null) {
            Toast.makeText(activity, R.string.download_file_not_exist, Toast.LENGTH_LONG).show();
        } else {
            activity.startActivity(intent);
        }
    }

    public void addListener(DownloadTask task) {
        // Each call creates a new listener, even for a task already registered, and records it for
        // unregistering in onDestroy.
        MyDownloadListener listener = new MyDownloadListener(task);
        listeners.add(listener);
        DownloadTaskManager.getInstance(activity).registerListener(task, listener);
    }

    /**
     * The manager outlives this page, so the listeners that it was given go with the page.
     */
    @Override
    public void onDestroy() {
        for (MyDownloadListener listener : listeners) {
            // Each listener is unregistered with the same task it was registered for.
            DownloadTaskManager.getInstance(activity).unregisterListener(listener.task, listener);
        }
        super.onDestroy();
    }


    @Override
    public void onSuggetionItemClick(View v, int position) {
        // Positions here come from the downloaded adapter, so they index mDownloadedlist.
        onDownloadFinishedClick(mDownloadedlist.get(position));
    }
    
    @Override
    public void onDownloadCancel(View view, int postion) {
        // Passes this page's list and adapter so the shared dialog can remove the row from them.
        confirmDelete(activity, mDownloadinglist, downloadingListAdapter, postion);
    }

    /**
     * The delete icon of a downloading row, here and in DownloadListActivity: after a confirm,
     * deletes the task and its file and removes the row.
     */
    public static void confirmDelete(final Context activity, final ArrayList<DownloadTask> mDownloadinglist, final DownloadingListAdapter downloadingListAdapter, final int postion) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Are you sure you want to delete this video? ");
        builder.setPositiveButton("Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Toast.makeText(activity, "Download task and file  deleted", Toast.LENGTH_LONG).show();
                        // Both manager calls read the task at postion before it is removed from
                        // the list. With rows A, B, C and postion 1, removing first would shift C
                        // into slot 1, and C would be the one deleted.
                        DownloadTaskManager.getInstance(activity).deleteDownloadTask(mDownloadinglist.get(postion));
                        DownloadTaskManager.getInstance(activity).deleteDownloadTaskFile(mDownloadinglist.get(postion));
                        mDownloadinglist.remove(postion);
                        // The adapter is refreshed after the removal, so the deleted row
                        // disappears and the rows below it move up.
                        downloadingListAdapter.notifyDataSetChanged();
                        dialog.cancel();
                    }
                }
        ).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            // Cancel only closes the dialog; the task, its file and the list stay unchanged.
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();

    }


    /**
     * MyDownloadListener implements DownloadListener,it defines operations when every status of
     * download task changed.
     */
    class MyDownloadListener implements DownloadListener {
        /**
         * Every callback mutates this one shared task object, which is also the element the
         * downloading adapter displays.
         */
        private DownloadTask task;

        public MyDownloadListener(DownloadTask task) {
            this.task = task;
        }

        @Override
        public void onDownloadStart() {

            // Adapters must be touched on the UI thread, so each callback changes the task first
            // and then posts only the notifyDataSetChanged through runOnUiThread.
            task.setDownloadState(DownloadState.INITIALIZE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadProgress(final long finishedSize, final long totalSize, final int speed) {

            Log.e("TAG", "onDownloadProgress: " + finishedSize + " >> " + totalSize + "  >> " + speed);
            task.setDownloadState(DownloadState.DOWNLOADING);
            task.setFinishedSize(finishedSize);
            task.setTotalSize(totalSize);
            // total size may be unknown (0) when the server sends no length
            task.setPercent(totalSize != 0 ? (int) (finishedSize * 100 / totalSize) : 0);
            task.setSpeed(speed);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadPause() {
            task.setDownloadState(DownloadState.PAUSE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadStop() {
            // A stop is recorded as PAUSE, so tapping the row later resumes it through the PAUSE
            // branch of onMenuListClick.
            task.setDownloadState(DownloadState.PAUSE);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadFinish(String path) {
            task.setDownloadState(DownloadState.FINISHED);
            // the bytes fetched, as the manager stores it; a server may have sent no length
            task.setTotalSize(task.getFinishedSize());
            task.setPercent(100);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                    // The task is also added to the downloaded adapter. It stays in the
                    // downloading list marked FINISHED, where a tap opens the file.
                    downloadedListAdapter.add(task);
                    downloadedListAdapter.notifyDataSetChanged();
                }
            });
        }

        @Override
        public void onDownloadFail() {
            // Marking the task FAILED lets a later tap retry it through continueDownload.
            task.setDownloadState(DownloadState.FAILED);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    downloadingListAdapter.notifyDataSetChanged();
                }
            });
        }
    }


}
