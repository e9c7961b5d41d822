/*
 * A plain holder with getters and setters and no logic of its own; GetVideos fills the file path,
 * title, duration, size, date and bucket name from MediaStore, while the folder fields and the
 * view type keep their defaults unless a caller sets them.
 */
package com.evmevex.sunwayapps.model;

/**
 * One MediaStore video, or one folder row of the local list. Duration (ms), size (bytes) and date
 * (epoch ms) are kept as the strings the adapters parse.
 */
public class VideoViewInfo {
    private int viewtype;
    private String foldername;
    private int foldersize;
    private String filePath;
    private String title;
    /**
     * Holds the number as text, for example "90000" for a ninety-second video, so a reader must
     * parse it before doing arithmetic.
     */
    private String duration;
    private String size;
    private String date;
    /**
     * The MediaStore bucket display name, which FolderVideosActivity compares with its intent's
     * folder name to pick one folder's videos.
     */
    private String bucketName;

    public int getviewtype() {
        return viewtype;
    }

    public void setViewtype(int viewtype) {
        this.viewtype = viewtype;
    }

    public String getFoldername() {
        return foldername;
    }

    public void setfoldername(String foldername) {
        this.foldername = foldername;
    }

    public int getFoldersize() {
        return foldersize;
    }

    public void setfoldersize(int foldersize) {
        this.foldersize = foldersize;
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

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
