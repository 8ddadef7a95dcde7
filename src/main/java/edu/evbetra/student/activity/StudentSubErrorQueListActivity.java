/*
 * Lists the student's mistake questions, one row per subject item. initViews loads the list once
 * through loadErrorList and registers RefreshReceiver. A "refresh_the_error_questions" broadcast
 * only sets needsRefresh; the reload waits for the next onResume, and a successful load clears the
 * flag. Tapping a row opens StuOneSubErrorActivity with that subject's id, name, and uncorrected
 * and corrected lists. A 500 ms guard drops repeated taps.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.model.FetchStuErrorQuestionListInput;
import edu.evbetra.student.model.StudentErrorQuestionListInfo;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 错题整理
 */
public class StudentSubErrorQueListActivity extends BaseActivity implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    /**
     * Created empty in initData and reused for every load; nothing in this class sets its fields.
     */
    private FetchStuErrorQuestionListInput listInput;
    private PullToRefreshListView errorListView;
    ErrorQuestionAdapter errorAdapter;
    /**
     * Set by RefreshReceiver and cleared only when a load succeeds, so a failed reload is retried
     * on the next onResume.
     */
    boolean needsRefresh;
    private RefreshReceiver refreshReceiver;
    /**
     * True from a row tap until the delayed reset 500 ms later; taps in between are ignored.
     */
    boolean itemClicking = false;

    @Override
    protected void initData() {
        listInput = new FetchStuErrorQuestionListInput();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_suberror_list;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                localFinish();
            }
        });
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_error_question_collection);
    }

    @Override
    protected void initViews() {
        errorListView = (PullToRefreshListView) findViewById(R.id.error_question_list);
        // Pull gestures are turned off, so the list is reloaded only through onResume after a
        // broadcast.
        errorListView.setMode(PullToRefreshBase.Mode.DISABLED);
        errorListView.setOnRefreshListener(this);
        errorListView.setOnItemClickListener(this);
        // Starts with an empty info object, so getCount returns 0 until the first load arrives.
        errorAdapter = new ErrorQuestionAdapter(getApplicationContext(), new StudentErrorQuestionListInfo());
        errorListView.setAdapter(errorAdapter);
        loadErrorList(listInput);

        refreshReceiver = new RefreshReceiver();
        // Registered here and unregistered in onDestroy; the pair must stay matched, or
        // unregistering an unregistered receiver would throw.
        registerReceiver(refreshReceiver, new IntentFilter("refresh_the_error_questions"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first resume after initViews, but the flag is still false then, so the
        // list is not fetched twice.
        if (needsRefresh) {
            loadErrorList(listInput);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    @Override
    public void a(PullToRefreshBase refreshView) {
    }

    @Override
    public void b(PullToRefreshBase refreshView) {
    }

    private void loadErrorList(FetchStuErrorQuestionListInput input) {
        showLoadingDialog(R.string.loading);
        ApiClient.getService().fetchErrorQuestionList(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbsGsonSubscriber<StudentErrorQuestionListInfo>() {
                    @Override
                    protected void onSuccess(StudentErrorQuestionListInfo baseData) {
                        needsRefresh = false;
                        // updateData replaces the whole data object and redraws, so rows from an
                        // earlier load are not kept.
                        errorAdapter.updateData(baseData);
                    }
                });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (itemClicking) {
            return;
        }
        itemClicking = true;
        // Reads through the adapter; a null item skips the launch, but the guard is still reset
        // below.
        StudentErrorQuestionListInfo.StudentErrorQuestion item = (StudentErrorQuestionListInfo.StudentErrorQuestion) parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(this, StuOneSubErrorActivity.class);
            intent.putExtra("subject_id", item.subjectid);
            // Only the uncorrected and corrected lists are passed along; the counts shown in the
            // row are not sent.
            intent.putExtra("targetlist", item.failedquestions.uncorrect);
            intent.putExtra("subject_name", item.subjectname);
            intent.putExtra("correct_list", item.failedquestions.corrected);
            startActivity(intent);
        }
        // Posts the reset no matter whether a screen was opened, so the guard always clears after
        // 500 ms.
        CollectionUtils.postDelayed(new Runnable() {
            @Override
            public void run() {
                itemClicking = false;
            }
        }, 500L);
    }

    class ErrorQuestionAdapter extends BaseAdapter {
        private Context context;
        private StudentErrorQuestionListInfo listInfo;

        public ErrorQuestionAdapter(Context context, StudentErrorQuestionListInfo listInfo) {
            this.context = context;
            this.listInfo = listInfo;
        }

        /**
         * Replaces the data object as a whole and asks the list to redraw every visible row.
         */
        public void updateData(StudentErrorQuestionListInfo listInfo) {
            this.listInfo = listInfo;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Returns 0 when the info or its data list is null.
            return listInfo != null && listInfo.data != null ? listInfo.data.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return listInfo != null && position >= 0 && position <= listInfo.data.size() ?
                    listInfo.data.get(position) : new StudentErrorQuestionListInfo().data;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflates without a parent; convertView is reused through the ViewHolder tag on
                // later calls.
                convertView = LayoutInflater.from(context).inflate(R.layout.item_stu_error_question_list, null);
                holder.subjectIcon = (SimpleDraweeView) convertView.findViewById(R.id.subject_icon);
                holder.subjectName = (TextView) convertView.findViewById(R.id.subject_name);
                holder.notRevisedText = (TextView) convertView.findViewById(R.id.not_revised);
                holder.totalErrorText = (TextView) convertView.findViewById(R.id.total_error_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Only positions below getCount reach this call, so the index lies within the data
            // list.
            StudentErrorQuestionListInfo.StudentErrorQuestion question = listInfo.data.get(position);
            if (question != null) {
                holder.subjectName.setText(question.subjectname);
                // The total count fills the string's format argument, while the uncorrected count
                // is shown as a bare number.
                holder.totalErrorText.setText(getString(R.string.student_total_error_num,
                        question.failedquestions.total_num));
                holder.notRevisedText.setText(String.valueOf(question.failedquestions.uncorrect_num));
                // avatar is a JSON string whose "icon" field holds the image url. Malformed JSON
                // is swallowed and the icon is left empty.
                holder.subjectIcon.setImageURI((Uri) null);
                // The icon is cleared just above because rows are recycled. Without that, a
                // subject with no usable icon would keep the previous row's picture.
                if (!TextUtils.isEmpty(question.avatar)) {
                    try {
                        // optString returns an empty string when "icon" is missing, so such rows
                        // stay blank.
                        String iconUrl = new JSONObject(question.avatar).optString("icon");
                        if (!TextUtils.isEmpty(iconUrl)) {
                            holder.subjectIcon.setImageURI(Uri.parse(iconUrl));
                        }
                    } catch (Exception ignore) {
                    }
                }
            }
            return convertView;
        }

        /**
         * Caches the four child views per recycled row so that getView skips repeated lookups.
         */
        private class ViewHolder {
            public SimpleDraweeView subjectIcon;
            public TextView subjectName;
            public TextView notRevisedText;
            public TextView totalErrorText;
        }
    }

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only flags the list as stale; the reload runs in onResume, so a broadcast received
            // while this screen is hidden triggers one fetch when it returns.
            if ("refresh_the_error_questions".equals(intent.getAction())) {
                needsRefresh = true;
            }
        }
    }

}
