/*
 * Shows the outcome of a payment: title, order number, subject name, and the time the screen built
 * its views. All values come from intent extras read in e(). A result of 1 means success. Any
 * other value, including a missing extra that defaults to 0, shows the failure text and hides the
 * membership lines.
 */
package edu.evbetra.student.activity;

import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.d.CollectionUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Pay Result Activity
 */
public class StudentPayResultActivity extends BaseActivity {

    private TextView orderNumberView;
    private TextView subjectNameView;
    private TextView payTimeView;
    private TextView memberInfoView;
    private TextView memberTimeView;

    // 标识支付是否成功 0: 失败 1: 成功
    private int payResult;
    private String orderId;
    private String subjectName;
    private int memberDays;

    @Override
    protected void e() {
        payResult = getIntent().getIntExtra("result", 0);
        orderId = getIntent().getStringExtra("order_id");
        subjectName = getIntent().getStringExtra("subject_name");
        memberDays = getIntent().getIntExtra("member_days", 0);
    }

    @Override
    protected int b() {
        return R.layout.student_activity_payresult;
    }

    @Override
    protected void d() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        String result = "";
        if (1 == payResult) {
            result = getString(R.string.pay_success);
            // On success this activity is passed to CollectionUtils.notifyPaySuccess each time d()
            // runs.
            CollectionUtils.notifyPaySuccess(this);
        }
        else {
            result = getString(R.string.pay_failed);
        }
        titleView.setText(result);
    }

    @Override
    protected void c() {

        orderNumberView = (TextView) findViewById(R.id.pay_result_order_number);
        orderNumberView.setText(orderId);

        subjectNameView = (TextView) findViewById(R.id.pay_result_type);
        subjectNameView.setText(subjectName);

        memberInfoView = (TextView) findViewById(R.id.member_info);
        memberTimeView = (TextView) findViewById(R.id.member_time);
        if (1 == payResult) {
            memberInfoView.setText(getResources().getString(R.string.student_buy_member_success, subjectName));
            // memberDays fills the days string's format argument; it is 0 if the extra was
            // missing.
            memberTimeView.setText(getResources().getString(R.string.student_buy_member_days, memberDays));
        } else {
            // GONE removes both membership lines from the layout on failure rather than leaving
            // blank space.
            memberInfoView.setVisibility(View.GONE);
            memberTimeView.setVisibility(View.GONE);
        }

        payTimeView = (TextView) findViewById(R.id.pay_result_time);
        // The shown pay time is the device clock when c() runs, formatted in the device's time
        // zone, not a time sent with the result.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        payTimeView.setText(df.format(new Date(System.currentTimeMillis())));

    }
}
