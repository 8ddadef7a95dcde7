/*
 * Shows product images in a list. Each row loads the item's img as the image URI, stores the item
 * as the view's tag, and passes the item to the click listener when the image is tapped.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.utils.function.Callback;

import java.util.Collection;

public class MemberProductAdapter extends BaseRecyclerAdapter<ProductItem, MemberProductAdapter.ProductViewHolder> {

    /**
     * May be null, in which case taps are ignored.
     */
    private Callback<ProductItem> itemClickListener;

    public MemberProductAdapter(Collection<ProductItem> productInfo, Callback<ProductItem> itemClickListener) {
        super(productInfo);
        this.itemClickListener = itemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_member_product;
    }

    @Override
    protected ProductViewHolder createViewHolder(View view) {
        return new ProductViewHolder(view);
    }

    public void bindProduct(ProductViewHolder viewHolder, int position) {
        // Reads through getItems() rather than the items field directly.
        ProductItem productInfo = getItems().get(position);

        // SimpleDraweeView loads the image from this URI itself.
        viewHolder.image.setImageURI(productInfo.img);
        viewHolder.image.setOnClickListener( v -> {
            if (itemClickListener != null) {
                itemClickListener.accept(productInfo);
            }
        });

        // Stores the item on the view so code that holds only the view can get the product back.
        viewHolder.image.setTag(productInfo);
    }

    @Override
    public void onBindViewHolder(ProductViewHolder holder, int position) {
        bindProduct(holder, position);
    }

    static class ProductViewHolder extends RecyclerView.ViewHolder{

        private SimpleDraweeView image;

        public ProductViewHolder(View itemView) {
            super(itemView);
            image = (SimpleDraweeView) itemView.findViewById(R.id.image);
        }
    }
}
