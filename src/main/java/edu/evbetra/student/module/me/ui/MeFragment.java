/*
 * Shows the signed-in student's profile page: name, phone, class, avatar, points, an unread-notice
 * badge, the daily check-in label and a horizontal row of member products. setListeners looks up
 * every view, wires the clicks that open other screens, and ends by calling refreshUserInfo, which
 * reloads all of this data. The same refresh runs whenever the student's update trigger emits and
 * whenever the fragment is shown again after being hidden. The student field comes from the shared
 * login response in onArgumentsParsed and must be set before setListeners runs. The badge is not
 * set directly; it follows UnreadCountHolder.
 */
package edu.evbetra.student.module.me.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.student.R;
import edu.evbetra.student.AppState;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.knowledge.api.MemberProxy;
import edu.evbetra.student.module.main.entity.StudentLoginResponse;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.me.api.input.IntegralRankInput;
import edu.evbetra.student.module.me.api.response.CheckInOutput;
import edu.evbetra.student.module.me.api.response.IntegralRankOutput;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.module.me.ui.adapter.ProductAdapter;
import edu.evbetra.student.module.task.ui.GradeStatisticsActivity;
import edu.evbetra.student.utils.AppUtils;
import edu.evbetra.student.utils.NoticeUtils;
import edu.evbetra.student.utils.ResponseObserver;
import edu.evbetra.student.view.dialog.CheckinDialog;

import java.util.ArrayList;
import java.util.List;

public class MeFragment extends BaseFragment {

    private RelativeLayout integralLayout, noticeLayout, gradeLayout;
    private RelativeLayout phoneLayout, classLayout;
    private TextView integralText, phoneText, unreadCountText;

    private ImageView settingIcon;
    private SimpleDraweeView studentIcon;
    private TextView studentNameText, loginNameText, classNameText;
    private TextView checkInText;

    /**
     * Taken from AppState.getLoginResponse() in onArgumentsParsed; refreshUserInfo,
     * showPhoneNumber and the phone row's click all read it.
     */
    private StudentLoginResponse student;
    private MemberProxy productApi;
    private ProductAdapter memberAdapter;

    private void loadIntegralRank(IntegralRankInput params) {
        ApiProvider.getMeApi().integralRank(params.toMap())
                .subscribe(ResponseObserver.subscribe((IntegralRankOutput response) ->
                        showIntegral(response)
                ));
    }

    private void openActivity(Class<? extends Activity> target) {
        Intent intent = new Intent(getActivity(), target);
        startActivity(intent);
    }

    private void showIntegral(IntegralRankOutput info) {
        // Appending an empty string turns the value into a String, so setText shows the number
        // itself rather than treating it as a string resource id.
        integralText.setText(info.student_integral + "");
    }

    /**
     * Called by the UnreadCountHolder observer: 5 shows "5", 150 shows "99+", and 0 or a negative
     * count hides the badge.
     */
    private void showUnreadCount(int count) {
        if (count > 0) {
            unreadCountText.setText(count > 99 ? "99+" : (count + ""));
            unreadCountText.setVisibility(View.VISIBLE);
        } else {
            unreadCountText.setVisibility(View.GONE);
        }
    }

    public static Fragment newInstance() {
        return new MeFragment();
    }

    private void checkIn() {
        // If the student has already checked in today, no request is made and the label is left as
        // it is.
        if (AppState.getLoginResponse().is_today_check_in) {
            return;
        }
        ResponseObserver observer = new ResponseObserver.Builder<CheckInOutput>()
                .setSuccessCallback(output -> {
                    CheckinDialog dialog = new CheckinDialog();
                    dialog.init(getActivity(), getFragmentManager());
                    // With retcode 0 the dialog gets pluscoins, otherwise keepdays; the observer
                    // is built with setIgnoreRetcode(true), and this callback tells the two cases
                    // apart itself.
                    dialog.setDays(output.retcode == 0 ? output.pluscoins : output.keepdays);
                    dialog.showDialog();
                    // Written to the shared login response so the label in setListeners and later
                    // calls to checkIn see it.
                    AppState.getLoginResponse().is_today_check_in = true;
                    checkInText.setText(R.string.student_checked);
                }).setIgnoreRetcode(true).build();
        ApiProvider.getMeApi().checkIn("handle_checkin")
                .subscribe(observer);
    }

