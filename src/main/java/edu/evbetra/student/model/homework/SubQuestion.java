/*
 * Contract for one answerable, serializable sub-question. It covers the sub-question's number,
 * title, options and right answers, plus a long flag word changed by mask through setBooleanFalg
 * and removeBooleanFlag. It also covers the student's answers and per-item results, optional
 * process attachments, JSON output and deep copying. start, stop and getSpendTime handle timing.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.util.Answerable;
import edu.evbetra.student.view.AnswerSubmission;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;

public interface SubQuestion extends Answerable, Serializable {
    int getNum();

    String getTitle();

    int getQtype();

    List<String> getOpts();

    List<String> getRightAnswer();

    long getFlag();

    long setBooleanFalg(long mask);

    long removeBooleanFlag(long mask);

    boolean haveAnswered();

    boolean isSubjective();

    boolean inputDisabled();

    boolean isFinished();

    String getCtype();

    void setProcess(List<PicAndVoiceItem> processList);

    boolean requireProcess();

    List<PicAndVoiceItem> getProcess();

    /** 学生答案 */
    List<String> getStudentAnswer();

    /** 对错 */
    List<Boolean> getResults();

    boolean isAllRight();

    double getCorrectRate();

    /** 验证MathML */
    List<Boolean> verifyMathML();

    /** 保存答案 */
    void saveAnswer(AnswerSubmission answerSubmission);

    Object json() throws JSONException;

    SubQuestion deepCopy();

    long getSpendTime();

    void start();

    void stop();
}
