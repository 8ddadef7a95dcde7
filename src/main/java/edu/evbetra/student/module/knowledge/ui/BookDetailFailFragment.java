/*
 * Shows the result screen for a failed level: a list comparing the user's answers, with a header
 * holding a star rating and a pass count, plus retry and study buttons. parseArguments must run
 * before setListeners, because setListeners reads the BookDetailInfo at every step. setListeners
 * builds the list and the header and wires the buttons, then asks the me API for the pass count.
 * The reply fills the header text later. Retry clears every sub-question answer, relaunches
 * DoingHomeWorkActivity with the stored homework and task info, and closes the host. Tapping an
 * answer row opens that question's explanation.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.entity.GetLevelUnitPassCountOutput;
import edu.evbetra.student.module.knowledge.ui.adapter.AnswerCompareAdapter;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.input.GetLevelUnitPassCountInput;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.DoingHomeWorkActivity;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.DividerDecoration;
import edu.evbetra.student.view.StarView;
import edu.evbetra.student.view.StarViewAnimator;

import io.reactivex.Observable;

public class BookDetailFailFragment extends BaseFragment
        implements AnswerCompareAdapter.OnAnswerClickListener {


    /**
     * Holds everything this screen shows and relaunches; it stays null until parseArguments reads
     * it from the arguments.
     */
    private BookDetailActivity.BookDetailInfo bookDetail;

    private IRecyclerView recyclerView;
    private Button retryButton;
    private Button studyButton;
    private StarView starView;

    /**
     * Lives inside the list header, so it is only assigned in setListeners; showPassCount depends
     * on that having happened first.
     */
    private TextView passCountText;

    /**
     * Puts the server's pass_count into the pass_message format string, for example a count of 12
     * becomes that message with 12 in it.
     */
    private void showPassCount(GetLevelUnitPassCountOutput result) {
        passCountText.setText(getString(R.string.pass_message, result.pass_count));
    }

    /**
     * The request is keyed by the task's unit id and the level. Only a success callback is given,
     * so on failure the header text stays as the layout left it.
     */
    private void loadPassCount() {
        GetLevelUnitPassCountInput input = new GetLevelUnitPassCountInput(bookDetail.mTaskInfo.unitId, bookDetail.level);
        ApiProvider.getMeApi().getLevelUnitPassCount(input.toMap())
                .subscribe(
                        ResponseObserver.subscribe(
                                this::showPassCount
                        )
                );
    }


    @Override
    protected void parseArguments(Bundle bundle) {
        // The host must put a BookDetailInfo under "BOOK_DETAIL", or the cast fails or bookDetail
        // stays null and setListeners throws.
        bookDetail = (BookDetailActivity.BookDetailInfo) bundle.getSerializable("BOOK_DETAIL");
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_book_detail_fail;
    }

    @Override
    public void setListeners() {
        recyclerView = (IRecyclerView) rootView.findViewById(R.id.recyclerView);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflates with the list as parent but not attached, then replaces the layout params so
        // the header spans the full width and wraps its height.
        View header = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_book_detail_fail_header, recyclerView, false);
        header.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        recyclerView.addHeaderView(header);
        passCountText = (TextView) header.findViewById(R.id.tv_count);
        starView = (StarView) header.findViewById(R.id.star_view);

        retryButton = (Button) rootView.findViewById(R.id.tv_retry);
        studyButton = (Button) rootView.findViewById(R.id.tv_study);

        DividerDecoration dividerDecoration = new DividerDecoration(getActivity());

        dividerDecoration.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_dp_10));
        // The adapter shows the questions the user answered, and this fragment receives row clicks
        // through onAnswerClick.
        final AnswerCompareAdapter adapter = new AnswerCompareAdapter(bookDetail.mSelectQuestions);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);

        studyButton.setOnClickListener(
                button -> {
                    // Study only closes the host activity.
                    getActivity().finish();
                }
        );

        retryButton.setOnClickListener(
                button -> {

                    // Clears the answer on each sub-question of each selected question, so the
                    // relaunched homework starts blank.
                    Observable.fromIterable(bookDetail.mSelectQuestions)
                            .map(Question::getSubQuestions)
                            .flatMap(Observable::fromIterable)
                            .forEach(SubQuestion::clearAnswer);

                    Intent intent = new Intent(getActivity(), DoingHomeWorkActivity.class);
                    intent.putExtra("FORWARD_DATA", bookDetail.mHomework2);
                    intent.putExtra("TASK_INFO", bookDetail.mTaskInfo);
                    startActivity(intent);
                    // Finishing after the launch keeps Back from returning to this result screen.
                    getActivity().finish();
                }
        );

        // Called only after passCountText is assigned above, so the reply always has a view to
        // write into.
        loadPassCount();
        starView.setLevel(bookDetail.level);
        // The star view first gets its level, then an animator driven by the right-answer count is
        // advanced on it.
        new StarViewAnimator(starView, bookDetail.rightCount).advance();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onAnswerClick(int position, Question question) {
        // The subject id is narrowed to int for the helper, which also gets the member view flag
        // and the question's video URL and explanation.
        HomeworkUtils.openQuestionResolve(getActivity(), (int) bookDetail.mTaskInfo.subjectId, MemberManager.getInstance().canView(), question.getVideourl(), question.getExplanation());
    }

}
