/*
 * Holds an audio entry's url, path, time, process value and playing flag, and is serializable.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.io.Serializable;

public class ReadAudio implements Serializable {
    public int time;
    public String url;
    public String path;
    public int process;
    public boolean playing;
}
