/*
 * Carries one video's details, such as path, title, duration, folder, size, date and dimensions,
 * as a serializable record. Its public fields are set directly, and its private ones have no
 * accessors here. Two records count as equal when their path strings match, and toString writes
 * out every field.
 */
package com.evmevex.sunwayapps.model;

import java.io.Serializable;

public class Video_Data  implements Serializable {

    public String path;
    public String title;
    public int duration;
    public String bucket_name;
    private  String bucket_id;
    private int No_of_Video;
    private String video_thumnail;
    private String video_id;
    public  String size;
    private  String date;
    public long date1;
    public int height;
    public int width;
    public String mime_type;
    private String folderpath;
    private String frameatTime;

    @Override
    public boolean equals(Object obj) {
        if(obj == null || (! (obj instanceof Video_Data) ))
        {
            return false;
        }
        // Only path decides equality, so two records for the same file match even when title, size
        // or dates differ.
        return this.path.equals(((Video_Data)obj).path);
    }



    @Override
    public String toString() {
        return "Video_Data{" +
                "path='" + path + '\'' +
                ", title='" + title + '\'' +
                ", duration=" + duration +
                ", bucket_name='" + bucket_name + '\'' +
                ", bucket_id='" + bucket_id + '\'' +
                ", No_of_Video=" + No_of_Video +
                ", video_thumnail='" + video_thumnail + '\'' +
                ", video_id='" + video_id + '\'' +
                ", size='" + size + '\'' +
                ", date='" + date + '\'' +
                ", date1=" + date1 +
                ", height=" + height +
                ", width=" + width +
                ", mime_type='" + mime_type + '\'' +
                ", folderpath='" + folderpath + '\'' +
                ", frameatTime='" + frameatTime + '\'' +
                '}';
    }
}
