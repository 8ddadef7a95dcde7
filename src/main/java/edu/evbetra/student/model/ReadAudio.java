/*
 * Serializable audio state: source URL, local path, time, progress value and a playing flag.
 */
package edu.evbetra.student.model;

import java.io.Serializable;

public class ReadAudio implements Serializable {
    public String url;
    public String path;
    public int time;
    public int process;
    public boolean playing;
}
