/*
 * A dialog fragment listing task names under a fixed title, with a confirm button that dismisses
 * it and finishes the host activity. attach supplies the context and the manager used by show.
 * setTasks must be called before the first show, because the content is built only once, when the
 * dialog is first created. Without a context from attach, the host activity is used.
 */
package edu.evbetra.student.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.view.SafeDialogFragment;

import java.util.Map;

/**
 * 试卷作业识别成功后的结果：列出识别到的作业。点“确定”关闭对话框并结束当前页面。
 */
public class TaskResultDialog extends SafeDialogFragment {
    private Context context;
    private FragmentManager fragmentManager;
    private Dialog dialog;
    /**
     * Only the keys are shown; the inner maps are not read here.
     */
    private Map<String, Map<String, Long>> tasks;

    /**
     * @param tasks 作业名到该作业信息的映射，可以为null
     */
    public void setTasks(Map<String, Map<String, Long>> tasks) {
        // Read only when the dialog is first built, so later calls do not change a dialog that
        // already exists.
        this.tasks = tasks;
    }

    public void attach(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    public void show() {
        // Uses the class's simple name as the tag, and no check is made for a fragment that is
        // already showing.
        show(fragmentManager, getClass().getSimpleName());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (context == null) {
            // Falls back to the host activity when attach did not supply a context.
            context = getActivity();
        }
        // The layout is built once and the same Dialog is returned on later creations.
        if (dialog == null) {
            int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(padding, padding, padding, padding);

            TextView title = new TextView(context);
            title.setText(R.string.view_result_submitted);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, 0, 0, padding);
            root.addView(title);

            if (tasks != null) {
                // Names appear in the map's iteration order; a null map shows only the title and
                // the button.
                for (String name : tasks.keySet()) {
                    TextView item = new TextView(context);
                    item.setText(name);
                    item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    // Each row gets a quarter of the padding above and below.
                    item.setPadding(0, padding / 4, 0, padding / 4);
                    root.addView(item);
                }
            }

            Button confirm = new Button(context);
            confirm.setText(R.string.view_confirm);
            // finish is called only when the context is an Activity; any other context only
            // dismisses.
            confirm.setOnClickListener(v -> {
                dismiss();
                if (context instanceof Activity) {
                    ((Activity) context).finish();
                }
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Separates the button from the last name by one padding unit.
            params.topMargin = padding;
            root.addView(confirm, params);

            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(root);
        }
        return dialog;
    }
}
