/*
 * Shows the paged news list in a fragment, and tapping an article opens ArticleDetailActivity with
 * that item. setListeners builds the adapter and a RefreshHelper fed by MessageListLoader, which
 * sends the page input to the news API. The list reloads on resume only while the loader's page
 * input is still on page 1, so a user who has paged further keeps their place.
 */
package edu.evbetra.student.module.news.ui;

import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.library.view.recyclerview.IRecyclerView;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiProvider;
import edu.evbetra.student.module.main.api.input.PageInput;
import edu.evbetra.student.module.main.ui.BaseFragment;
import edu.evbetra.student.module.news.api.input.MessageListInput;
import edu.evbetra.student.module.news.api.response.MessageListInfo;
import edu.evbetra.student.module.news.ui.adapter.ArticleAdapter;
import edu.evbetra.student.utils.PagedLoader;
import edu.evbetra.student.utils.RefreshHelper;

import io.reactivex.Observable;

public class NewsListFragment extends BaseFragment {

    private MessageListLoader messageListLoader;
    private RefreshHelper loader;

    public static Fragment newInstance() {
        return new NewsListFragment();
    }

    @Override
    protected void initViews() {
        ((TextView) findView(R.id.student_title_content)).setText(R.string.edu_hot_news);
        findView(R.id.student_title_back_img).setVisibility(View.GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_news;
    }

    @Override
    protected void setListeners() {
        IRecyclerView recyclerView = (IRecyclerView) findView(R.id.rv_news);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ArticleAdapter newsRvAdapter = new ArticleAdapter(null);
        // A click passes the whole NewsItem to the detail screen, which reads its id and other
        // fields from the Intent extra.
        newsRvAdapter.setListener(newsItem -> ArticleDetailActivity.start(getActivity(), newsItem));
        recyclerView.setAdapter(newsRvAdapter);
        messageListLoader = new MessageListLoader();
        loader = new RefreshHelper<>(recyclerView, newsRvAdapter, messageListLoader)
                .setErrorCallback(out -> ToastUtils.showToast(getAppContext(), R.string.message_article_error));
    }

    @Override
    public void onResume() {
        super.onResume();
        // loader stays null until setListeners has run. Refresh happens only while currentPage is
        // 1, so returning after page 2 has loaded does not reset the list.
        if (loader != null) {
            if (messageListLoader.getPageInput().currentPage() == 1) {
                loader.refresh();
            }
        }
    }

    /**
     * Supplies pages to RefreshHelper. Built on a MessageListInput, it maps each PageInput to
     * query parameters for the message list call.
     */
    private static class MessageListLoader extends PagedLoader<MessageListInfo> {

        public MessageListLoader() {
            super(new MessageListInput());
        }

        @Override
        protected Observable<MessageListInfo> request(PageInput input) {
            return ApiProvider.getNewsApi().getMessageList(input.toMap());
        }
    }
}
