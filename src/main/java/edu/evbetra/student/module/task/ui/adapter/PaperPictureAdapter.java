/*
 * Shows chosen paper pictures as thumbnails, followed by one extra cell for adding a picture.
 * Local files load through Fresco, resized to 100 by 100. Each picture cell has a delete button
 * and an icon shown when the picture is marked failed or unrecognized. Thumbnail taps, deletes and
 * taps on the add cell go to an OnPictureActionListener. markFailed, markUnrecognized, addPicture
 * and replaceAll change the shared items list and refresh the view.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.entity.Picture;

import java.util.Collection;
import java.util.List;

public class PaperPictureAdapter extends BaseRecyclerAdapter<Picture, PaperPictureAdapter.PaperPictureViewHolder> {

    /**
     * Fresco resource URI for the image shown in the add cell.
     */
    final String PLACE_HOLDER = "res:/" + R.mipmap.jiabodass;

    private OnPictureActionListener listener;

    /**
     * The collection goes to BaseRecyclerAdapter untyped; the methods here treat every element as
     * a Picture.
     */
    public PaperPictureAdapter(Collection items) {
        super(items);

    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_paper_picture;
    }

    @Override
    protected PaperPictureViewHolder createViewHolder(View view) {
        return new PaperPictureViewHolder(view);
    }

    /**
     * Flags every picture with this task id, so several can be marked at once, then redraws all
     * cells.
     */
    public void markFailed(int taskId) {
        for (Picture p : items) {
            if (p.getTaskId() == taskId) {
                p.failed = true;
            }
        }

        notifyDataSetChanged();
    }

    public void addPicture(Picture p) {
        items.add(p);
        notifyDataSetChanged();
    }

    public void setListener(OnPictureActionListener listener) {
        this.listener = listener;
    }

    // one extra trailing cell for adding a picture
    @Override
    public int getItemCount() {
        // With 3 pictures the adapter reports 4 cells, and position 3 is the add cell.
        return super.getItemCount() + 1;
    }

    @Override
    public void onBindViewHolder(PaperPictureViewHolder holder, int position) {
        // The add cell never shows the delete or failed icon. Tapping it calls onAddClicked.
        if (position == items.size()) {
            holder.thumbnail.setImageURI(PLACE_HOLDER);
            // A recycled picture cell may still carry a thumbnail listener; clearing it lets the
            // tap reach itemView's add handler.
            holder.thumbnail.setOnClickListener(null);
            holder.thumbnail.setClickable(false);
            holder.deleteButton.setVisibility(View.GONE);
            holder.failedIcon.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onAddClicked();
                    }
                }
            });
        } else {
            Picture picture = items.get(position);
            // Drops the add-cell handler a recycled holder may carry, so only the thumbnail
            // responds.
            holder.itemView.setOnClickListener(null);
            ImageRequest request = ImageRequestBuilder.newBuilderWithSource(Uri.parse("file://" + picture.local))
                    .setResizeOptions(new com.facebook.imagepipeline.common.ResizeOptions(100, 100)).build();
            // Passing the old controller lets Fresco reuse it for the recycled view.
            holder.thumbnail.setController(Fresco.newDraweeControllerBuilder().setOldController(holder.thumbnail.getController())
                    .setImageRequest(request).build());

            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        if (position == items.size()) {
                            listener.onAddClicked();
                        } else {
                            listener.onItemClicked(position, picture);
                        }
                    }
                }
            });

            // INVISIBLE rather than GONE keeps the icon's space in the cell layout.
            holder.failedIcon.setVisibility(picture.failed || picture.unRec ? View.VISIBLE : View.INVISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is changed and every cell redrawn before the listener hears of it;
                    // the listener gets the position and picture captured at bind time.
                    items.remove(position);
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onItemDeleted(position, picture);
                    }
                }
            });
        }
    }

    public static class PaperPictureViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView thumbnail;
        public ImageView deleteButton;
        public ImageView failedIcon;

        public PaperPictureViewHolder(View itemView) {
            super(itemView);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.sdv_icon);
            deleteButton = (ImageView) itemView.findViewById(R.id.iv_delete);
            failedIcon = (ImageView) itemView.findViewById(R.id.iv_failed);
        }
    }

    public void replaceAll(List<Picture> pictures) {
        // Cleared and refilled in place, so the list object the base adapter holds is kept.
        items.clear();
        items.addAll(pictures);
        notifyDataSetChanged();
    }

    public void markUnrecognized(int position) {
        // Positions outside the list, including the add cell, are ignored, and only the changed
        // cell is redrawn.
        if (position >= 0 && position < items.size()) {
            items.get(position).unRec = true;
            notifyItemChanged(position);
        }
    }

    /**
     * onItemClicked and onItemDeleted receive a picture's position and object; onAddClicked comes
     * from the trailing add cell.
     */
    public interface OnPictureActionListener {
        void onItemClicked(int position, Picture picture);

        void onItemDeleted(int position, Picture picture);

        void onAddClicked();
    }
}
