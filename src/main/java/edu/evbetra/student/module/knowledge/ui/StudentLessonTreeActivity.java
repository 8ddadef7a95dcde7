/*
 * Shows the chapter tree of one textbook volume and opens the explanation screen for a chosen
 * unit. loadData requests the chapters, and showChapters builds the tree with KnowledgeTreeBuilder
 * and adds it to the container. A leaf tap forwards this screen's ids plus the leaf's id as
 * "unitid" to StudentBookExplainActivity. The tree's expand state is saved in onSaveInstanceState
 * and restored in initData, or kept in pendingTreeStatus until showChapters has built the tree.
 * isFree is false for retail subjects; it controls the instruction controls and is passed to the
 * tree builder.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.unnamed.b.atv.model.TreeNode;

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.QueryBookChapterInput;
import edu.evbetra.student.module.knowledge.api.response.VersionTextBookDetailInfoOutput;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.KnowledgeTreeBuilder;
import edu.evbetra.student.utils.LogUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.dialog.StarDialog;

import java.util.List;

/**
 * 云酱视频的大纲界面
 *
 */
public class StudentLessonTreeActivity extends BaseActivity implements TreeNode.TreeNodeClickListener {

    private String verId;
    private String subjectId;
    private String gradeId;
    private String volId;
    /**
     * Starts true in initViews and becomes false when the subject is retail.
     */
    private boolean isFree;

    private com.unnamed.b.atv.view.AndroidTreeView treeView;
    private ViewGroup contentContainer;
    private ImageView noContentImage;
    private TextView instructionText;
    private ImageView instructionIcon;
    /**
     * Bundle key under which the tree's expand state is saved.
     */
    private final String treeStatusKey = "keep_tree_status";
    /**
     * Holds restored tree state until the tree exists, and is cleared once applied.
     */
    private String pendingTreeStatus;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_lesson;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        // Saved tree state is applied now if the tree view already exists when this runs;
        // otherwise it is kept and applied once the tree is built.
        if (savedInstanceState != null) {
            String treeStatus = savedInstanceState.getString(treeStatusKey);
            if (!TextUtils.isEmpty(treeStatus) && this.treeView != null) {
                this.treeView.restoreState(treeStatus);
            } else {
                this.pendingTreeStatus = treeStatus;
            }
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_yj_lesson);
    }

    @Override
    protected void loadData() {
        this.noContentImage = (ImageView) findViewById(R.id.image_nocontent);
        this.contentContainer = (ViewGroup) this.findViewById(R.id.knowledge_point_content);
        this.instructionText = (TextView) findViewById(R.id.tv_instruction);
        this.instructionIcon = (ImageView) findViewById(R.id.iv_instruction);
        View.OnClickListener instructionClick = view -> {
            StarDialog dialog = new StarDialog();
            dialog.init(getHostActivity(), getSupportFragmentManager());
            dialog.showDialog();
        };
        // For non-free subjects the instruction text and icon become invisible but keep their
        // space, while v1 is removed from the layout.
        if (!isFree) {
            instructionText.setVisibility(View.INVISIBLE);
            instructionIcon.setVisibility(View.INVISIBLE);
            findViewById(R.id.v1).setVisibility(View.GONE);
        } else {
            instructionText.setOnClickListener(instructionClick);
            instructionIcon.setOnClickListener(instructionClick);
        }
        instructionText.setOnClickListener(instructionClick);
        instructionIcon.setOnClickListener(instructionClick);

        // The chapter request uses the ids read from the intent in initViews.
        QueryBookChapterInput input = new QueryBookChapterInput();
        input.gradeid = gradeId;
        input.verid = verId;
        input.subjectid = subjectId;
        input.volid = volId;
        this.fetchChapters(input);
    }

    private void fetchChapters(QueryBookChapterInput input) {
        ResponseObserver<VersionTextBookDetailInfoOutput> observer = new ResponseObserver.Builder<VersionTextBookDetailInfoOutput>(this)
                .setSuccessCallback(this::showChapters)
                .setErrorCallback(error -> {
                    // On failure the tree area is hidden and the no-content image is shown
                    // instead.
                    this.contentContainer.setVisibility(View.GONE);
                    this.noContentImage.setVisibility(View.VISIBLE);
                })
                .setErrorRes(R.string.get_yj_lesson_book_failed)
                .build();
        ApiProvider.getKnowLedgeApi().fetchBookChapter(input.toMap()).subscribe(observer);
    }

    private void showChapters(VersionTextBookDetailInfoOutput info) {
        List<Content> contents = info.content;
        // With no chapters, the no-content image is shown.
        if (contents == null || contents.size() < 1) {
            noContentImage.setVisibility(View.VISIBLE);
            return;
        }
        // Only the first chapter's text is used for the title. Example: "Grade 3 Maths_Unit 1"
        // puts "Grade 3 Maths" in the title bar's confirm text. Text without "_" leaves that view
        // unchanged.
        Content content = info.content.get(0);
        int pos = content.text.indexOf("_");
        if (pos != -1) {
            TextView titleText = (TextView) findViewById(R.id.student_title_confirm);
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(content.text.substring(0, pos).trim());
        }

        // The builder can return null, and that case is shown like an empty chapter list.
        treeView = KnowledgeTreeBuilder.buildTree(this, contents, this, isFree);

        if (treeView == null) {
            noContentImage.setVisibility(View.VISIBLE);
        } else {
            contentContainer.addView(treeView.getView());
            // Any pending restored state is applied once, right after the tree is added, and then
            // dropped.
            if (!TextUtils.isEmpty(pendingTreeStatus)) {
                treeView.restoreState(pendingTreeStatus);
                pendingTreeStatus = null;
            }
        }
    }

    @Override
    protected void initViews() {
        verId = getIntent().getStringExtra("verid");
        subjectId = getIntent().getStringExtra("subjectid");
        gradeId = getIntent().getStringExtra("gradeid");
        volId = getIntent().getStringExtra("volid");
        this.isFree = true;
        try {
            // If subjectId does not parse, the error is logged and isFree stays true.
            this.isFree &= !SubjectManager.getInstance().isRetailSubject(Integer.valueOf(subjectId));
        } catch (Exception e) {
            LogUtils.logException(e);
        }
    }

    @Override
    public void onClick(TreeNode n, Object data) {
        // Only nodes for which n.isLeaf() holds open the explanation. The node's data must be a
        // Content, and its id is passed as the unit id.
        if (n.isLeaf()) {
            Content info = (Content) n.getValue();
            Intent intent = new Intent(this, StudentBookExplainActivity.class);
            intent.putExtra("verid", verId);
            intent.putExtra("subjectid", subjectId);
            intent.putExtra("gradeid", gradeId);
            intent.putExtra("volid", volId);
            // The leaf's Content id becomes the unit id read by StudentBookExplainActivity.
            intent.putExtra("unitid", info.id);

            startActivity(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is written only once a tree exists.
        if (this.treeView != null) {
            outState.putString(treeStatusKey, this.treeView.getSaveState());
        }
    }
}
