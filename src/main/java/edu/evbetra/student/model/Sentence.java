/*
 * Serializable state for one practice sentence: its sentence and english text, remote and local
 * audio, voice and size strings, the score display value, and the UI flags for translation,
 * selection and recording.
 */
package edu.evbetra.student.model;

import java.io.Serializable;

public class Sentence implements Serializable {

    /**
     * 句子
     */
    public String sentence;

    public String english;

    /**
     * 音频url
     */
    public String url;

    /**
     * 是否显示中文翻译
     */
    public boolean showChinese;

    /**
     * 右边打分的显示
     */
    public int time;

    /**
     * 本地音频链接
     */
    public String local;

    /**
     * 是否选择变红色
     */
    public boolean selected;

    public String voice;

    public String size;

    // 是否正在录音
    public boolean recording;
}
