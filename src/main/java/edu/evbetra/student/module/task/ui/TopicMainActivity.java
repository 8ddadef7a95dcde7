/*
 * Builds the topic home page's four subject tiles from the subjects in the login response,
 * matching them by their localized names. Each tile loads the subject's icon URL when there is
 * one, and a click opens TopicStructActivity for that subject or shows a wait toast when the user
 * lacks it. Only the first tile is left visible.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.entity.Icon;
import edu.evbetra.student.module.main.ui.BaseActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 专题主页:
 *    - 语文
 *    - 数学
 *    - 科学
 *    - 英语
 */
public class TopicMainActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_main;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());

        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(R.string.sp_task);
    }

    @Override
    protected void loadData() {
        // Subjects are matched to tiles by display name; a subject whose name is not among the
        // four is ignored, and a later match for the same name replaces an earlier one.
        Map<String, SubjectItem> subjects = AppState.getLoginResponse().subjectInfo.subjects;

        Map<String, SubjectItem> selectedSubjects = new HashMap<>();
        String[] subjectNames = {getString(R.string.zhhan), getString(R.string.math), getString(R.string.science),
                getString(R.string.english2)};
        for (SubjectItem item : subjects.values()) {
            for (String name : subjectNames) {
                if (item.name.equals(name)) {
                    selectedSubjects.put(name, item);
                }
            }
        }

        // Names, tile views and image views share index order, so index i ties one name to its
        // tile and image.
        View[] subjectViews = {
                findViewById(R.id.ll_zhhan),
                findViewById(R.id.ll_math),
                findViewById(R.id.ll_science),
                findViewById(R.id.ll_english)
        };
        SimpleDraweeView[] imageViews = {
                (SimpleDraweeView) findViewById(R.id.sdv_zhhan),
                (SimpleDraweeView) findViewById(R.id.sdv_math),
                (SimpleDraweeView) findViewById(R.id.sdv_science),
                (SimpleDraweeView) findViewById(R.id.sdv_english)
        };

        for (int i = 0; i < subjectViews.length; i++) {
            SubjectItem item = selectedSubjects.get(subjectNames[i]);
            // 用户没有该学科时 item 为空
            Integer subjectId = item != null ? item.id : null;
            // A subject without an icon, or with an empty icon URL, keeps the image view's layout
            // default.
            Icon icon = item != null ? item.getIcon() : null;
            String url = "";
            if (icon != null) {
                url = icon.yj_zt;
            }
            if (!TextUtils.isEmpty(url)) {
                imageViews[i].setImageURI(url);
            }
            // Only the first tile stays visible; the others are set INVISIBLE, which keeps their
            // space, and they still receive a click listener.
            if (i != 0) {
                subjectViews[i].setVisibility(View.INVISIBLE);
            }
            subjectViews[i].setOnClickListener(view -> {
                // subjectId is captured per tile; a tile whose subject is missing only shows the
                // wait toast.
                if (subjectId == null) {
                    ToastUtils.showToast(getApplicationContext(), R.string.please_wait_moment);
                } else {
                    openTopicStruct(subjectId);
                }
            });
        }
    }

    private void openTopicStruct(int subjectId) {
        Intent intent = new Intent(this, TopicStructActivity.class);
        intent.putExtra("subject_id", subjectId);
        startActivity(intent);
    }

    @Override
    protected void initViews() {
    }
}
