/*
 * Response holding homework ratios, submit time, suggested time, lesson details and the result.
 * convert ignores its arguments and wraps the whole response in a new HomeworkData.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.student.util.HomeworkData;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.teacher.YjLessonDetailInfo;

public class SubjectHomeworkResultInfo2 extends BaseResponse implements Converter<HomeworkData> {
    public String currweakknowledgepoint;
    public double myratio;
    public double allavgratio;
    public int subjectid;
    public String submittime;
    public int suggestspendtime;
    public YjLessonDetailInfo lessonobj;
    public HomeworkResult result;

    @Override public HomeworkData convert(Object... args) {
        return new HomeworkData(this);
    }
}
