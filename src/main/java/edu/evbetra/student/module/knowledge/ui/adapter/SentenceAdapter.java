/*
 * Shows practice sentences with one selected row that expands into record and playback controls.
 * Selection, Chinese visibility and recording state live on the Sentence objects, so
 * bindSentenceItem reads them on every bind, and click handlers change them and rebind via
 * notifyDataSetChanged. Recording and playback happen outside this adapter: SentenceActionListener
 * hears when recording starts or stops and when selection moves, and it receives the play views of
 * the selected row.
 */
package edu.evbetra.student.module.knowledge.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.Sentence;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;

import java.util.Collection;

public class SentenceAdapter extends BaseRecyclerAdapter<Sentence, SentenceAdapter.SentenceViewHolder> {

    public SentenceAdapter(Collection<Sentence> items) {
        super(items);
    }

    /**
     * When recordEnabled is false the record controls are hidden. When permissionGranted is false
     * the record icon becomes an error icon that only shows a toast.
     */
    private boolean recordEnabled = true;
    private boolean permissionGranted = true;

    private SentenceActionListener listener;

    @Override
    protected int getLayoutId() {
        return R.layout.item_sentence;
    }

    protected SentenceViewHolder newViewHolder(View itemView) {
        return new SentenceViewHolder(itemView);
    }

    public void setListener(SentenceActionListener listener) {
        this.listener = listener;
    }

