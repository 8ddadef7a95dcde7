/*
 * Shows a grid of numbered question cards, six per row, with a submit button; each card is
 * coloured by whether its question still has unfinished sub-questions. setup stores the context, a
 * copy of the question list, the listener and the card count, and must run before the framework
 * calls onCreateDialog. The first onCreateDialog builds the dialog, grid and adapter and sizes the
 * window. Later calls reuse that dialog and only push the current question list into the adapter.
 * Card taps and the submit button both report to the same AnswerCardListener.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.Question;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.view.SafeDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class AnswerCardDialog extends SafeDialogFragment {
    private RecyclerView recyclerView;
    /**
     * Column count of the grid; also the row divisor in the window height calculation.
     */
    private final int spanCount = 6;
    private Dialog dialog;
    private CardAdapter adapter;
    private Context context;
    private List<Question> questions;
    private AnswerCardListener listener;
	private int questionCount;

	/**
	 * Copies the list so later changes to the caller's list do not reach the cards, and a null
	 * list becomes empty. questionCount, not the list size, decides how many cards appear.
	 */
	public void setup(Context context, List<Question> questions, AnswerCardListener listener, int questionCount) {
		this.context = context;
		this.questionCount = questionCount;
		this.questions = new ArrayList<>();
		if (questions != null) {
			this.questions.addAll(questions);
		}
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the hosting activity when setup was never called, for example after the
        // fragment is recreated.
        if (context == null) {
            context = getActivity();
        }

        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.fragment_answer_card);

            recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_questions);
            dialog.findViewById(R.id.bt_submit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSubmit();
                    }
                }
            });

            RecyclerView.LayoutManager layoutManager = new GridLayoutManager(context, spanCount);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new CardAdapter(context, questions, questionCount);
            adapter.setListener(listener);
            recyclerView.setAdapter(adapter);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            window.setGravity(Gravity.TOP);
            // Rows = questionCount / spanCount + 2 with integer division; e.g. 20 questions give 3
            // + 2 = 5 rows of the 64dp dimension, plus the 24dp dimension once.
            int height = (questionCount / spanCount + 2) * getContext().getResources().getDimensionPixelSize(R.dimen.dimen_dp_64) + getContext().getResources().getDimensionPixelSize(R.dimen.dimen_dp_24);
            int maxSide = AppUtils.getScreenMaxSide();
            // Caps the window at half the screen's longer side.
            wlp.height = height > maxSide / 2 ? maxSide / 2 : height;
            wlp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Shifts the top-anchored window down by the header height so the header stays
            // visible.
            wlp.y = getContext().getResources().getDimensionPixelSize(R.dimen.header_height);
            window.setAttributes(wlp);
        }else{
            // A reused dialog keeps the adapter's totalCount from first creation; only the
            // question states are refreshed.
            adapter.setCards(questions);
        }
		Log.i("====_AnswerCardDialog", "onCreateDialog: "+dialog);
		return dialog;
    }

    private static class CardViewHolder extends RecyclerView.ViewHolder {
        private TextView numberText;

        public CardViewHolder(View itemView) {
            super(itemView);
            numberText = (TextView) itemView.findViewById(R.id.tv_question);
        }
    }

    private static class CardAdapter extends RecyclerView.Adapter {
        private List<Question> cards;
        private Context context;
        private AnswerCardListener listener;
        private int totalCount;

        public CardAdapter(Context context, List<Question> cards, int totalCount) {
            this.context = context;
            this.totalCount = totalCount;
            this.cards = new ArrayList<>();
            if (cards != null) {
                this.cards.addAll(cards);
            }
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CardViewHolder(LayoutInflater.from(context).inflate(R.layout.item_card, viewGroup, false));
        }

        public void setListener(AnswerCardListener listener) {
            this.listener = listener;
        }

        /**
         * Cards are numbered from 1, not 0.
         */
        public void bindCard(CardViewHolder holder, final int position) {
            holder.numberText.setText("" + (position + 1));

            // Cards past the end of the question list get -1, so they take the unanswered style;
            // e.g. with 10 cards and 8 questions, cards 9 and 10 show as unanswered.
            int unFinishedCount = position < cards.size() ? cards.get(position).getUnFinishedSubQuestionCount() : -1;
	    //判断是否为未答题
	    if (unFinishedCount != 0) {
		    holder.numberText.setTextColor(Color.BLACK);
		    holder.numberText.setBackgroundResource(R.drawable.answer_card_item_undo_bg);
	    } else {
		    holder.numberText.setTextColor(Color.WHITE);
		    holder.numberText.setBackgroundResource(R.drawable.answer_card_item_bg);
	    }

	    // Reports the bound position as the question index and always 0 as the sub-question index.
	    holder.itemView.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			    if (listener != null) {
				    listener.onCardClick(position, 0);
			    }
		    }
	    });

        }

        @Override
        public int getItemCount() {
            return totalCount;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindCard((CardViewHolder) viewHolder, i);
        }

        /**
         * Replaces the contents in place and redraws every card.
         */
        public void setCards(List<Question> cards) {
            this.cards.clear();
            if (cards != null) {
                this.cards.addAll(cards);
            }
            notifyDataSetChanged();
        }

    }

    public interface AnswerCardListener {
        void onCardClick(int questionIndex, int subIndex);

        void onSubmit();
    }
}
