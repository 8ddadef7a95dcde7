/*
 * Inflates a filter panel of nine tabs and keeps the chosen filter as one int bit mask: the low
 * six bits hold one status tab (1, 2, 4, 8, 16 or 32) and bits 6 to 8 hold one catalog tab (64,
 * 128 or 256). A tab click builds a new mask that keeps the other group's bits and replaces its
 * own group's bit. It then re-activates exactly the two tabs whose bits are set, stores the mask
 * and passes it to the listener. Clicks change nothing until setCallback has supplied a listener.
 * getSearchType and getCatalog split the mask back into its two groups.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import edu.evbetra.student.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述: 筛选列表布局
 */

public class HomeworkPopSearchLayout extends FrameLayout implements View.OnClickListener {
    private TextView allTab;
    private TextView waitFinishTab;
    private TextView waitCorrectTab;
    private TextView waitParentCheckTab;
    private TextView alreadyCorrectTab;
    private TextView parentPublishTab;
    private TextView catalogAllTab;
    private TextView catalogOnlineTab;
    private TextView catalogPaperTab;

    public HomeworkPopSearchLayout(@NonNull Context context) {
        this(context,null);
    }

    public HomeworkPopSearchLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public HomeworkPopSearchLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.homework_search_pop,this);

        // Each tab is keyed by its single-bit value; onClick finds the tabs to highlight by
        // masking the state, so these keys must match the constants used there.
        viewsByType=new HashMap<>();
        allTab=(TextView)findViewById(R.id.tv_search_all);
        allTab.setOnClickListener(this);
        viewsByType.put(1,allTab);
        waitFinishTab = (TextView) findViewById(R.id.tv_search_wait_finish);
        waitFinishTab.setOnClickListener(this);
        viewsByType.put(2,waitFinishTab);
        waitParentCheckTab=(TextView) findViewById(R.id.tv_search_wait_parent_check);
        waitParentCheckTab.setOnClickListener(this);
        viewsByType.put(4,waitParentCheckTab);
        waitCorrectTab =(TextView) findViewById(R.id.tv_search_wait_correct);
        waitCorrectTab.setOnClickListener(this);
        viewsByType.put(8,waitCorrectTab);
        alreadyCorrectTab =(TextView) findViewById(R.id.tv_search_already_correct);
        alreadyCorrectTab.setOnClickListener(this);
        viewsByType.put(16,alreadyCorrectTab);
        parentPublishTab =(TextView) findViewById(R.id.tv_search_parent_publish);
        parentPublishTab.setOnClickListener(this);
        viewsByType.put(32,parentPublishTab);
        catalogAllTab =(TextView) findViewById(R.id.tv_search_c_all);
        catalogAllTab.setOnClickListener(this);
        viewsByType.put(64,catalogAllTab);
        catalogOnlineTab =(TextView) findViewById(R.id.tv_search_c_online);
        catalogOnlineTab.setOnClickListener(this);
        viewsByType.put(128,catalogOnlineTab);
        catalogPaperTab =(TextView) findViewById(R.id.tv_search_c_paper);
        catalogPaperTab.setOnClickListener(this);
        viewsByType.put(256,catalogPaperTab);

        // INVISIBLE, unlike GONE, hides the tab but keeps its space in the layout.
        parentPublishTab.setVisibility(INVISIBLE);

        // The activated tabs must match the initial mask set below, 1 | 64 = 65, that is "all" in
        // both groups.
        catalogAllTab.setActivated(true);
        allTab.setActivated(true);

        // 低6位为作业状态, 第6~8位为种类
        searchState=1|64;
    }

    @Override
    public void onClick(View v) {
        // Without a listener the click is ignored entirely: neither the highlight nor searchState
        // changes.
        if(callback!=null){
            int itemShouldSearch;
            // catalog keeps bits 6 to 8 (mask 448) and type keeps bits 0 to 5 (mask 63); state 65
            // gives catalog 64 and type 1.
            int catalog=searchState&0b111000000;
            int type=searchState&0b111111;
            // A status tab keeps the catalog and ORs in its own bit, and a catalog tab keeps the
            // type; from 65, tapping wait-correct gives 64 | 8 = 72, then tapping paper gives 8 |
            // 256 = 264.
            switch (v.getId()){
                case R.id.tv_search_all:
                    itemShouldSearch=catalog | 1;
                    break;
                case R.id.tv_search_wait_finish:
                    itemShouldSearch=catalog | 2;
                    break;
                case R.id.tv_search_wait_parent_check:
                    itemShouldSearch=catalog | 4;
                    break;
                case R.id.tv_search_wait_correct:
                    itemShouldSearch=catalog | 8;
                    break;
                case R.id.tv_search_already_correct:
                    itemShouldSearch=catalog | 16;
                    break;
                case R.id.tv_search_parent_publish:
                    itemShouldSearch=catalog | 32;
                    break;
                case R.id.tv_search_c_all:
                    itemShouldSearch=  type| 64;
                    break;
                case R.id.tv_search_c_online:
                    itemShouldSearch=type | 128;
                    break;
                case R.id.tv_search_c_paper:
                    itemShouldSearch= type |256;
                    break;
                default:
                    // Only the nine tabs register this listener, so any other id throws.
                    throw new RuntimeException("u cannot go here");
            }
            //处理之前的
            for (View view : viewsByType.values()) {
                view.setActivated(false);
            }
            // Each group holds a single bit, so the masked value is directly a map key; the null
            // check covers a group value with no tab, such as 0.
            View itemView=viewsByType.get(itemShouldSearch&0b111111);
            if(itemView!=null){
                itemView.setActivated(true);
            }
            itemView=viewsByType.get(itemShouldSearch&0b111000000);
            if(itemView!=null){
                itemView.setActivated(true);
            }
            // The state is stored before the callback runs, so the listener can read getSearchType
            // and getCatalog with the new values.
            searchState= itemShouldSearch;
            callback.onSearchTypeSelected(searchState);
        }
    }

    /**
     * itemType must be one of the single-bit keys; any other value makes get return null and
     * getText throw a NullPointerException.
     */
    public String getTabText(int itemType){
        return ((TextView) viewsByType.get(itemType)).getText().toString();
    }

    private SearchTypeListener callback;
    public void setCallback(SearchTypeListener listener){
        this.callback=listener;
    }
    private Map<Integer,View> viewsByType;

    /**
     * Combined mask; it starts at 65 and only onClick changes it.
     */
    private int searchState;

    /**
     * Status bits only, for example 264 & 63 = 8.
     */
    public int getSearchType(){
        return searchState&0b111111;
    }
    /**
     * Catalog bits only, still in their shifted position, for example 264 & 448 = 256.
     */
    public int getCatalog(){
        return searchState&0b111000000;
    }

    /**
     * The argument is the full combined mask, carrying both the status and the catalog bits.
     */
    public interface SearchTypeListener{
        void onSearchTypeSelected(int searchType);
    }
}
