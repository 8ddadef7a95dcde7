package edu.evbetra.student;

import static edu.evbetra.student.StubServerApp.await;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.List;

import edu.evbetra.library.view.recyclerview.HeaderFooterAdapter;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.library.view.recyclerview.LoadMoreFooterView;
import edu.evbetra.library.view.recyclerview.OnLoadMoreListener;
import edu.evbetra.student.module.main.SubjectManager;
import edu.evbetra.student.module.main.ui.AccessActivity;
import edu.evbetra.student.module.main.ui.State;

/**
 * Steps the job tests share: a seeded student logged in with the subjects the main screen loads,
 * and finding and tapping what a screen shows.
 */
public final class AppSteps {

    /** Logs the student in from the access page and loads the subjects, as the main screen does. */
    public static void logInWithSubjects(String username) throws Exception {
        StubServerApp.logIn(Robolectric.buildActivity(AccessActivity.class).setup().get(), username);
        SubjectManager.getInstance().fetchSubjects();
        await(() -> !SubjectManager.getInstance().getSubjects(State.KNOWLEDGE).isEmpty());
    }

    /** Shows the screen as Android starts it from the intent (null: no extras). */
    public static <T extends Activity> T show(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The screen's root view. */
    public static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The view of the window opened last: a dialog or a popup over the screen. */
    public static View topWindow() {
        List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        return windows.get(windows.size() - 1);
    }

    /** The items that the list holds, without its headers and footers. */
    public static int items(IRecyclerView list) {
        return ((HeaderFooterAdapter) list.getAdapter()).getWrappedAdapter().getItemCount();
    }

    /**
     * Asks the screen for the list's next page while the server is down, then once more when the
     * server is back and the student has logged in again: the list ends with all its items.
     */
    public static void loadMoreThroughAFailure(OnLoadMoreListener screen, IRecyclerView list, String student, int all) throws Exception {
        StubServerApp.stopServer();
        screen.onLoadMore();
        await(() -> ((LoadMoreFooterView) list.getLoadMoreFooterView()).getStatus() == LoadMoreFooterView.Status.GONE);
        // back, the server has forgotten the student's session
        StubServerApp.restartServer();
        StubServerApp.logIn(show(AccessActivity.class, null), student);
        screen.onLoadMore();
        await(() -> items(list) == all);
    }

    /** The first TextView under root that shows the text, or null. */
    public static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Waits until the text is shown, then taps it as a finger would: the nearest view around it
     * that takes the tap, an item of a list included.
     */
    public static void click(View root, String text) throws Exception {
        View view;
        try {
            view = await(() -> find(root, text));
        } catch (AssertionError e) {
            throw new AssertionError("not shown: " + text + " in " + StubServerApp.texts(root));
        }
        while (!view.hasOnClickListeners()) {
            ViewParent parent = view.getParent();
            if (parent instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) parent;
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                return;
            }
            if (!(parent instanceof View)) {
                throw new AssertionError("nothing takes a tap on " + text);
            }
            view = (View) parent;
        }
        view.performClick();
    }
}
