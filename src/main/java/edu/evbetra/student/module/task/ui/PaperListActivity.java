/*
 * Hosts PaperListFragment in the activity_paper_list_host layout. The view and listener hooks stay
 * empty, and loadData shows a new fragment instance each time it runs.
 */
package edu.evbetra.student.module.task.ui;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;

/**
 * 试卷作业列表，界面都在 PaperListFragment 里。
 */
public class PaperListActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paper_list_host;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void initListeners() {
    }

    @Override
    protected void loadData() {
        showFragment(PaperListFragment.newInstance());
    }
}
