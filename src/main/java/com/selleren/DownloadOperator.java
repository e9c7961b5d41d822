/*
 * Runs once per startDownload call on a new thread: it opens the connection, asks for the
 * remaining bytes when the task has a partial file, copies the body to the file, and ends as
 * paused, finished or failed, each stored through the manager before the listeners hear of it. The
 * pause and stop flags are written from other threads and read between buffers, so a request takes
 * effect after the current read returns.
 */
package com.selleren;

import com.evmevex.sunwayapps.utilities.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one task's url into filePath/fileName on a thread of its own, tells the manager's
 * listeners for the task how it goes, and keeps the task's state and sizes in the database.
 */
class DownloadOperator implements Runnable {
    private static final int BUFFER_SIZE = 64 * 1024;

    private final DownloadTaskManager manager;
    private final DownloadTask task;
    /**
     * Volatile so a write from the caller's thread is seen by the download thread without locking.
     */
    private volatile boolean paused;
    private volatile boolean stopped;

    DownloadOperator(DownloadTaskManager manager, DownloadTask task) {
        this.manager = manager;
        this.task = task;
    }

    void startDownload() {
        new Thread(this, "download " + task.getFileName()).start();
    }

    /**
     * The partial file stays, so a later continueDownload resumes it.
     */
    void pauseDownload() {
        paused = true;
    }

    void stopDownload() {
        stopped = true;
    }

    @Override
    public void run() {
        // Listeners are called on this download thread, not the main thread.
        for (DownloadListener listener : manager.getListeners(task)) {
            listener.onDownloadStart();
        }
        File file = new File(task.getFilePath(), task.getFileName());
        HttpURLConnection connection = null;
        try {
            // Only a task already partly fetched (paused or failed) resumes its file from the end;
            // a new task writes over any old file of the same name.
            long finished = task.getFinishedSize() > 0 && file.exists() ? file.length() : 0;
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            if (finished > 0) {
                // For 5000 bytes already on disk the header is "bytes=5000-", asking for the rest
                // of the file.
                connection.setRequestProperty("Range", "bytes=" + finished + "-");
            }
            int code = connection.getResponseCode();
            // Any other status, for example 404 or 416, goes to the catch below and marks the task
            // failed.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                throw new IOException("HTTP " + code + " for " + task.getUrl());
            }
            if (code == HttpURLConnection.HTTP_OK) {
                // the server sends the whole file again
                finished = 0;
            }
            // For a resumed reply the length covers only the remaining bytes: 5000 on disk plus
            // 3000 sent gives a total of 8000; getContentLength gives -1 when the length is
            // unknown.
            long length = connection.getContentLength();
            // 0 when the server sends no length
            long total = length > 0 ? finished + length : 0;
            task.setTotalSize(total);
            task.setFinishedSize(finished);
            task.setDownloadState(DownloadState.DOWNLOADING);
            manager.updateDownloadTask(task);

            file.getParentFile().mkdirs();
            long startedAt = System.currentTimeMillis();
            long startSize = finished;
            InputStream in = connection.getInputStream();
            // Appends when resuming and truncates otherwise, matching the offset that finished
            // starts from.
            OutputStream out = new FileOutputStream(file, finished > 0);
            try {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while (!paused && !stopped && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    finished += read;
                    task.setFinishedSize(finished);
                    // bytes per second since this run began
                    int speed = (int) ((finished - startSize) * 1000 / Math.max(1, System.currentTimeMillis() - startedAt));
                    for (DownloadListener listener : manager.getListeners(task)) {
                        listener.onDownloadProgress(finished, total, speed);
                    }
                }
            } finally {
                out.close();
                in.close();
            }

            // A stop is stored as PAUSE too; only the listener call tells the two apart.
            if (paused || stopped) {
                task.setDownloadState(DownloadState.PAUSE);
                manager.updateDownloadTask(task);
                for (DownloadListener listener : manager.getListeners(task)) {
                    if (stopped) {
                        listener.onDownloadStop();
                    } else {
                        listener.onDownloadPause();
                    }
                }
                return;
            }
            // Replaces the total with the bytes actually written, so a download without a length
            // still ends with a real size.
            task.setTotalSize(finished);
            task.setPercent(100);
            task.setDownloadState(DownloadState.FINISHED);
            manager.updateDownloadTask(task);
            Constant.anydownload = true;
            for (DownloadListener listener : manager.getListeners(task)) {
                listener.onDownloadFinish(file.getAbsolutePath());
            }
        } catch (IOException e) {
            // The task keeps the last finishedSize set in the loop, so a later run finds it above
            // 0 and resumes from the file's length.
            task.setDownloadState(DownloadState.FAILED);
            manager.updateDownloadTask(task);
            for (DownloadListener listener : manager.getListeners(task)) {
                listener.onDownloadFail();
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
