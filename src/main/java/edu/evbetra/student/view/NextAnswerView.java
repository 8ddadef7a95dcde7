package edu.evbetra.student.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.AppState;
import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.SubQuestion;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Shows the option letters of a choice-style sub-question in a four-column grid that the student
 * taps to toggle. Selection lives in question.getStudentAnswer(): "1" at an option's index means
 * selected, "" means not. The adapter is built on the first update and only refreshed after that,
 * and every tap writes straight into the question's answer list.
 */
public class NextAnswerView extends BaseAnswerView {

    private RecyclerView recyclerView2;
    private ChoiceAdapter adapter;
    TextView titleView;
    /**
     * Index into AppState.optionLetterCombos, taken from question.getNum() once at construction.
     */
    private int questionNum;

    public NextAnswerView(Context context, SubQuestion question) {
        super(context, question);
        this.view = LayoutInflater.from(context).inflate(R.layout.view_answer_next, null);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_process);
        recyclerView.setNestedScrollingEnabled(false);

        this.recyclerView2 = (RecyclerView) view.findViewById(R.id.rv_answer);
        recyclerView2.setNestedScrollingEnabled(false);
        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(this.question.getTitle());
        questionNum = question.getNum();

        titleView = (TextView) view.findViewById(R.id.tv_title);
        titleView.setText(this.question.getTitle());
    }

    @Override
    public void update() {
        // The grid is built lazily on the first update; later calls just rebind the existing rows.
        if (adapter == null) {
            GridLayoutManager gridLayoutManager = new GridLayoutManager(this.context, 4);
            // The combo string is split on spaces, so "A B C D" becomes four options.
            adapter = new ChoiceAdapter(Arrays.asList(AppState.optionLetterCombos[questionNum].split(" ")),question.getStudentAnswer());
            recyclerView2.setLayoutManager(gridLayoutManager);
            recyclerView2.setAdapter(adapter);
        } else {
            adapter.refresh();
        }
        titleView.setText(question.getTitle());
        super.update();
    }

    private class ChoiceAdapter extends RecyclerView.Adapter
    {

        /**
         * A null collection leaves the list empty, so the grid shows no rows.
         */
        private List<String> options = new ArrayList<>();


        public ChoiceAdapter(Collection<String> options,Collection<String> studentAnswer) {
            if (options != null) {
                this.options.addAll(options);
            }

        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return onCreateItem(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
            bindItem((ChoiceViewHolder) holder, index);
        }

        public ChoiceViewHolder onCreateItem(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(context).inflate(R.layout.item_simple_choice_view, null);
            return new ChoiceViewHolder(itemView);
        }

        public void refresh() {
            notifyDataSetChanged();
        }

        public void selectItem(ChoiceViewHolder choiceViewHolder)
        {
            choiceViewHolder.optionText.setBackgroundResource(R.drawable.boder_select_choice_item_checked);
            choiceViewHolder.optionText.setTextColor(context.getResources().getColor(R.color.white));
        }

        public void bindItem(final ChoiceViewHolder choiceViewHolder, final int index) {

            choiceViewHolder.optionText.setText(options.get(index));

            // The student-answer list must be at least as long as the options list, or this lookup
            // fails.
            if (question.getStudentAnswer().get(index).equals("1")) {
                selectItem(choiceViewHolder);
            } else {
                deselectItem(choiceViewHolder);
            }

            choiceViewHolder.optionText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the tapped option between "1" and "" and restyles the row right
                    // away.
                    if (question.getStudentAnswer().get(index).equals("1")) {
                        question.getStudentAnswer().set(index,"");
                        deselectItem(choiceViewHolder);
                    } else {
                        question.getStudentAnswer().set(index,"1");
                        selectItem(choiceViewHolder);
                    }
                    // For single choice, the whole list is reset so that only the tapped index is
                    // "1". For example, ["1","",""] with index 2 tapped becomes ["","","1"].
                    // Tapping the selected option leaves it selected, then the view model and
                    // every row are refreshed.
                    if("choice".equals(question.getCtype()) && question.isSingleChoice()) {
                        List<String> answers = question.getStudentAnswer();
                        for(int i = 0; i < answers.size(); i++) {
                            answers.set(i, "");
                        }
                        answers.set(index, "1");
                        viewModel.refresh();
                        notifyDataSetChanged();
                    }
                }
            });
        }

        public void deselectItem(ChoiceViewHolder choiceViewHolder) {
            choiceViewHolder.optionText.setBackgroundResource(R.drawable.boder_child_money_unchecked);
            choiceViewHolder.optionText.setTextColor(context.getResources().getColor(R.color.yjyx_black));
        }


        @Override
        public int getItemCount() {
            return options.size();
        }
    }

    private class ChoiceViewHolder extends RecyclerView.ViewHolder {

        /**
         * The tappable text whose background and colour show the selection state.
         */
        private TextView optionText;
        public ChoiceViewHolder(View itemView) {
            super(itemView);
            this.optionText = (TextView) itemView.findViewById(R.id.tv_option);
        }
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public void setActive(boolean isActive) {
        super.setActive(isActive);
    }

    @Override
    protected boolean isProcessHidden() {
        // Returns true for every question shown by this view.
        return true;
    }

}
