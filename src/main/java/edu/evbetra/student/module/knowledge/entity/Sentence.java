/*
 * Holds one sentence with its text fields, audio url and voice, plus time and size, and flags for
 * recording, selection and showChinese. It is serializable.
 */
package edu.evbetra.student.module.knowledge.entity;

import java.io.Serializable;

public class Sentence implements Serializable {
    public String english;
    public String local;
    public int time;
    public boolean recording;
    public boolean selected;
    public String size;
    public String voice;
    public String sentence;
    public boolean showChinese;
    public String url;
}
