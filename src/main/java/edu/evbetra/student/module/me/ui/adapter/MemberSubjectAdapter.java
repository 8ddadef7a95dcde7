/*
 * Lists subjects with an image and one status line each: not enabled, membership open with its
 * expiry date, or membership closed. Each bind picks the text from item.status and
 * getMemberStatus(), formatting efficacious_time as year-month-day.
 */
package edu.evbetra.student.module.me.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.entity.DateTime;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.me.entity.ProductItem;
import edu.evbetra.student.utils.AppUtils;

import java.util.Collection;

public class MemberSubjectAdapter extends BaseRecyclerAdapter<ProductItem, MemberSubjectAdapter.MemberSubjectViewHolder> {

    public MemberSubjectAdapter(Collection<ProductItem> data) {
        super(data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_member_subject_status;
    }

    @Override
    protected MemberSubjectViewHolder createViewHolder(View itemView) {
        return new MemberSubjectViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MemberSubjectViewHolder holder, int position) {
        final ProductItem item = items.get(position);
        final Context context = holder.itemView.getContext().getApplicationContext();
        // An empty image URL clears the view's current image.
        if (!TextUtils.isEmpty(item.getImg())) {
            holder.photoView.setImageURI(Uri.parse(item.getImg()));
        } else {
            holder.photoView.setImageURI((Uri) null);
        }
        // Only status 1 goes on to the membership check; any other value shows
        // member_subject_disable with the subject name.
        if (item.status != 1) {
            //会员未开启学科时
            holder.textView.setText(context.getString(R.string.member_subject_disable, item.subject_name));
        } else {
            if (item.getMemberStatus() == 1) {
                DateTime cd = AppUtils.parseDate(item.efficacious_time);
                // Zero-pads the year to four digits and the month and day to two, so month 3 and
                // day 7 become 03 and 07.
                String valid_time = String.format("%04d-%02d-%02d", cd.year, cd.month, cd.day);
                holder.textView.setText(context.getString(R.string.member_subject_open, item.subject_name, valid_time));
            } else {
                // Enabled subjects whose member status is not 1 show member_subject_close.
                holder.textView.setText(context.getString(R.string.member_subject_close, item.subject_name));
            }
        }
    }

    public static class MemberSubjectViewHolder extends RecyclerView.ViewHolder {

        public SimpleDraweeView photoView;
        public TextView textView;
        public View dividerView;

        public MemberSubjectViewHolder(View itemView) {
            super(itemView);
            photoView = (SimpleDraweeView) itemView.findViewById(R.id.photo);
            textView = (TextView) itemView.findViewById(R.id.text);
            dividerView = itemView.findViewById(R.id.divider);
        }
    }
}
