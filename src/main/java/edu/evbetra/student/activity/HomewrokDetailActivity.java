/*
 * Shows a finished homework's summary, meaning its correct rate and time taken, above a vertical
 * list of question-type sections, each holding circles with correct rates. readIntentData pulls
 * HomeworkData and TaskInfo from the launching intent, and initViews formats the header and
 * attaches TypeAdapter to the outer list. For each type key, TypeAdapter picks one of three inner
 * adapters: ChoiceAdapter, SubQuestionAdapter for a lone question, or QuestionGroupAdapter for a
 * list of titled subquestion grids. Every circle click comes back to openQuestionDetail. For
 * similar-library tasks, a receiver registered here and removed in onDestroy makes all questions
 * viewable when a membership change arrives, then redraws the list.
 */
package edu.evbetra.student.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.util.HtmlTextParser;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.util.CollectionUtils;
import edu.evbetra.student.util.HomeworkData;
import edu.evbetra.student.model.TaskInfo;
import edu.evbetra.student.model.homework.RQuestoin;

import java.util.List;

public class HomewrokDetailActivity extends BaseActivity {
    private TextView finishTimeView;
    private TextView correctRateView;
    private RecyclerView recyclerView;
    /**
     * The same object is handed to TypeAdapter, so couldview changes made by markQuestionsViewable
     * are seen by the adapters when they rebind.
     */
    private HomeworkData homeworkData;
    private TypeAdapter adapter;
    private TaskInfo taskInfo;
    /**
     * Stays null unless registerStatusReceiver ran, which onDestroy checks before unregistering.
     */
    private BroadcastReceiver receiver;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homewrok_detail;
    }

    @Override
    protected void initViews() {
        // Relies on readIntentData having already filled homeworkData and taskInfo; both are
        // dereferenced below.
        finishTimeView = (TextView) findViewById(R.id.tv_finish_time);
        correctRateView = (TextView) findViewById(R.id.tv_correct_rate);
        recyclerView = (RecyclerView) findViewById(R.id.rv_all);
        // The rate is scaled by 100 and turned into a string before formatRate; for example, a
        // rate of 0.5 becomes "50.0". The result fills the correct_rate format string and is
        // parsed as HTML markup.
        correctRateView.setText(HtmlTextParser.parse(getString(R.string.correct_rate,CollectionUtils.formatRate(""+homeworkData.getCorrectRate()*100.0))));
        //完成时间格式化
        int t = homeworkData.getFinishTime();
        // t is taken as seconds and split into hours, leftover minutes and seconds, each padded to
        // two digits. For example, 3725 gives 3725/3600 = 1, 3725%3600/60 = 125/60 = 2, and
        // 3725%60 = 5, shown as "01:02:05".
        finishTimeView.setText(String.format("%02d:%02d:%02d",t/3600,t%3600/60,t%60));
        adapter = new TypeAdapter(this,homeworkData);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // The status receiver is only needed for similar-library tasks; onDestroy repeats this
        // condition so that it only unregisters what was registered.
        if(taskInfo.isSimilarLib()){
            registerStatusReceiver();
        }
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomewrokDetailActivity.this.finish();
            }
        });
        ((TextView)(findViewById(R.id.student_title_content))).setText(taskInfo.name);
    }

    @Override
    protected void readIntentData() {
        Intent intent = getIntent();
        homeworkData = (HomeworkData)(intent.getSerializableExtra("FORWARD_DATA"));
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
    }

    //打开查看题目的界面
    public void openQuestionDetail(long questionId) {
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("QUESTION_ID", questionId);
        intent.putExtra("taskid", taskInfo.taskid);
        intent.putExtra("PROVIDER", homeworkData.getProvider());
        startActivity(intent);
    }

    private void registerStatusReceiver() {
        IntentFilter filter = new IntentFilter("edu.evbetra.action.MEMBER_STATUS_CHANGE");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The action is checked again even though the filter already limits deliveries to
                // it.
                if("edu.evbetra.action.MEMBER_STATUS_CHANGE".equals(intent.getAction())) {
                    // A missing boolean extra reads as false, which leaves the questions
                    // unchanged. notifyDataSetChanged rebinds every section, and each rebind
                    // builds fresh inner adapters from the updated questions.
                    markQuestionsViewable(intent.getBooleanExtra("FORWARD_DATA", false));
                    adapter.notifyDataSetChanged();
                }
            }
        };
        this.registerReceiver(receiver,filter);
    }

    /**
     * Sets couldview to 1 on every question only when the user is a member and the task is a
     * similar library; nothing here ever sets it back.
     */
    private void markQuestionsViewable(Boolean isMember) {
        if(isMember && taskInfo.isSimilarLib()) {
            for(RQuestoin q:homeworkData.getQuestions()) {
                q.couldview = 1;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(taskInfo.isSimilarLib() && receiver != null) {
            this.unregisterReceiver(receiver);
        }
    }

    /**
     * Row for one question-type section: a title, an icon and an inner RecyclerView whose layout
     * and adapter are chosen in bindType.
     */
    public class TypeHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView gridView;
        public ImageView iconView;

        public TypeHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_type_title);
            gridView = (RecyclerView) itemView.findViewById(R.id.rv_type);
            iconView = (ImageView) itemView.findViewById(R.id.iv_icon_question);
        }
    }
    /**
     * Row for one question inside a multi-question section, holding that question's subquestion
     * grid.
     */
    private class GroupHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView gridView;

        public GroupHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.tv_question_title);
            gridView = (RecyclerView) itemView.findViewById(R.id.rv_type_question);
        }
    }

    public class CircleHolder extends RecyclerView.ViewHolder {
        public TextView indexView;
        public TextView correctRateView;
        /**
         * The whole item view; SubQuestionAdapter attaches its click listener here.
         */
        public View rootView;

        public CircleHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            correctRateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
            rootView = itemView;
        }
    }

    /**
     * Outer adapter with one row per question type; the row count and the key for each position
     * come from homeworkData.
     */
    public class TypeAdapter extends RecyclerView.Adapter<TypeHolder> {
        private Context context;
        private HomeworkData homeworkData;

        public TypeAdapter(Context context,HomeworkData homeworkData) {
            this.context = context;
            this.homeworkData = homeworkData;
        }

        public TypeHolder createTypeHolder(ViewGroup parent,int viewType) {
            return new TypeHolder(LayoutInflater.from(context).inflate(R.layout.item_type,parent,false));
        }

        /**
         * The "choice" key lists each choice question as one circle in a five-column grid. For any
         * other key, exactly one question puts its subquestions directly into a five-column grid
         * numbered 1, 2, 3, while two or more questions become a vertical list of titled groups. A
         * key whose list is empty takes the group branch and shows no rows.
         */
        public void bindType(TypeHolder holder,int position) {
            String key = homeworkData.getTypeKey(position);
            if(key.equals("choice")) {//选择题
                holder.titleView.setText(R.string.choice_question);
                holder.iconView.setImageResource(R.drawable.ic_choice);
                // A new layout manager and adapter are set on every bind because a recycled holder
                // may previously have shown a section of a different kind.
                GridLayoutManager manager = new GridLayoutManager(context,5);
                holder.gridView.setLayoutManager(manager);
                List<RQuestoin> items = homeworkData.getQuestionsByType("choice");
                holder.gridView.setAdapter(new ChoiceAdapter(context,items));
            } else {
                // Section titles for types other than choice come from the app-wide questionType
                // name lookup.
                holder.titleView.setText(AppContext.getInstance().questionType.getName(key));
                holder.iconView.setImageResource(R.drawable.ic_subject_other);
                List<RQuestoin> qs = homeworkData.getQuestionsByType(key);
                if(qs.size() == 1) {
                    GridLayoutManager manager = new GridLayoutManager(context,5);
                    holder.gridView.setLayoutManager(manager);
                    // Display mode 1 numbers the circles plainly; the single question's id is what
                    // every circle opens.
                    holder.gridView.setAdapter(new SubQuestionAdapter(context,qs.get(0).results,qs.get(0).id,1));
                } else {
                    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                    layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                    holder.gridView.setLayoutManager(layoutManager);
                    holder.gridView.setAdapter(new QuestionGroupAdapter(context,qs,key));
                }
            }
        }

        @Override
        public TypeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createTypeHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(TypeHolder holder, int position) {
            bindType(holder,position);
        }

        @Override
        public int getItemCount() {
            return homeworkData.getTypeCount();
        }
    }

    /**
     * Inner adapter that gives each question of a type its own titled row.
     */
    private class QuestionGroupAdapter extends RecyclerView.Adapter<GroupHolder> {
        private Context context;
        private List<RQuestoin> questions;

        public QuestionGroupAdapter(Context context, List<RQuestoin> questions, String key) {
            this.context = context;
            this.questions = questions;
        }

        public GroupHolder createGroupHolder(ViewGroup parent,int viewType) {
            return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_question,parent,false));
        }

        public void bindGroup(GroupHolder holder, int position) {
            RQuestoin q = questions.get(position);
            // The label is the question character followed by a 1-based index, so the third
            // question reads as that character plus 3.
            holder.titleView.setText("题"+(position+1));
            GridLayoutManager manager = new GridLayoutManager(context,5);
            holder.gridView.setLayoutManager(manager);
            // Display mode 2 shows subquestion indexes in parentheses, such as "(1)" and "(2)", to
            // set them apart from the question numbers.
            holder.gridView.setAdapter(new SubQuestionAdapter(context,q.results,q.id,2));
        }

        @Override
        public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGroupHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(GroupHolder holder, int position) {
            bindGroup(holder,position);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }

    /**
     * One circle per subquestion; every circle opens the parent question by questionId, not the
     * subquestion itself.
     */
    public class SubQuestionAdapter extends RecyclerView.Adapter<CircleHolder> { //包括小题分割
        private Context context;
        private List<RQuestoin.RSubQuestion> subQuestions;
        /**
         * A value of 1 shows plain numbers and 2 shows parenthesized ones; any other value leaves
         * the index text as it was last bound.
         */
        private int displayMode;
        long questionId;

        public SubQuestionAdapter(Context context, List<RQuestoin.RSubQuestion> subQuestions, long id, int displayMode) {
            this.context = context;
            this.subQuestions =subQuestions;
            questionId = id;
            this.displayMode = displayMode;
        }

        public CircleHolder createItemHolder(ViewGroup parent,int viewType) {
            return new CircleHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle,parent,false));
        }

        public void bindSubQuestion(CircleHolder holder, int position) {
            RQuestoin.RSubQuestion subq = subQuestions.get(position);
            // Subquestions with tcs equal to 1 get a gray dashed circle reading "check yourself"
            // for share-lesson tasks and "waiting for check" otherwise. All others get a solid
            // orange circle showing c scaled by 100; for example, 0.75 becomes "75.0" before
            // formatting.
            if (subq.tcs == 1) {
                //无需判对错，有待检查与自查两种状态
                boolean isShowSelfCheck = taskInfo.isShareLesson();
                holder.correctRateView.setText(isShowSelfCheck ? R.string.checkself : R.string.wait_for_check);
                holder.correctRateView.setTextColor(getResources().getColor(R.color.yjyx_gray));
                holder.correctRateView.setBackgroundResource(R.drawable.circle_backgroud_xuxian);//让虚线圈为灰色
            } else {
                holder.correctRateView.setBackgroundResource(R.drawable.circle_backgroud);
                holder.correctRateView.setTextColor(getResources().getColor(R.color.circle_orange));
                holder.correctRateView.setText(CollectionUtils.formatRate(""+(subq.c * 100.0)));
            }
            // For example, three subquestions in mode 2 show "(1)", "(2)" and "(3)", while a lone
            // subquestion shows no index at all.
            if(getItemCount()<=1) { //一道完整的小题无需显示索引,否则替换索引
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                if(displayMode == 1){
                    holder.indexView.setText("" + (position+1));
                } else if(displayMode == 2) {
                    holder.indexView.setText("("+(position+1)+")");
                }
            }
            // The listener is replaced on every bind so that a recycled circle opens this
            // adapter's question. The instanceof check skips the call when the context is not this
            // activity.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof HomewrokDetailActivity){
                        ((HomewrokDetailActivity)context).openQuestionDetail(questionId);
                    }
                }
            });
        }

        @Override
        public CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(CircleHolder holder, int position) {
            bindSubQuestion(holder,position);
        }

        @Override
        public int getItemCount() {
            return subQuestions.size();
        }
    }

    /**
     * One circle per choice question, showing tcr scaled by 100. Here the click target is the rate
     * text rather than the whole item, and the circle's background and color are left as the
     * layout inflates them.
     */
    public class ChoiceAdapter extends RecyclerView.Adapter<CircleHolder> {
        private Context context;
        private List<RQuestoin> questions;

        public ChoiceAdapter(Context context, List<RQuestoin> questions) {
            this.context = context;
            this.questions =questions;
        }

        public CircleHolder createItemHolder(ViewGroup parent,int viewType) {
            return new CircleHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle,parent,false));
        }

        public void bindItem(CircleHolder holder, int position) {
            // Declared final so the click listener below can capture the question whose id it
            // opens.
            final RQuestoin q = questions.get(position);
            if(getItemCount()<=1) { //一道完整的小题无需显示索引,否则替换索引
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                holder.indexView.setText("" + (position+1));
            }
            holder.correctRateView.setText(CollectionUtils.formatRate(""+(q.tcr * 100.0)));
            holder.correctRateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof HomewrokDetailActivity){
                        ((HomewrokDetailActivity)context).openQuestionDetail(q.id);
                    }
                }
            });
        }

        @Override
        public CircleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent,viewType);
        }

        @Override
        public void onBindViewHolder(CircleHolder holder, int position) {
            bindItem(holder,position);
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }
}
