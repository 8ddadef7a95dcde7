package edu.evbetra.library.model;

import java.io.Serializable;

/**
 * A video: title, address and view count. selected marks the video picked in a list.
 */
public class VideoInfo implements Serializable {
    public String title;
    public String url;
    public int view_count;
    public boolean selected;
}
