/*
 * A mutable record of one download: its source url, the path and file name it is saved under, a
 * title, and progress fields that callers set as the download advances. The progress fields are
 * state, finished and total bytes, percent and speed. Equality and hash code use only the url. In
 * a hash set or as a map key, two tasks with the same url are therefore one entry even when their
 * paths or progress differ.
 */
package com.selleren;

/**
 * One download: where it comes from, where it goes, and how far it has got. Two tasks are the
 * same download when their urls are equal.
 */
public class DownloadTask {
    private String url;
    private String fileName;
    private String filePath;
    private String title;
    private DownloadState downloadState;
    private long finishedSize;
    private long totalSize;
    private int percent;
    private int speed;

    /**
     * Only the identity fields are set here: downloadState stays null and the sizes, percent and
     * speed stay zero until their setters run.
     */
    public DownloadTask(String url, String filePath, String fileName, String title) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public String getFileName() {
        return fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getTitle() {
        return title;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getPercent() {
        return percent;
    }

    /**
     * Percent is stored as given and is not derived from finishedSize and totalSize, so callers
     * keep the two in step themselves.
     */
    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    @Override
    public boolean equals(Object obj) {
        // Needs a non-null url on this task, or it throws NullPointerException; a null or non-task
        // argument gives false.
        return obj instanceof DownloadTask && url.equals(((DownloadTask) obj).url);
    }

    @Override
    public int hashCode() {
        return url.hashCode();
    }
}
