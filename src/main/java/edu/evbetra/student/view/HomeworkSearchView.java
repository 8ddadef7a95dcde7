/*
 * A filter panel with two groups of single-choice tabs, packed into one int. Submission-status
 * tabs use bits 1 to 32 (mask 0x3f), and catalog tabs use 64 to 1024 (mask 0x7c0). selectedFlags
 * holds at most one bit per group. A tab click replaces only its own group's bit, and the confirm
 * button hands the flags to the callback and then resets them. tabsByFlag maps each single-bit
 * flag to its tab, so highlighting is a lookup on each group's masked value.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import edu.evbetra.student.R;

import java.util.HashMap;
import java.util.Map;

public class HomeworkSearchView extends FrameLayout implements View.OnClickListener {

    //作业提交状态的筛选
    private TextView allTab;
    private TextView waitFinishTab;
    private TextView waitParentCheckTab;
    private TextView waitCorrectTab;
    private TextView alreadyCorrectTab;
    private TextView parentPublishTab;

    //作业类型筛选
    private TextView cAllTab;
    private TextView cNormalTab;
    private TextView cPreviewTab;
    private TextView cClassTab;
    private TextView cLessonTab;

    //确定
    private Button confirmButton;

    /**
     * Keys are single bits only; a masked group value that is 0 or has several bits set finds no
     * tab.
     */
    private Map<Integer, View> tabsByFlag;

    public HomeworkSearchView(@NonNull Context context) {
        this(context, null);
    }

    public HomeworkSearchView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HomeworkSearchView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.homework_search_pop, this);
        tabsByFlag = new HashMap<>();

        allTab = (TextView) findViewById(R.id.tv_search_all);
        allTab.setOnClickListener(this);
        tabsByFlag.put(1, allTab);

        waitFinishTab = (TextView) findViewById(R.id.tv_search_wait_finish);
        waitFinishTab.setOnClickListener(this);
        tabsByFlag.put(2, waitFinishTab);

        waitParentCheckTab = (TextView) findViewById(R.id.tv_search_wait_parent_check);
        waitParentCheckTab.setOnClickListener(this);
        tabsByFlag.put(4, waitParentCheckTab);

        waitCorrectTab = (TextView) findViewById(R.id.tv_search_wait_correct);
        waitCorrectTab.setOnClickListener(this);
        tabsByFlag.put(8, waitCorrectTab);

        alreadyCorrectTab = (TextView) findViewById(R.id.tv_search_already_correct);
        alreadyCorrectTab.setOnClickListener(this);
        tabsByFlag.put(16, alreadyCorrectTab);

        parentPublishTab = (TextView) findViewById(R.id.tv_search_parent_publish);
        parentPublishTab.setOnClickListener(this);
        tabsByFlag.put(32, parentPublishTab);

        cAllTab = (TextView) findViewById(R.id.tv_search_c_all);
        cAllTab.setOnClickListener(this);
        tabsByFlag.put(64, cAllTab);

        cNormalTab = (TextView) findViewById(R.id.tv_search_c_normal);
        cNormalTab.setOnClickListener(this);
        tabsByFlag.put(128, cNormalTab);

        cPreviewTab = (TextView) findViewById(R.id.tv_search_c_preview);
        cPreviewTab.setOnClickListener(this);
        tabsByFlag.put(256, cPreviewTab);

        cClassTab = (TextView) findViewById(R.id.tv_search_c_class);
        cClassTab.setOnClickListener(this);
        tabsByFlag.put(512, cClassTab);

        cLessonTab = (TextView) findViewById(R.id.tv_search_c_lession);
        cLessonTab.setOnClickListener(this);
        tabsByFlag.put(1024, cLessonTab);

        // 65 is 1 | 64, the "all" tab in both groups, which are activated to match.
        selectedFlags = 65;
        cAllTab.setActivated(true);
        allTab.setActivated(true);

        confirmButton = (Button) findViewById(R.id.bt_confirm);
        confirmButton.setOnClickListener(this);
    }

    public interface FilterCallback {
        void onFilterChanged(int filterFlags);
    }

    public String getDescription(int selectedType) {
        // Treats 0 as the default 65. For example, 0x82 masks to 2 (waitFinishTab) and 0x80
        // (cNormalTab), and their content descriptions are joined with one space.
        if (selectedType == 0) {
            selectedType = 65;
        }
        StringBuilder description = new StringBuilder();
        for (int groupFlag : new int[]{selectedType & 0x3f, selectedType & 0x7c0}) {
            View view = tabsByFlag.get(groupFlag);
            if (view != null) {
                if (description.length() > 0) {
                    description.append(' ');
                }
                description.append(view.getContentDescription());
            }
        }
        return description.toString();
    }

    // Catalog flags occupy bits 0x7c0, submission status flags bits 0x3f
    public int getCatalog() {
        return selectedFlags & 0x7c0;
    }

    public int getSearchType() {
        return selectedFlags & 0x3f;
    }

    @Override
    public void onClick(View v) {
        // newtypeFilter keeps the catalog bits and newcataFilter keeps the status bits. For
        // example, with 0x81 selected, a click on tv_search_wait_finish gives 0x80 | 2 = 0x82.
        int newtypeFilter = selectedFlags & 0x7c0;
        int newcataFilter = selectedFlags & 0x3f;
        int newFlags;
        switch (v.getId()) {
            case R.id.tv_search_all:
                newFlags = newtypeFilter | 1;
                break;
            case R.id.tv_search_wait_finish:
                newFlags = newtypeFilter | 2;
                break;
            case R.id.tv_search_wait_parent_check:
                newFlags = newtypeFilter | 4;
                break;
            case R.id.tv_search_wait_correct:
                newFlags = newtypeFilter | 8;
                break;
            case R.id.tv_search_already_correct:
                newFlags = newtypeFilter | 0x10;
                break;
            case R.id.tv_search_parent_publish:
                newFlags = newtypeFilter | 0x20;
                break;

            case R.id.tv_search_c_all:
                newFlags = newcataFilter | 0x40;
                break;
            case R.id.tv_search_c_normal:
                newFlags = newcataFilter | 0x80;
                break;
            case R.id.tv_search_c_preview:
                newFlags = newcataFilter | 0x100;
                break;
            case R.id.tv_search_c_class:
                newFlags = newcataFilter | 0x200;
                break;
            case R.id.tv_search_c_lession:
                newFlags = newcataFilter | 0x400;
                break;
            case R.id.bt_confirm: {
                // The callback receives the flags from before the click. newFlags 0 then clears
                // both groups, so no tab stays active and getCatalog and getSearchType return 0.
                if (callback != null) {
                    callback.onFilterChanged(selectedFlags);
                }
                newFlags = 0;
            }
            break;
            default:
                // Only the views registered in the constructor use this listener, so any other id
                // throws.
                throw new RuntimeException("u cannot go here");
        }

        // Clear all tabs, then activate the ones matching the new selection
        for (View view : tabsByFlag.values()) {
            view.setActivated(false);
        }
        // At most one tab per group is reactivated, found by its group's masked bits.
        View view = tabsByFlag.get(newFlags & 0x3f);
        if (view != null) {
            view.setActivated(true);
        }
        view = tabsByFlag.get(newFlags & 0x7c0);
        if (view != null) {
            view.setActivated(true);
        }
        selectedFlags = newFlags;
    }


    /**
     * Packed filter state shared by onClick, setType, getCatalog and getSearchType.
     */
    private int selectedFlags;
    private FilterCallback callback;

    public void setCallback(FilterCallback callback) {
        this.callback = callback;
    }

    /**
     * Stores type unchanged; a tab is highlighted only for a group whose masked value is exactly
     * one mapped bit.
     */
    public void setType(int type) {
        for (View tab : tabsByFlag.values()) {
            tab.setActivated(false);
        }
        selectedFlags = type;
        int newtypeFilter = selectedFlags & 0x7c0;
        int newcataFilter = selectedFlags & 0x3f;
        View view = tabsByFlag.get(newtypeFilter);
        if (view != null) {
            view.setActivated(true);
        }
        view = tabsByFlag.get(newcataFilter);
        if (view != null) {
            view.setActivated(true);
        }

    }

}
