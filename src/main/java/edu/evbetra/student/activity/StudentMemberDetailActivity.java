/*
 * Shows a student's membership for one subject and lets the student start a free trial or move on
 * to the order screen. The product comes either as JSON in the launching intent or, when that is
 * absent, is fetched by subject id on resume. Once a product is known, updateView fills the title
 * and description and queryMemberState asks the server for the membership status. That status sets
 * the button labels, the member info visibility and the flag that is later forwarded to
 * StudentOrderActivity. A successful free use runs the status query again.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;

import edu.evbetra.library.utils.HtmlTextParser;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.MemberStateResponse;
import edu.evbetra.student.model.QueryStuMemberStateInput;
import edu.evbetra.student.model.QueryStuOneSubMemberInput;
import edu.evbetra.student.model.StudentFreeUseMemberInput;
import edu.evbetra.student.model.parent.membership.ProductItem;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 学生中心 学生会员详情
 *
 */
public class StudentMemberDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleText;
    /**
     * 使用教材信息
     */
    private TextView bookVersionInfo;

    /***
     * 剩余时间
     */
    TextView memberStateDays;

    /**
     * 免费使用按钮
     */
    Button freeUseButton;

    /**
     * 立即开通xxx套餐
     */
    Button buyButton;

    /**
     * 会员信息
     */
    View memberInfoView;

    /**
     * 学科ID
     */
    private int subjectId;
    private int studentUid;

    /**
     * 会员详细
     */
    ProductItem product;

    /**
     * Set by queryMemberState to "1" or "0" depending on the status branch, and forwarded as the
     * "flag" extra on buy; it stays null until the first status response arrives.
     */
    String flag;

    @Override
    protected void loadExtras() {
        // JSON of a ProductItem; when it is missing or empty, product stays null and onResume
        // fetches the product from the server instead.
        String subject_data = getIntent().getStringExtra("subject_data");
        // Defaults to 0 when the extra is absent; this id is the key for both queryProduct and
        // queryMemberState.
        subjectId = getIntent().getIntExtra("subjectid",0);
        studentUid = getIntent().getIntExtra("suid",0);

        if(!TextUtils.isEmpty(subject_data)){
            product = new Gson().fromJson(subject_data, ProductItem.class);
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_member_detail;
    }

    @Override
    protected void initTitleBar() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleText = (TextView)findViewById(R.id.student_title_content);
        // Relies on product having been filled from the intent; when it was not, a generic
        // membership title is shown until updateView replaces it after the fetch.
        if(product!=null){
            titleText.setText(getResources().getString(R.string.student_member, product.getSubject_name()));
        }else {
            titleText.setText(R.string.member_ship);
        }
    }

    @Override
    protected void initViews() {
        freeUseButton = (Button) findViewById(R.id.button_free_use);
        freeUseButton.setOnClickListener(this);

        buyButton = (Button) findViewById(R.id.button_buy);
        buyButton.setOnClickListener(this);

        bookVersionInfo = (TextView) findViewById(R.id.book_version_info);
        memberStateDays = (TextView)findViewById(R.id.member_state_days);
        memberInfoView = findViewById(R.id.view_member_info);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the order screen refreshes the status; without
        // a product, queryProduct's onNext chains updateView and queryMemberState itself.
        if(product==null){
            queryProduct();
        }else {
            updateView();
            queryMemberState();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.button_free_use:
                // Both buttons do nothing until a product is known, since the free use request and
                // the order screen both need it.
                if(product!=null) {
                    freeUse();
                }
                break;
            case R.id.button_buy:
                if(product!=null) {
                    Intent intent = new Intent(this, StudentOrderActivity.class);
                    // The product travels back out as JSON under a different key than the one this
                    // screen reads, together with the last status flag.
                    intent.putExtra("subject_product_data", new Gson().toJson(product));
                    intent.putExtra("flag", flag);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * 更新界面
     */
    final void  updateView(){


        if(product!=null){
            titleText.setText(getResources().getString(R.string.student_member, product.getSubject_name()));
        }else {
            titleText.setText(R.string.member_ship);
        }

        // An empty or null description clears any earlier text; otherwise the HTML is turned into
        // styled text by HtmlTextParser.
        if (TextUtils.isEmpty(product.getDescription())){
            bookVersionInfo.setText("");
        }else {
            bookVersionInfo.setText(HtmlTextParser.parse(product.getDescription()));
        }
    }


    /**
     * 免费使用
     */
    private void  freeUse(){
        showLoading(R.string.loading);
        StudentFreeUseMemberInput input = new StudentFreeUseMemberInput();
        // Free use names the product by its id, while the status query names it by subject id.
        input.productid=product.getId();
        ApiClient.getService().freeUseMember(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(Object response) {
                        dismissLoading();
                        ToastUtils.show(getApplicationContext(), R.string.free_use_success);
                        // Re-reading the status after success is what switches the buttons and the
                        // remaining days text to the new state.
                        queryMemberState();
                    }
                });
    }

    /**
     * 获取学生会员详细信息
     *
     */
    private void queryProduct() {
        showLoading(R.string.loading);
        QueryStuOneSubMemberInput input = new QueryStuOneSubMemberInput();
        input.subjectid = subjectId;
        ApiClient.getService().queryStudentOneSubjectMember(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ProductItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(ProductItem item) {
                        dismissLoading();
                        // The fetched item replaces product even when it is null; a null result
                        // leaves the screen untouched and skips the status query.
                        product = item;
                        if (product != null) {
                            updateView();
                            queryMemberState();
                        }
                    }
                });
    }

    /**
     * 查询会员状态
     */
    final void queryMemberState(){
        QueryStuMemberStateInput input = new QueryStuMemberStateInput();
        input.subjectid=subjectId;
        // Each request shows the loading dialog, and both onNext and onError dismiss it.
        showLoading(R.string.loading);
        ApiClient.getService().queryStudentMemberState(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MemberStateResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        dismissLoading();
                        handleError(throwable);
                    }

                    @Override
                    public void onNext(MemberStateResponse data) {
                        dismissLoading();
                        // A null response, or a status equal to none of the five constants, leaves
                        // every view as it was.
                        if(data!=null){
                            // Trial in progress: remaining days come from usetime, the free button
                            // is hidden and the buy button gets the zanting_use label.
                            if(data.getMemberstatus()==MemberStateResponse.MEMBER_STATE_FREE_USE){
                                memberStateDays.setText(getString(R.string.member_info_normal_days, data.getUsetime()));
                                memberInfoView.setVisibility(View.VISIBLE);

                                freeUseButton.setVisibility(View.INVISIBLE);
                                buyButton.setText(R.string.zanting_use);

                                flag="1";
                            }else if(data.getMemberstatus()==MemberStateResponse.MEMBER_STATE_REGISTRATION){
                                // Registered but not a member: the free button is offered, the buy
                                // label names the subject and the member info block is hidden.
                                freeUseButton.setVisibility(View.VISIBLE);
                                buyButton.setText("立即开通" + product.getSubject_name() + "套餐");

                                memberInfoView.setVisibility(View.INVISIBLE);

                                flag="1";


                            }else  if(data.getMemberstatus()==MemberStateResponse.MEMBER_STATE_INVALID_BUY){
                                // Expired purchase: the info block shows the member_over text and
                                // the buy button offers renewal.
                                memberStateDays.setText(getString(R.string.member_over));
                                memberInfoView.setVisibility(View.VISIBLE);
                                buyButton.setText("立即续费" + product.getSubject_name() + "套餐");

                                flag="0";

                            }else if(data.getMemberstatus()==MemberStateResponse.MEMBER_STATE_VALID){
                                // Active membership: end time and usetime are joined with a comma
                                // and shown in green.
                                memberStateDays.setText(getString(R.string.member_info_days, data.getEndtime())
                                        +","+getString(R.string.member_info_normal_days, data.getUsetime()));
                                memberInfoView.setVisibility(View.VISIBLE);
                                memberStateDays.setTextColor(getResources().getColor(R.color.green_txt));
                                buyButton.setText("立即续费" + product.getSubject_name() + "套餐");

                                flag="0";

                            }else if(data.getMemberstatus()==MemberStateResponse.MEMBER_STATE_INVALID_VALID){
                                // Same texts as the expired purchase branch, also with flag "0".
                                buyButton.setText("立即续费" + product.getSubject_name() + "套餐");
                                memberInfoView.setVisibility(View.VISIBLE);
                                memberStateDays.setText(getString(R.string.member_over));

                                flag="0";

                            }
                        }

                    }
                });
    }

}
