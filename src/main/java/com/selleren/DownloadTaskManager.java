/*
 * Tracks downloads for the whole process: starting or resuming a task validates it, stores it in
 * the database when the stored row for its URL differs, and hands it to a new DownloadOperator
 * kept in an in-memory map. Listener sets live in a second map keyed by the same tasks, and
 * deleteDownloadTask clears both maps and the database row together. Task lists are read from the
 * database, while existRunningTask only checks the in-memory map. Obtain the object through
 * getInstance.
 */
package com.selleren;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 任务管理类
 * 1、维护下载任务
 * 2、对外提供接口，如添加、暂停、停止、删除等动作
 * 3、维护Listener列表
 */

public class DownloadTaskManager {
    private final static String TAG = "DownloadTaskManager";
    public static final String DEFAULT_FILE_PATH = Environment
            .getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .getAbsolutePath();
    /**
     * Tasks started or resumed in this process, each with its operator; an entry here is what
     * makes existRunningTask answer true.
     */
    private HashMap<DownloadTask, DownloadOperator> mDownloadMap;
    private DownloadDBHelper mDownloadDBHelper;
    private HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>> mDownloadListenerMap; // 订阅者队列
    private static DownloadTaskManager sMe;
    /**
     * No member of this class assigns it, so it stays zero and the task limit in startDownload
     * does not apply.
     */
    private static int mMaxTask = 0;

    private DownloadTaskManager(Context context) {
        mDownloadMap = new HashMap<DownloadTask, DownloadOperator>();
        mDownloadListenerMap = new HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>>();
        mDownloadDBHelper = new DownloadDBHelper(context, "download.db");
    }

    /**
     * Lazily creates the single instance under the class lock; only the first caller's context
     * reaches the database helper, and later contexts are ignored.
     */
    public static synchronized DownloadTaskManager getInstance(Context context) {
        if (sMe == null) {
            sMe = new DownloadTaskManager(context);
        }
        return sMe;
    }

