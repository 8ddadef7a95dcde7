/*
 * Shows ranking rows. Each row shows the rank number, a formatted total line set through
 * AppUtils.setFormulaText, a detail line built from student and total minus student, and the
 * student's name.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.api.response.IntegralRankOutput;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

public class RankAdapter extends BaseRecyclerAdapter<IntegralRankOutput.Rank, RankAdapter.RankViewHolder> {

    public RankAdapter(Collection<IntegralRankOutput.Rank> ranks) {
        super(ranks);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_rank;
    }

    @Override
    protected RankViewHolder createViewHolder(View view) {
        return new RankViewHolder(view);
    }

    public void bindRank(RankViewHolder holder, int itemIndex) {
        Context context = holder.itemView.getContext();
        IntegralRankOutput.Rank item = items.get(itemIndex);

        // Concatenated with an empty string so an int rank becomes text rather than being read as
        // a string resource id.
        holder.rankIndex.setText("" + item.rank_num);

        String str = context.getString(R.string.all_rank, item.total);
        AppUtils.setFormulaText(holder.allRank, str);

        // The second value is the difference: for example, total 40 and student 12 give 28.
        str = context.getString(R.string.rank_detail, item.student, item.total - item.student);

        holder.detail.setText(str);
        holder.studentName.setText(item.student_name);
    }

    @Override
    public void onBindViewHolder(RankViewHolder holder, int position) {
        bindRank(holder, position);
    }

    public static class RankViewHolder extends RecyclerView.ViewHolder{

        public TextView rankIndex;
        public TextView studentName;
        public TextView allRank;
        public TextView detail;

        public RankViewHolder(View itemView) {
            super(itemView);
            rankIndex = (TextView) itemView.findViewById(R.id.tv_index);
            studentName = (TextView) itemView.findViewById(R.id.tv_name);
            allRank = (TextView) itemView.findViewById(R.id.tv_all_rank);
            detail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }
}
