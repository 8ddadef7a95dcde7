/*
 * Holds one wrongly answered question with its total wrong count, plus an isSelected flag that
 * starts false.
 */
package edu.evbetra.student.model.teacher;

public class ErrorQuestionDetailInfo {
    public long id;
    public String content;
    public int level;
    public String type;
    public long questionid;
    public String answer;
    public int questiontype;
    public int total_wrong_num;//总错误量
    /* 是否被选中 */
    public boolean isSelected;
}
