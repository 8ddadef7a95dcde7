/*
 * Builds up to four subject tiles by matching the subjects in the app's stored subject info
 * against the labels from the zhhan, math, science and english2 strings. A click on a tile opens
 * TopicStructActivity with that subject's id.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.model.SubjectItem;

import java.util.HashMap;
import java.util.Map;

public class TopicMainActivity extends BaseActivity2 {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_topic_main;
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initViews() {
        Map<String, SubjectItem> subjects = AppContext.getInstance().subjectInfo.subjects;
        Map<String, SubjectItem> itemMap = new HashMap<>();
        // Order matters: index i of this array pairs with index i of subjectViews and images.
        String[] subjectNames = {getString(R.string.zhhan), getString(R.string.math), getString(R.string.science), getString(R.string.english2)};
        //过滤不需要的门类
        for (SubjectItem item : subjects.values()) {
            for (String subjectName : subjectNames) {
                // A subject matches when its name contains the label. If several subjects match
                // one label, the last one iterated wins, and HashMap iteration order is not fixed.
                if (item.name.contains(subjectName)) {
                    itemMap.put(subjectName, item);
                }
            }
        }
        View[] subjectViews = {findViewById(R.id.ll_zhhan), findViewById(R.id.ll_math), findViewById(R.id.ll_science), findViewById(R.id.ll_english)};
        SimpleDraweeView[] images = {
                (SimpleDraweeView) findViewById(R.id.sdv_zhhan),
                (SimpleDraweeView) findViewById(R.id.sdv_math),
                (SimpleDraweeView) findViewById(R.id.sdv_science),
                (SimpleDraweeView) findViewById(R.id.sdv_english),
        };
        //遍历填充数据
        for (int i = 0; i < subjectViews.length; i++) {
            SubjectItem item = itemMap.get(subjectNames[i]);
            // A label with no matching subject has its tile hidden but still taking up space
            // (INVISIBLE).
            if (item == null) {
                subjectViews[i].setVisibility(View.INVISIBLE);
                continue;
            }
            Integer subjectid = item.id;
            String iconUrl = "";
            SubjectItem.Icon icon = item.getIcon();
            if (icon != null) {
                // Only the icon's yj_zt URL is used; a missing icon or an empty URL leaves the
                // image as laid out.
                iconUrl = icon.yj_zt;
            }
            if (!TextUtils.isEmpty(iconUrl)) {
                images[i].setImageURI(iconUrl);
            }
            // Every tile except the first is made invisible even when it has a subject, so only
            // the first label's tile can be seen.
            if (i != 0) {
                subjectViews[i].setVisibility(View.INVISIBLE);
            }
            // The id is captured separately for each tile, so each listener opens its own subject.
            subjectViews[i].setOnClickListener(v -> {
                openTopicStruct(subjectid);
            });
        }
    }

    /**
     * Passes the id under "subject_id".
     */
    final void openTopicStruct(int subjectid) {
        Intent intent = new Intent(this, TopicStructActivity.class);
        intent.putExtra("subject_id", subjectid);
        startActivity(intent);
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
        TextView titleContent = (TextView) findViewById(R.id.student_title_content);
        titleContent.setText(R.string.sp_task);
    }


}
