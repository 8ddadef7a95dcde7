/*
 * Group screen. loadData sets the title, a join button that opens a CheckCodeDialog, and a
 * RecyclerView with a GroupAdapter and 12dp dividers, then loadGroups fills it. The groups are
 * built in memory rather than fetched, and tapping one does nothing.
 */
package edu.evbetra.student.module.me.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseActivity;
import edu.evbetra.student.module.main.ui.CheckCodeDialog;
import edu.evbetra.student.module.me.api.response.Group;
import edu.evbetra.student.module.me.ui.adapter.GroupAdapter;
import edu.evbetra.student.view.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的组
 */
public class GroupActivity extends BaseActivity
{

    private GroupAdapter groupAdapter;

    @Override
    protected int getLayoutId()
    {
        return R.layout.activity_group;
    }

    @Override
    protected void initViews()
    {

    }

    @Override
    protected void initListeners()
    {

    }

    @Override
    protected void loadData()
    {
        TextView title = (TextView) findViewById(R.id.student_title_content);
        title.setText(R.string.my_group);

        findViewById(R.id.student_title_back_img).setOnClickListener(view -> finish());
        findViewById(R.id.tv_join).setOnClickListener(view ->
        {
            // Attach, configure, then show: the chained calls run in that order on the same
            // dialog.
            new CheckCodeDialog().attachActivity(getHostActivity())
                    .setConfig(CheckCodeDialog.CheckCodeConfig.create(1, true))
                    .showDialog();
        });

        RecyclerView groupList = (RecyclerView) findViewById(R.id.rv_group);
        groupList.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        groupAdapter = new GroupAdapter(null);
        // An empty lambda, so group taps are consumed with no action.
        groupAdapter.setClickListener(group -> {});
        groupList.setAdapter(groupAdapter);

        DividerDecoration itemDecoration = new DividerDecoration(getHostActivity());
        itemDecoration.setDividerHeight(getResources().getDimensionPixelOffset(R.dimen.dimen_dp_12));
        groupList.addItemDecoration(itemDecoration);
        loadGroups();
    }

    private void loadGroups()
    {
        // Builds 100 groups named name0 to name99, with teachers teacher0 to teacher99, and
        // replaces the adapter's items in one call.
        List<Group> groups = new ArrayList<>();
        for (int i = 0; i < 100; i++)
        {
            Group group = new Group();
            group.name = "name" + i;
            group.teacher = "teacher" + i;
            groups.add(group);
        }
        groupAdapter.setItems(groups);
    }
}
