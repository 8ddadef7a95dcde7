/*
 * Stand-in for bigkoo ConvenientBanner (com.bigkoo.convenientbanner), which no registry serves.
 * Pages through the views its holders make with a ViewPager, with a row of page indicator dots.
 */
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicatorGroup;
    private final List<ImageView> indicators = new ArrayList<>();
    private int[] pageIndicatorIds;
    private List<T> data = new ArrayList<>();
    private OnItemClickListener onItemClickListener;
    private boolean canLoop = true;

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorGroup = new LinearLayout(context);
        indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorGroup, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicators();
            }
        });
    }

    public ConvenientBanner setPages(final CBViewHolderCreator holderCreator, final List<T> data) {
        this.data = data;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return ConvenientBanner.this.data.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = (Holder<T>) holderCreator.createHolder();
                View view = holder.createView(container.getContext());
                holder.updateUI(container.getContext(), position, ConvenientBanner.this.data.get(position));
                view.setOnClickListener(v -> {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(position);
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildIndicators();
        return this;
    }

    /**
     * pageIndicatorIds holds the dot drawable of the other pages, then that of the current page.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        this.pageIndicatorIds = pageIndicatorIds;
        buildIndicators();
        return this;
    }

    /**
     * pageIndicatorIds holds the dot drawable of the other pages, then that of the current page;
     * bottomMargin is the dots' distance from the bottom edge in pixels.
     */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds, int bottomMargin) {
        this.pageIndicatorIds = pageIndicatorIds;
        ((LayoutParams) indicatorGroup.getLayoutParams()).bottomMargin = bottomMargin;
        indicatorGroup.requestLayout();
        buildIndicators();
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ConvenientBanner setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.addOnPageChangeListener(listener);
        return this;
    }

    /**
     * The flag is kept and read back; this stand-in's pages never loop round, whatever it says.
     */
    public boolean isCanLoop() {
        return canLoop;
    }

    public void setCanLoop(boolean canLoop) {
        this.canLoop = canLoop;
    }

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setcurrentitem(int index) {
        viewPager.setCurrentItem(index);
    }

    private void buildIndicators() {
        indicatorGroup.removeAllViews();
        indicators.clear();
        if (pageIndicatorIds == null) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setPadding(5, 0, 5, 0);
            indicatorGroup.addView(dot);
            indicators.add(dot);
        }
        updateIndicators();
    }

    private void updateIndicators() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setImageResource(pageIndicatorIds[i == current ? 1 : 0]);
        }
    }
}
