/*
 * Shared base for per-sub-question answer views: it holds the question, the activity-scoped
 * DoingHomeworkViewModel and the active and editable flags, and manages a RecyclerView of process
 * pictures. Subclasses inflate their own layout and must assign view and recyclerView before
 * update() runs, because update() uses recyclerView directly. The first update() that shows
 * pictures picks a one-column list for DefaultAnswerView or a five-column grid for the others and
 * builds a ProcessAdapter. Later updates push the question's current process list into that
 * adapter. Tapping a picture opens PictureActivity, tapping the add tile calls viewModel.submit(),
 * and the delete icon removes the item from the question and runs update() again.
 */
package edu.evbetra.student.view;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.CallSuper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.library.model.PicAndVoiceItem;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.PictureActivity;
import edu.evbetra.student.module.task.entity.StudentOneQuestionInfo;
import edu.evbetra.student.module.task.entity.SubQuestion;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.utils.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 答案View的基类，负责过程图片列表
 */
public abstract class BaseAnswerView implements AnswerView {
    /**
     * Obtained from ViewModelProviders scoped to the hosting activity, so every answer view in
     * that activity shares one instance.
     */
    protected final DoingHomeworkViewModel viewModel;
    protected final Context context;
    protected final SubQuestion question;
    protected boolean active;
    protected boolean editable;
    /**
     * Null here; each subclass constructor assigns it.
     */
    public View view;

    /**
     * Holds the picture, status icon and delete icon of one process tile.
     */
    private class ProcessViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView pictureView;
        public ImageView successIcon;
        public ImageView deleteIcon;

        public ProcessViewHolder(View itemView) {
            super(itemView);
            pictureView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_process);
            successIcon = (ImageView) itemView.findViewById(R.id.iv_success);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Null until the first update() that shows the process list; update() uses the null check to
     * choose between building and refreshing.
     */
    private ProcessAdapter processAdapter;
    /**
     * Each subclass must find this in its layout before update() is called.
     */
    public RecyclerView recyclerView;

    public BaseAnswerView(Context context, SubQuestion question) {
        this.context = context;
        this.question = question;
        // The cast requires context to be a FragmentActivity; any other Context throws
        // ClassCastException here.
        viewModel = ViewModelProviders.of((FragmentActivity) this.context).get(DoingHomeworkViewModel.class);
    }

