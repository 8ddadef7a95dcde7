/*
 * Specializes the paper finish-detail screen so the question grid is rendered by HomeworkUtils
 * from the detailProvider field, and detail pages receive that provider's converted
 * QuestionDetailProvider.
 */
package edu.evbetra.student.module.task.ui;

import android.support.annotation.NonNull;

import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.QuestionDetailProvider;

public class HomeworkFinishDetailFragment extends PaperFinishDetailFragment {
    @Override
    protected void loadQuestions(){
        HomeworkUtils.renderPaperQuestions(detailProvider, container, itemWidth, this::openQuestionDetail);
    }

    @Override
    protected @NonNull
    QuestionDetailProvider getDetailProvider(){
        return detailProvider.toDetailProvider();
    }
}
