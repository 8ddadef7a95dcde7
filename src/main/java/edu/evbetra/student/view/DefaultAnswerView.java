/*
 * Answer view for sub-questions without options: it shows only the base class's process pictures
 * and an upload button. It uses the base update unchanged. The base class gives it a one-column
 * process list with no add tile, so here the upload button is what calls viewModel.submit().
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import edu.evbetra.student.R;
import edu.evbetra.student.module.task.entity.SubQuestion;

/**
 * 缺选项的答案View
 */
public class DefaultAnswerView extends BaseAnswerView {

    public DefaultAnswerView(final Context context, SubQuestion question) {
        super(context, question);
        view = LayoutInflater.from(context).inflate(R.layout.default_view_answer, null);
        recyclerView = (RecyclerView)view.findViewById(R.id.rv_process);
        recyclerView.setNestedScrollingEnabled(false);

        Button uploadBtn = (Button)view.findViewById(R.id.bt_upload);

        // The null check covers a layout with no bt_upload. When present, the button shows only if
        // the question requires a process.
        if (uploadBtn != null) {
            uploadBtn.setVisibility(question.requireProcess() ? View.VISIBLE : View.GONE);
            uploadBtn.setOnClickListener((v) -> {
                viewModel.submit();
            });
        }
    }

    @CallSuper
    @Override
    public void update() {
        super.update();
    }

    @Override
    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public View getView() {
        return view;
    }


}
