/*
 * Fetches the topic structure for a subject from the knowledge API and draws it into a container
 * as a tree. initViews reads subject_id, loadData requests the structure, and the success callback
 * renders it. The same subject id is forwarded when a leaf is opened.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.input.TopicStructsInput;
import edu.evbetra.student.module.knowledge.api.response.TopicStructsOutput;
import edu.evbetra.student.module.knowledge.entity.Content;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.KnowledgeTreeBuilder;
import edu.evbetra.student.utils.ResponseObserver;

import java.util.List;

/**
 * Renders the subject's topic structure as a tree. Only nodes for which isLeaf() returns true open
 * TopicDetailActivity.
 */
public class TopicStructActivity extends BaseActivity implements com.unnamed.b.atv.model.TreeNode.TreeNodeClickListener {

    /**
     * Read from the intent in initViews and defaults to 0 when the extra is absent; it is used for
     * the request and forwarded on leaf clicks.
     */
    private int subjectId;
    private ViewGroup container;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_struct;
    }

    @Override
    protected void initListeners() {

        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(getString(R.string.sp_task));

    }

    @Override
    protected void loadData() {
        // Looked up here and kept in a field, because renderStructs runs later from the response
        // callback.
        container = (ViewGroup) findViewById(R.id.container);

        TopicStructsInput input = new TopicStructsInput(subjectId);

        // Only a success callback is set, so the screen is redrawn only when a response arrives.
        ResponseObserver<TopicStructsOutput> observer = new ResponseObserver.Builder<TopicStructsOutput>().
                setSuccessCallback(new ResponseObserver.SuccessCallback<TopicStructsOutput>() {
                    @Override
                    public void accept(TopicStructsOutput output) {
                        renderStructs(output);
                    }
                }).build();

        ApiProvider.getKnowLedgeApi().getTopicStructs(input.toMap())
                .subscribe(observer);
    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        subjectId = intent.getIntExtra("subject_id", 0);
    }

    private void renderStructs(TopicStructsOutput output) {
        // Old views are removed first so repeated loads do not stack trees; empty or missing
        // content leaves the container blank.
        container.removeAllViews();
        List<Content> roots = output.content;
        if (!AppUtils.isEmpty(roots)) {

            // This activity is passed as the click listener, so node taps come back to onClick
            // below.
            com.unnamed.b.atv.view.AndroidTreeView rootNode = KnowledgeTreeBuilder.buildTree(this, roots, this, false);
            if (rootNode != null) {
                View rootView = rootNode.getView();
                container.addView(rootView);
            }
        }
    }

    @Override
    public void onClick(com.unnamed.b.atv.model.TreeNode node, Object value) {
        if (node.isLeaf()) {
            // For leaves, the node value is cast to Content and sent under FORWARD_DATA together
            // with subject_id.
            Content c = (Content) value;
            Intent intent = new Intent(this, TopicDetailActivity.class);
            intent.putExtra("subject_id", subjectId);
            intent.putExtra("FORWARD_DATA", c);
            startActivity(intent);
        }
    }
}
