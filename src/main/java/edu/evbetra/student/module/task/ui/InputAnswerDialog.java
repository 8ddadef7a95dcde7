/*
 * Bottom-anchored dialog for typing the answer to one sub-question. It reads the pending
 * sub-question from the activity-scoped DoingHomeworkViewModel, fills the editor with the stored
 * answer at that index, and writes the edited text back through setSubAnswer when dismissed.
 * Callers call attach before showDialog, because showDialog uses the stored FragmentManager. The
 * Dialog is built once and returned again on later onCreateDialog calls. The keyboard opens
 * shortly after showing, and the Done action hides it and dismisses after a short delay.
 */
package edu.evbetra.student.module.task.ui;

import android.app.Dialog;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.ui.viewmodel.DoingHomeworkViewModel;
import edu.evbetra.student.module.task.ui.viewmodel.PendingSubQuestion;
import edu.evbetra.student.utils.KeyboardUtils;
import edu.evbetra.student.view.EditorView;
import edu.evbetra.student.view.SafeDialogFragment;

/**
 * 答案输入弹窗
 */

public class InputAnswerDialog extends SafeDialogFragment {
    /**
     * Bound to the main looper, so the delayed dismiss and keyboard requests run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private FragmentManager fragmentManager;
    private DoingHomeworkViewModel viewModel;
    private Dialog dialog;

    private TextView indexText;
    private EditorView answerEditor;

    /**
     * Skips the toggle when the input method reports it is not active; HIDE_NOT_ALWAYS lets the
     * toggle close a keyboard that was shown implicitly.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive())
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
    }

    /**
     * Returns early until onCreateDialog has built the views. The view model must already hold a
     * pending sub-question whose answer list has a non-null entry at its index. The label is
     * one-based, so index 0 shows as 1. The cursor is placed after the last character.
     */
    private void loadAnswer() {
        if (dialog == null)
            return;
        PendingSubQuestion pendingSubQuestion = viewModel.getSubQuestionLive().getValue();
        String answer = pendingSubQuestion.getSubQuestion().getStudentAnswer().get(pendingSubQuestion.getIndex());

        indexText.setText(context.getString(R.string.sub_question_index, pendingSubQuestion.getIndex() + 1));
        answerEditor.setText(answer);
        answerEditor.setSelection(answer.length());
        answerEditor.requestFocus();
    }

    /**
     * Full width, height wrapping the content, pinned to the bottom, with no dimming behind it.
     */
    private void configureWindow() {
        Window window = dialog.getWindow();
        WindowManager.LayoutParams attr = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        attr.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        attr.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attr.dimAmount = 0f;
        window.setAttributes(attr);
    }

    public void showDialog() {
        show(fragmentManager, getClass().getSimpleName());
    }

    /**
     * Must be called before showDialog; without it, fragmentManager is null when show runs.
     */
    public void attach(Context context, FragmentManager fragmentManager) {
        this.context = context;
        this.fragmentManager = fragmentManager;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the host activity when attach was not called, for example after the
        // fragment is recreated.
        if (context == null) {
            context = getActivity();
        }
        // A second creation reuses the same Dialog and views rather than inflating them again.
        if (dialog != null)
            return dialog;
        dialog = new Dialog(context, R.style.dialog_full_screen_theme);
        dialog.setContentView(R.layout.dialog_input);
        dialog.setCanceledOnTouchOutside(false);

        indexText = (TextView) dialog.findViewById(R.id.tv_index);
        answerEditor = (EditorView) dialog.findViewById(R.id.et_answer);
        // Scoped to the activity, so this dialog shares one view model instance with the other
        // fragments of that activity.
        viewModel = ViewModelProviders.of(getActivity()).get(DoingHomeworkViewModel.class);

        loadAnswer();
        configureWindow();

        // The EditorView callback dismisses after 150 ms, the same delay the Done action uses.
        answerEditor.setRunnable(() -> handler.postDelayed(this::dismiss, 150));
        // Only IME_ACTION_DONE is consumed; other actions return false so the default handling
        // still runs.
        answerEditor.setOnEditorActionListener((TextView v, int actionId, KeyEvent event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                hideKeyboard();
                handler.postDelayed(this::dismiss, 150);
                return true;
            }
            return false;
        });

        // The 50 ms delay after the dialog appears gives the editor time to take focus before the
        // keyboard is requested.
        dialog.setOnShowListener((DialogInterface dialogInterface) ->
                handler.postDelayed(() -> KeyboardUtils.showKeyboard(answerEditor), 50)
        );

        return dialog;
    }

    /**
     * Saving happens here, so every way of closing stores the text. It needs the viewModel and
     * answerEditor that onCreateDialog set.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        PendingSubQuestion pendingSubQuestion = viewModel.getSubQuestionLive().getValue();
        viewModel.setSubAnswer(pendingSubQuestion.getIndex(), answerEditor.getText().toString());
        super.onDismiss(dialog);
    }
}
