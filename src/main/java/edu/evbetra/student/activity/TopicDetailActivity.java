/*
 * Shows a topic's detail in three tabs. It reads the subject id and a Content item from the intent
 * and requests the topic detail. On success it builds video, knowledge and question fragments from
 * the response's data, shows the video tab, and only then connects the TopicIndicator that
 * switches tabs. A receiver for MEMBER_STATUS_CHANGE, registered while the activity lives, tells
 * the video and question fragments when membership becomes active and sets couldview to 1 in the
 * stored user_auth map, which was also put into those fragments' arguments. The receiver and the
 * request are released in onDestroy.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.KnowledgeFragment;
import edu.evbetra.student.fragment.QuestionFragment2;
import edu.evbetra.student.fragment.VideoFragment;
import edu.evbetra.student.net.ApiSubscriber;
import edu.evbetra.student.net.HomeworkApi;
import edu.evbetra.student.model.input.TopicDetailInput;
import edu.evbetra.student.model.output.TopicDetailOutput;
import edu.evbetra.student.model.teacher.Content;
import edu.evbetra.student.view.TopicIndicator;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class TopicDetailActivity extends BaseActivity2 implements TopicIndicator.TabSelectedListener {

    private TopicDetailOutput detailOutput;
    private int subjectId;
    private Content content;
    /**
     * Registered in initViews and unregistered in onDestroy.
     */
    private BroadcastReceiver memberStatusReceiver;
    /**
     * Kept so the pending detail request can be unsubscribed when the activity is destroyed.
     */
    private Subscription detailSubscription;
    private VideoFragment videoFragment;
    private KnowledgeFragment knowledgeFragment;
    private QuestionFragment2 questionFragment;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_detail;
    }


    @Override
    protected void initViews() {
        // The request starts before the receiver is registered. The fragments do not exist until
        // the response arrives, which is why the member handler checks them for null.
        loadTopicDetail();
        /*注册订阅会员的广播*/
        IntentFilter filter = new IntentFilter("edu.evbetra.action.MEMBER_STATUS_CHANGE");
        memberStatusReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra counts as not a member, which the handler ignores.
                boolean isMember = intent.getBooleanExtra("is_member", false);
                handleMemberStatusChange(isMember);
            }
        };
        registerReceiver(memberStatusReceiver, filter);
    }

    /**
     * Only a change to member has any effect; a false value is ignored.
     */
    private void handleMemberStatusChange(Boolean isMember) {
        if (isMember) {
            if (videoFragment != null) {
                videoFragment.onMemberActivated();
            }
            if (questionFragment != null) {
                questionFragment.onMemberActivated();
            }
            if (detailOutput != null) {
                detailOutput.user_auth.put("couldview", 1);
            }
        }
    }

    private void loadTopicDetail() {
        // The first argument joins the subject id and the content id with "=", so subject 3 and
        // content 42 give "3=42".
        TopicDetailInput input = new TopicDetailInput(subjectId + "=" + content.id, subjectId);
        ApiSubscriber apiSubscriber = new ApiSubscriber.Builder<TopicDetailOutput>()
                .setSuccessListener(this::handleDetail)
                .setErrorListener(Throwable::printStackTrace)
                .build();
        detailSubscription = HomeworkApi.fetchTopicDetail(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(apiSubscriber);
    }

    private void handleDetail(TopicDetailOutput detailOutput) {
        this.detailOutput = detailOutput;
        // Without data no fragments are made and the indicator gets no callback, so tab taps never
        // reach onTabSelected.
        if (detailOutput.data != null) {
            createFragments(detailOutput);
            showFragment(videoFragment);
            TopicIndicator indicator = (TopicIndicator) findViewById(R.id.ti);
            indicator.setCallback(this);
        }
    }

    private void createFragments(TopicDetailOutput detailOutput) {
        TopicDetailOutput.Data data = detailOutput.data;
        videoFragment = new VideoFragment();
        Bundle videoBundle = new Bundle();
        // Each list arrives as a string and is passed to its fragment unparsed.
        videoBundle.putString("FORWARD_DATA", data.videoobjlist);
        videoBundle.putInt("subject_id", subjectId);
        videoBundle.putLong("subject", data.id);
        videoBundle.putSerializable("user_auth", detailOutput.user_auth);
        videoFragment.setArguments(videoBundle);

        knowledgeFragment = new KnowledgeFragment();
        Bundle knowledgeBundle = new Bundle();
        knowledgeBundle.putInt("subject_id", subjectId);
        knowledgeBundle.putString("FORWARD_DATA", data.knowledgelist);
        knowledgeFragment.setArguments(knowledgeBundle);

        questionFragment = new QuestionFragment2();
        Bundle questionBundle = new Bundle();
        questionBundle.putInt("subject_id", subjectId);
        questionBundle.putString("FORWARD_DATA", data.questionlist);
        questionBundle.putLong("subject", data.id);
        questionBundle.putSerializable("user_auth", detailOutput.user_auth);
        questionFragment.setArguments(questionBundle);
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(content.text);
    }

    @Override
    protected void readIntentExtras() {
        Intent intent = getIntent();
        subjectId = intent.getIntExtra("subject_id", 0);
        content = (Content) intent.getSerializableExtra("FORWARD_DATA");
    }


    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment).commit();
    }

    @Override
    public void onTabSelected(int position) {
        // Positions 0, 1 and 2 map to the video, knowledge and question fragments; any other
        // position throws.
        switch (position) {
            case 0:
                showFragment(videoFragment);
                break;
            case 1:
                showFragment(knowledgeFragment);
                break;
            case 2:
                showFragment(questionFragment);
                break;
            default:
                throw new RuntimeException("u can not go here");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered only if it was created, so onDestroy never unregisters a
        // receiver that was never registered.
        if (memberStatusReceiver != null) {
            unregisterReceiver(memberStatusReceiver);
        }
        if (detailSubscription != null) {
            detailSubscription.unsubscribe();
        }
    }


}
