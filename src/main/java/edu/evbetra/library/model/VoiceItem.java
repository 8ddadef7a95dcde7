package edu.evbetra.library.model;

import java.io.Serializable;

/**
 * One voice clip: url is the uploaded address, local the file on this device, time its length in
 * seconds.
 */
public class VoiceItem implements Serializable {
    public String url;
    public String local;
    public int time;
}
