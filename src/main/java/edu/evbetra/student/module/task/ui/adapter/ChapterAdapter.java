/*
 * Shows a list of Sgttaglist entries as chapter rows, each with a title and an optional study
 * button made of a text view and an icon. BaseRecyclerAdapter is given the row layout and the
 * holder factory, and onBindViewHolder fills each row from items. A tap on the study button goes
 * to the ChapterListener set by setListener, together with the row's position and its entry.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.Sgttaglist;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class ChapterAdapter extends BaseRecyclerAdapter<Sgttaglist, ChapterAdapter.ChapterViewHolder> {

    /**
     * Receives study button taps; it stays null until setListener is called.
     */
    private ChapterListener listener;

    /**
     * Holds the three row views, looked up once per inflated row so that binding does not search
     * for them again.
     */
    public static class ChapterViewHolder extends RecyclerView.ViewHolder {

        public TextView name ;
        public TextView studyText ;
        public ImageView studyIcon ;

        public ChapterViewHolder(View itemView) {
            super(itemView);
            name = (TextView)itemView.findViewById(R.id.tv_chapter_name);
            studyText = (TextView)itemView.findViewById(R.id.tv_study);
            studyIcon = (ImageView)itemView.findViewById(R.id.iv_study);
        }
    }

    public interface ChapterListener {
        void onChapterClick(int position, Sgttaglist sgttaglist);
    }

    public ChapterAdapter(Collection<Sgttaglist> items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_task_detail_chapter;
    }

    @Override
    protected ChapterViewHolder createViewHolder(View view) {
        return new ChapterViewHolder(view);
    }

    public void setListener(ChapterListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the title from the entry, then shows or hides the study button according to show_flag.
     */
    @Override
    public void onBindViewHolder(ChapterViewHolder holder, final int position) {
        final Sgttaglist sgttaglist = items.get(position);
        // Only the first tag string is used as the title. With a null or empty list the text view
        // is cleared.
        if (sgttaglist.sgttag_string != null && sgttaglist.sgttag_string.size() > 0) {
            holder.name.setText(sgttaglist.sgttag_string.get(0));
        } else {
            holder.name.setText("");
        }

        // The listener field is read when the tap happens, not at bind time, so a listener set
        // after binding still gets clicks, and with none set the tap does nothing. The position
        // passed on is the one captured at bind time.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ChapterAdapter.this.listener != null) {
                    ChapterAdapter.this.listener.onChapterClick(position, sgttaglist);
                }
            }
        };
        // The study button is shown and given the click handler only when show_flag is 1; any
        // other value hides both of its views.
        if (sgttaglist.show_flag == 1) {
            holder.studyText.setVisibility(View.VISIBLE);
            holder.studyIcon.setVisibility(View.VISIBLE);
            holder.studyIcon.setOnClickListener(listener);
            holder.studyText.setOnClickListener(listener);
        } else {
            holder.studyText.setVisibility(View.GONE);
            holder.studyIcon.setVisibility(View.GONE);
        }
    }

}
