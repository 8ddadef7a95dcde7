/*
 * Reply listing wrong questions, each as an ErrorQuestionDetailInfo, with a return code.
 */
package edu.evbetra.student.model.teacher;

import java.util.List;

public class WrongQuestionListInfo {

    public int retcode;
    public List<ErrorQuestionDetailInfo> retlist;

}
