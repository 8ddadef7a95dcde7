/*
 * Shows a topic's detail in three tabbed fragments for videos, knowledge and questions. initViews
 * reads the subject id and the Content entry; loadData starts the fetch and observes
 * MemberManager's member data. onDetailLoaded either closes the screen when the topic is empty or
 * builds the fragments, shows the video tab, wires the indicator and publishes the returned
 * rights. updateViewPermission later unlocks the video fragment and marks couldview in the stored
 * output once the member may view, and onDestroy disposes the pending request.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.TopicDetailInput;
import edu.evbetra.student.module.knowledge.api.response.TopicDetailOutput;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.TopicIndicator;

public class TopicDetailActivity extends BaseActivity implements TopicIndicator.TabSelectListener {

    private TopicVideoFragment topicVideoFragment;
    private TopicKnowledgeFragment topicKnowledgeFragment;
    private TopicQuestionFragment topicQuestionFragment;

    private int subjectId;
    private Content content;
    private TopicDetailOutput detailOutput;
    private ResponseObserver responseObserver;

    /**
     * Only a grant is acted on; false changes nothing. Both targets are null-checked because
     * member updates may arrive before the detail has loaded.
     */
    private void updateViewPermission(Boolean couldview) {
        if (couldview) {
            if(topicVideoFragment != null)
                topicVideoFragment.enableView();

            if (detailOutput != null) {
                detailOutput.user_auth.put("couldview", 1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }

    @Override
    public void onTabSelected(int position) {
        // Positions 0 to 2 map to the video, knowledge and question fragments, and any other
        // position throws. The indicator gets this listener only after createFragments, so the
        // fragments already exist when it is called.
        switch (position) {
            case 0:
                showFragment(topicVideoFragment);
                break;
            case 1:
                showFragment(topicKnowledgeFragment);
                break;
            case 2:
                showFragment(topicQuestionFragment);
                break;
            default:
                throw new RuntimeException("u can not go here");
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());

        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        // content is read in initViews, which therefore has to run before this.
        titleContent.setText(content.text);
    }

    @Override
    protected void loadData() {
        fetchTopicDetail();

        // The observer is bound to this activity's lifecycle; any nonzero couldview counts as a
        // grant.
        MemberManager.getInstance().getMemberLiveData().observe(this, member -> updateViewPermission(member.getCouldview() != 0));
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        subjectId = intent.getIntExtra("subject_id", 0);
        content = (Content) intent.getSerializableExtra("FORWARD_DATA");
    }

    private void fetchTopicDetail() {
        // The topic key joins subject id and content id with "=": subject 3 and content id 12 give
        // "3=12".
        TopicDetailInput input = new TopicDetailInput(subjectId + "=" + content.id, subjectId);

        // A failed request simply closes the screen.
        responseObserver = new ResponseObserver.Builder<TopicDetailOutput>()
                .setSuccessCallback(output -> onDetailLoaded(output))
                .setErrorCallback(throwable -> finish())
                .build();

        ApiProvider.getKnowLedgeApi().getTopicDetail(input.toMap()).subscribe(responseObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (responseObserver != null) {
            responseObserver.dispose();
        }
    }

    private void onDetailLoaded(TopicDetailOutput output) {
        // A topic whose knowledge and video lists are both the literal JSON "[]" counts as empty
        // and closes the screen; the question list is not checked. A null data falls to the else
        // branch, where the output is kept but nothing is built.
        if (output.data != null && TextUtils.equals("[]", output.data.knowledgelist) && TextUtils.equals("[]", output.data.videoobjlist)) {
            ToastUtils.showToast(getApplicationContext(), R.string.no_topic);
            finish();
        } else {
            detailOutput = output;
            TopicDetailOutput.Data data = output.data;

            if (data != null) {
                createFragments(output);

                // The video tab is shown first, matching indicator position 0.
                showFragment(topicVideoFragment);

                TopicIndicator topicIndicator = (TopicIndicator) findViewById(R.id.ti);
                topicIndicator.setCallback(this);

                // The rights in user_auth are published to MemberManager after the fragments
                // received the same map in their arguments.
                MemberManager.getInstance().setPrivileges(output.user_auth.get("couldview"), output.user_auth.get("couldtry"));
            }
        }
    }

    private void createFragments(TopicDetailOutput output) {
        TopicDetailOutput.Data data = output.data;

        // The video and question fragments both get the topic id as "subject" plus the user_auth
        // map; the knowledge fragment gets only the subject id and its list.
        topicVideoFragment = new TopicVideoFragment();
        Bundle bundleForVideo = new Bundle();
        bundleForVideo.putString("FORWARD_DATA", data.videoobjlist);
        bundleForVideo.putInt("subject_id", subjectId);
        bundleForVideo.putLong("subject", data.id);
        bundleForVideo.putSerializable("user_auth", output.user_auth);
        topicVideoFragment.setArguments(bundleForVideo);

        topicKnowledgeFragment = new TopicKnowledgeFragment();
        Bundle bundleForKnowledge = new Bundle();
        bundleForKnowledge.putInt("subject_id", subjectId);
        bundleForKnowledge.putString("FORWARD_DATA", data.knowledgelist);
        topicKnowledgeFragment.setArguments(bundleForKnowledge);

        topicQuestionFragment = new TopicQuestionFragment();
        Bundle bundleForQuestion = new Bundle();
        bundleForQuestion.putInt("subject_id", subjectId);
        bundleForQuestion.putString("FORWARD_DATA", data.questionlist);
        bundleForQuestion.putLong("subject", data.id);
        bundleForQuestion.putSerializable("user_auth", output.user_auth);
        topicQuestionFragment.setArguments(bundleForQuestion);
    }
}
