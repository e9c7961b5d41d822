/*
 * Callbacks through which a download reports start, progress, pause, stop, finish or failure.
 */
package com.selleren;

public interface DownloadListener {
    void onDownloadStop();

    void onDownloadStart();

    void onDownloadProgress(long finished, long total, int speed);

    void onDownloadPause();

    void onDownloadFinish(String downloadedFilePath);

    void onDownloadFail();
}
