/*
 * Wraps another RecyclerView adapter and surrounds its items with four fixed rows: two header rows
 * before the items, then a footer row and a bottom row after them, so the list always has the
 * wrapped count plus four positions. getItemViewType gives positions 0, 1, n+2 and n+3 four
 * reserved view types at the int extremes and shifts every other position down by two into the
 * wrapped adapter. onCreateViewHolder and onBindViewHolder follow the same split. An observer
 * registered in the constructor forwards the wrapped adapter's change notifications with the same
 * offset of two. Grid and staggered-grid layouts are made to give the four fixed rows the full
 * width.
 */
package edu.evbetra.library.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public class HeaderFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies positions 2 through n+1. Its own view types must avoid the four reserved values, or
     * onCreateViewHolder would hand its rows a header or footer holder.
     */
    private final RecyclerView.Adapter wrappedAdapter;//真正需要显示的adapter,被包装的adapter

    /**
     * Each of these views is given to every holder created for its type, so one view instance
     * backs that row.
     */
    private final HeaderLayout firstHeaderView;//第一个头部view
    private final LinearLayout secondHeaderView;//第二个头部view
    private final LinearLayout footerView;//底部view
    private final FrameLayout bottomView;//最底部的view

    public HeaderFooterAdapter(RecyclerView.Adapter wrappedAdapter, HeaderLayout firstHeaderView,
                               LinearLayout secondHeaderView, LinearLayout footerView,
                               FrameLayout bottomView) {
        this.wrappedAdapter = wrappedAdapter;
        this.firstHeaderView = firstHeaderView;
        this.secondHeaderView = secondHeaderView;
        this.footerView = footerView;
        this.bottomView = bottomView;
        // The dataObserver field is already set here, because instance field initializers run
        // before the constructor body no matter where the field is written in the class.
        this.wrappedAdapter.registerAdapterDataObserver(dataObserver);//注册被包装的adeapter的观察者，其中数据的变化需要通知view更新
    }

    /**
     * True only for the four values getItemViewType returns for the header, second header, footer
     * and bottom rows. Both layout adjustments use it to make those rows span the full width.
     */
    private boolean isSpecialViewType(int viewType) {
        return viewType == Integer.MIN_VALUE || viewType == Integer.MIN_VALUE + 1 ||
               viewType == Integer.MAX_VALUE - 1 || viewType == Integer.MAX_VALUE;
    }//这四个全是需要特殊处理的

    public RecyclerView.Adapter getWrappedAdapter() {
        return wrappedAdapter;
    }


    @Override
    public int getItemCount() {
        // Two headers plus footer plus bottom. For example, 5 wrapped items give 9 positions, and
        // an empty wrapped adapter still shows all four fixed rows.
        return wrappedAdapter.getItemCount() + 4;
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 wrapped items: 0 and 1 are the headers, 2–4 map to wrapped items 0–2, 5 is the
        // footer and 6 is the bottom row. Any other position throws.
        if (position == 0) {
            return Integer.MIN_VALUE;
        } else if (position == 1) {
            return Integer.MIN_VALUE + 1;
        } else if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            return wrappedAdapter.getItemViewType(position - 2);
        } else if (position == wrappedAdapter.getItemCount() + 2) {
            return Integer.MAX_VALUE - 1;
        } else if (position == wrappedAdapter.getItemCount() + 3) {
            return Integer.MAX_VALUE;
        } else {
            throw new IllegalArgumentException(
                    "Wrong type! Position = " + position);
        }

    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        //如果当前的LayoutManager是GridLayoutManager, 需要处理header, footer占用网格的大小
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            // GridLayoutManager
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            // The lookup already set on the manager is kept so that wrapped items keep their own
            // span sizes.
            final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads the adapter back from the RecyclerView, so this lookup assumes the
                    // view still holds a HeaderFooterAdapter.
                    HeaderFooterAdapter adapter = (HeaderFooterAdapter) recyclerView.getAdapter();
                    int viewType = adapter.getItemViewType(position);
                    // Fixed rows take every span; with a span count of 3 the header gets 3.
                    // Wrapped items ask the earlier lookup with the position shifted by two, or
                    // take 1 span when there was none.
                    return isSpecialViewType(viewType) ? gridLayoutManager.getSpanCount() :
                           originalLookup != null ? originalLookup.getSpanSize(position - 2) : 1;
                }
            });
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fixed rows are skipped: their content is the view passed to the constructor, so there is
        // nothing to bind.
        if (1 < position && position < wrappedAdapter.getItemCount() + 2) {
            //由于前两个是headerView，所以都要－2
            wrappedAdapter.onBindViewHolder(holder, position - 2);
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Integer.MIN_VALUE) {
            return new HeaderHolder(firstHeaderView);
        } else if (viewType == Integer.MIN_VALUE + 1) {
            return new SecondHeaderHolder(secondHeaderView);
        } else if (viewType == Integer.MAX_VALUE - 1) {
            return new FooterHolder(footerView);
        } else if (viewType == Integer.MAX_VALUE) {
            return new BottomHolder(bottomView);
        }else {
            // Every non-reserved type is created by the wrapped adapter, so its holders and
            // binding stay paired.
            return wrappedAdapter.onCreateViewHolder(parent, viewType);
        }
    }

    /**
     * Turns wrapped-adapter positions into this adapter's positions by adding the two header rows.
     * For example, inserting 2 items at wrapped position 0 becomes notifyItemRangeInserted(2, 2).
     */
    private RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart + 2, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + 2, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // Moves are not translated item by item; they refresh the whole list.
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + 2, itemCount);
        }
    };

    //解决瀑布流模式下，头部和底部占用整个网格的问题
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        final int adapterPosition = holder.getAdapterPosition();
        final int viewType = getItemViewType(adapterPosition);
        ViewGroup.LayoutParams layoutParams = holder.itemView.getLayoutParams();
        // Only staggered-grid layout params carry a full-span flag. For other layout managers
        // nothing changes here, and grid spans come from the lookup set in
        // onAttachedToRecyclerView.
        if (isSpecialViewType(viewType)) {
            if(layoutParams instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams)layoutParams).setFullSpan(true);
            }
        }
    }

    /**
     * The four holder classes only wrap the given views; they add no state, and their types are
     * not checked elsewhere in this adapter.
     */
    static class HeaderHolder extends RecyclerView.ViewHolder {
        public HeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class SecondHeaderHolder extends RecyclerView.ViewHolder {
        public SecondHeaderHolder(View itemView) {
            super(itemView);
        }
    }

    static class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
        }
    }

    static class BottomHolder extends RecyclerView.ViewHolder {
        public BottomHolder(View itemView) {
            super(itemView);
        }
    }


}
