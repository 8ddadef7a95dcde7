/*
 * Contract for one sub-question. It covers the display data, the student and right answers,
 * per-answer results and correct rate, and an optional process made of picture and voice items
 * with a flag saying whether it is required. It also covers start and stop calls, spent time, a
 * long bit flag, and JSON output. Implementations are Serializable as well, so every field they
 * hold must be serializable.
 */
package edu.evbetra.student.module.task.entity;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.utils.FlagSource;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public interface SubQuestion extends FlagSource, Serializable {

    String getTitle();

    int getNum();
    /**
     * 获取字问题内部索引
     * @return
     */
    int getSubPos();

    String getCtype();

    int getQtype();

    boolean isSubjective();

    /**
     * 获取子问题学生答案
     * @return
     */
    List<String> getStudentAnswer();

    /**
     * 获取子问题选项
     * @return
     */
    List<String> getOpts();

    List<String> getRightAnswer();

    double getCorrectRate();

    boolean isSingleChoice();

    List<Boolean> getResults();

    /**
     * 获取子问题验证
     * @return
     */
    List<Boolean> verifyMathML();

    /**
     * 收集子问题答案
     * @return
     */
    HashMap<String, Object> collectAnswer();

    /**
     * 获取子问题进展
     * @return
     */
    List<PicAndVoiceItem> getProcess();

    /**
     * 设置子问题进展
     * @param endUrlItems
     */
    void setProcess(List<PicAndVoiceItem> endUrlItems);

    /**
     * 是否需要进展
     * @return
     */
    boolean requireProcess();

    void setRequireProcess(boolean require);

    void start();

    void stop();

    /**
     * 子问题是否有回答
     * @return
     */
    boolean isFinished();


    boolean isAllRight();

    void clearAnswer();

    /**
     * 含有子问题的序列化json代码
     * @return 序列化过的子问题json代码
     */
    Object json() throws JSONException;

    long getFlag();

	long setBooleanFalg(long b);

	boolean inputDisabled();

    long getSpendTime();
}
