/*
 * Shows the chapter structure of a subject as a tree and opens the topic detail screen for a
 * tapped leaf. initData reads subject_id from the intent. initViews requests the structure for
 * that id on an IO thread and delivers the response on the main thread to a TopicStructCallback.
 * showContent turns the returned contents into a tree view inside the container, and the activity
 * itself is the tree's click listener, so onClick receives the node taps.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.ChapterViewFactory;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.model.input.TopicStructsInput;
import edu.evbetra.student.model.output.TopicStructsOutput;
import edu.evbetra.student.model.teacher.Content;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 结构树界面，点击叶子节点进入专题详情
 */
public class TopicStructActivity extends BaseActivity2 implements com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener {

    /**
     * Defaults to 0 when the launching intent has no subject_id extra.
     */
    private int subjectId;

    private ViewGroup container;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_struct;
    }

    @Override
    protected void initViews() {
        container = (ViewGroup) findViewById(R.id.container);

        // Built from subjectId, so initData must have run before this.
        TopicStructsInput requestInput = new TopicStructsInput(subjectId);

        ApiSubscriber<TopicStructsOutput> subscriber = new ApiSubscriber.Builder<TopicStructsOutput>()
                .setListener(new TopicStructCallback(this))
                .build();
        HomeworkApi.getTopicStructs(requestInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void showContent(TopicStructsOutput response) {
        // Old views are cleared first, so a repeated response replaces the tree instead of adding
        // a second one; when contents is empty the container stays blank.
        container.removeAllViews();

        List<Content> contents = response.content;
        if (!CollectionUtils.isEmpty(contents)) {
            com.unnamed.b.atv.view.AndroidTreeView view = ChapterViewFactory.createTreeView(this, contents, this);
            // The factory may return null, in which case nothing is added.
            if (view != null) {
                container.addView(view.getView());
            }
        }
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new TopicStructBackClickListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.sp_task));
    }

    @Override
    protected void initData() {
        subjectId = getIntent().getIntExtra("subject_id", 0);
    }

    // 书结构图点击
    @Override
    public void onClick(com.unnamed.b.atv.model.TreeNode viewNode, Object clickViewData) {


        // Only nodes for which isLeaf() holds open the detail screen. Other clicks do nothing.
        if (viewNode.isLeaf()) {
            // 章节知识点信息作为参数传递
            Content content = (Content) clickViewData;

            // The detail screen gets the same subject_id plus the tapped node's Content under
            // FORWARD_DATA; the cast relies on leaf data being a Content.
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("FORWARD_DATA", content);
            startActivity(intent);

        }
    }

}
