/*
 * Shows one class member's details. initViews reads the member id, type and name from the
 * launching intent. loadData then shows a ClassMemberDetailFragment built from the type and id,
 * and puts the name in the title bar.
 */
package edu.evbetra.student.module.knowledge.ui;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

/**
 * 成员详情
 */
public class ClassMemberDetailActivity extends BaseActivity {

    private long memberId;
    private int memberType;
    private String memberName;

    private FrameLayout container;
    private ImageView backImage;
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_class_member_detail;
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void loadData() {
        container = findViewById(R.id.container);
        backImage = findViewById(R.id.student_title_back_img);
        titleView = findViewById(R.id.student_title_content);

        backImage.setOnClickListener(v -> finish());

        // Uses the values initViews set, so initViews must run before loadData.
        showFragment(ClassMemberDetailFragment.newInstance(memberType,memberId));

        titleView.setText(memberName);

    }

    @Override
    protected void initViews() {
        Intent intent = getIntent();
        // A missing ID gives 0 and a missing TYPE gives -1; a missing NAME leaves the title empty.
        memberId = intent.getLongExtra("ID",0);
        memberType = intent.getIntExtra("TYPE",-1);
        memberName = intent.getStringExtra("NAME");
    }
}
