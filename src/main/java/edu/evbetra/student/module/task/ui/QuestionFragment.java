/*
 * Shows one main question of a homework. Its content is rendered as HTML in a WebView, and the
 * current sub-question's answer view sits in a container. Question data, the (main, sub) position
 * and the sub-question view factory come from the activity-scoped DoingHomeworkViewModel shared by
 * all question pages. Each page reacts only when the position's main index equals its own. After
 * each layout in which the container's height changed, the HTML is reloaded with a style giving
 * .question.fill that height, or 50 px for choice questions or a hidden container. Choice
 * questions use their own layout and hide the navigation and collapse controls.
 */
package edu.evbetra.student.module.task.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModelProviders;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.module.task.ui.viewmodel.QuestionPosition;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.SubQuestionViewFactory;
import edu.evbetra.student.utils.VoicePlayer;
import edu.evbetra.student.view.AnswerView;
import edu.evbetra.student.view.HalfCircleDrawable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base class for main question fragment, like choice question and subjective question
 */
public class QuestionFragment extends BaseFragment {

    /**
     * Passed with the question content to AppUtils.buildHtmlPage whenever the page is rebuilt.
     */
    protected Map<String, String> replacements;
    /**
     * Starts at MIN_VALUE so the first measured height always differs and triggers the first page
     * load.
     */
    private int lastHeight = Integer.MIN_VALUE;
    private ViewGroup container;


    protected int position;
    protected boolean isLast;
    protected MutableLiveData<Question> questionData;
    private boolean isChoice;
    protected DoingHomeworkViewModel viewModel;
    private View hintView;
    private View toggleView;
    private WebView webView;
    private VoicePlayer audioPlayer;
    protected MutableLiveData<QuestionPosition> pageState;
    protected List<AnswerView> subViews;
    private SubQuestionViewFactory viewFactory;