    /**
     * Copies name, phone, class and avatar from student, then starts three independent requests
     * for points, the unread count and member products. It runs from setListeners, from the update
     * trigger and from onHiddenChanged, so each of those repeats all three requests.
     */
    private void refreshUserInfo() {
        studentNameText.setText(student.realname);
        loginNameText.setText(getString(R.string.login_name, student.phonenumber));
        classNameText.setText(student.schoolname + student.gradename + student.classname);
        // An empty avatar URL leaves whatever image the view already shows.
        if (!TextUtils.isEmpty(student.avatar_url)) {
            studentIcon.setImageURI(Uri.parse(student.avatar_url));
        }
        showPhoneNumber();
        loadIntegralRank(new IntegralRankInput(1));
        // The count is not written to the badge here; it goes to UnreadCountHolder, whose observer
        // in setListeners calls showUnreadCount, and it is also sent out as a red-dot broadcast.
        NoticeUtils.fetchUnreadCount(info->{
            if (info.retcode == 0){
                int count = info.data.getCount();
                AppUtils.sendRedDotBroadcast(getAppContext(),count);
                UnreadCountHolder.getInstance().setCount(count);
            } else{
                AppUtils.showClassNoticeFailed(getAppContext());
            }
        });

        // 产品信息
        productApi = new MemberProxy(getActivity());
        // A new MemberProxy is made on each refresh; its callback replaces the adapter's whole
        // list with the filtered products.
        productApi.loadMemberProducts(product -> {
            ArrayList<ProductItem> items = new ArrayList<>();
            for (ProductItem item : product.getProducts()) {
                // Keeps only items whose status is not 2 and whose product type is 1; everything
                // else is dropped before the adapter sees it.
                if (2 != item.getStatus() &&
                        1 == item.getProducttype()) {
                    items.add(item);
                }
            }
            memberAdapter.setItems(items);
        });
    }

