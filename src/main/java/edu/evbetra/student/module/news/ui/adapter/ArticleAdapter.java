/*
 * Binds news articles to list rows that show an image, a bold title and a comment count, and
 * reports a row tap to an optional ArticleClickListener. The base adapter inflates
 * item_message_article and gets holders from createViewHolder. onBindViewHolder passes each holder
 * to bindArticle, which chooses per position between a large top image and a side image.
 */
package edu.evbetra.student.module.news.ui.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import edu.evbetra.student.R;
import edu.evbetra.student.module.main.ui.adapter.BaseRecyclerAdapter;
import edu.evbetra.student.module.news.api.response.NewsItem;

import java.util.Collection;

public class ArticleAdapter extends BaseRecyclerAdapter<NewsItem, RecyclerView.ViewHolder> {

    private ArticleClickListener listener;

    /**
     * The untyped collection goes straight to the base adapter, which holds the items that
     * bindArticle reads.
     */
    public ArticleAdapter (Collection items) {
        super(items);
    }

    @Override protected int getLayoutId() {
        return R.layout.item_message_article;
    }

    protected ArticleViewHolder newViewHolder(View itemView) {
        return new ArticleViewHolder(itemView);
    }

    public void setListener(ArticleClickListener listener) {
        this.listener = listener;
    }

    /**
     * Holders are recycled, so both image visibilities are set on every bind. An empty
     * abstract_img clears the view's current image.
     */
    public void bindArticle(final ArticleViewHolder holder, final int position) {
        final Context context = holder.itemView.getContext();
        // items is the base adapter's list, and position must lie within it.
        final NewsItem data = items.get(position);
        // Every third item shows the large top image instead of the side image.
        if (position % 3 == 2) {
            holder.topImageView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(data.abstract_img)) {
                holder.topImageView.setImageURI(Uri.parse(data.abstract_img));
            } else {
                holder.topImageView.setImageURI((Uri) null);
            }
        }
        else {
            holder.topImageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(data.abstract_img)) {
                holder.imageView.setImageURI(Uri.parse(data.abstract_img));
            } else {
                holder.imageView.setImageURI((Uri) null);
            }
        }
        // The bold is set on the paint rather than the typeface. An empty title clears a recycled
        // holder's text.
        if (!TextUtils.isEmpty(data.title)) {
            holder.titleView.setText(data.title);
            holder.titleView.getPaint().setFakeBoldText(true);
        } else {
            holder.titleView.setText("");
        }
        holder.flowCommentView.setText(
                context.getString(R.string.flow_comment_count, data.comments_count));
        // The listener is read when the row is tapped, not at bind time, so it can be set after
        // the rows exist. With none set, taps do nothing.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) listener.onArticleClick(data);
        });
    }

    @Override protected RecyclerView.ViewHolder createViewHolder(View itemView) {
        return newViewHolder(itemView);
    }

    /**
     * Casts without checking and relies on every holder coming from createViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindArticle((ArticleViewHolder) holder, position);
    }

    public interface ArticleClickListener {
        void onArticleClick(NewsItem article);
    }

    /**
     * Looks up a row's four views once so that bindArticle does no lookups.
     */
    public static class ArticleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView topImageView;
        private SimpleDraweeView imageView;
        private TextView titleView;
        private TextView flowCommentView;
        public ArticleViewHolder(View itemView) {
            super(itemView);
            topImageView = (SimpleDraweeView) itemView.findViewById(R.id
                    .article_top_img);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id
                    .article_img);
            titleView = (TextView) itemView.findViewById(R.id.article_title);
            flowCommentView = (TextView) itemView.findViewById(R.id
                    .article_flow_comment);
        }
    }
}