    /**
     * The body container and the hint swap visibility, the toggle's activated state records the
     * expanded state, and the WebView is then resized.
     */
    private void setExpanded(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.GONE);
        hintView.setVisibility(visible ? View.GONE : View.VISIBLE);
        toggleView.setActivated(visible);
        measureContainerHeight();
    }

    /**
     * Each call registers a listener that removes itself after its first callback, so the page
     * reloads at most once per call and only when the height changed. For example, a measured
     * height of 320 adds height: 320px, and a hidden container gives 50px.
     */
    private void measureContainerHeight() {
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = container.getVisibility() != View.GONE && !isChoice ?
                        container.getMeasuredHeight() : 50;
                if (height != lastHeight) {
                    lastHeight = height;
                    Log.i("====_QuestionFragment", "onGlobalLayout() called " + lastHeight);
                    String data = AppUtils.buildHtmlPage(questionData.getValue().content, replacements) + String.format("<style>.question.fill{height: %dpx;}</style>", lastHeight);
                    webView.loadDataWithBaseURL("file:///android_asset/formula/", data, "text/html", "UTF-8", null);
                }
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();

        // The "position" argument must be present; it selects this page's question from the view
        // model.
        position = args.getInt("position");
        isLast = args.getBoolean("last", false);

        replacements = new HashMap<>();
        replacements.put("DO_NO_REPLACE_UNDERLINE", "DO_NO_REPLACE_UNDERLINE");

        viewModel = ViewModelProviders.of(getActivity()).get(DoingHomeworkViewModel.class);
        // One null slot per sub-question, so showSubQuestion can create views lazily by index.
        subViews = new ArrayList<>();
        int subQuestionCount = viewModel.getQuestion(position).mSubQuestions.size();
        for (int i = 0; i < subQuestionCount; i++)
            subViews.add(null);

        questionData = viewModel.getQuestionLives().get(position);
        pageState = viewModel.getPositionLive();
        viewFactory = viewModel.getHelper();

        // Must be known before getLayoutId, which picks the layout from it.
        isChoice = questionData.getValue().isChoice();
    }

    @Override
    protected void initViews() {

    }

    /**
     * Sub-question views are created on first use and cached. They are editable only when the
     * question has a single sub-question and active only on the last page. Each call refreshes the
     * view before showing it.
     */
    protected final void showSubQuestion(int index) {
        Question data = questionData.getValue();
        ArrayList<SubQuestion> subQuestions = data.mSubQuestions;
        // Prepare sub-question view
        if (subViews.get(index) == null) {
            AnswerView subView;
            SubQuestion question = data.mSubQuestions.get(index);
            subView = viewFactory.createSubQuestionView(question, position, index, 0L);
            subViews.set(index, subView);

            subView.setActive(isLast);
            subView.setEditable(subQuestions.size() == 1);
        }

        subViews.get(index).update();
        View subView = subViews.get(index).getView();

        if (data.isChoice()) {
            boolean singleChoice = data.mSubQuestions.get(0).isSingleChoice();
            // Set button for choice question
            TextView nextButton = (TextView) subView.findViewById(R.id.tv_next);
            nextButton.setText(isLast ? R.string.submit : R.string.next_question);
            // A single-choice question that is not the last hides the button; any other keeps it
            // visible.
            nextButton.setVisibility(singleChoice && !isLast ? View.GONE : View.VISIBLE);
            nextButton.setOnClickListener(v -> viewModel.next());
        }

        // A view can have only one parent, so it is detached from any earlier container before
        // being added here.
        ViewParent parent = subView.getParent();
        if (parent != null) {
            ((ViewGroup) parent).removeAllViews();
        }
        container.removeAllViews();
        container.addView(subView);

        if (isChoice) {
            // For choice questions a second view of sub-question 0, created with 1L, is rebuilt
            // into the process container on every call.
            ViewGroup containerProcess = findView(R.id.container_process);
            if (containerProcess != null) {
                containerProcess.removeAllViews();
                View view = viewFactory.createSubQuestionView(data.mSubQuestions.get(0), position, 0, 1L).getView();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                containerProcess.addView(view);
            }
        }

        measureContainerHeight();
    }

    @Override
    public int getLayoutId() {
        return isChoice ? R.layout.fragment_choice_question : R.layout.fragment_question_subject;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    protected void setListeners() {
        // container and webView must be set before measureContainerHeight, whose listener uses
        // both.
        container = findView(R.id.container);
        webView = rootView.findViewById(R.id.webview);

        measureContainerHeight();

        // Observe view model for common view
        TextView next = rootView.findViewById(R.id.tv_next_question);
        TextView previous = findView(R.id.tv_previous_question);

        findView(R.id.view_toogle).setBackground(new HalfCircleDrawable());

        String voiceLink = questionData.getValue().listenurl;
        if (!TextUtils.isEmpty(voiceLink)) {
            audioPlayer = new VoicePlayer();
            audioPlayer.bindVideoItem(rootView, voiceLink, -1);
        }

        // Every page observes the shared position but acts only when the main index matches its
        // own.
        pageState.observe(this, positionSate -> {
            if (positionSate.getMainIndex() == position) {
                showSubQuestion(positionSate.getSubIndex());
                // Make sure user can't jump to previous question of the first question.
                if (positionSate.getMainIndex() == 0 && positionSate.getSubIndex() == 0) {
                    previous.setVisibility(View.INVISIBLE);
                } else if (!isChoice) {
                    previous.setVisibility(View.VISIBLE);
                }
                // Expand question body, if sub question index is > 0
                if (!isChoice && positionSate.getSubIndex() > 0)
                    setExpanded(true);
            }
        });

        // Change next button title according to question position
        viewModel.getLastSubLive().observe(this, isLast -> next.setText(isLast ? R.string.submit : R.string.next_question));

        // Register next button
        next.setOnClickListener(v -> viewModel.next());

        // Register show/hide body button
        toggleView = findView(R.id.iv_toogle);
        hintView = findView(R.id.tv_hint);
        toggleView.setOnClickListener(v -> setExpanded(!toggleView.isActivated()));

        // Register previous button
        previous.setOnClickListener(view -> viewModel.previous());

        // Choice questions start expanded with their controls hidden, while other questions start
        // collapsed with the hint shown.
        setExpanded(isChoice);
        if (isChoice) {
            toggleView.setVisibility(View.GONE);
            hintView.setVisibility(View.GONE);
            previous.setVisibility(View.GONE);
            next.setVisibility(View.GONE);
            findView(R.id.view_toogle).setVisibility(View.GONE);
            findView(R.id.v1).setVisibility(View.GONE);
        }


        getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            switch (event) {
                // ON_DESTROY falls through to ON_PAUSE, so destroying the page stops the player
                // and then pauses it.
                case ON_DESTROY:
                    if (audioPlayer != null) {
                        audioPlayer.stop();
                    }
                case ON_PAUSE:
                    if (audioPlayer != null) {
                        audioPlayer.pause();
                    }
                    break;
                default:
                    break;
            }

        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Audio is paused when the page is marked not visible to the user, so it does not keep
        // playing after the page is hidden.
        if (!isVisibleToUser && audioPlayer != null) {
            audioPlayer.pause();
        }
    }
}
