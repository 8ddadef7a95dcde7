/*
 * Shows a student's weak knowledge points in one of three layouts chosen from how many items
 * arrive: an empty layout, a tag flow for one or two items, or a radar chart with a "more" link
 * for three or more, capped at the first ten. newInstance stores a copy of the list in the
 * arguments and hands the more action and the item listener over through setters. parseArguments
 * then sets mode, and getLayoutId and setListeners both switch on it, so mode must be set before
 * either runs.
 */
package edu.evbetra.student.module.me.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import edu.evbetra.library.model.WeakItem;
import edu.evbetra.library.view.RaderView;
import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.utils.HomeworkUtils;
import edu.evbetra.student.utils.function.Callback;
import edu.evbetra.student.view.XCFlowLayout;

import java.util.ArrayList;
import java.util.List;

public class WeakPointsFragment extends BaseFragment {

    private static final int SHOW_NONE = 0;
    private static final int SHOW_TAG_FLOW = 1;
    private static final int SHOW_ALL = 2;

    private int mode;
    private List<WeakItem> weakItems;
    private Runnable moreAction;
    /**
     * Package-private, unlike the other two inputs; it is passed to the tag layout only in
     * SHOW_TAG_FLOW.
     */
    Callback<WeakItem> listener;

    public static Fragment newInstance(List<WeakItem> weakItems, Runnable moreAction, Callback<WeakItem> listener) {
        WeakPointsFragment fragment = new WeakPointsFragment();
        Bundle bundle = new Bundle();
        // The list is copied into an ArrayList so it can be stored with putSerializable; the more
        // action and the listener are set on the instance and are not stored in the arguments.
        bundle.putSerializable("WEEK_ITEMS", new ArrayList<WeakItem>() {{
            addAll(weakItems);
        }});
        fragment.setArguments(bundle);
        fragment.setMoreAction(moreAction);
        fragment.setItemListener(listener);
        return fragment;
    }

    @Override
    protected void parseArguments(Bundle args) {
        weakItems = (List) getArguments().getSerializable("WEEK_ITEMS");
        if (weakItems == null || weakItems.size() == 0) {
            mode = SHOW_NONE;
        } else {
            // Example: 1 or 2 items use the tag flow and 3 or more use the radar, while 15 items
            // are cut to the first 10 by a blocking take over the in-memory list.
            if (weakItems.size() > 2) {
                mode = SHOW_ALL;
                weakItems = io.reactivex.Observable.fromIterable(weakItems)
                        .take(10L)
                        .toList().blockingGet();
            } else {
                mode = SHOW_TAG_FLOW;
            }
        }
    }

    public void setItemListener(Callback<WeakItem> listener) {
        this.listener = listener;
    }

    public void setMoreAction(Runnable moreAction) {
        this.moreAction = moreAction;
    }

    @Override
    protected void initViews() {
    }

    @Override
    protected void loadData() {
    }

    @Override
    public int getLayoutId() {
        // Depends on mode from parseArguments, so that must have run before the layout is chosen.
        int resid;
        switch (mode) {
            case SHOW_ALL:
                resid = R.layout.fragment_wpks_more;
                break;
            case SHOW_TAG_FLOW:
                resid = R.layout.fragment_wpks_less;
                break;
            default:
                resid = R.layout.fragment_wpks_none;
        }
        return resid;
    }

    @Override
    public void setListeners() {
        switch (mode) {
            case SHOW_ALL:
                RaderView raderView = (RaderView) rootView.findViewById(R.id.rv_weak);
                raderView.setData(weakItems);
                rootView.findViewById(R.id.tv_more).setOnClickListener(view -> {
                    // moreAction may be null, in which case the link does nothing.
                    if (moreAction != null) {
                        moreAction.run();
                    }
                });
                break;
            case SHOW_TAG_FLOW:
                // SHOW_TAG_FLOW fills a tag flow layout, not the radar, and passes listener to it.
                HomeworkUtils.fillTagLayout(getActivity(),
                        weakItems,
                        (XCFlowLayout) rootView.findViewById(R.id.flow_container),
                        listener,
                        new HomeworkUtils.TagStyle(this.getActivity().getResources().getColor(R.color.text_green),
                                R.drawable.bg_knowledge)
                );
                break;
            default:
        }
    }
}
