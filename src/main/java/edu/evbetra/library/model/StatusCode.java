package edu.evbetra.library.model;

/**
 * Reply of the version check. A non-empty url means a newer version can be downloaded there;
 * force makes the update compulsory.
 */
public class StatusCode {
    private int retcode;
    private String url;
    private boolean force;
    private String version;
    public String desc;

    public int getRetcode() {
        return retcode;
    }

    public String getUrl() {
        return url;
    }

    public boolean isForce() {
        return force;
    }

    public String getVersion() {
        return version;
    }
}
