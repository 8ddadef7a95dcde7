/*
 * Shows the products passed in the intent as a vertical list of cards. initData reads the list
 * from the serialized extra, and initViews hands it to the adapter, so initData must run first.
 */
package edu.evbetra.student.module.me.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.adapter.MemberProductAdapter2;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 学生用户选择更多学科
 */
public class MemberProductActivity extends BaseActivity {

    private List<ProductItem> products;
    private MemberProductAdapter2 productAdapter;

    /**
     * The list is cast to Serializable so it can travel as an extra; a List implementation that is
     * not serializable throws ClassCastException here.
     */
    public static void start(Context context, List<ProductItem> products) {
        Intent intent = new Intent(context, MemberProductActivity.class);
        intent.putExtra("productList", (Serializable) products);
        context.startActivity(intent);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_parent_member_product;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.parent_title_back_img).setOnClickListener(v -> finish());
    }

    @Override
    protected void initViews() {
        RecyclerView productView = (RecyclerView) findViewById(R.id.recycler_product);
        productView.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        productAdapter = new MemberProductAdapter2(new ArrayList<>());
        productView.setAdapter(productAdapter);
        productView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The super call leaves outRect at zero, so this gives a 16dp gap under every
                // card, the last one included.
                outRect.bottom = outRect.top + getResources().getDimensionPixelSize(R.dimen.dimen_dp_16);
            }
        });
        productAdapter.setItems(products);
    }

    @Override
    protected void initData() {
        products = (List<ProductItem>) getIntent().getSerializableExtra("productList");
    }
}