    /**
     * Overriding subclasses must call this, or the process list is never built or refreshed.
     */
    @CallSuper
    @Override
    public void update() {
        question.start();
        // The list is shown when the subclass does not hide it and the question either requires a
        // process or has qtype 3; otherwise its visibility stays as the layout set it.
        if(isProcessHidden()){
            recyclerView.setVisibility(View.GONE);
        } else if (question.requireProcess() || question.getQtype() == 3) {
            if (processAdapter == null) {
                recyclerView.setVisibility(View.VISIBLE);
                RecyclerView.LayoutManager layoutManager;
                // DefaultAnswerView gets a vertical list and no add tile, and every other subclass
                // gets a 5-column grid with an add tile (see getItemCount).
                final boolean choiceMode = (this instanceof DefaultAnswerView);
                if(choiceMode){
                    layoutManager = new LinearLayoutManager(context);
                } else {
                    layoutManager = new GridLayoutManager(context, 5);
                }
                recyclerView.setLayoutManager(layoutManager);
                // The adapter copies the list, so changes to question.getProcess() appear only
                // after a later setItems call.
                processAdapter = new ProcessAdapter(question.getProcess(), choiceMode);
                recyclerView.setAdapter(processAdapter);
            } else {
                processAdapter.setItems(question.getProcess());
            }
        }
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    /**
     * Subclasses return true to collapse the process list to GONE on every update.
     */
    protected boolean isProcessHidden() {
        return false;
    }

    private class ProcessAdapter extends RecyclerView.Adapter{

        /**
         * A private copy of the process items; the position after its last index is the add tile.
         */
        private final ArrayList<PicAndVoiceItem> items;
        private final PicAndVoiceItem addButtonItem;
        private final boolean choiceMode;

        public ProcessAdapter(List<PicAndVoiceItem> items, boolean choiceMode) {
            this.choiceMode = choiceMode;
            this.items = new ArrayList<>();
            if(items != null){
                this.items.addAll(items);
            }

            this.addButtonItem = new PicAndVoiceItem(context.getPackageName() + "/2131230810");
        }

        public ProcessViewHolder createHolder(final ViewGroup viewGroup, int i) {
            int layoutResId = choiceMode ? R.layout.item_process_choice : R.layout.item_process;
            View itemView = LayoutInflater.from(context).inflate(layoutResId, viewGroup, false);
            return new ProcessViewHolder(itemView);
        }

        public void bindHolder(final ProcessViewHolder processViewHolder, final int i) {

            final PicAndVoiceItem picAndVoiceItem;
            boolean localFlag; // true: 需要删除&上传
            Uri uri;

            // Positions inside items show that item's local file. Only grid mode reaches the extra
            // position after them, which shows the add tile.
            if(i < items.size()){
                picAndVoiceItem = items.get(i);
                localFlag = true;
                uri =  Uri.parse( "file://" + picAndVoiceItem.local );
            } else {
                picAndVoiceItem = addButtonItem;
                localFlag = false;
                uri = Uri.parse( "res://" + picAndVoiceItem.local);
            }

            // The decode size is capped at the screen's shorter and longer sides, so large photos
            // are downsampled.
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
                    .setResizeOptions(new ResizeOptions(AppUtils.getScreenMinSide(), AppUtils.getScreenMaxSide()))
                    .build();

            // Passing the holder's old controller lets Fresco reuse it when a recycled tile is
            // bound again.
            com.facebook.drawee.controller.AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setOldController(processViewHolder.pictureView.getController())
                    .setImageRequest(request)
                    .build();

            processViewHolder.pictureView.setController(controller);

            final boolean finalLocalFlag = localFlag;
            // A local tile opens PictureActivity with the whole item list and the tapped index,
            // while the add tile calls viewModel.submit().
            processViewHolder.pictureView.setOnClickListener(v -> {
                if (finalLocalFlag) {
                    Intent intent = new Intent(BaseAnswerView.this.context, PictureActivity.class);
                    intent.putExtra("FORWARD_DATA", items);
                    StudentOneQuestionInfo forwardData = new StudentOneQuestionInfo();
                    forwardData.position = i;
                    intent.putExtra("TASK_INFO", forwardData);
                    context.startActivity(intent);
                } else {
                    viewModel.submit();
                }
            });

            processViewHolder.deleteIcon.setOnClickListener(v -> {
                if (finalLocalFlag) {

                    // The item is removed from the question's own list first, then copied into the
                    // adapter, and update() runs setItems once more.
                    question.getProcess().remove(i);
                    setItems(question.getProcess());
                    update();
                }
            });

            // A non-empty img field gets the success flag drawable; an empty or null one gets the
            // upload-failed drawable.
            if (!TextUtils.isEmpty(picAndVoiceItem.img)) {
                processViewHolder.successIcon.setBackgroundResource(R.drawable.voice_select_flag);
            } else {
                processViewHolder.successIcon.setBackgroundResource(R.drawable.upload_pic_failed);
            }

            processViewHolder.successIcon.setVisibility(localFlag ? View.VISIBLE : View.GONE);

            processViewHolder.deleteIcon.setVisibility(localFlag ? View.VISIBLE : View.GONE);

            // 0 clears the background, so the add tile has no border.
            processViewHolder.itemView.setBackgroundResource(localFlag ? R.drawable.bg_border_process : 0);
        }

        /**
         * A null list empties the adapter, and notifyDataSetChanged rebinds every tile, including
         * the add tile.
         */
        public void setItems(List<PicAndVoiceItem> results) {
            this.items.clear();
            if(results != null) {
                this.items.addAll(results);
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            int itemCount = items.size();
            if(choiceMode){
                return itemCount;
            } else {
                // Grid mode adds one tile but caps the count at 5. For example, 3 items give 4
                // tiles and 4 give 5. With 5 or more items the count is 5, so the add tile
                // disappears and items past the fifth are not shown.
                return itemCount + 1  <= 5 ? itemCount + 1 : 5;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            ProcessViewHolder processViewHolder = (ProcessViewHolder)viewHolder;
            bindHolder(processViewHolder, i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createHolder(viewGroup, i);
        }
    }
}
