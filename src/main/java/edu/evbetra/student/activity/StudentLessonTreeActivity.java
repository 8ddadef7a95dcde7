/*
 * Shows a textbook's chapter tree and opens an explanation page when a leaf chapter is tapped. The
 * version, subject, grade and volume ids from the intent drive the chapter request, and they are
 * passed on together with the unit id of the tapped leaf. ChapterViewFactory turns the result into
 * a tree that is added to the content container; an empty or failed result shows the empty image
 * instead. The tree's state string is saved under treeStatusKey and reapplied either at restore
 * time or, through pendingSelectId, once the tree is built.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.util.ApiSubscriber;
import edu.evbetra.student.util.ChapterViewFactory;
import edu.evbetra.student.util.HomeworkApi;
import edu.evbetra.student.model.input.QueryBookChapterInput;
import edu.evbetra.student.model.output.VersionTextBookDetailInfoOutput;
import edu.evbetra.student.model.teacher.Content;

import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 页面三级目录
 */
public class StudentLessonTreeActivity extends BaseActivity implements com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener {

    ImageView emptyImage;
    ViewGroup contentContainer;
    private String verId;
    private String subjectId;
    private String gradeId;
    private com.unnamed.b.atv.view.AndroidTreeView treeView;
    private String volId;
    /**
     * Saved tree state that is waiting for the tree to exist; showLessonTree applies it and then
     * clears it.
     */
    private String pendingSelectId;
    /**
     * Bundle key for the tree state, written in onSaveInstanceState and read in restoreState.
     */
    private final String treeStatusKey = "keep_tree_status";

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_lesson;
    }

    @Override
    protected void initData() {
        // All four ids are kept as strings and forwarded unchanged, both to the chapter request
        // and to StudentBookExplainActivity.
        verId = getIntent().getStringExtra("verid");
        subjectId = getIntent().getStringExtra("subjectid");
        gradeId = getIntent().getStringExtra("gradeid");
        volId = getIntent().getStringExtra("volid");
    }

    @Override
    protected void initView() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_yj_lesson);
    }

    @Override
    protected void restoreState(Bundle savedInstanceState) {
        super.restoreState(savedInstanceState);

        if (null != savedInstanceState) {

            String selectId = savedInstanceState.getString(treeStatusKey);

            // treeView is only assigned after the chapter request succeeds. If restore runs before
            // that, the saved value is kept and applied once the tree is built.
            if (!TextUtils.isEmpty(selectId) && null != treeView) {
                treeView.restoreState(selectId);
            } else {
                pendingSelectId = selectId;
            }

        }
    }

    /**
     * 目录三级树
     */
    @Override
    protected void initContentView() {
        emptyImage = (ImageView) findViewById(R.id.image_nocontent);
        contentContainer = (ViewGroup) findViewById(R.id.knowledge_point_content);

        // The request is sent from here, so the tree appears only after the response arrives on
        // the main thread.
        QueryBookChapterInput input = new QueryBookChapterInput();
        input.gradeid = gradeId;
        input.verid = verId;
        input.subjectid = subjectId;
        input.volid = volId;

        requestLessonTree(input);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Nothing is saved while the tree has not yet been built.
        if (treeView != null) {
            outState.putString(treeStatusKey, treeView.getSaveState());
        }
    }

    /**
     * 请求课程树
     */
    private void requestLessonTree(QueryBookChapterInput input) {

        // Both success and error end in showLessonTree, so a failed request reaches the same
        // empty-image path. failedMessage supplies the string resource for a failed request.
        ApiSubscriber subscriber = new ApiSubscriber.Builder<VersionTextBookDetailInfoOutput>(this)
                .onSuccess(new Action1<VersionTextBookDetailInfoOutput>() {
                    @Override
                    public void call(VersionTextBookDetailInfoOutput o) {

                        showLessonTree(o);
                    }
                })
                .onError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Empty object
                        showLessonTree(new VersionTextBookDetailInfoOutput());
                    }
                })
                .failedMessage(R.string.get_yj_lesson_book_failed)
                .build();

        // Chapters are fetched on the io scheduler and passed to the subscriber on the main
        // thread, where the tree view is added to the layout.
        HomeworkApi.queryBookChapter(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    private void showLessonTree(VersionTextBookDetailInfoOutput out) {

        // Null or empty content shows the empty image and returns.
        List<Content> contents = out.content;

        if (contents == null || contents.size() < 1) {
            emptyImage.setVisibility(View.VISIBLE);
            return;
        }
        treeView = ChapterViewFactory.createTreeView(this, contents, StudentLessonTreeActivity.this);
        // The empty image is also shown when the factory returns no tree.
        if (treeView == null) {
            emptyImage.setVisibility(View.VISIBLE);
        } else {
            contentContainer.addView(treeView.getView());
            // A state saved before the tree existed is applied once and then cleared, so a later
            // tree build does not apply it again.
            if (!TextUtils.isEmpty(pendingSelectId)) {
                treeView.restoreState(pendingSelectId);
                pendingSelectId = null;
            }
        }
    }


    @Override
    public void onClick(com.unnamed.b.atv.model.TreeNode node, Object extra) {
        // Only leaves open a page; clicks on other nodes are not handled here. A leaf's value must
        // be a Content, whose id is sent as the "unitid" extra.
        if (node.isLeaf()) {
            Content content = (Content) node.getValue();
            Intent intent = new Intent(this, StudentBookExplainActivity.class);
            intent.putExtra("verid", verId);
            intent.putExtra("subjectid", subjectId);
            intent.putExtra("gradeid", gradeId);
            intent.putExtra("volid", volId);
            intent.putExtra("unitid", content.id);
            startActivity(intent);
        }
    }
}
