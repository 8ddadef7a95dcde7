/*
 * Shows one subject's membership page: product details, three usage counts, and the free-use, buy
 * or renewal actions that fit the student's current membership. initData reads the product JSON,
 * subject id and flags from the intent, and initViews binds the views, toolbar, app bar and
 * collection list. Each onResume redraws from the product already held and starts two requests
 * keyed by subjectId. One request replaces the product and fills the collection list; the other
 * decides which action views are visible. The action views start a free-use request or open
 * StudentOrderActivity, and the phone link asks for confirmation before opening the dialer.
 */
package edu.evbetra.student.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.library.view.AlertDialogHelper;
import edu.evbetra.main.AppContext;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.main.model.CollectionOneSubjectInfo;
import edu.evbetra.student.R;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.model.QueryStuMemberStateInput;
import edu.evbetra.student.model.QueryStuOneSubMemberInput;
import edu.evbetra.student.model.StudentFreeUseMemberInput;
import edu.evbetra.student.model.parent.membership.MemberItemInfo;
import edu.evbetra.student.model.parent.membership.ProductItem;
import edu.evbetra.student.view.CollectionItemDecoration;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 会员申请页面
 */
public class MemberSubjectActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener {
    /**
     * Its content scrim colour is set to header_background once the app bar is more than 30%
     * collapsed.
     */
    private CollapsingToolbarLayout toolbarLayout;

    private TextView titleView;
    private TextView memberNameView;
    private TextView memberNumView;
    private TextView memberEffectDayView;

    private TextView subjectNameView;
    private TextView freeUseSubjectNameView;
    private TextView buySubjectNameView;
    private TextView renewalSubjectNameView;


    private View freeUseView;
    private View buyView;
    private View renewalView;

    /**
     * Total scroll range of the app bar, cached on the first non-zero reading.
     */
    private int scrollRange;

    /**
     * Taken from the intent JSON when present, then replaced by each successful loadSubjectMember
     * response. It may be null until then.
     */
    ProductItem productItem;

    /**
     * Sent as subjectid in both requests made from onResume. It is 0 when the extra is missing.
     */
    private int subjectId;

    /**
     * Owns the list it was built with; setItems refills that same list.
     */
    CollectionAdapter collectionAdapter;

    boolean autoTry;

    boolean isMember;

