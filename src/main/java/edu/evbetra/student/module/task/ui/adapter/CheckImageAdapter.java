/*
 * Shows image items in a RecyclerView, one cell per item, each with a counter such as "2/5". One
 * position is marked selected; that cell shows its image in a second drawee view and hides the
 * normal one. setSelectedPosition redraws every cell so the mark moves. Taps on the normal image
 * go to an OnImageClickListener with the holder's current layout position. onCreateViewHolder and
 * onBindViewHolder only pass on to createItemHolder and bindItem, which do the work.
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

import java.util.List;

public class CheckImageAdapter extends RecyclerView.Adapter {

    private List<PicAndVoiceItem> items;
    private Context context;
    /**
     * Index of the highlighted cell. It starts at 0, so the first item shows as chosen until
     * setSelectedPosition is called.
     */
    private int selectedPosition;
    /**
     * Checked for null on each tap, so taps do nothing while it is unset.
     */
    private OnImageClickListener listener;

    public CheckImageAdapter(List<PicAndVoiceItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public CheckImageViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so layout attributes on the item root are not resolved
        // against the RecyclerView.
        return new CheckImageViewHolder(LayoutInflater.from(context).inflate(R.layout.item_check_image, null));
    }


    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // Rebinds all cells because both the old and the new selected cell must swap which drawee
        // view is visible.
        notifyDataSetChanged();
    }


    public void bindItem(final CheckImageViewHolder holder, final int position) {
        PicAndVoiceItem item = items.get(position);
        if (item != null) {
            // Items with no image URI skip this block, so a recycled holder keeps the image and
            // visibility it last had; the counter below is still updated.
            if (item.img != null && !TextUtils.isEmpty(item.img)) {
                // With selectedPosition 2, only the third cell shows chosenImageView; every other
                // cell with an image shows imageView.
                if (selectedPosition == position) {
                    holder.imageView.setVisibility(View.GONE);
                    holder.chosenImageView.setVisibility(View.VISIBLE);
                    holder.chosenImageView.setImageURI(Uri.parse(item.img));
                } else {
                    holder.imageView.setVisibility(View.VISIBLE);
                    holder.chosenImageView.setVisibility(View.GONE);
                    holder.imageView.setImageURI(Uri.parse(item.img));
                }
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at tap time rather than the bound one, so the reported
                    // index stays right if cells moved since binding.
                    int position = holder.getLayoutPosition();
                    if (listener != null) {
                        listener.onItemClick(holder.imageView, position);
                    }
                }
            });
            // The counter is 1-based: position 0 of 5 items shows "1/5".
            holder.countView.setText((position + 1) + "/" + items.size());
        }

    }


    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((CheckImageViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public interface OnImageClickListener {
        void onItemClick(View view, int position);
    }

    public class CheckImageViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView imageView;
        private TextView countView;
        private SimpleDraweeView chosenImageView;

        public CheckImageViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sv_iamge);
            chosenImageView = (SimpleDraweeView) itemView.findViewById(R.id.sv_iamge_choose);
            countView = (TextView) itemView.findViewById(R.id.tv_count);
        }
    }


}
