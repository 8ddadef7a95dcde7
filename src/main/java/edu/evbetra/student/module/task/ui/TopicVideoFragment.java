/*
 * Lists a subject's videos and gates playback on the user's permissions. parseArguments decodes
 * the FORWARD_DATA JSON into VideoCount items and reads the couldview and couldtry flags from the
 * user_auth map. setListeners hands the list to TopicDetailAdapter and registers this fragment as
 * the click listener. A click opens TopicVideoActivity when couldView is 1 and otherwise asks
 * MemberProxy to show a purchase dialog; enableView lets later clicks through.
 */
package edu.evbetra.student.module.task.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.knowledge.entity.VideoCount;
import edu.evbetra.student.module.knowledge.ui.adapter.TopicDetailAdapter;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.JsonUtils;

import java.util.List;
import java.util.Map;

public class TopicVideoFragment extends BaseFragment implements TopicDetailAdapter.TopicDetailClickListener {

    private TopicDetailAdapter adapter;

    MemberProxy knowledgeApi;

    private List<VideoCount> videoList;

    private long subject;

    private int subjectId;

    private Integer couldView;
    private Integer couldTry;

    @Override
    protected void parseArguments(Bundle args) {
        Bundle bundle = getArguments();
        String forwardData = bundle.getString("FORWARD_DATA");
        subjectId = bundle.getInt("subject_id");
        // The TypeToken carries the generic List<VideoCount> type, so the JSON elements decode as
        // VideoCount objects.
        videoList = (List<VideoCount>) JsonUtils.fromJsonList(forwardData, new TypeToken<List<VideoCount>>() {
        }.getType());

        subject = bundle.getLong("subject");

        Map<String, Object> auth = (Map<String, Object>) bundle.getSerializable("user_auth");
        // Both flags must be present as Integer values; onItemClick unboxes them, so a missing key
        // leads to a NullPointerException there.
        couldView = (Integer) auth.get("couldview");
        couldTry = (Integer) auth.get("couldtry");

        knowledgeApi = new MemberProxy(getActivity());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void loadData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_fragment;
    }

    @Override
    public void setListeners() {
        RecyclerView rvQuestion = (RecyclerView) rootView.findViewById(R.id.rv_video);
        rvQuestion.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        adapter = new TopicDetailAdapter(videoList, subjectId);
        adapter.setListener(this);
        rvQuestion.setAdapter(adapter);
        // The observer fires on every ON_RESUME, so the empty-list toast repeats each time the
        // fragment resumes with no videos.
        getLifecycle().addObserver(new GenericLifecycleObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_RESUME) {
                    if (AppUtils.isEmpty(videoList)) {
                        ToastUtils.showToast(getAppContext(), R.string.no_video);
                    }
                }
            }
        });
    }


    @Override
    public void onItemClick(int position, VideoCount item) {
        // A couldView of 1 opens the player with the clicked item and both subject ids; any other
        // value falls through to the purchase dialog.
        if (couldView == 1) {
            Intent intent = new Intent(getActivity(), TopicVideoActivity.class);
            intent.putExtra("FORWARD_DATA", item);
            intent.putExtra("subject", subject);
            intent.putExtra("subject_id", subjectId);
            startActivity(intent);
        } else {
            // noTrial is true only when couldtry is 0: couldtry 0 tells the dialog that no trial
            // is available, while couldtry 1 does not.
            boolean noTrial = couldTry == 0;
            knowledgeApi.showPurchaseDialog(subjectId, noTrial);
        }
    }

    /**
     * Sets only the local flag and leaves the user_auth map untouched, so parsing the arguments
     * again would restore the old value.
     */
    public void enableView() {
        couldView = 1;
    }
}
