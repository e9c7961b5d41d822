/*
 * Holds one video's download details in public fields, and is Serializable so it fits in Bundles.
 */
package com.garrilia.download_feature;

import java.io.Serializable;

public class DownloadVideo implements Serializable {
    public String name;
    public String size;
    public String link;
    public String type;
    public boolean chunked;
    public String website;
    public String page;
}
