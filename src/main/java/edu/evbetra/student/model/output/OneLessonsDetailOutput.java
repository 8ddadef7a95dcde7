/*
 * Builds a Homework2 for one lesson. The lessonobj is copied over, then the questions map, keyed
 * by question type, is flattened into one list. Choice questions come first and go through
 * convertChoiceItem. Every other type follows, in the order of the app-wide question type list,
 * and goes through convertItem. Each question gets the same couldview value. A map key that
 * matches no id in the app's type list is left out.
 */
package edu.evbetra.student.model.output;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.model.BaseResponse;
import edu.evbetra.main.model.QestionType;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.Converter;
import edu.evbetra.student.model.Questions;
import edu.evbetra.student.model.homework.Homework2;
import edu.evbetra.student.model.homework.Question;
import edu.evbetra.student.model.homework.QuestionItem;
import edu.evbetra.student.model.teacher.YjLessonDetailInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class OneLessonsDetailOutput extends BaseResponse implements Converter<Homework2> {
    public int couldtry;
    public int couldview;
    public HashMap<String, Questions> questions;
    public YjLessonDetailInfo lessonobj;
    
    @SuppressWarnings("unchecked")
    public Homework2 convert(int couldview) {
        Homework2 homework2 = new Homework2();
        homework2.setLessonobj(lessonobj);
        ArrayList<Question> questionList = new ArrayList<Question>();
        // The "choice" key is handled first, so choice questions always lead the list whatever the
        // position of their type in the global list.
        if (questions.containsKey("choice")) {
            Questions questionsChoice = questions.get("choice");
            if (questionsChoice != null && questionsChoice.questionlist != null) {
                for (QuestionItem questionItem : questionsChoice.questionlist) {
                    Question question = DataConverter.convertChoiceItem(questionItem);
                    question.couldview = couldview;
                    questionList.add(question);
                }
            }
        }
        // The map keys are type ids as strings, so an item with id 5 looks up "5".
        for (QestionType.Item item : AppContext.getInstance().questionType.data) {
            if (questions.containsKey(item.id + "")) {
                // Skips the type whose name equals the localized choice-question string, so choice
                // questions aren't added a second time if they also sit under their numeric id.
                if (!(item.name.equals(CollectionUtils.getString(R.string.choice_question, new Object[0])))) {
                    Questions questions2 = questions.get(item.id + "");
                    // A type whose questionlist is null adds no questions.
                    if (questions2.questionlist != null) {
                        for (QuestionItem questionItem : questions2.questionlist) {
                            Question question = DataConverter.convertItem(questionItem);
                            question.couldview = couldview;
                            questionList.add(question);
                        }
                    }
                }
            }
        }
        homework2.setQuestions(questionList);
        return homework2;
    }

    @Override
    public Homework2 convert(Object... params) {
        // Passes the parsed couldview field. The params are ignored.
        return convert(couldview);
    }
}