    /**
     * Copied from the shared AppContext instance when initData runs.
     */
    private String realName;

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        if (scrollRange == 0) {
            scrollRange = appBarLayout.getTotalScrollRange();
        }
        if (scrollRange == 0) {
            return;
        }
        // kv is the collapsed fraction. An offset of -90 with a range of 300 gives 0.3, which is
        // not above 0.3, so the title stays hidden. At -240 the fraction is 0.8: the title alpha
        // becomes 0.8 and the scrim colour is applied. Below the threshold only the alpha is
        // reset; the scrim colour stays as last set.
        double kv = Math.abs(verticalOffset) * 1.0 / scrollRange;
        if (kv > 0.3) {
            titleView.setAlpha((float) kv);
            toolbarLayout.setContentScrimColor(ContextCompat.getColor(this, R.color.header_background));
        } else {
            titleView.setAlpha(0);
        }
    }

    private void initCollectionList() {
        // The empty list passed here becomes the adapter's own backing list.
        collectionAdapter = new CollectionAdapter(this, new ArrayList<CollectionOneSubjectInfo>());
        RecyclerView rvCollection = (RecyclerView) findViewById(R.id.rv_collection);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        rvCollection.addItemDecoration(new CollectionItemDecoration(this, 0));
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        rvCollection.setLayoutManager(manager);
        rvCollection.setAdapter(collectionAdapter);
    }


    @Override
    protected void initData() {
        Intent intent = getIntent();
        // Product JSON sent by MemberShipActivity. Parsing is skipped when the extra is null or
        // empty, which leaves productItem null.
        String dj = intent.getStringExtra("subject_product_data");
        if (!TextUtils.isEmpty(dj)) {
            productItem = new Gson().fromJson(dj, ProductItem.class);
        }
        subjectId = intent.getIntExtra("subjectid", 0);
        autoTry = intent.getBooleanExtra("AUTO_TRY", false);
        isMember = intent.getBooleanExtra("member", false);
        realName = AppContext.getInstance().realname;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_member_subject;
    }

    @Override
    protected void initListeners() {

    }

    private void bindViews() {
        findViewById(R.id.phone_number).setOnClickListener(this);

        memberNameView = (TextView) findViewById(R.id.member_name);
        memberNumView = (TextView) findViewById(R.id.member_num);
        memberEffectDayView = (TextView) findViewById(R.id.member_effect_day);


        subjectNameView = (TextView) findViewById(R.id.subject_name);
        // Draws the subject name in fake bold through the text paint, without changing the
        // typeface.
        subjectNameView.getPaint().setFakeBoldText(true);

        freeUseView = findViewById(R.id.view_free_use);
        freeUseView.setOnClickListener(this);

        freeUseSubjectNameView = (TextView) findViewById(R.id.free_use_subject_name);

        buyView = findViewById(R.id.view_buy);
        buyView.setOnClickListener(this);


        buySubjectNameView = (TextView) findViewById(R.id.buy_subject_name);

        renewalView = findViewById(R.id.view_renewal);
        renewalView.setOnClickListener(this);

        renewalSubjectNameView = (TextView) findViewById(R.id.renewal_subject_name);
    }

    @Override
    protected void initViews() {
        // Looks up every view field that refreshProductInfo and showMemberState write to later.
        bindViews();

        initToolbar();
        initAppBar();
        initCollectionList();
    }

    private void initAppBar() {
        toolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.view_tool);
        AppBarLayout layout = (AppBarLayout) findViewById(R.id.view_bar);
        layout.addOnOffsetChangedListener(this);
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
    protected void onResume() {
        // Runs each time the page returns to the foreground, so both the product and the
        // membership state are fetched again. Each request shows and hides the loading indicator
        // on its own. refreshProductInfo in between redraws at once from the product already held.
        super.onResume();
        loadSubjectMember();
        refreshProductInfo();
        loadMemberState();
    }

    /**
     * Does nothing while productItem is null. Otherwise it writes the subject name into the title,
     * headline, member name and the three action labels, and the user count into its own string.
     */
    final void refreshProductInfo() {
        if (productItem != null) {
            titleView.setText(productItem.getSubject_name() + getString(R.string.member_ship));
            memberNumView.setText(getString(R.string.product_user_num, productItem.product_user_num));
            subjectNameView.setText(productItem.getSubject_name());
            memberNameView.setText(getString(R.string.member_name, productItem.getSubject_name()));
            freeUseSubjectNameView.setText(getString(R.string.subject_member_all, productItem.getSubject_name()));
            buySubjectNameView.setText(getString(R.string.subject_member_all, productItem.getSubject_name()));
            renewalSubjectNameView.setText(getString(R.string.subject_member_all, productItem.getSubject_name()));
        }
    }

    /**
     * On a valid response with data, product_dto replaces productItem, the header is redrawn and
     * the three counts are rebuilt from it. Otherwise the response goes to onDataInvalid.
     */
    private void loadSubjectMember() {
        showLoading(R.string.loading);
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectId;
        ApiClient
                .getService()
                .queryStuOneSubMember(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<SubjectMember>>() {
                    @Override
                    public void onNext(BaseResponse<SubjectMember> request) {
                        hideLoading();
                        if (isValidResponse(request) && request.data != null) {
                            productItem = request.data.product_dto;
                            refreshProductInfo();
                            collectionAdapter.setItems(buildCollectionItems(request.data.product_dto));
                        } else {
                            onDataInvalid(request);
                        }
                    }
                });
    }


    /**
     * 获取会员状态
     */
    final void loadMemberState() {
        showLoading(R.string.loading);
        QueryStuMemberStateInput input = new QueryStuMemberStateInput();
        input.subjectid = subjectId;
        ApiClient
                .getService()
                .queryStuMemberState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<List<MemberItemInfo>>>() {
                    @Override
                    public void onNext(BaseResponse<List<MemberItemInfo>> request) {
                        hideLoading();
                        // A valid response goes to showMemberState even when its data is null or
                        // empty; that case shows the non-member options.
                        if (isValidResponse(request)) {
                            showMemberState(request.data);
                        } else {
                            onDataInvalid(request);
                        }
                    }
                });
    }

    private void showMemberState(List<MemberItemInfo> data) {
        // Hides all three action views first, so each call starts over and at most two end up
        // visible.
        freeUseView.setVisibility(View.GONE);
        renewalView.setVisibility(View.GONE);
        buyView.setVisibility(View.GONE);

        // No membership record: offer free use and buy, and hide the days line.
        if (data == null || data.size() < 1) {
            freeUseView.setVisibility(View.VISIBLE);
            buyView.setVisibility(View.VISIBLE);
            memberEffectDayView.setVisibility(View.GONE);
            return;
        }
        freeUseView.setVisibility(View.GONE);
        memberEffectDayView.setVisibility(View.VISIBLE);
        // Only the first record is read.
        MemberItemInfo memberInfo = data.get(0);
        String memberDays;
        // Purchase type 1: with, for example, 12 effective days, it shows the days string and the
        // renewal view. With 0 or fewer days, it shows the out-of-date string and the buy view
        // instead.
        if (1 == memberInfo.getPurchasetype()) {
            if (memberInfo.getEffctivedays() <= 0) {
                memberDays = getString(R.string.member_out_of_date);
            } else {
                memberDays = getString(R.string.member_effect_days, memberInfo.getEffctivedays());
            }
            if (memberInfo.getEffctivedays() > 0) {
                renewalView.setVisibility(View.VISIBLE);
            } else {
                buyView.setVisibility(View.VISIBLE);
            }
        } else {
            // Any other purchase type always shows buy, together with the days left, or the
            // free-use-finished string when days are 0 or fewer.
            if (memberInfo.getEffctivedays() <= 0) {
                memberDays = getString(R.string.free_use_finished);
            } else {
                memberDays = getString(R.string.member_effect_days, memberInfo.getEffctivedays());
            }
            buyView.setVisibility(View.VISIBLE);
        }

        memberEffectDayView.setText(memberDays);
    }


    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phone_number:
                showCallDialog();
                break;

            // Requests free use of the current product by its id.
            case R.id.view_free_use: {
                StudentFreeUseMemberInput input = new StudentFreeUseMemberInput();
                input.productid = productItem.getId();
                requestFreeUse(input);
                break;
            }

            // Buy falls through to renewal. Both open StudentOrderActivity with the current
            // product as JSON, and do nothing while productItem is null.
            case R.id.view_buy:
                // 购买
            case R.id.view_renewal: {
                // 续费
                if (productItem != null) {
                    Intent intent = new Intent(this, StudentOrderActivity.class);
                    intent.putExtra("subject_product_data", new Gson().toJson(productItem));
                    startActivity(intent);
                }
                break;
            }
        }
    }

    private void showCallDialog() {
        // The dialog can only be left through its buttons, because outside touches and back are
        // both disabled. Yes opens the dialer with the telephone_num string already filled in.
        // ACTION_DIAL does not place the call itself.
        AlertDialogHelper.AlertDialogBuilder dialogBuilder = new AlertDialogHelper.AlertDialogBuilder(this);
        dialogBuilder.setTitle("");
        dialogBuilder.setMessage(getString(R.string.is_call_telephone));
        dialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                String url = "tel:" + getString(R.string.telephone_num);
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                startActivity(intent);
            }
        });
        Dialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * On success, the server message and the free_use_wait_system_handle string go to showResult.
     * The membership state is not reloaded here.
     */
    private void requestFreeUse(StudentFreeUseMemberInput input) {
        showLoading(R.string.loading);
        ApiClient
                .getService()
                .studentFreeUseMember(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<BaseResponse<Boolean>>() {
                    @Override
                    public void onNext(BaseResponse<Boolean> request) {
                        hideLoading();
                        if (isValidResponse(request)) {
                            showResult(request.msg, R.string.free_use_wait_system_handle, android.R.string.ok, null);
                        } else {
                            onDataInvalid(request);
                        }
                    }
                });
    }


    /**
     * Pairs weakknowledge_video_view_num, question_video_view_num and yjlesson_question_done_num
     * with the first three study_video_num titles by index. The array needs at least three
     * entries, or the title lookup throws.
     */
    private List<CollectionOneSubjectInfo> buildCollectionItems(ProductItem data) {
        List<Integer> data1 = new ArrayList<>();
        data1.add(data.weakknowledge_video_view_num);
        data1.add(data.question_video_view_num);
        data1.add(data.yjlesson_question_done_num);
        List<CollectionOneSubjectInfo> list = new ArrayList<>();
        String[] titles = getResources().getStringArray(R.array.study_video_num);
        for (int i = 0; i < data1.size(); i++) {
            CollectionOneSubjectInfo collectionOneSubjectInfo = new CollectionOneSubjectInfo();
            collectionOneSubjectInfo.title = titles[i];
            collectionOneSubjectInfo.num = data1.get(i);
            list.add(collectionOneSubjectInfo);
        }
        return list;
    }

    /**
     * Caches the title and count views of one item_member_detail_collection row.
     */
    private class CollectionHolder extends RecyclerView.ViewHolder {

        private TextView titleNameView;
        private TextView numView;

        public CollectionHolder(View itemView) {
            super(itemView);
            titleNameView = (TextView) itemView.findViewById(R.id.title_name);
            numView = (TextView) itemView.findViewById(R.id.num);
        }
    }

    class CollectionAdapter extends RecyclerView.Adapter {

        private Context context;
        private List<CollectionOneSubjectInfo> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Every holder comes from createHolder, so this cast holds.
            bindHolder((CollectionHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public CollectionAdapter(Context context, List<CollectionOneSubjectInfo> items) {
            this.context = context;
            this.items = items;
        }

        /**
         * Copies into the existing list instead of replacing it, and ignores null so the current
         * rows stay.
         */
        public void setItems(List<CollectionOneSubjectInfo> items) {
            if (items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        public CollectionHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_member_detail_collection, parent, false);
            return new CollectionHolder(view);
        }

        public void bindHolder(CollectionHolder holder, int position) {
            CollectionOneSubjectInfo info = items.get(position);
            // Null entries are skipped, so a recycled row keeps its earlier text.
            if (info != null) {
                holder.titleNameView.setText(info.title);
                holder.numView.setText(String.valueOf(info.num));
            }
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }
    }
}
