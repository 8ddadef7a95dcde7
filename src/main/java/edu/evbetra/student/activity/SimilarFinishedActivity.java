/*
 * Shows a grid of finished similar questions, five cells per row, each with its 1-based number and
 * its correct rate. initViews sets up a GridLayoutManager and a SubQuestionAdapter over the
 * questions list. The adapter inflates a CircleViewHolder cell for each item and fills it by
 * position, hiding the number when the list has at most one entry.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.task.entity.RQuestoin;
import edu.evbetra.student.utils.AppUtils;

import java.util.List;

/**
 * UI：已完成相似题页面
 */
public class SimilarFinishedActivity extends BaseActivity {

    private RecyclerView recyclerView;


    private List<RQuestoin> questions;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_similar_finished;
    }

    @Override
    protected void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_all);
        // The span count of 5 means the item at position 7 lands in row 2, column 3.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
        recyclerView.setLayoutManager(layoutManager);
        SubQuestionAdapter subQuestionAdapter = new SubQuestionAdapter(getApplicationContext(), questions);
        recyclerView.setAdapter(subQuestionAdapter);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    /**
     * Holds the number and rate views of one grid cell, so binding does not search the cell layout
     * again.
     */
    public class CircleViewHolder extends RecyclerView.ViewHolder {

        public TextView indexView;
        public TextView rateView;
        public View rootView;

        public CircleViewHolder(View itemView) {
            super(itemView);
            indexView = (TextView) itemView.findViewById(R.id.tv_index);
            rateView = (TextView) itemView.findViewById(R.id.tv_correct_rate);
            rootView = itemView;
        }
    }

    /**
     * The typed helpers createHolder and bindHolder do the real work; the RecyclerView callbacks
     * below only forward to them and cast.
     */
    public class SubQuestionAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<RQuestoin> questions;


        public SubQuestionAdapter(Context context, List<RQuestoin> questions) {
            this.context = context;
            this.questions = questions;
        }

        public CircleViewHolder createHolder(ViewGroup parent, int viewType) {
            return new CircleViewHolder(LayoutInflater.from(context).inflate(R.layout.item_subquestion_circle, parent, false));
        }

        public void bindHolder(CircleViewHolder holder, final int position) {
            RQuestoin question = questions.get(position);
            // A lone question gets no number. With three questions the cells read 1, 2 and 3.
            if (getItemCount() <= 1) {
                holder.indexView.setVisibility(View.GONE);
            } else {
                holder.indexView.setVisibility(View.VISIBLE);
                // Evaluated left to right, so position 0 gives 1 + "", which is the text "1".
                holder.indexView.setText(position + 1 + "");
            }
            // The rate is scaled to a percentage before formatting; a tcr of 0.85 reaches
            // formatPercent as "85.0".
            holder.rateView.setText(AppUtils.formatPercent(question.tcr * 100.0 + ""));
            // A new listener is set on every bind and is handed this adapter, replacing whatever
            // listener a recycled cell had before.
            holder.rateView.setOnClickListener(new CorrectRateClickListener(this));
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty, so the grid shows no cells rather than failing.
            return questions == null ? 0 : questions.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only ever creates CircleViewHolder
            // instances.
            bindHolder((CircleViewHolder) holder, position);
        }

    }
}
