/*
 * Answer view for choice sub-questions: a header with the sub-question index and title, a
 * RecyclerView of lettered options, and the base class's process pictures. Selection lives in
 * question.getStudentAnswer(), where entry i is "1" when option i is chosen; any other value means
 * unchosen. Tapping a letter or its text toggles that entry and restyles the row at once. When
 * every option text is empty, the options show as bare letters in a 4-column grid; otherwise they
 * show as a list of rows with a letter and text. update() builds the option adapter once,
 * refreshes it, rebinds the header and then runs the base update.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.utils.HomeworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ChoiceAnswerView extends BaseAnswerView {
    private final TextView titleView;
    private final TextView indexView;

    private class OptionAdapter extends RecyclerView.Adapter {
        /**
         * A copy of the option texts taken at construction; its size sets how many letters appear.
         */
        private List<String> items;

        /**
         * True when every option text is empty; it selects the letter-only layout and background
         * drawables instead of the activated state.
         */
        final boolean simpleMode;

        public OptionAdapter(Collection<String> items){
            this.items = new ArrayList<>();
            if (items != null) {
                this.items.addAll(items);
            }

            this.simpleMode = HomeworkUtils.isAllEmpty(question.getOpts());
        }

        private void toggleOption(OptionViewHolder holder, int i) {
            // getStudentAnswer() needs at least one entry per option, or get(i) throws. Any value
            // other than "1", including "", counts as unselected and becomes "1".
            if(question.getStudentAnswer().get(i).equals("1")) {
                question.getStudentAnswer().set(i, "");
                setUnselectedStyle(holder);
            } else {
                question.getStudentAnswer().set(i, "1");
                setSelectedStyle(holder);
            }
        }

        public OptionViewHolder createHolder(ViewGroup viewGroup, int i) {
            int layoutResId = simpleMode ? R.layout.item_simple_choice_view : R.layout.item_choice_view;
            View itemView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
            final OptionViewHolder optionViewHolder = new OptionViewHolder(itemView);
            return optionViewHolder;
        }

        public void refreshItems () {
            notifyDataSetChanged();
        }

        public void setSelectedStyle(OptionViewHolder viewHolder) {
            viewHolder.letterView.setTextColor(context.getResources()
                    .getColor(R.color.white));
            if(simpleMode) {
                viewHolder.letterView.setBackgroundResource(R.drawable.boder_select_choice_item_checked);
            } else {
                // In the full layout, selection is shown through the row's activated state rather
                // than a new background.
                viewHolder.itemView.setActivated(true);
            }
        }

        public void bindHolder(final OptionViewHolder holder, final int i) {
            // The letter comes from the position: 65 is 'A', so position 0 shows A and position 3
            // shows D.
            holder.letterView.setText((char) (i + 65) + "");
            // tv_content can be absent from the inflated layout, and then only the letter is
            // clickable.
            if (holder.contentView != null) {
                holder.contentView.setText(items.get(i));
                holder.contentView.setOnClickListener(v -> toggleOption(holder, i));
            }

            // The style is reapplied on every bind because a recycled holder may still show
            // another row's look.
            if(question.getStudentAnswer().get(i).equals("1")) {
                setSelectedStyle(holder);
            } else {
                setUnselectedStyle(holder);
            }

            holder.letterView.setOnClickListener(v -> toggleOption(holder, i));
        }

        public void setUnselectedStyle(OptionViewHolder holder){
            holder.letterView.setTextColor(context.getResources().getColor(R.color.yjyx_black));
            if(simpleMode) {
                holder.letterView.setBackgroundResource(R.drawable.boder_child_money_unchecked);
            } else {
                holder.itemView.setActivated(false);
            }

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            OptionViewHolder holder = (OptionViewHolder)viewHolder;
            bindHolder(holder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }

    private class OptionViewHolder extends RecyclerView.ViewHolder {
        private TextView letterView;
        private TextView contentView;
        public OptionViewHolder(View itemView) {
            super(itemView);
            letterView = (TextView) itemView.findViewById(R.id.tv_option);
            contentView = (TextView)itemView.findViewById(R.id.tv_content);
        }
    }

    private RecyclerView optionsView;
    private OptionAdapter optionAdapter;
    /**
     * Read once in the constructor; later updates reuse this list.
     */
    private List<String> options;


    public ChoiceAnswerView(Context context, SubQuestion question) {
        super(context, question);
        // Inflated with no parent, so the root's layout params are not applied until a caller
        // attaches getView().
        view = LayoutInflater.from(context).inflate(R.layout.choice_view_answer, null);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_process);
        // Nested scrolling is turned off on both inner lists, so neither handles nested scroll on
        // its own.
        recyclerView.setNestedScrollingEnabled(false);

        optionsView = (RecyclerView)view.findViewById(R.id.rv_answer);
        optionsView.setNestedScrollingEnabled(false);
        options = question.getOpts();

        titleView = (TextView)view.findViewById(R.id.tv_title);
        indexView = (TextView)view.findViewById(R.id.tv_index);

        bindHeader();
    }

    private void bindHeader () {
          // The index is 1-based: subPos 0 among 3 sub-questions formats as 1 and 3 through
          // R.string.sub_index.
          indexView.setText(context.getString(R.string.sub_index,
                  question.getSubPos() + 1, viewModel.getCurrentQuestion().mSubQuestions.size()));

          String markedTitle = question.getTitle();

          titleView.setText(markedTitle);
          // The title row is hidden when the title is null or empty.
          titleView.setVisibility(TextUtils.isEmpty(markedTitle) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void update() {
        if(optionAdapter == null) {

            // This is the same all-empty test as simpleMode, so the grid pairs with letter-only
            // rows and the vertical list with text rows.
            RecyclerView.LayoutManager layoutManager = HomeworkUtils.isAllEmpty(question.getOpts()) ?
                    new GridLayoutManager(context, 4) :
                    new LinearLayoutManager(context);

            optionsView.setLayoutManager(layoutManager);
            optionAdapter = new OptionAdapter(options);
            optionsView.setAdapter(optionAdapter);
        }

        if (optionAdapter != null) {
            // A refresh on every update redraws selections that changed in getStudentAnswer since
            // the last bind.
            optionAdapter.refreshItems();
        }

        bindHeader();

        // The base update runs last and builds or refreshes the process pictures.
        super.update();
    }

    @Override
    public View getView() {
        return view;
    }
}
