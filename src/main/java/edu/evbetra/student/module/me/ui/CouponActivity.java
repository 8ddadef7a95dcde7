/*
 * Coupon list screen. start launches it, and loadData wires the title bar, attaches a
 * CouponAdapter to an IRecyclerView with spacing around each card, then hands list, adapter and a
 * CouponListLoader to RefreshHelper, whose refresh call starts the first load.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.ui.adapter.CouponAdapter;
import edu.evbetra.student.utils.RefreshHelper;

/**
 * 我的优惠券
 */
public class CouponActivity extends BaseActivity
{
    private IRecyclerView couponList;
    private CouponAdapter adapter;
    private ImageView backImg;
    private TextView titleView;
    private FrameLayout titleLayout;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_coupon;
    }

    @Override
    protected void initViews()
    {

    }

    /**
     * The Intent has no extras and no flags, so a Context that is not an Activity would need
     * FLAG_ACTIVITY_NEW_TASK to start it.
     */
    public static void start(Context context)
    {
        Intent intent = new Intent(context, CouponActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void initListeners()
    {

    }

    @Override
    protected void loadData()
    {
        titleLayout = (FrameLayout) findViewById(R.id.fl_title);
        couponList = (IRecyclerView) findViewById(R.id.rv_coupon);
        backImg = (ImageView) findViewById(R.id.student_title_back_img);
        titleView = (TextView) findViewById(R.id.student_title_content);

        backImg.setOnClickListener(view -> finish());
        titleView.setText(R.string.my_coupon);

        // Created empty; in this file rows reach the adapter only through RefreshHelper.
        adapter = new CouponAdapter(null, null);
        couponList.setAdapter(adapter);
        couponList.setLayoutManager(new LinearLayoutManager(getHostActivity()));

        final int padding = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_16);
        couponList.addItemDecoration(new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                // The load-more footer gets no offsets so it stays flush. Every other row gets
                // padding at both sides and padding / 2 above and below, so neighbours sit one
                // full padding apart: with 32px, each row gets 16px top and bottom and 32px
                // between rows, while an odd 33px gives 16px each way.
                if (view instanceof LoadMoreFooterView)
                {
                    outRect.set(0, 0, 0, 0);
                }
                else
                {
                    outRect.set(padding, padding / 2, padding, padding / 2);
                }
            }
        });

        new RefreshHelper<>(couponList, adapter, new CouponListLoader()).refresh();
    }


}