    public void bindSentenceItem(SentenceViewHolder holder, final int position) {

        final Sentence sentence = items.get(position);
        final Context context = holder.itemView.getContext();

        holder.englishText.setText(sentence.english);
        holder.chineseText.setText(sentence.sentence);
        holder.chineseText.setVisibility(sentence.showChinese ? View.VISIBLE : View.GONE);
        holder.controlLayout.setVisibility(sentence.selected ? View.VISIBLE : View.GONE);

        Drawable compoundDrawable = holder.myText.getCompoundDrawables()[0];

        // A non-empty local value turns the "my" text and the English text to highlight colours;
        // otherwise both are grey.
        if (!TextUtils.isEmpty(sentence.local)) {
            DrawableCompat.setTint(compoundDrawable, Color.parseColor("#000000"));
            DrawableCompat.setTint(compoundDrawable, Color.parseColor("#47b8f9"));
            holder.myText.setTextColor(Color.parseColor("#47b8f9"));
            holder.englishText.setTextColor(Color.parseColor("#26c798"));
        } else {
            DrawableCompat.setTint(compoundDrawable, Color.parseColor("#999999"));
            holder.myText.setTextColor(Color.parseColor("#999999"));
            holder.englishText.setTextColor(Color.parseColor("#666666"));
        }

        // Unselected rows become tappable. A tap clears selection on every item, remembers the
        // last one that was selected, tells the listener about the move, then marks this sentence
        // selected. The listener is skipped when nothing was selected before.
        if (!sentence.selected) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int preSelected = -1;
                    for (int i = 0; i < items.size(); i++) {
                        Sentence item = items.get(i);
                        if (item.selected) {
                            preSelected = i;
                        }
                        item.selected = false;
                    }

                    if (listener != null && preSelected != -1) {
                        listener.onSentenceSelected(items.get(preSelected), items.get(position));
                    }

                    sentence.selected = true;
                    notifyDataSetChanged();
                }
            });
        } else {
            // A selected row ignores row taps, so tapping it again neither reselects nor rebinds.
            holder.itemView.setOnClickListener(null);

            if (!recordEnabled) {
                holder.msgText.setVisibility(View.INVISIBLE);
                holder.recordIcon.setVisibility(View.INVISIBLE);
            } else {
                holder.msgText.setVisibility(View.VISIBLE);
                holder.recordIcon.setVisibility(View.VISIBLE);
            }

            Drawable drawable = holder.recordIcon.getDrawable();

            // When recording is shown but permission is missing, the icon only reports the missing
            // permission.
            if (recordEnabled && !permissionGranted) {
                holder.recordIcon.setImageResource(R.drawable.record_error);
                holder.recordIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ToastUtils.showToast(context.getApplicationContext(), R.string.no_record_permission);
                    }
                });
            } else {

                holder.recordIcon.setImageResource(R.drawable.recorder);

                holder.recordIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The sentence's recording flag decides the toggle. When true, the
                        // animation stops, the static icon returns and onRecordStopped is sent;
                        // when false, the animated icon starts and onRecordStarted is sent. The
                        // flag flips after the listener call, so the listener still sees the old
                        // value.
                        if (sentence.recording) {
                            Drawable drawable = holder.recordIcon.getDrawable();
                            if (drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).stop();
                            }
                            holder.recordIcon.setImageResource(R.drawable.recorder);

                            if (listener != null) {
                                listener.onRecordStopped(position, sentence);
                            }
                        } else {

                            holder.recordIcon.setImageResource(R.drawable.voice_anim);
                            final Drawable drawable = holder.recordIcon.getDrawable();
                            if (drawable instanceof AnimationDrawable) {
                                ((AnimationDrawable) drawable).start();
                            }

                            if (listener != null) {
                                listener.onRecordStarted(position, sentence);
                            }

                            holder.msgText.setText(R.string.click_to_finish_record);
                        }
                        sentence.recording = !sentence.recording;
                    }
                });
            }

            // The prompt depends on whether a local recording exists. Any rebind during recording
            // overwrites the finish prompt set by the click handler.
            if (!TextUtils.isEmpty(sentence.local)) {
                holder.msgText.setText(R.string.click_to_re_record);
            } else {
                holder.msgText.setText(R.string.click_to_start_record);
            }

            // On every bind of the selected row the listener gets the play views: once for the
            // voice with asMine false and once for local with asMine true, each only when that
            // value is non-empty.
            if (!TextUtils.isEmpty(sentence.voice) && listener != null) {
                listener.onPlayClicked(position, sentence, false, holder.playText);
            }

            if (!TextUtils.isEmpty(sentence.local) && listener != null) {
                listener.onPlayClicked(position, sentence, true, holder.myText);
            }
        }
    }

    /**
     * Rebinds all rows so the selected row switches icon and click behaviour at once.
     */
    public void setPermissionGranted(boolean granted) {
        permissionGranted = granted;
        notifyDataSetChanged();
    }

    public static class SentenceViewHolder extends RecyclerView.ViewHolder {

        public TextView englishText;
        public TextView chineseText;
        public RelativeLayout controlLayout;
        public ImageView recordIcon;
        public TextView playText;
        public TextView myText;
        public TextView msgText;

        public SentenceViewHolder(View sentenceView) {

            super(sentenceView);
            englishText = (TextView) sentenceView.findViewById(R.id.tv_eng);
            chineseText = (TextView) sentenceView.findViewById(R.id.tv_chi);
            controlLayout = (RelativeLayout) sentenceView.findViewById(R.id.rl_control);
            recordIcon = (ImageView) sentenceView.findViewById(R.id.iv_record);
            playText = (TextView) sentenceView.findViewById(R.id.tv_play);
            myText = (TextView) sentenceView.findViewById(R.id.tv_my);
            msgText = (TextView) sentenceView.findViewById(R.id.tv_msg);
        }
    }

    public interface SentenceActionListener {
        void onRecordStarted(int position, Sentence sentence);

        void onRecordStopped(int position, Sentence sentence);

        void onPlayClicked(int position, Sentence sentence, boolean asMine, View view);

        void onSentenceSelected(Sentence preSelected, Sentence current);
    }

    @Override
    protected SentenceViewHolder createViewHolder(View v) {
        return newViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SentenceViewHolder holder, int position) {
        bindSentenceItem(holder, position);
    }

    /**
     * Flips each sentence's own flag instead of setting one shared value, so rows that differ stay
     * different.
     */
    public void toggleChinese() {
        for (Sentence sentence : items) sentence.showChinese = !sentence.showChinese;
        this.notifyDataSetChanged();
    }

    /**
     * Unlike setPermissionGranted this does not rebind, so the change shows only when rows are
     * next bound.
     */
    public void setRecordEnabled(boolean recordEnabled) {
        this.recordEnabled = recordEnabled;
    }

    /**
     * Returns the first selected index, or 0 when none is selected, so a caller cannot tell the
     * first row from no selection.
     */
    public int getSelectedPosition() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).selected) return i;
        }
        return 0;
    }
}
