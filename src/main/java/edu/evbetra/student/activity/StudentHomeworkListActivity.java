/*
 * Lists one subject's homework with pull-down refresh, pull-up paging and a filter popup, and
 * opens a homework when its row is tapped. Every load path (onResume, both pull gestures, the
 * search button and a "REFRESH" broadcast) sets the shared loadMode field and then calls
 * loadHomeworks, which fills input.lastid and sends input to the API. The response is applied
 * using loadMode as it stands when the response arrives, so a refresh clears the adapter while a
 * load-more appends. The filter popup writes date bounds and status into the same input object,
 * which each later request reuses.
 */
package edu.evbetra.student.activity;

import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.DataConverter;
import edu.evbetra.student.model.HomeworkItem;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.input.SubjectHomeworkInput;
import edu.evbetra.student.model.output.HomeworkOutput;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 作业列表
 */
public class StudentHomeworkListActivity extends BaseActivity
        implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    PullToRefreshListView listView;
    HomeworkAdapter adapter;
    TextView homeworkAfterTime;
    TextView homeworkBeforeTime;

    /**
     * Request parameters shared by all loads; filter choices and the paging cursor build up here
     * across requests rather than being rebuilt for each one.
     */
    SubjectHomeworkInput input;
    /**
     * Read by the response handler rather than by the request, so callers set it before calling
     * loadHomeworks; holds loadMoreMode or refreshMode.
     */
    int loadMode;
    /**
     * Built on the first search tap and kept afterwards, so the popup keeps showing the dates and
     * status chosen earlier.
     */
    PopupWindow searchPopup;
    SimpleDateFormat dateFormat;

    private final int loadMoreMode=0;
    private final int refreshMode=1;
    private String subjectName;
    private long subjectId;

    /**
     * Registered in initContentView and unregistered in onDestroy, so it listens for the whole
     * life of the screen.
     */
    private BroadcastReceiver refreshReceiver;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_homework_list;
    }

    @Override
    protected void initData() {
        input = new SubjectHomeworkInput();
        input.createtimeafter = 0;
        input.createtimebefore = 0;
        // Date bounds start at 0 and stay there until a date is picked and the search button is
        // pressed; the subject id falls back to 0 when the "subject_id" extra is absent.
        subjectId = getIntent().getLongExtra("subject_id",0);
        input.subjectid = subjectId;
        subjectName = getIntent().getStringExtra("subject_name");
        dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        loadMode = refreshMode;
    }

    @Override
    protected void initView() {

        findViewById(R.id.student_title_back_img).setOnClickListener(this);
        findViewById(R.id.ll_student_search).setOnClickListener(this);

        // The title's confirm view is reused as a visible button labelled student_week_point;
        // onClick routes it to StudentOneSubWeekPointActivity.
        TextView rightTv = (TextView) findViewById(R.id.student_title_confirm);
        rightTv.setVisibility(View.VISIBLE);
        rightTv.setText(R.string.student_week_point);
        rightTv.setOnClickListener(this);

        ((TextView)findViewById(R.id.student_title_content)).setText(subjectName);

    }

    /**
     * Mode.BOTH enables both gestures: pulling down calls onPullDownToRefresh and pulling up calls
     * onPullUpToRefresh.
     */
    @Override
    protected void initContentView(){
        listView = (PullToRefreshListView) findViewById(R.id.student_homework_list_view);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The adapter starts with an empty list that it owns; updateData is the only place that
        // clears or extends it.
        adapter = new HomeworkAdapter(getApplicationContext(), new ArrayList<HomeworkItem>());
        listView.setAdapter(adapter);

        // No request is sent here; the first loadHomeworks call comes from onResume, which shows
        // its own progress dialog as well.
        showProgressDialog(R.string.loading);

        // Any broadcast with the action "REFRESH" makes RefreshReceiver reload this list from the
        // top.
        IntentFilter filter = new IntentFilter("REFRESH");
        refreshReceiver = new RefreshReceiver();
        registerReceiver(refreshReceiver, filter);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.student_title_back_img:
                finish();
                break;
            case R.id.student_title_confirm:
                Intent intent = new Intent(this, StudentOneSubWeekPointActivity.class);
                // The subject id is narrowed from long to int here, so the receiving activity has
                // to read it as an int extra.
                intent.putExtra("subject_id",(int)subjectId);
                intent.putExtra("subject_name",subjectName);
                startActivity(intent);
                break;
            case R.id.ll_student_search:

                showSearchPopup();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // itemClicking ignores further taps until the delayed reset 500 ms later, so a quick
        // double tap opens the task only once.
        if (!itemClicking) {
            itemClicking = true;
            showProgressDialog(0);
            HomeworkItem item = (HomeworkItem) parent.getAdapter().getItem(position);
            // Copies the row's task fields into a TaskInfo, including whether it is finished, and
            // hands it to DataConverter.openTask together with this activity.
            TaskInfo info = new TaskInfo();
            info.lessonid = item.task__relatedresourceid;
            info.taskid = item.task_id;
            info.tasktrackid = item.id;
            info.tasktype = item.tasktype;
            info.finished = item.finished();
            info.name = item.resourcename;
            info.taskDesc = item.task__description;
            DataConverter.openTask(this, info);

            // 为防重复点击
            CollectionUtils.postDelayed(new Runnable() {
                @Override
                public void run() {
                    itemClicking = false;
                    dismissProgressDialog();
                }
            }, 500);

        }
    }

    /**
     * Guard for onItemClick: true from a handled tap until the delayed runnable clears it and
     * dismisses the dialog.
     */
    boolean itemClicking;

    /**
     * show popupwindow filter list
     */
    private void showSearchPopup() {
        // Later taps only re-show the existing popup, so the listeners and filter views below are
        // wired only once.
        if (searchPopup != null) {
            searchPopup.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
            return;
        }
        View contentView = LayoutInflater.from(this.getApplicationContext()).
                inflate(R.layout.student_homework_search, null);
        // The popup fills the screen, takes focus and accepts outside touches, over a translucent
        // ColorDrawable background.
        searchPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        searchPopup.setFocusable(true);
        searchPopup.setOutsideTouchable(true);
        ColorDrawable dw = new ColorDrawable(0x0b000000);
        searchPopup.setBackgroundDrawable(dw);
        searchPopup.setAnimationStyle(R.style.teacher_popwindow_animation);
        // Consumes every touch on the content view. A down event outside the view's global visible
        // rect dismisses the popup; one inside hides the soft keyboard when the window's soft
        // input mode is not SOFT_INPUT_STATE_HIDDEN.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    int x = (int) event.getX();
                    int y = (int) event.getY();

                    Rect rect = new Rect();
                    v.getGlobalVisibleRect(rect);

                    if (!rect.contains(x, y)) {
                        searchPopup.dismiss();
                    } else if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
                return true;
            }
        });
        // These two text views hold each picked date twice: as display text and, through their
        // tag, as a Date that the search button reads.
        homeworkAfterTime = (TextView) contentView.findViewById(R.id.homework_after_time);
        homeworkBeforeTime = (TextView) contentView.findViewById(R.id.homework_before_time);
        contentView.findViewById(R.id.time_start_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(homeworkAfterTime);
            }
        });
        contentView.findViewById(R.id.time_end_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePicker(homeworkBeforeTime);
            }
        });
        // A bound is copied into input only when its text view is non-empty, so a blank field
        // leaves the earlier value in input. The button then requests the first page and closes
        // the popup.
        contentView.findViewById(R.id.student_search_homework).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!TextUtils.isEmpty(homeworkAfterTime.getText()))
                input.createtimeafter = ((Date) homeworkAfterTime.getTag()).getTime();
                if(!TextUtils.isEmpty(homeworkBeforeTime.getText()))
                input.createtimebefore = ((Date) homeworkBeforeTime.getTag()).getTime();
                loadMode = refreshMode;
                loadHomeworks(refreshMode);
                searchPopup.dismiss();
            }
        });

        // The status choice goes into input at once but takes effect only on the next request: "1"
        // for completed, "0" for uncompleted and the empty string for all.
        RadioGroup group= (RadioGroup) contentView.findViewById(R.id.homework_status_rg);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group,  int checkedId) {
                switch (checkedId){
                    case R.id.rb_search_completed_homework:
                        input.status="1";//已完成
                        break;
                    case R.id.rb_search_uncompleted_homework:
                        input.status="0";
                        break;
                    case R.id.rb_search_all_homework:
                        input.status="";
                        break;
                }
            }
        });
        searchPopup.showAsDropDown(findViewById(R.id.student_title_layout), 0, 0);
    }

    /**
     * Opens a date dialog preset to today. On confirm, the chosen date is stored in the target
     * view's tag as a Date and shown as its text as year-month-day.
     */
    private void showDatePicker(final TextView viewTime) {

        Calendar cd = Calendar.getInstance();
        cd.setTime(new Date());
        final int year = cd.get(Calendar.YEAR);
        final int month = cd.get(Calendar.MONTH);
        final int day = cd.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(this,
                android.R.style.Theme_DeviceDefault_Dialog, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                Calendar startCalendar = Calendar.getInstance();
                // set() changes only the year, month and day, so the stored Date keeps the current
                // time of day from getInstance.
                startCalendar.set(year, monthOfYear, dayOfMonth);
                viewTime.setTag(startCalendar.getTime());

                // Calendar months start at 0 and both fields are zero-padded: month index 2 and
                // day 5 display as -03-05 after the year.
                int month = monthOfYear + 1;
                String showTime = String.format("%s-%s-%s", year, month < 10 ? "0" + month : month, dayOfMonth < 10 ? "0" + dayOfMonth : dayOfMonth);
                viewTime.setText(showTime);
            }
        }, year, month, day);
        datePickerDialog.show();
        datePickerDialog.onDateChanged(datePickerDialog.getDatePicker(), year, month, day);
    }

    /**
     * Sets the paging cursor and then sends input. A refresh asks from lastid 0, and a load-more
     * asks from the id of the last row shown. The parameter shadows the loadMode field, which
     * callers set separately.
     */
    private void loadHomeworks(int loadMode) {

        if (refreshMode == loadMode) {
            this.input.lastid = 0;
        } else {
            input.lastid = adapter.getLastId();
        }
        requestHomework(input);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMode = refreshMode;
        loadHomeworks(refreshMode);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadMode = loadMoreMode;
        loadHomeworks(loadMoreMode);
    }

    /**
     * Every return to this screen, the first start included, reloads from the top and replaces the
     * rows.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadMode = refreshMode;
        loadHomeworks(refreshMode);
    }

    /**
     * Runs the request on the io scheduler and delivers results on the main thread, where the
     * adapter and list views are touched.
     */
    private void requestHomework(SubjectHomeworkInput input) {
        showProgressDialog(R.string.loading);
        ApiClient.getApi()
                .getSubjectHomework(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<HomeworkOutput>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onNext(HomeworkOutput data) {
                        // Uses the loadMode field as it is when the response arrives: a refresh
                        // clears the rows first, and a load-more appends to them.
                        adapter.updateData(data.list, loadMode);
                        listView.onRefreshComplete();
                        dismissProgressDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the rows stay as they were; only the dialog and the pull
                        // indicator are reset.
                        dismissProgressDialog();
                        listView.onRefreshComplete();
                    }
                });
    }

    /**
     * Shows HomeworkItem rows. Its list is changed only through updateData, and getLastId supplies
     * the paging cursor from it.
     */
    class HomeworkAdapter extends BaseAdapter{

        class ViewHolder{
            TextView publishTime;
            TextView description;
            TextView averageScore;
            TextView finishedTime;
            TextView commitNum;
            TextView suggestionText;
            TextView parentText;
            ImageView typeIcon;
            ImageView statusIcon;
            ImageView waitIcon;
            View commitContainer;
            View averageContainer;
            View container;
            View urgeIcon;
        }

        private Context context;
        private List<HomeworkItem> items;

        public HomeworkAdapter(Context context, List<HomeworkItem> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * A null list is ignored entirely, so a refresh whose response has no list keeps the old
         * rows.
         */
        public void updateData(List<HomeworkItem> items, int loadMode){
            if (items != null) {
                if (refreshMode == loadMode) {
                    this.items.clear();
                }
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        /**
         * Cursor for the next page: the id of the last row, or 0 when there are none. In that case
         * a load-more asks for the same page as a refresh.
         */
        public long getLastId(){
            if (items==null||items.size()==0){
                return 0;
            }
            return items.get(items.size()-1).id;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items == null ? new HomeworkItem() : items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates the row and caches its child views in a ViewHolder only when no recycled view
         * is passed in. The branches below set visibilities both on and off, so a reused row does
         * not keep icons from its previous item.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_homework, null);
                // The spacing view in the shared item layout is hidden for rows in this list.
                convertView.findViewById(R.id.spacing).setVisibility(View.GONE);
                holder.container = convertView.findViewById(R.id.fr_homework);
                holder.publishTime = (TextView) convertView.findViewById(R.id.homework_publish_time);
                holder.urgeIcon = convertView.findViewById(R.id.urge_homework);
                holder.typeIcon = (ImageView) convertView.findViewById(R.id.homework_type_icon);
                holder.description = (TextView) convertView.findViewById(R.id.homework_dec);
                holder.averageContainer = convertView.findViewById(R.id.homework_finished_time_average);
                holder.averageScore = (TextView) convertView.findViewById(R.id.average);
                holder.finishedTime = (TextView) convertView.findViewById(R.id.homework_finished_time);
                holder.commitNum = (TextView) convertView.findViewById(R.id.tv_commit_num);
                holder.suggestionText = (TextView) convertView.findViewById(R.id.suggestion_time_and_deadline);
                holder.statusIcon = (ImageView) convertView.findViewById(R.id.homework_status);
                holder.waitIcon = (ImageView) convertView.findViewById(R.id.iv_wait_check);
                holder.commitContainer = convertView.findViewById(R.id.iv_commit_num);
                holder.parentText = (TextView) convertView.findViewById(R.id.tv_parent);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            HomeworkItem item = items.get(position);
            if (item != null) {
                // Publish time: task__delivertime is cut before its first '.', if there is one,
                // and a space is appended. The first 'T' then becomes a space, so a value shaped
                // yyyy-MM-ddTHH:mm:ss.SSS shows as yyyy-MM-dd HH:mm:ss with a trailing space.
                int start = item.task__delivertime.indexOf("-");
                int dotId = item.task__delivertime.indexOf(".");
                int lastIndex= item.task__delivertime.lastIndexOf(":");
                int length= item.task__delivertime.length();
                int tLen=dotId>0?dotId:length;
                String today = item.task__delivertime.substring(0, tLen) + " ";
                StringBuilder sb = new StringBuilder(today);
                sb.setCharAt(sb.indexOf("T"), ' ');
                holder.publishTime.setText(sb.toString());

                holder.description.setText(item.resourcename);

                // set homework type icon
                int drawableId = 1 == item.tasktype ? R.drawable.student_common_homework_icon : R.drawable.student_lesson_homework_icon;
                // tasktype 1 gets the common homework icon; any other value gets the lesson icon.
                holder.typeIcon.setBackgroundResource(drawableId);
                if (item.finished()){
                    holder.statusIcon.setVisibility(View.GONE);
                } else {
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }
                // suggest time
                StringBuilder sb1 = new StringBuilder();
                // Builds "suggest time:N min | description", putting the deadline_undefine string
                // in place of the description when the description is empty.
                sb1.append(parent.getContext().getString(R.string.teacher_suggest_time))
                        .append(":")
                        .append(item.task__suggestspendtime)
                        .append(parent.getContext().getString(R.string.min_time));

                if (TextUtils.isEmpty(item.task__description)) {
                    sb1.append(" | ").append(parent.getContext().getString(R.string.deadline_undefine));
                } else {
                    sb1.append(" | ").append(item.task__description);
                }

                holder.suggestionText.setText(sb1.toString());

                // When ishastenning is not 1, the urge icon is made INVISIBLE rather than GONE, so
                // it keeps its space and the row layout does not shift.
                if (1 == item.ishastenning) {
                    // 催交图标
                    holder.urgeIcon.setVisibility(View.VISIBLE);
                } else {
                    holder.urgeIcon.setVisibility(View.INVISIBLE);
                }

                // When task__deliver_ut is 4, the submission count is replaced by the
                // parent_publish label. Any other value shows finished_count/total_count, for
                // example 3/10.
                if (item.task__deliver_ut != 4) {
                    holder.commitNum.setVisibility(View.VISIBLE);
                    holder.commitContainer.setVisibility(View.VISIBLE);
                    holder.parentText.setVisibility(View.GONE);
                    holder.commitNum.setText(String.valueOf(item.finished_count) + "/" + item.total_count);
                } else {
                    holder.commitNum.setVisibility(View.GONE);
                    holder.commitContainer.setVisibility(View.GONE);
                    holder.parentText.setVisibility(View.VISIBLE);
                    holder.parentText.setText(getString(R.string.parent_publish));
                }
                // Finished items show their finish time. Those with needtocheck above 0 show the
                // wait icon and no score, and the rest show the correct ratio. Unfinished items
                // hide the whole average area and show the status icon.
                if (item.finished()) {

                    if (item.needtocheck > 0) {
                        holder.averageContainer.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                        holder.waitIcon.setVisibility(View.VISIBLE);
                        // finishtime is cut before its first '.' and 'T' becomes a space, the same
                        // way as the publish time.
                        int finshTime = item.finishtime.indexOf(".");
                        String fTime = parent.getContext().getString(R.string.finish_time) +":"+
                                item.finishtime.substring(0, finshTime > 0 ? finshTime : item.finishtime.length());
                        holder.finishedTime.setText(fTime.replace("T", " "));
                        holder.averageScore.setVisibility(View.GONE);
                    } else {
                        holder.averageContainer.setVisibility(View.VISIBLE);
                        holder.statusIcon.setVisibility(View.GONE);
                        holder.waitIcon.setVisibility(View.GONE);
                        int finshTime = item.finishtime.indexOf(".");
                        String fTime = parent.getContext().getString(R.string.finish_time) +":"+
                                item.finishtime.substring(0, finshTime > 0 ? finshTime : item.finishtime.length());
                        holder.finishedTime.setText(fTime.replace("T", " "));

                        DecimalFormat df = new DecimalFormat("#####0.0");
                        holder.averageScore.setVisibility(View.VISIBLE);
                        // correctratio is scaled to a percentage before formatting: 0.5 becomes
                        // the string "50.0", which CollectionUtils.formatNumber formats before it
                        // is placed into the correct_ratio HTML text.
                        String ratio=CollectionUtils.formatNumber("" + item.correctratio * 100.0);
                        holder.averageScore.setText(HtmlTextParser.fromHtml(getString(R.string.correct_ratio,ratio)));
                    }
                } else {
                    holder.averageContainer.setVisibility(View.GONE);
                    holder.waitIcon.setVisibility(View.GONE);
                    holder.statusIcon.setVisibility(View.VISIBLE);
                }

            }
            return convertView;
        }
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registerReceiver call in initContentView.
        unregisterReceiver(refreshReceiver);
        super.onDestroy();
    }

    /**
     * Reloads from the top on each "REFRESH" broadcast by setting loadMode first, as the other
     * load paths do.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("REFRESH")) {
                loadMode = refreshMode;
                loadHomeworks(loadMode);
            }
        }
    }

}
