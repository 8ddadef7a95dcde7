/*
 * Lists the pictures of a student's working for one question. Each row shows the image and how
 * many teacher voice notes it has. Tapping a picture opens the note result screen with the whole
 * item list and the question info, after restoring the ratio this adapter was built with.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.ui.HomeWorkNoteResultActivity;

import java.util.ArrayList;
import java.util.Collection;

public class ProcessAdapter extends RecyclerView.Adapter<ProcessAdapter.ProcessViewHolder> {


    private Context context;
    private ArrayList<PicAndVoiceItem> items;
    private StudentOneQuestionInfo info;
    private final double ratio;

    public ProcessAdapter(Context context, Collection<PicAndVoiceItem> items, StudentOneQuestionInfo info) {
        this.context = context;
        // Copies the items into its own list; a null collection gives an empty adapter.
        this.items = new ArrayList<>();
        if (items != null) {
            this.items.addAll(items);
        }
        this.info = info;
        // The info is shared by every row of a result; its ratio now is this row's.
        this.ratio = info.ratio;
    }

    @Override
    public ProcessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.teacher_item_question_process_lit, parent, false);
        return new ProcessViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ProcessViewHolder holder, int position) {
        PicAndVoiceItem pItem = items.get(position);
        // Only http addresses are loaded and made clickable. Other rows clear the image and the
        // listener, so a recycled row keeps nothing from its last item.
        if (!TextUtils.isEmpty(pItem.img) && pItem.img.startsWith("http")) {
            holder.image.setImageURI(Uri.parse(pItem.img));
            holder.image.setOnClickListener(v -> {
                info.ratio = ratio;
                HomeWorkNoteResultActivity.start(context, items, info, false);
            });
        } else {
            holder.image.setImageURI((Uri) null);
            holder.image.setOnClickListener(null);
        }
        if (pItem.teachervoice != null) {
            // The voice badge shows when there is at least one note; a null list hides it.
            holder.voiceView.setVisibility(pItem.teachervoice.size() > 0 ? View.VISIBLE : View.GONE);
            holder.voiceCount.setText(String.valueOf(pItem.teachervoice.size()));
        } else {
            holder.voiceView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ProcessViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView image;
        public TextView voiceCount;
        public View voiceView;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.process_img);
            voiceCount = itemView.findViewById(R.id.voice_count);
            voiceView = itemView.findViewById(R.id.process_voice_view);
        }
    }

}
