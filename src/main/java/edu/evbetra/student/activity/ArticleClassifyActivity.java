/*
 * Shows one category of articles as a paged list with pull-down refresh and pull-up load-more. The
 * category id and name come from the launching intent. One MessageListInput is reused for every
 * request with only its page changed, and each response goes to MessageListSubscriber on the main
 * thread. The adapter shares the messages list, so clearing or filling that list is what changes
 * the rows. Opening an article marks the page for a full reload from page 1 when the activity is
 * restarted.
 */
package edu.evbetra.student.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.library.utils.NetworkUtils;
import edu.evbetra.library.utils.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.input.MessageListInput;
import edu.evbetra.student.model.output.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticleClassifyActivity extends BaseActivity2 implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
    PullToRefreshListView listView;
    MessageAdapter adapter;
    private MessageListInput listInput;
    List<MessageListInfo.DataMessageItem> messages;
    /**
     * Defaults to 0 when the intent carries no classifyId extra.
     */
    private int classifyId;
    private String className;
    /**
     * Current page: 1 after any reset, raised by one on each pull-up.
     */
    private int page = 1;
    private boolean needRefresh = false;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_article_classify;
    }

    @Override
    protected void initListeners() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new ClassifyBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(className);
    }

    @Override
    protected void initData() {
        classifyId = getIntent().getIntExtra("classifyId", 0);
        className = getIntent().getStringExtra("classifyName");
        messages = new ArrayList<MessageListInfo.DataMessageItem>();
    }

    @Override
    protected void initView() {
        listView = (PullToRefreshListView) findViewById(R.id.message_list_view);
        // BOTH enables pull-down, which restarts at page 1, and pull-up, which requests the next
        // page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        listView.setOnItemClickListener(this);
        // The adapter keeps a reference to the same list object, not a copy, so later changes to
        // messages show up in it.
        adapter = new MessageAdapter(messages);
        listView.setAdapter(adapter);
        listInput = new MessageListInput();
        listInput.page = page;
        listInput.category = classifyId;
        loadMessages(listInput);
        // The first request is sent even without a network; this check only adds a toast.
        if(!NetworkUtils.isNetworkAvailable(getApplicationContext())){
            ToastUtils.show(getApplicationContext(), getApplicationContext().getString(R.string.network_fail));
        }
    }

    private void loadMessages(MessageListInput input) {
        // The request runs on the I/O scheduler and the subscriber is called back on the main
        // thread, so it may touch the list and the views.
        ApiClient.getInstance().getMessageList(input.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new MessageListSubscriber(ArticleClassifyActivity.this));
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // Old rows are dropped before page 1 is requested again, so the list does not keep the
        // previous results.
        messages.clear();
        page = 1;
        listInput.page = page;
        loadMessages(listInput);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // page is raised before the request. For example, after pages 1 and 2 have loaded, the
        // next pull-up asks for page 3.
        page++;
        listInput.page = page;
        loadMessages(listInput);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // needRefresh is only set by an article tap and is never cleared in this class. After the
        // first tap, every restart therefore reloads from page 1.
        if (needRefresh) {
            messages.clear();
            page = 1;
            listInput.page = page;
            loadMessages(listInput);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Position 0 is the pull-to-refresh header row, so the data index is position − 1. For
        // example, tapping position 3 opens messages.get(2), and tapping the header does nothing.
        if (position > 0) {
            needRefresh = true;
            Intent intent = new Intent(ArticleClassifyActivity.this, ArticleDetailActivity.class);
            intent.putExtra("content", messages.get(position - 1));
            startActivity(intent);
        }
    }

    public class MessageAdapter extends BaseAdapter {

        private List<MessageListInfo.DataMessageItem> items;

        public MessageAdapter(List<MessageListInfo.DataMessageItem> items) {
            this.items = items;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflated without a parent, so the row root's layout parameters are not taken
                // from the list.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_message_article, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            MessageListInfo.DataMessageItem item = items.get(position);

            // A null entry leaves the recycled row showing whatever item it last held.
            if (item != null) {
                holder.divider.setVisibility(View.GONE);
                holder.titleText.setText(item.title);
                // With no image URL the row's image is cleared.
                if (item.abstract_img != null) {
                    holder.iconView.setImageURI(Uri.parse(item.abstract_img));
                } else {
                    holder.iconView.setImageURI((Uri) null);
                }
                holder.contentText.setText(item.content);
                // Prefixing an empty string turns the count into text; passing the int straight to
                // setText would be read as a resource id.
                holder.seenCountText.setText("" + item.view_count);
                holder.commentCountText.setText("" + item.comments_count);
            }
            return convertView;
        }


        public class ViewHolder {
            public TextView titleText;
            public TextView contentText;
            public TextView seenCountText;
            public TextView commentCountText;
            public SimpleDraweeView iconView;
            private View divider;

            public ViewHolder(View view) {
                this.titleText = (TextView) view.findViewById(R.id.tv_article_title);
                this.contentText = (TextView) view.findViewById(R.id.tv_article_content);
                this.seenCountText = (TextView) view.findViewById(R.id.tv_seen_count);
                this.commentCountText = (TextView) view.findViewById(R.id.tv_comment_count);
                this.iconView = (SimpleDraweeView) view.findViewById(R.id.sdv_article_icon);
                this.divider = view.findViewById(R.id.view);
            }
        }

    }

}
