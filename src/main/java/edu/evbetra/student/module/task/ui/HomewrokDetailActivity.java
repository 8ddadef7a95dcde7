/*
 * Shows a student's result report for one homework task. initViews reads a HomeworkDetailProvider
 * and a TaskInfo from the launching intent, and initListeners and loadData then use them, so
 * initViews has to run first. loadData fills in the overall correct rate and time spent, then
 * builds nested RecyclerViews. TypeAdapter makes one row per question type: choice questions go
 * into a five-column ChoiceAdapter grid, and other types go either straight to a
 * SubQuestionAdapter grid or to a QuestionTypeAdapter list of per-question grids. Tapping a circle
 * calls openQuestionDetail, which starts QuestionDetailActivity.
 */
package edu.evbetra.student.module.task.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.utils.HtmlUtils;
import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.TaskInfo;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.HomeworkDetailProvider;

import java.util.List;

public class HomewrokDetailActivity extends BaseActivity {
    private TextView correctRateView;
    private TextView finishTimeView;
    private TextView answerCardView;
    private RecyclerView questionList;

    private TypeAdapter typeAdapter;

    private TaskInfo taskInfo;
    /**
     * Deserialized from the "FORWARD_DATA" extra; it supplies the types, the questions per type,
     * the ratio and the spend time, and is converted with toDetailProvider when a question is
     * opened.
     */
    private HomeworkDetailProvider provider;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_homewrok_detail;
    }

    /**
     * Shared by ChoiceAdapter and SubQuestionAdapter, which both inflate item_subquestion_circle,
     * so the two grids look the same.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder {
        public TextView rateView;
        public TextView indexView;
        /**
         * Holds the same view that is passed to super, and SubQuestionAdapter attaches its click
         * listener to it.
         */
        public View itemView;

        public CircleViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            rateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
            this.itemView = itemView;
        }
    }

    /**
     * One circle per choice question, each showing that question's own tcr as a percentage.
     */
    public class ChoiceAdapter extends RecyclerView.Adapter<CircleViewHolder> {
        private Context context;
        private List<RQuestoin> questions;

        public ChoiceAdapter(Context context, List<RQuestoin> questions) {
            this.context = context;
            this.questions = questions;
        }

        @Override
        public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle, parent, false));
        }

        @Override
        public void onBindViewHolder(CircleViewHolder holder, int position) {
            final RQuestoin question = questions.get(position);
            // With a single question the number label is hidden, since numbering one circle adds
            // nothing.
            if (getItemCount() <= 1) {
                //只有1道题
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                // The addition runs left to right, so position is incremented before string
                // concatenation: position 0 shows "1", not "01".
                holder.indexView.setText(position + 1 + "");
            }
            // tcr is scaled by 100 and passed to formatPercent as a string, e.g. 0.75 becomes
            // "75.0".
            holder.rateView.setText(AppUtils.formatPercent(question.tcr * 100.0 + ""));
            // Only the rate text is clickable here, while SubQuestionAdapter makes the whole item
            // clickable.
            holder.rateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetail(question.id);
                }
            });
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }

    /**
     * One circle per sub-question of a single question; every circle opens that same parent
     * question, not a separate sub-question.
     */
    public class SubQuestionAdapter extends RecyclerView.Adapter<CircleViewHolder> {
        private Context context;
        private List<RQuestoin.RSubQuestion> subQuestions;
        private int displayMode; //1 显示1,2,3  2 显示(1),(2),(3)
        private long questionId;

        public SubQuestionAdapter(Context context, List<RQuestoin.RSubQuestion> subQuestions, long questionId, int displayMode) {
            this.context = context;
            this.subQuestions = subQuestions;
            this.questionId = questionId;
            this.displayMode = displayMode;
        }

        @Override
        public CircleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle, parent, false));
        }

        @Override
        public void onBindViewHolder(CircleViewHolder holder, int position) {
            RQuestoin.RSubQuestion question = subQuestions.get(position);
            // When tcs is 1, no rate is shown: the circle gets a dashed background, gray text and
            // a label that depends on the task kind.
            if (question.tcs == 1) {
                boolean checkDown;
                // checkDown is false only when the task is neither a share lesson nor a topic,
                // which gives wait_for_check; either kind gives checkself.
                if (!taskInfo.isShareLesson() && !taskInfo.isTopic()) {
                    checkDown = false;
                } else {
                    checkDown = true;
                }

                holder.rateView.setText(checkDown ? R.string.checkself : R.string.wait_for_check);
                // Color and background are set in both branches because holders are recycled;
                // otherwise a reused dashed circle would keep its gray styling.
                holder.rateView.setTextColor(getResources().getColor(R.color.yjyx_gray));
                holder.rateView.setBackgroundResource(R.drawable.circle_backgroud_xuxian);
            } else {
                holder.rateView.setBackgroundResource(R.drawable.circle_backgroud);
                holder.rateView.setTextColor(getResources().getColor(R.color.circle_orange));
                // c is scaled the same way as tcr, e.g. 0.5 is shown via formatPercent("50.0").
                holder.rateView.setText(AppUtils.formatPercent(question.c * 100.0 + ""));
            }
            if (getItemCount() <= 1) {
                //只有1道小题
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                // Mode 1 gives plain numbers, for example "3" at position 2, and mode 2 gives
                // "(3)"; any other mode leaves the label text as it is.
                if (displayMode == 1) {
                    holder.indexView.setText(position + 1 + "");
                } else if (displayMode == 2) {
                    holder.indexView.setText("(" + (position + 1) + ")");
                }
            }
            // The click uses questionId from the constructor, so all sub-questions of one question
            // open the same detail.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openQuestionDetail(questionId);
                }
            });
        }

        @Override
        public int getItemCount() {
            return subQuestions.size();
        }
    }

    private class QuestionTypeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public RecyclerView subList;

        public QuestionTypeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_question_title);
            subList = (RecyclerView) view.findViewById(R.id.rv_type_question);
        }
    }

    /**
     * Used only when a non-choice type has more than one question: each question is a titled row
     * with its own sub-question grid.
     */
    private class QuestionTypeAdapter extends RecyclerView.Adapter<QuestionTypeViewHolder> {
        private Context context;
        private List<RQuestoin> questions;

        public QuestionTypeAdapter(Context context, List<RQuestoin> questions, String type) {
            this.context = context;
            this.questions = questions;

        }

        @Override
        public QuestionTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new QuestionTypeViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_type_question, parent, false));
        }

        @Override
        public void onBindViewHolder(QuestionTypeViewHolder holder, int position) {
            final RQuestoin question = questions.get(position);
            // Each row is titled "题" plus its 1-based position, e.g. "题1" for position 0.
            holder.titleView.setText("题" + (position + 1));

            // A new five-column layout manager and adapter are made on every bind, so a recycled
            // row never shows the previous question's sub-questions; mode 2 gives the "(1)" style.
            GridLayoutManager manager = new GridLayoutManager(context, 5);
            holder.subList.setLayoutManager(manager);
            holder.subList.setAdapter(new SubQuestionAdapter(context, question.results, question.id, 2));
        }

        @Override
        public int getItemCount() {
            return questions.size();
        }
    }


    public class TypeViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView; //题目类型
        public RecyclerView typeList;
        public ImageView iconView;

        public TypeViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_type_title);
            typeList = (RecyclerView) view.findViewById(R.id.rv_type);
            iconView = (ImageView) view.findViewById(R.id.iv_icon_question);
        }
    }

    /**
     * One row per question type, in the order given by provider.getTypeAt.
     */
    public class TypeAdapter extends RecyclerView.Adapter<TypeViewHolder> {
        private Context context;
        private HomeworkDetailProvider provider;

        public TypeAdapter(Context context, HomeworkDetailProvider provider) {
            this.context = context;
            this.provider = provider;
        }

        @Override
        public TypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TypeViewHolder(LayoutInflater.from(context).inflate(R.layout.item_type, parent, false));
        }

        @Override
        public void onBindViewHolder(TypeViewHolder holder, int position) {
            String type = provider.getTypeAt(position);
            // The type string must be non-null, since equals is called on it; "choice" is the only
            // type with its own title, icon and adapter.
            if (type.equals("choice")) {
                holder.titleView.setText(R.string.choice_question);
                holder.iconView.setImageResource(R.drawable.ic_choice);

                GridLayoutManager manager = new GridLayoutManager(context, 5);
                holder.typeList.setLayoutManager(manager);
                List<RQuestoin> list = provider.getQuestionsByType("choice");
                holder.typeList.setAdapter(new ChoiceAdapter(context, list));
            } else {
                // Non-choice titles come from the questionType names in the stored login response,
                // so that response must already be set.
                holder.titleView.setText(AppState.getLoginResponse().questionType.getName(type));
                holder.iconView.setImageResource(R.drawable.ic_subject_other);
                List<RQuestoin> list = provider.getQuestionsByType(type);
                // A type with exactly one question shows that question's sub-questions directly
                // with plain numbering (1, 2, 3). Any other count, including zero, shows a
                // vertical list of "题N" rows whose sub-questions are numbered (1), (2).
                if (list.size() == 1) {
                    //只有1
                    GridLayoutManager manager = new GridLayoutManager(context, 5);
                    holder.typeList.setLayoutManager(manager);
                    holder.typeList.setAdapter(new SubQuestionAdapter(context, list.get(0).results, list.get(0).id, 1));
                } else {
                    //有多个
                    LinearLayoutManager manager = new LinearLayoutManager(context);
                    manager.setOrientation(LinearLayoutManager.VERTICAL);
                    holder.typeList.setLayoutManager(manager);
                    holder.typeList.setAdapter(new QuestionTypeAdapter(context, list, type));
                }
            }
        }

        @Override
        public int getItemCount() {
            return provider.getTypeCount();
        }
    }

    @Override
    protected void initViews() {
        // Only reads the extras here; the views are looked up later in loadData.
        Intent intent = getIntent();
        // Both extras are used later without null checks, so the launching intent has to carry
        // "FORWARD_DATA" and "TASK_INFO".
        provider = (HomeworkDetailProvider) intent.getSerializableExtra("FORWARD_DATA");
        taskInfo = (TaskInfo) intent.getSerializableExtra("TASK_INFO");
    }

    @Override
    protected void initListeners() {
        // The title is the practice_report string for topic tasks and the task name otherwise.
        findViewById(R.id.student_title_back_img).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.student_title_content)).setText(taskInfo.isTopic() ? getString(R.string.practice_report) : taskInfo.name);
    }

    @Override
    protected void loadData() {
        correctRateView = (TextView) findViewById(R.id.tv_correct_rate);
        finishTimeView = (TextView) findViewById(R.id.tv_finish_time);
        questionList = (RecyclerView) findViewById(R.id.rv_all);
        answerCardView = (TextView) findViewById(R.id.tv_answer_card);

        // The ratio is scaled to a percent, put into the correct_rate format string, and parsed as
        // HTML so the markup in that resource is rendered.
        correctRateView.setText(HtmlUtils.fromHtml(getString(R.string.correct_rate, AppUtils.formatPercent(provider.getRatio() * 100.0 + ""))));
        int costtime = provider.getSpendTime();
        // Seconds become HH:MM:SS, e.g. 3725 gives 1 hour, 125 % 60... precisely 3725 % 3600 =
        // 125, then 125 / 60 = 2 minutes, and 3725 % 60 = 5 seconds, so "01:02:05"; hours are not
        // wrapped, so 100 hours or more widens the field.
        finishTimeView.setText(String.format("%02d:%02d:%02d", costtime / 60 / 60, costtime % 3600 / 60, costtime % 60));

        typeAdapter = new TypeAdapter(this, provider);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        questionList.setLayoutManager(manager);
        questionList.setAdapter(typeAdapter);

        // Only topic tasks relabel the answer-card text; other tasks keep the layout's default.
        if (taskInfo.isTopic()) {
            answerCardView.setText(R.string.report_detail);
        }

    }


    /**
     * Called from circle clicks in both grid adapters. It passes the question id, the task id and
     * a detail provider built from the current one.
     */
    public void openQuestionDetail(long questionId){
        Intent intent = new Intent(this, QuestionDetailActivity.class);
        intent.putExtra("QUESTION_ID", questionId);
        intent.putExtra("taskid", taskInfo.taskid);
        intent.putExtra("PROVIDER", provider.toDetailProvider());
        startActivity(intent);
    }
}
