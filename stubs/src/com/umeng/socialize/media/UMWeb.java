/*
 * Stand-in for Umeng share (com.umeng.socialize), which no registry serves. Sharing is an outside
 * service: no share platform exists on this machine, so nothing goes over the network and the
 * outcome is reported to the caller's UMShareListener.
 */
package com.umeng.socialize.media;

/**
 * A web page to share: its address, title, description and thumbnail.
 */
public class UMWeb {

    private final String url;
    private String title;
    private String description;
    private UMImage thumb;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    @Override
    public String toString() {
        return "web page " + url;
    }
}
