/*
 * Download lifecycle states: initialize, downloading, failed, finished and pause.
 */
package com.selleren;

public enum DownloadState {
    INITIALIZE,
    DOWNLOADING,
    FAILED,
    FINISHED,
    PAUSE
}
