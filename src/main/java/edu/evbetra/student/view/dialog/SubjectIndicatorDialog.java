/*
 * Drops a four-column subject grid below the header so the user can pick a subject filter. The
 * subjects come from the subject manager for the current state, optionally headed by an "all"
 * entry, and selecting one in the adapter closes the dialog. init and setIncludeAll must be set
 * before the first onCreateDialog, because the list and adapter are built once and the dialog is
 * then reused unchanged.
 */
package edu.evbetra.student.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import edu.evbetra.student.R;
import edu.evbetra.student.module.knowledge.entity.SubjectItem;
import edu.evbetra.student.module.main.CurrentStateHolder;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.task.ui.adapter.SubjectFilterAdapter;
import edu.evbetra.student.view.SafeDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class SubjectIndicatorDialog extends SafeDialogFragment {
    private RecyclerView recyclerView;
    private SubjectFilterAdapter adapter;
    private Dialog dialog;
    private Context context;
    private FragmentManager fragmentManager;
    private boolean singleSelect;
    private boolean includeAll;

    @NonNull
    private List<SubjectItem> buildSubjectList() {
        List<SubjectItem> subjects = SubjectManager.getInstance().getSubjects(CurrentStateHolder.getInstance().getCurrentState());
        List<SubjectItem> items = new ArrayList<>();

        // The "all" entry is marked on and uses id 0; e.g. with three subjects the grid shows four
        // cells, with "all" first.
        if (includeAll) {
            SubjectItem item = new SubjectItem();
            item.is_on = true;
            item.id = 0;
            item.name = context.getResources().getString(R.string.search_all);
            items.add(item);
        }
        items.addAll(subjects);
        return items;
    }

    private void setupWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.TOP;
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is not set here, so it stays as the theme gives it.
        attributes.y = dialog.getContext().getResources().getDimensionPixelOffset(R.dimen.header_height);
        window.setAttributes(attributes);
    }

    public void showDialog() {
        super.show(fragmentManager, getClass().getSimpleName());
    }

    public void init(Context context, FragmentManager fragmentManager, boolean singleSelect) {
        this.context = context;
        this.fragmentManager = fragmentManager;
        this.singleSelect = singleSelect;
    }

    public void setIncludeAll(boolean value) {
        this.includeAll = value;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            context = getActivity();
        }
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_full_screen_theme);
            dialog.setContentView(R.layout.fragment_subject_indicator_dialog);
            // Touching outside the dialog also closes it, besides picking a subject.
            dialog.setCanceledOnTouchOutside(true);
            recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_subject);

            GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new SubjectFilterAdapter(buildSubjectList());
            // Dismisses allowing state loss so the selection callback can close the dialog even
            // after the host's state has been saved.
            adapter.setOnSelectedListener(() -> dismissAllowingStateLoss());
            // The singleSelect flag from init is what turns the unread display on.
            adapter.setShowUnread(singleSelect);
            recyclerView.setAdapter(adapter);
            setupWindow();
        }
        return dialog;
    }
}