    private void showPhoneNumber() {
        phoneText.setText(AppUtils.maskPhoneNumber(student.phonenumber));
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    /**
     * Finds the views as well as wiring them, so every other method that touches a view depends on
     * this having run first.
     */
    @Override
    protected void setListeners() {
        integralLayout = (RelativeLayout) findView(R.id.rl_integral);
        integralText = (TextView) findView(R.id.tv_integral);
        noticeLayout = (RelativeLayout) findView(R.id.rl_notice);
        gradeLayout = (RelativeLayout) findView(R.id.rl_grade);
        classLayout = (RelativeLayout) findView(R.id.rl_class);
        phoneText = (TextView) findView(R.id.tv_phone);
        phoneLayout = (RelativeLayout) findView(R.id.rl_phone);
        settingIcon = (ImageView) findView(R.id.setting);
        studentIcon = (SimpleDraweeView) findView(R.id.student_icon);
        studentNameText = (TextView) findView(R.id.student_name);
        classNameText = (TextView) findView(R.id.class_name);
        loginNameText = (TextView) findView(R.id.login_name);
        checkInText = (TextView) findView(R.id.tv_check_in);
        unreadCountText = (TextView) findView(R.id.tv_unread_count);

        // 绑定点击事件的操作
        integralLayout.setOnClickListener(v -> openActivity(IntegralActivity.class));
        noticeLayout.setOnClickListener(v -> openActivity(NoticeMessageActivity.class));
        gradeLayout.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), GradeStatisticsActivity.class);
            intent.putExtra("SHOW_OTHER_SUBJECT", true);
            startActivity(intent);
        });
        settingIcon.setOnClickListener(v -> {
            Intent toSetting = new Intent(getActivity(), SettingActivity.class);
            // Request code 123 is handled in onActivityResult, which takes a new class name from
            // the result.
            startActivityForResult(toSetting, 123);
        });
        phoneLayout.setOnClickListener(
                v -> {
                    Intent intent = new Intent(getActivity(), StudentModifyActivity.class);
                    intent.putExtra("phone_number", student.phonenumber);
                    intent.putExtra("action", "phone");
                    // Request code 4 with result code 1 makes onActivityResult re-read the name
                    // and the phone number.
                    startActivityForResult(intent, 4);
                });
        findView(R.id.view_order).setOnClickListener(v ->
                openActivity(StudentFinishedOrderActivity.class));
        findView(R.id.view_member).setOnClickListener(v ->
                openActivity(MemberShipActivity.class));
        findView(R.id.view_coupon).setOnClickListener(v ->
                openActivity(CouponActivity.class));

        checkInText.setOnClickListener(v -> checkIn());
        // The label starts from the shared is_today_check_in flag, which checkIn also sets on
        // success.
        checkInText.setText(AppState.getLoginResponse().is_today_check_in ? R.string.student_checked
                : R.string.student_checkin);
        classLayout.setOnClickListener(
                v -> startActivity(new Intent(getActivity(), ClassMemberActivity.class)));
        // Retail accounts hide the class name and the class row with INVISIBLE, so both keep their
        // space in the layout.
        boolean isRetail = AppState.getLoginResponse().isRetail();
        classNameText.setVisibility(isRetail ? View.INVISIBLE : View.VISIBLE);
        classLayout.setVisibility(isRetail ? View.INVISIBLE : View.VISIBLE);

        RecyclerView memberRv = (RecyclerView) findView(R.id.rv_member);
        // The adapter starts with no items. A click opens MemberProductActivity with the adapter's
        // current list, or shows a toast when refreshUserInfo has filtered that list down to
        // nothing.
        memberAdapter = new ProductAdapter(null, v -> {
            List<ProductItem> products = memberAdapter.getItems();
            if (!products.isEmpty()) {
                MemberProductActivity.start(getActivity(), products);
            } else {
                ToastUtils.showToast(getAppContext(), R.string.have_no_product);
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        memberRv.setLayoutManager(layoutManager);
        memberRv.setAdapter(memberAdapter);
        int offset = getAppContext().getResources().getDimensionPixelOffset(R.dimen.dimen_dp_8);
        memberRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Half the offset on each side puts neighbouring items a full offset apart: with
                // an offset of 16px, each item gets 8px left and right, which gives a 16px gap,
                // plus 16px above and below.
                outRect.set(offset / 2, offset, offset / 2, offset);
            }
        });

        // Observed with this fragment as lifecycle owner, so the badge updates only while the
        // fragment is started, and the current count (0 at first) is delivered on start.
        UnreadCountHolder.getInstance().getCountLiveData().observe(this, c->showUnreadCount(c));
        student.getUpdateTrigger().observe(this, s->{
            Log.i("====_MeFragment","setContentView: "+s);
            refreshUserInfo();
        });
        refreshUserInfo();
    }

    @Override
    protected void onArgumentsParsed() {
        student = AppState.getLoginResponse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 123:
                // Code 123 ignores resultCode and changes the label only when a non-empty
                // CLASS_NAME comes back, then falls through to super.
                if (data != null) {
                    String className = data.getStringExtra("CLASS_NAME");
                    if (!TextUtils.isEmpty(className)) {
                        classNameText.setText(className);
                    }
                }
                break;
            case 4:
                if (1 == resultCode) {
                    // Reads the name from AppState, and this case returns without calling super.
                    studentNameText.setText(AppState.getLoginResponse().realname);
                    showPhoneNumber();
                }
                return;
            default:
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Becoming visible again after a hide reloads everything through refreshUserInfo.
        if (!hidden) {
            refreshUserInfo();
        }
    }
}
