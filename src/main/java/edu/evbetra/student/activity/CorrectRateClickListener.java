package edu.evbetra.student.activity;

import android.view.View;

/**
 * A tap on a similar question's correct rate. It is made with the adapter alone, which names no
 * question, so a tap opens nothing.
 */
class CorrectRateClickListener implements View.OnClickListener {

    CorrectRateClickListener(SimilarFinishedActivity.SubQuestionAdapter adapter) {
    }

    @Override
    public void onClick(View v) {
    }
}