    /**
     * A blank path falls back to DEFAULT_FILE_PATH, a blank name or null URL throws
     * IllegalArgumentException, and a task already mapped returns silently. With mMaxTask 3 and
     * four tasks mapped, 4 > 3 refuses the next one.
     */
    public void startDownload(DownloadTask task) {
        if (task.getFilePath() == null || task.getFilePath().trim().length() == 0) {
            Log.w(TAG, "file path is invalid. file path : " + task.getFilePath() + ", use default file path : " + DEFAULT_FILE_PATH);
            task.setFilePath(DEFAULT_FILE_PATH);
        }
        if (task.getFileName() == null || task.getFileName().trim().length() == 0) {
            Log.w(TAG, "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }
        if (task.getUrl() == null) {
            Log.w(TAG, "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        if (mDownloadMap.containsKey(task)) {
            Log.w(TAG, "task existed");
            return;
        }
        if (mMaxTask > 0 && mDownloadMap.size() > mMaxTask) {
            Log.w(TAG, "trial version can only add " + mMaxTask + " download task, please buy  a lincense");
            return;
        }

        // Keeps any listeners registered before the start; only a missing set is created.
        CopyOnWriteArraySet<DownloadListener> listeners = mDownloadListenerMap
                .get(task);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<DownloadListener>();
            mDownloadListenerMap.put(task, listeners);
        }
        //as for start download, set download state initialize first
        task.setDownloadState(DownloadState.INITIALIZE);

        // The stored row for this URL is compared with the task; when there is no row,
        // equals(null) is false, so the task is inserted.
        DownloadTask dbTask = queryDownloadTask(task.getUrl());
        if (!task.equals(dbTask)) {
            insertDownloadTask(task);
        }
        DownloadOperator operator = new DownloadOperator(this, task);
        mDownloadMap.put(task, operator);
        operator.startDownload();
    }

    /**
     * Does nothing for a task not in mDownloadMap; the entry stays, so a paused task still counts
     * as running.
     */
    public void pauseDownload(DownloadTask task) {

        if (mDownloadMap.containsKey(task)) {
            mDownloadMap.get(task).pauseDownload();
        }
    }

    /**
     * Same steps as startDownload without the duplicate and limit checks, so a task already mapped
     * gets a fresh operator that replaces its entry.
     */
    public void continueDownload(DownloadTask task) {
        if (task.getFilePath() == null || task.getFilePath().trim().length() == 0) {
            Log.w(TAG, "file path is invalid. file path : " + task.getFilePath() + ", use default file path : " + DEFAULT_FILE_PATH);
            task.setFilePath(DEFAULT_FILE_PATH);
        }
        if (task.getFileName() == null || task.getFileName().trim().length() == 0) {
            Log.w(TAG, "file name is invalid. file name : " + task.getFileName());
            throw new IllegalArgumentException("file name is invalid");
        }

        if (task.getUrl() == null) {
            Log.w(TAG, "invalid http url: " + task.getUrl());
            throw new IllegalArgumentException("invalid http url");
        }
        CopyOnWriteArraySet<DownloadListener> listeners = mDownloadListenerMap
                .get(task);
        if (listeners == null) {
            listeners = new CopyOnWriteArraySet<DownloadListener>();
            mDownloadListenerMap.put(task, listeners);
        }
        //as for start download, set download state initialize first
        task.setDownloadState(DownloadState.INITIALIZE);

        DownloadTask dbTask = queryDownloadTask(task.getUrl());
        if (!task.equals(dbTask)) {
            insertDownloadTask(task);
        }
        DownloadOperator operator = new DownloadOperator(this, task);
        mDownloadMap.put(task, operator);
        operator.startDownload();
    }

    @Deprecated
    public void stopDownload(DownloadTask task) {
        if (mDownloadMap.containsKey(task)) {
            mDownloadMap.get(task).stopDownload();
        }
        mDownloadMap.remove(task);
    }

    /**
     * All three list queries read the database helper rather than mDownloadMap.
     */
    public ArrayList<DownloadTask> getAllDownloadTask() {
        return mDownloadDBHelper.queryAll();
    }


    public ArrayList<DownloadTask> getDownloadingTask() {


        return mDownloadDBHelper.queryUnDownloaded();

    }

    public ArrayList<DownloadTask> getFinishedDownloadTask() {

        return mDownloadDBHelper.queryDownloaded();
    }

    void insertDownloadTask(DownloadTask task) {
        mDownloadDBHelper.insert(task);
    }

    void updateDownloadTask(DownloadTask task) {
        mDownloadDBHelper.update(task);
    }

    /**
     * Removes a task everywhere except on disk: an unfinished task first tells each listener
     * onDownloadStop, then its operator stops and both maps and the database row go.
     * deleteDownloadTaskFile removes the file.
     */
    public void deleteDownloadTask(DownloadTask task) {
        if (task.getDownloadState() != DownloadState.FINISHED) {
            for (DownloadListener listener : getListeners(task)) {
                listener.onDownloadStop();
            }
            // getListeners hands back a fresh empty set when none is stored, so this clear only
            // matters for a registered set.
            getListeners(task).clear();
        }
        // a running task stops, so nothing writes it any more
        stopDownload(task);
        mDownloadMap.remove(task);
        mDownloadListenerMap.remove(task);
        mDownloadDBHelper.delete(task);
    }

    public void deleteDownloadTaskFile(DownloadTask task) {
        DownloadTaskManager.deleteFile(task.getFilePath() + "/"
                + task.getFileName());
    }

    DownloadTask queryDownloadTask(String url) {
        return mDownloadDBHelper.query(url);
    }

    public boolean existRunningTask(DownloadTask task) {
        return mDownloadMap.containsKey(task);
    }

    /**
     * Never returns null: an unknown task gets a new empty set that is not stored, so adding to it
     * has no lasting effect.
     */
    CopyOnWriteArraySet<DownloadListener> getListeners(DownloadTask task) {
        return mDownloadListenerMap.get(task) != null ? mDownloadListenerMap
                .get(task)
                : new CopyOnWriteArraySet<DownloadListener>();
    }

    /**
     * Creates and stores the set on first use; adding a listener that is already present changes
     * nothing, as the set holds each element once.
     */
    public void registerListener(DownloadTask task,
                                 DownloadListener downloadListener) {
        if (mDownloadListenerMap.get(task) != null) {

            mDownloadListenerMap.get(task).add(downloadListener);
            Log.d(TAG, task.getFileName() + " addListener ");
        } else {
            CopyOnWriteArraySet<DownloadListener> listeners = new CopyOnWriteArraySet<DownloadListener>();
            mDownloadListenerMap.put(task, listeners);
            mDownloadListenerMap.get(task).add(downloadListener);
        }
    }

    /**
     * Drops one listener of this task, as a screen that goes away does with its own.
     */
    public void unregisterListener(DownloadTask task, DownloadListener downloadListener) {
        getListeners(task).remove(downloadListener);
    }

    /**
     * Drops the whole set, unlike unregisterListener, which removes one listener.
     */
    public void removeListener(DownloadTask task) {
        mDownloadListenerMap.remove(task);
    }

    public static boolean deleteFile(String pathStr) {
        File file = new File(pathStr);
        if (file.exists()) {
            return file.delete();
        } else {
            return false;
        }
    }

    /**
     * True only when the stored row for the URL is FINISHED and its file still exists at
     * path/name; a finished row whose file is gone counts as not downloaded.
     */
    public boolean isUrlDownloaded(String url) {
        DownloadTask task = mDownloadDBHelper.query(url);
        if (task != null && task.getDownloadState() == DownloadState.FINISHED) {
            String locFile = task.getFilePath() + "/" + task.getFileName();
            File downloadedFile = new File(locFile);
            if (downloadedFile.exists()) {
                return true;
            }
        }
        return false;
    }


}
