/*
 * Shows the outcome of a payment from intent extras: result code, order id, product name and
 * bought membership days. A result of 1 counts as success; it then turns on member viewing through
 * MemberManager, grants points through IntegralService for the day count, and fills the member
 * messages. Any other value, including the default 0 for a missing extra, shows the failure title
 * and hides those messages. initViews must read the extras before initListeners and loadData use
 * them.
 */
package edu.evbetra.student.module.me.ui;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.MemberManager;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.utils.IntegralService;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StudentPayResultActivity extends BaseActivity {
    /**
     * 1 means success; any other value is shown as failure.
     */
    private int resultCode;
    private TextView orderNumberView;
    private TextView typeView;
    private TextView timeView;
    private String orderId;  //订单号
    private String subjectName; //商品名
    private int memberDays;  //购买会员的天数
    private TextView memberInfoView;
    private TextView memberTimeView;

    @Override
    protected int getLayoutId() {
        return R.layout.student_activity_payresult;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        String resultStr;
        // The membership side effects run only on the success branch.
        if (1 == resultCode) {
            resultStr = getString(R.string.pay_success);
            MemberManager.getInstance().setCanView(1);
            IntegralService.getInstance().grantIntegralForScore(memberDays);
        } else {
            resultStr = getString(R.string.pay_failed);
        }
        TextView textView = (TextView) findViewById(R.id.student_title_content);
        textView.setText(resultStr);
    }

    @Override
    protected void loadData() {
        orderNumberView = (TextView) findViewById(R.id.pay_result_order_number);
        orderNumberView.setText(orderId);
        typeView = (TextView) findViewById(R.id.pay_result_type);
        typeView.setText(subjectName);
        memberInfoView = (TextView) findViewById(R.id.member_info);
        memberTimeView = (TextView) findViewById(R.id.member_time);
        if (1 == resultCode) {
            memberInfoView.setText(getResources().getString(R.string.student_buy_member_success, subjectName));
            memberTimeView.setText(getResources().getString(R.string.student_buy_member_days, memberDays));
        } else {
            memberInfoView.setVisibility(View.GONE);
            memberTimeView.setVisibility(View.GONE);
        }
        timeView = (TextView) findViewById(R.id.pay_result_time);
        // The time shown is the device clock when loadData runs, not a time reported for the
        // payment, formatted on a 24-hour clock.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        timeView.setText(format.format(new Date(System.currentTimeMillis())));
    }

    @Override
    protected void initViews() {
        resultCode = getIntent().getIntExtra("result", 0);
        orderId = getIntent().getStringExtra("order_id");
        subjectName = getIntent().getStringExtra("subject_name");
        // Defaults to 0 when the extra is missing, and that number is still used for the points
        // grant and the days message.
        memberDays = getIntent().getIntExtra("member_days", 0);
    }
}
