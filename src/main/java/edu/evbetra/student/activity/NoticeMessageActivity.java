/*
 * Hosts two tabs that switch a single container between a left and a right fragment, starting on
 * the left one. Both fragments are created once in setupViews before the tabs are bound. Each tap
 * raises and activates the tapped tab, lowers the other, and puts the matching fragment instance
 * into the container.
 */
package edu.evbetra.student.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.fragment.LeftTabFragment;
import edu.evbetra.student.fragment.RightTabFragment;

public class NoticeMessageActivity extends BaseActivity2 {

    TextView leftTab, rightTab;
    RightTabFragment fragmentTwo;
    LeftTabFragment fragmentOne;

    @Override
    protected int getContentLayout() {
        return R.layout.activity_notice_message;
    }

    @Override
    protected void setupViews() {
        createFragments();
        bindTabs();
        switchFragment(fragmentOne);
        selectTab(leftTab, rightTab);
    }

    @Override
    protected void setupTitle() {

    }

    @Override
    protected void loadIntentData() {

    }

    private void bindTabs(){
        leftTab = (TextView)findViewById(R.id.tv_left);
        rightTab = (TextView)findViewById(R.id.tv_right);
        int dimen = getResources().getDimensionPixelOffset(R.dimen.dimen_dp_1);
        // Each tab is shifted 1dp toward the other so their edges overlap; the elevation set in
        // selectTab decides which one draws on top.
        leftTab.setTranslationX(1.0f * dimen);
        rightTab.setTranslationX(-1.0f * dimen);
        leftTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(leftTab, rightTab);
                switchFragment(fragmentOne);
            }
        });
        rightTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(rightTab, leftTab);
                switchFragment(fragmentTwo);
            }
        });
    }

    private void selectTab(View selected, View unselected){
        ViewCompat.setElevation(selected, 100.f);
        ViewCompat.setElevation(unselected, 0.f);
        ViewCompat.setActivated(selected, true);
        ViewCompat.setActivated(unselected, false);
    }

    private void switchFragment(Fragment fragment){
        // replace drops whatever fragment is already in the container, and the same two instances
        // are reused on every switch.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    private void createFragments(){
        fragmentOne = new LeftTabFragment();
        fragmentTwo = new RightTabFragment();
    }
}
