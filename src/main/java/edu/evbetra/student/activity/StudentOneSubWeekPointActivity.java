/*
 * Shows one subject's weak knowledge points as a numbered list and opens a video explanation for a
 * chosen point. The subject id and name come from the launching intent. The title is formatted
 * from the name, and the id is sent in a request whose result list replaces the adapter's rows on
 * the main thread. Each row's video link builds a map of the point's id and name and passes it,
 * with the subject id, to b(int, Map), which starts StudentVideoExplanationActivity.
 */
package edu.evbetra.student.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import edu.evbetra.main.activity.TitleBarActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.model.FetchOneSubWeekPointInput;
import edu.evbetra.student.model.OneSubjectWeekPointInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 单个学科每周薄弱
 */
public class StudentOneSubWeekPointActivity extends TitleBarActivity {

    ListView listView;
    WeakPointAdapter adapter;

    private String subjectName;

    int subjectId;

    @Override
    protected void e() {
        // A missing subject_id extra yields -1, which is then sent unchanged as the request's
        // subjectid.
        subjectId = getIntent().getIntExtra("subject_id", -1);
        subjectName = getIntent().getStringExtra("subject_name");
    }

    @Override
    protected int b() {
        return R.layout.student_activity_onesub_week_point;
    }


    @Override
    protected void d() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        // subjectName fills the string's format argument, so e() must already have read it; a
        // missing extra leaves it null.
        titleView.setText(getResources().getString(R.string.student_subject_week_point, subjectName));
    }

    @Override
    protected void c() {
        listView = (ListView)findViewById(R.id.list_view);
        // The adapter starts empty and keeps this same list object, which replaceData later clears
        // and refills in place.
        adapter = new WeakPointAdapter(StudentOneSubWeekPointActivity.this,
                new ArrayList<OneSubjectWeekPointInfo.WeakPoints>());
        listView.setAdapter(adapter);

        FetchOneSubWeekPointInput input = new FetchOneSubWeekPointInput();
        input.subjectid = subjectId;
        loadWeekPoints(input);
    }

    private void loadWeekPoints(FetchOneSubWeekPointInput input) {
        b(R.string.loading);
        // The request runs on the io scheduler and its result is observed on the main thread,
        // which the adapter update in onNext needs because it redraws the list.
        ApiClient.getInstance().fetchOneSubWeekPoint(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<OneSubjectWeekPointInfo.WeakPoints>>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(List<OneSubjectWeekPointInfo.WeakPoints> weakPoints) {
                        adapter.replaceData(weakPoints);
                    }
                });
    }

    @Override
    public void a(boolean right) {

    }


    class WeakPointAdapter extends BaseAdapter {

        private Context context;
        private List<OneSubjectWeekPointInfo.WeakPoints> points;
        TitleBarActivity activity;

        public WeakPointAdapter(Activity activity, List<OneSubjectWeekPointInfo.WeakPoints> list) {
            // The cast requires the caller to be a TitleBarActivity; the stored reference is used
            // to call b(int, Map) from row clicks.
            this.activity = (TitleBarActivity) activity;
            this.context = activity.getApplicationContext();
            this.points = list;
        }

        /**
         * A null list is ignored and the current rows stay; otherwise the rows are replaced by a
         * copy of data's elements, not by data itself.
         */
        public void replaceData(List<OneSubjectWeekPointInfo.WeakPoints> data) {
            if (data != null) {
                points.clear();
                points.addAll(data);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return points == null ? 0 : points.size();
        }

        @Override
        public Object getItem(int i) {
            return points == null || i < 0 || i > points.size() ? new OneSubjectWeekPointInfo.WeakPoints() :
                    points.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            WeakPointViewHolder holder;
            if (view == null) {
                holder = new WeakPointViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.item_one_sub_weekpoint, null);
                holder.wrongSum = (TextView)view.findViewById(R.id.wrong_sum);
                holder.knowledgeName = (TextView)view.findViewById(R.id.knowledge_name);
                holder.videoExplanation = (TextView)view.findViewById(R.id.video_explanation);
                view.setTag(holder);
            } else {
                holder = (WeakPointViewHolder)view.getTag();
            }

            OneSubjectWeekPointInfo.WeakPoints info = points.get(i);
            if (info != null) {
                // The row number is the position plus one, so position 0 shows as point 1 next to
                // its knowledge name.
                holder.knowledgeName.setText(getResources().getString(R.string.student_knowledge_name, i+1, info.knowledgename));
                holder.wrongSum.setText(getResources().getString(R.string.student_wrong_sum, info.wrongcounter));
                final OneSubjectWeekPointInfo.WeakPoints finalInfo = info;
                holder.videoExplanation.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The point's id and name travel as strings in the map; String.valueOf
                        // turns a null name into the text "null".
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("kpid", String.valueOf(finalInfo.kpid));
                        map.put("knowledge_name", String.valueOf(finalInfo.knowledgename));
                        // This dispatches to the b(int, Map) override of this activity, using the
                        // subject id read from the intent.
                        activity.b(subjectId, map);
                    }
                });
            }
            return view;
        }

        private class WeakPointViewHolder {
            public TextView knowledgeName;
            public TextView wrongSum;
            public TextView videoExplanation;
        }
    }

    @Override
    public void b(int subjectId, Map map) {
        // Map values are read back with String.valueOf, so kpid reaches the next activity as a
        // string extra while subjectid stays an int.
        String kpid = String.valueOf(map.get("kpid"));
        String name = String.valueOf(map.get("knowledge_name"));
        Intent intent = new Intent(this, StudentVideoExplanationActivity.class);
        intent.putExtra("kpid", kpid);
        intent.putExtra("subjectid", subjectId);
        intent.putExtra("knowledge_name", name);
        startActivity(intent);
    }
}
