/*
 * Shows a list of knowledge points in a WebView. parseArguments parses the FORWARD_DATA JSON
 * string into Knowledge objects, and setListeners renders them as one HTML page against the
 * formula asset folder. A lifecycle observer shows a toast on each resume while the list is empty.
 * initViews and loadData do nothing, so all the work happens in parseArguments and setListeners.
 */
package edu.evbetra.student.module.task.ui;

import android.arch.lifecycle.GenericLifecycleObserver;
import android.arch.lifecycle.Lifecycle;
import android.os.Bundle;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.task.entity.Knowledge;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.JsonUtils;

import java.util.List;

public class TopicKnowledgeFragment extends BaseFragment {

    private List<Knowledge> knowledgeList;
    private int subjectId;

    @Override
    protected void parseArguments(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String data = args.getString("FORWARD_DATA");
        subjectId = args.getInt("subject_id");
        // The TypeToken passes the full List<Knowledge> type, so the elements are read as
        // Knowledge objects.
        knowledgeList = JsonUtils.fromJsonList(data, new TypeToken<List<Knowledge>>() {
        }.getType());
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_topic_knowledge;
    }

    @Override
    public void setListeners() {
        WebView knowledge = (WebView) rootView.findViewById(R.id.wv_knowledge);
        // An empty or missing list leaves the WebView blank; the observer below reports that case
        // instead.
        if (!AppUtils.isEmpty(knowledgeList)) {
            String htmlData = HomeworkUtils.buildKnowledgeHtml(getActivity().getApplicationContext(), knowledgeList);
            knowledge.loadDataWithBaseURL("file:///android_asset/formula/", htmlData, "text/html", "utf-8", null);
        }
        // The observer gets every lifecycle event but acts only on ON_RESUME, so the empty-list
        // toast repeats each time the fragment resumes.
        getLifecycle().addObserver((GenericLifecycleObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                if (AppUtils.isEmpty(knowledgeList)) {
                    ToastUtils.showToast(getAppContext(),R.string.no_knowledge);
                }
            }
        });
    }
}
