/*
 * Lists knowledge points from GetTaskStudentQuestionInfoOutput.Kps items, showing each
 * knowledgename and reporting arrow taps to a KnowledgePointListener. onBindViewHolder casts the
 * holder and delegates to bindItem, and createViewHolder builds holders through createKpHolder.
 */
package edu.evbetra.student.module.task.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.task.api.response.GetTaskStudentQuestionInfoOutput;

import java.util.Collection;

public class KnowledgePointAdapter extends BaseRecyclerAdapter {

    private KnowledgePointListener listener;

    public KnowledgePointAdapter(Collection items) {
        super(items);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_wkps;
    }

    protected KnowledgePointHolder createKpHolder(View view) {
        return new KnowledgePointHolder(view);
    }

    public void setListener(KnowledgePointListener listener) {
        this.listener = listener;
    }

    public void bindItem(KnowledgePointHolder holder, int position) {
        // Items must be Kps objects, or this cast throws a ClassCastException.
        final GetTaskStudentQuestionInfoOutput.Kps kps = (GetTaskStudentQuestionInfoOutput.Kps) items.get(position);
        holder.nameView.setText(kps.knowledgename);
        // Only the arrow image is clickable. The lambda captures this row's kps and reads listener
        // at tap time, so a listener set after binding still receives taps.
        holder.arrowView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onKpClick(kps);
            }
        });
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return createKpHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((KnowledgePointHolder) holder, position);
    }

    public interface KnowledgePointListener {
        void onKpClick(GetTaskStudentQuestionInfoOutput.Kps kps);
    }

    /**
     * Holds the name, detail and arrow views of one item_wkps row.
     */
    public static class KnowledgePointHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public TextView detailView;
        public ImageView arrowView;

        public KnowledgePointHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            detailView = (TextView) itemView.findViewById(R.id.tv1);
            arrowView = (ImageView) itemView.findViewById(R.id.iv);
        }
    }
}
