/*
 * Shows one product image per row, loaded through a Fresco controller. Products whose membership
 * status is not 1 are greyed by attaching a shared GrayscalePostprocessor to the image request.
 * Taps pass the row's root view, not the item, to the callback given at construction.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.GrayscalePostprocessor;

import java.util.Collection;

public class ProductAdapter extends BaseRecyclerAdapter<ProductItem, ProductAdapter.ProductViewHolder> {

    public static class ProductViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView imageView;

        public ProductViewHolder(View itemView) {
            super(itemView);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.sdv);
        }
    }


    private final Callback<View> clickListener;

    /**
     * Created once in the constructor and reused for every non-member image request.
     */
    private final GrayscalePostprocessor grayscalePostprocessor;

    public ProductAdapter(Collection<ProductItem> data, Callback<View> clickListener) {
        super(data);
        this.clickListener = clickListener;
        grayscalePostprocessor = new GrayscalePostprocessor();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_member2;
    }

    @Override
    protected ProductViewHolder createViewHolder(View itemView) {
        return new ProductViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        final Context context = holder.itemView.getContext().getApplicationContext();
        final ProductItem item = items.get(position);
        if (!TextUtils.isEmpty(item.getImg())) {
            // members get the plain image, others get the processed one
            ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(item.getImg()))
                    .setPostprocessor(item.getMemberStatus() == 1 ?
                            null : grayscalePostprocessor).build();
            // A controller is built from the request because the postprocessor is set on the
            // ImageRequest rather than passed through setImageURI.
            com.facebook.drawee.controller.AbstractDraweeController controller =
                    com.facebook.drawee.backends.pipeline.Fresco.newDraweeControllerBuilder()
                            .setImageRequest(imageRequest).build();
            holder.imageView.setController(controller);
        } else {
            // Without an image URL, the controller is cleared so the recycled view does not keep
            // the previous image request.
            holder.imageView.setController(null);
        }

        holder.itemView.setOnClickListener(view -> {
            if (clickListener != null) {
                // The callback gets the row's root view, so callers must map it back to a position
                // or item themselves.
                clickListener.accept(holder.itemView);
            }
        });
    }
}
