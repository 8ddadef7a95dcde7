/*
 * Knowledge home screen with four entry points, each opening an activity that gets the current
 * knowledge subject id, plus a subject switcher dialog. Whenever the current subject id LiveData
 * emits, the title and the lesson entry labels are redrawn. Topic mode applies when the current
 * subject name equals the zhhan string. In topic mode the lesson entry opens TopicStructActivity
 * and uses the topic labels. For the error-question entry, the login's retail flag picks between
 * two activities.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.main.ui.State;
import edu.evbetra.student.module.task.ui.TopicStructActivity;
import edu.evbetra.student.view.dialog.SubjectIndicatorDialog;

public class KnowledgeFragment extends BaseFragment {
    private TextView titleText;
    private SubjectIndicatorDialog subjectPicker;

    /**
     * The subject id is read when the user clicks, so a subject switch made after setup is passed
     * on.
     */
    private void openActivity(Class<? extends Activity> clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra("subject_id", SubjectManager.getInstance().getSubjectId(State.KNOWLEDGE));
        startActivity(intent);
    }

    public static Fragment newInstance() {
        return new KnowledgeFragment();
    }

    /**
     * The dialog is created and initialised each time setListeners runs, and the switch button
     * shows it.
     */
    private void initSubjectSwitcher() {
        subjectPicker = new SubjectIndicatorDialog();
        subjectPicker.init(getActivity(), getFragmentManager(), false);
        findView(R.id.tv_switch_subject).setOnClickListener(v -> subjectPicker.showDialog());
    }

    /**
     * Ignores the value that was emitted and reads the subject name from SubjectManager again, so
     * it always shows the current state.
     */
    private void refreshTitle() {
        String subject = SubjectManager.getInstance().getCurrentSubjectName();
        titleText.setText(subject);

        TextView lessonTitleText = (TextView) findView(R.id.tv_lesson_title);
        TextView lessonSubTitleText = (TextView) findView(R.id.tv_lesson_subtitle);
        boolean isTopic = isTopicMode();
        lessonTitleText.setText(isTopic ? R.string.student_yj_topic : R.string.student_yj_lesson);
        lessonSubTitleText.setText(isTopic ? R.string.student_yj_topic_subtitle : R.string.student_yj_lesson_subtitle);
    }

    /**
     * TextUtils.equals treats two nulls as equal and a single null as unequal, so a missing
     * subject name never enters topic mode.
     */
    private boolean isTopicMode() {
        return TextUtils.equals(SubjectManager.getInstance().getCurrentSubjectName(), getString(R.string.zhhan));
    }

    @Override
    protected void parseArguments(Bundle bundle) {
        super.parseArguments(bundle);
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_knowledge;
    }

    @Override
    protected void setListeners() {
        // Retail status is captured once here; a later login change is not seen until the
        // listeners are set again.
        boolean isRetail = AppState.getLoginResponse().isRetail();
        titleText = (TextView) findView(R.id.student_title_content);

        // isTopicMode is checked on each click, so switching subjects changes the target screen
        // without rebinding.
        findView(R.id.student_yj_lesson).setOnClickListener(
                v -> openActivity(isTopicMode() ? TopicStructActivity.class : StudentPracticeActivity.class)
        );
        findView(R.id.week_point).setOnClickListener(
                v -> openActivity(WeakpointHistoryActivity.class)
        );
        findView(R.id.error_question).setOnClickListener(
                v -> openActivity(isRetail ? ErrorQuestionActivity.class : ErrorQuestionHomeActivity.class)
        );
        findView(R.id.share_lesson).setOnClickListener(
                v -> openActivity(LessonShareActivity.class)
        );

        initSubjectSwitcher();

        // Observed with this fragment as lifecycle owner, so updates stop when it is inactive.
        // titleText is assigned above, before any emission can call refreshTitle.
        SubjectManager.getInstance().getCurrentSubjectIdLiveData().observe(this, subjectId -> refreshTitle());
    }
}
