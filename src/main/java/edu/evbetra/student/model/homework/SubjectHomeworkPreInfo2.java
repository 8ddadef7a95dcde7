/*
 * Converts a homework preview response into a Homework2 with one flat question list. Items under
 * the "choice" key come first and go through DataConverter.toChoiceQuestion. Next, each type in
 * the app's questionType data is looked up by its id as a string key, unless its name equals the
 * localized choice label. Those items go through DataConverter.toQuestion in the order of that
 * type list.
 */
package edu.evbetra.student.model.homework;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.LessonTaskInfoImpl;
import edu.evbetra.student.model.Questions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class SubjectHomeworkPreInfo2 extends BaseResponse implements Converter<Homework2> {
    public LessonTaskInfoImpl task_info;
    public LinkedHashMap<String, Questions> questions;
    public Object retlist;

    @Override public Homework2 convert(Object... args) {
        Homework2 result = new Homework2();
        List<Question> qs = new ArrayList<Question>();
        // Choice items are handled separately so they are converted as choice questions; a null
        // entry or null list under the key is skipped.
        if(questions.containsKey("choice")){
            Questions obj = questions.get("choice");
            if(obj != null&&obj.questionlist != null) for (QuestionItem item : obj.questionlist)
                qs.add(DataConverter.toChoiceQuestion(item));
        }
        for (QestionType.Item item : AppContext.getInstance().questionType.data) {
            // Keys are type ids turned into strings, so id 3 looks up "3". The name check keeps
            // choice-labelled types out of this loop.
            if (questions.containsKey(item.id + "") && !item.name.equals(CollectionUtils.getString(R
                    .string.choice_question))) {
                Questions obj = questions.get(item.id + "");
                if(obj.questionlist != null) for (QuestionItem qItem : obj.questionlist) qs.add(DataConverter.toQuestion(qItem));
            }

        }
        result.setQuestions(qs);
        return result;
    }
}
