/*
 * Lists one row per subject with the number of weak points the server reports for it, and opens
 * that subject's weak point screen on tap. initData copies the subjects from the app-wide
 * SubjectInfo into an array, or shows a toast and finishes when none is loaded. initViews requests
 * the summaries through ApiClient, with results handled on the main thread by a
 * WeekPointSubscriber. It also sets up a WeekPointAdapter whose rows match each summary to a
 * subject by id to show its name and icon. That match also writes the subject name into the
 * summary, and onItemClick later passes it on.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.StudentWeekPointSummaryInfo;
import edu.evbetra.student.model.SubjectInfo;
import edu.evbetra.student.model.SubjectItem;
import edu.evbetra.student.model.WeekPointSummaryInput;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StuSubWeekPointListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    ListView listView;
    WeekPointAdapter adapter;
    /**
     * Filled from the values of subjectInfo.subjects in that map's iteration order; getView scans
     * it for every row.
     */
    private SubjectItem[] subjects;

    @Override
    protected void initData() {
        SubjectInfo subjectInfo = AppContext.getInstance().subjectInfo;
        if (subjectInfo == null) {
            ToastUtils.show(this, R.string.no_weakness);
            finish();
            return;
        }
        subjects = new SubjectItem[subjectInfo.subjects.size()];
        // toArray fills the pre-sized array in place.
        subjectInfo.subjects.values().toArray(subjects);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_weekpoint_list;
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.week_point_list);
        // The request is sent before the adapter exists, but its results come back on the main
        // thread only after initViews returns, by which time the adapter is set.
        loadWeekPoints(new WeekPointSummaryInput());
        adapter = new WeekPointAdapter(getApplicationContext(), new ArrayList<>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new WeekPointBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_week_point);
    }

    private void loadWeekPoints(WeekPointSummaryInput input) {
        showLoadingDialog(R.string.loading);
        ApiClient.getService().getWeekPointSummary(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new WeekPointSubscriber(this));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads through the adapter's getItem, which returns a new empty Summary, not null, for a
        // negative position.
        StudentWeekPointSummaryInfo.Summary summary = (StudentWeekPointSummaryInfo.Summary) parent.getAdapter().getItem(position);
        if (summary != null) {
            Intent intent = new Intent(this, StudentOneSubWeekPointActivity.class);
            intent.putExtra("subject_id", summary.subject_id);
            // sub_name is filled only when the row was bound in getView and its subject id
            // matched, so a tapped row passes the name shown on it.
            intent.putExtra("subject_name", summary.sub_name);
            startActivity(intent);
        }
    }

    class WeekPointAdapter extends BaseAdapter
    {

        private Context context;
        private List<StudentWeekPointSummaryInfo.Summary> summaries;

        public WeekPointAdapter(Context context,List<StudentWeekPointSummaryInfo.Summary> summaries)
        {
            this.context=context;
            this.summaries=summaries;
        }

        /**
         * A null list leaves the current rows in place. Otherwise the contents are replaced inside
         * the same list object the adapter was built with.
         */
        public void replaceSummaries(List<StudentWeekPointSummaryInfo.Summary> summaries) {
            if (summaries != null) {
                this.summaries.clear();
                this.summaries.addAll(summaries);
                this.notifyDataSetChanged();
            }
        }

        @Override
        public int getCount()
        {
            return (summaries == null) ? 0 : summaries.size();
        }
        @Override
        public Object getItem(int position)
        {
            return summaries != null && position >= 0 && position <= summaries.size()? summaries.get(position):
                    new StudentWeekPointSummaryInfo.Summary();
        }
        @Override
        public long getItemId(int position)
        {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            WeekPointHolder holder;
            if(convertView==null)
            {
                holder =new WeekPointHolder();
                convertView= LayoutInflater.from(context).inflate(R.layout.student_item_homework_group_view, null);
                holder.iconView= (SimpleDraweeView) convertView.findViewById(R.id.subject_icon);
                holder.nameView= (TextView) convertView.findViewById(R.id.subject_name);
                holder.countView= (TextView) convertView.findViewById(R.id.textView_total_num);
                convertView.setTag(holder);
            }
            else{
                holder= (WeekPointHolder) convertView.getTag();
            }
            StudentWeekPointSummaryInfo.Summary summary=summaries.get(position);
            if(summary!=null){
                // Summaries are matched to subjects by id; a summary with no matching subject
                // shows an empty name and icon.
                holder.nameView.setText("");
                // Reset first because convertView may be a recycled row still showing another
                // subject.
                holder.iconView.setImageURI((Uri) null);
                // The loop does not stop at the first match, so if two subjects shared an id the
                // last one would win.
                for(int i=0;i<subjects.length;i++){
                    if(summary.subject_id ==subjects[i].id){
                        holder.nameView.setText(subjects[i].name);
                        summary.sub_name=subjects[i].name;
                        // If reading or parsing the icon throws, the exception is ignored. The
                        // icon stays cleared and sub_avatar is not set, while the name is already
                        // filled.
                        try {
                            String icon = subjects[i].getIcon().icon;
                            holder.iconView.setImageURI(Uri.parse(icon));
                            summary.sub_avatar=subjects[i].avatar;
                        } catch (Exception e) {

                        }
                    }
                }
                // The count is formatted from wkp_num even when no subject matched.
                holder.countView.setText(getResources().getString(R.string.student_week_point_count,summary.wkp_num));
            }
            return convertView;
        }
        private class WeekPointHolder{
            public SimpleDraweeView iconView;
            public TextView nameView;
            public TextView countView;
        }

    }
}
