/*
 * Builds a Homework2 from a lesson and its questions, which are grouped in a map keyed by "choice"
 * or by a question type id in text form. convert(int) ignores task_id. It sets the lesson, then
 * fills a TreeMap ordered by the comparator that the login's QuestionType gives for the lesson's
 * subject id, and finally copies the map's values into the homework's question list. It reads
 * AppState.getLoginResponse(), so a login response must be present, and lessonobj and questions
 * must be non-null.
 */
package edu.evbetra.student.module.knowledge.api.response;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Questions;
import edu.evbetra.student.module.knowledge.entity.YjLessonDetailInfo;
import edu.evbetra.student.module.main.entity.BaseResponse;
import edu.evbetra.student.module.main.entity.Converter;
import edu.evbetra.student.module.main.entity.QuestionType;
import edu.evbetra.student.module.task.QuestionFactory;
import edu.evbetra.student.module.task.entity.Homework2;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.QuestionItem;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeMap;

public class OneLessonsDetailOutput extends BaseResponse implements Converter<Homework2>{

    public int couldtry;
    public int couldview;
    public YjLessonDetailInfo lessonobj;

    public HashMap<String, Questions> questions;


    public Homework2 convert(int task_id) {
        Homework2 homework = new Homework2();
        homework.setLessonobj(lessonobj);
        QuestionType questionType = AppState.getLoginResponse().questionType;
        TreeMap<String, Question> treeMap = new TreeMap<>(questionType.getComparator(lessonobj.getSubjectid()));
        if (questions.containsKey("choice")) {
            Questions lists = questions.get("choice");
            if (lists != null && lists.questionlist != null) {
                for (QuestionItem item : lists.questionlist) {
                    treeMap.put("choice", QuestionFactory.fromQuestionItem(item));
                }
            }
        }

        // Type ids are matched as strings, so id 5 looks up key "5". A type whose name equals the
        // localized choice-question string is skipped, because choice questions are taken only
        // from the "choice" key above.
        for (QuestionType.Item i : AppState.getLoginResponse().questionType.data) {
            if (questions.containsKey(i.id + "")) {
                if (i.name.equals(AppUtils.getFormattedString(R.string.choice_question))) {
                    continue;
                }
                Questions lists = questions.get(i.id + "");
                // A key that is present but maps to null throws NullPointerException here, since
                // only questionlist is checked.
                if (lists.questionlist != null) {
                    for (QuestionItem item : lists.questionlist) {
                        Question question = QuestionFactory.fromQuestionItem(item);
                        treeMap.put(i.id + "", question);
                    }
                }

            }
        }


        ArrayList<Question> sortedQuestions = new ArrayList<Question>();

        sortedQuestions.addAll(treeMap.values());

        homework.setQuestions(sortedQuestions);
        return homework;
    }


    @Override
    public Homework2 convert(Object... objs) {
        // Delegates with task id 0, which convert(int) does not use; the varargs are ignored.
        return convert(0);
    }
}
