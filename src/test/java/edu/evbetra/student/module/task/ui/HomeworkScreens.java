package edu.evbetra.student.module.task.ui;

import static edu.evbetra.student.StubServerApp.await;
import static edu.evbetra.student.StubServerApp.logIn;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.MainActivity;

/** Finding and tapping things on the task screens, for the tests. */
public class HomeworkScreens {

    /** The view under root showing exactly the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list row that shows the text, or null. */
    public static View row(View root, String text) {
        View row = find(root, text);
        while (row != null && !(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    public static void tapRow(View root, String text) throws Exception {
        await(() -> row(root, text)).performClick();
    }

    public static ActivityController<MainActivity> main(String student) throws Exception {
        AccessActivity access = Robolectric.buildActivity(AccessActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, logIn(access, student)).setup();
    }

    /** The status that the task list's row of the task shows. */
    public static String statusOf(View list, String taskName) {
        View row = row(list, taskName);
        return row == null ? "" : ((TextView) row.findViewById(R.id.tv_status)).getText().toString();
    }

    /** The view of the question page at the position, once it is made. */
    public static View page(Activity activity, int position) {
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof QuestionFragment && f.getArguments().getInt("position") == position && f.getView() != null) {
                return f.getView();
            }
        }
        return null;
    }
}
