/*
 * Shows the membership page: a horizontal list of member products, a fixed list of five
 * privileges, and a title that fades in as the app bar collapses. initViews builds the views and
 * starts loading. The product list is fetched first; only if it is valid is the member used state
 * fetched, and then both are handed together to the member list adapter. Tapping an available
 * product opens MemberSubjectActivity for a result, and an OK result flagged AUTO_TRY reloads the
 * products.
 */
package edu.evbetra.student.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.library.d.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.a.MemberListAdapter;
import edu.evbetra.student.a.PrivilegeAdapter;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.model.FetchMemberUsedStateInput;
import edu.evbetra.student.model.MemberPrivige;
import edu.evbetra.student.model.QueryStuMemberProductListInput;
import edu.evbetra.student.model.parent.membership.MemberItemInfo;
import edu.evbetra.student.model.parent.membership.ProductItem;
import edu.evbetra.student.view.PrivilegeItemDecoration;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会员权益
 */
public class MemberShipActivity extends BaseActivity2 implements AppBarLayout.OnOffsetChangedListener,
        MemberListAdapter.OnMemberClickListener {

    private TextView titleView;

    /**
     * Total scroll range of the app bar, cached on the first callback where it is non-zero. It
     * stays 0 until then.
     */
    private int scrollRange;

    /**
     * Starts with no data and is filled only by loadUsedState, once both requests have succeeded.
     */
    MemberListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_membership;
    }

    @Override
    protected void initViews() {
        initAppBar();
        initToolbar();

        initMemberList();
        initPrivilegeList();

        loadProducts();
    }

    private void initPrivilegeList() {
        RecyclerView rvPrivg = (RecyclerView) findViewById(R.id.rv_privige);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPrivg.setLayoutManager(manager);
        rvPrivg.addItemDecoration(new PrivilegeItemDecoration(this));
        rvPrivg.setAdapter(new PrivilegeAdapter(buildPrivileges()));
    }

    /**
     * Each of the five string arrays must hold exactly three entries: title, first message and
     * second message. Any other length throws. The list index also picks the icon, so the arrays
     * and getPrivilegeIcon must keep the same order and count.
     */
    @NonNull
    private Collection<MemberPrivige> buildPrivileges() {
        List<MemberPrivige> privileges = new ArrayList<>();

        List<String[]> memberData = new ArrayList<>();

        memberData.add(getResources().getStringArray(R.array.member_p1));
        memberData.add(getResources().getStringArray(R.array.member_p2));
        memberData.add(getResources().getStringArray(R.array.member_p3));
        memberData.add(getResources().getStringArray(R.array.member_p4));
        memberData.add(getResources().getStringArray(R.array.member_p5));

        for (int i = 0; i < memberData.size(); i++) {
            String[] privilege = memberData.get(i);
            if (privilege.length != 3) {
                throw new IllegalStateException("length must be 3");
            }
            MemberPrivige privg = new MemberPrivige();
            privg.icon = getPrivilegeIcon(i);
            privg.title = privilege[0];
            privg.message1 = privilege[1];
            privg.message2 = privilege[2];
            privileges.add(privg);
        }
        return privileges;
    }

    /**
     * Maps positions 0 to 4 onto the drawables member_p1 to member_p5. Any other index throws, so
     * adding a sixth privilege array also needs a case here.
     */
    @DrawableRes
    public int getPrivilegeIcon(int index) {
        switch (index) {
            case 0:
                return R.drawable.member_p1;
            case 1:
                return R.drawable.member_p2;
            case 2:
                return R.drawable.member_p3;
            case 3:
                return R.drawable.member_p4;
            case 4:
                return R.drawable.member_p5;
        }
        throw new IllegalStateException("member priviges incresed?");
    }

    private void initMemberList() {
        RecyclerView rvMember = (RecyclerView) findViewById(R.id.rv_member);
        // Created empty; setData later supplies the products and their used-state info.
        adapter = new MemberListAdapter(null);
        adapter.setOnMemberClickListener(this);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvMember.setLayoutManager(manager);
        rvMember.setAdapter(adapter);
    }

    private void initToolbar() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = (TextView) findViewById(R.id.tv_title);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData() {

    }

    private void initAppBar() {
        AppBarLayout layout = (AppBarLayout) findViewById(R.id.abl);
        layout.addOnOffsetChangedListener(this);
    }

    /**
     * Called from initViews and again after an AUTO_TRY result. The loading indicator is hidden on
     * both branches, and on success loadUsedState shows it again while it chains the second
     * request. Only onNext is overridden here.
     */
    private void loadProducts() {
        showLoading(R.string.loading);
        QueryStuMemberProductListInput input = new QueryStuMemberProductListInput();
        ApiClient.getService().queryStuMemberProductList(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<ArrayList<ProductItem>>>() {
                    @Override
                    public void onNext(BaseResponse<ArrayList<ProductItem>> response) {
                        if (isValidResponse(response)) {
                            hideLoading();
                            loadUsedState(response.data);
                        } else {
                            hideLoading();
                            onDataInvalid(response);
                        }
                    }
                });
    }

    /**
     * products is final so the callback can pair it with the used-state list. An invalid second
     * response leaves the adapter's current data unchanged.
     */
    private void loadUsedState(final ArrayList<ProductItem> products) {
        FetchMemberUsedStateInput input = new FetchMemberUsedStateInput();
        showLoading(R.string.loading);
        ApiClient
                .getService()
                .fetchMemberUsedState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<List<MemberItemInfo>>>() {
                    @Override
                    public void onNext(BaseResponse<List<MemberItemInfo>> request) {
                        hideLoading();
                        if (isValidResponse(request)) {
                            adapter.setData(products, request.data);
                        } else {
                            onDataInvalid(request);
                        }
                    }
                });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Cached once it is non-zero. While the layout still reports 0, the method returns before
        // dividing.
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        if (scrollRange == 0) {
            return;
        }
        // kv is the collapsed fraction: 0 when expanded and 1 when fully collapsed. For example,
        // an offset of -150 with a range of 300 gives 0.5, so the title alpha is 0.5. At 0.3 or
        // below, the title stays invisible.
        double kv = Math.abs(verticalOffset) * 1.0 / scrollRange;
        if (kv > 0.3) {
            titleView.setAlpha((float) kv);
        } else {
            titleView.setAlpha(0);
        }
    }

    @Override
    public void onMemberItemClick(int position, ProductItem item) {
        // Status 1 marks a product that can be opened; any other status only shows a toast.
        if (item.getStatus() != 1) {
            ToastUtils.showToast(getApplicationContext(), R.string.subject_is_creating);
        } else {
            Intent intent = new Intent(MemberShipActivity.this, MemberSubjectActivity.class);
            intent.putExtra("subject_product_data", new Gson().toJson(item));
            intent.putExtra("subjectid", item.getSubject_id());
            intent.putExtra("member", true);
            // 1176 is the request code matched in onActivityResult. The subject id is sent both
            // inside the JSON and on its own as subjectid.
            startActivityForResult(intent, 1176);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes and non-OK results go to the superclass. An OK result with AUTO_TRY
        // true reloads the product list; an OK result without it does nothing.
        if (requestCode == 1176 && resultCode == Activity.RESULT_OK) {
            boolean autoTried = data.getBooleanExtra("AUTO_TRY", false);
            if (autoTried) {
                // refresh products
                loadProducts();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
