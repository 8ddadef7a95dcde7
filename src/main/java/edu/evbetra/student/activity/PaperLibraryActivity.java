/*
 * Shows the paper library screen: a pull-to-refresh article list with two header views, a banner
 * and a category grid. initData seeds the banner with one local page and creates the shared
 * request object. initViews wires the list, banner and grid, then requests categories once.
 * Articles are fetched in onResume and on each pull gesture; currentPage and listInput.page are
 * kept equal before every request. Results reach the adapters through subscribers that carry a
 * flag choosing whether the list is replaced or extended.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.Holder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.library.util.NetworkUtils;
import edu.evbetra.library.util.ToastUtils;
import edu.evbetra.main.activity.BaseActivity2;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.input.ArticleClassifyInput;
import edu.evbetra.student.model.input.MessageListInput;
import edu.evbetra.student.model.output.ArticleClassifyInfo;
import edu.evbetra.student.model.output.MessageListInfo;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PaperLibraryActivity extends BaseActivity2 implements
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {
	PullToRefreshListView listView;
	ConvenientBanner banner;

	private MessageListInput listInput;
	ArticleAdapter articleAdapter;
	ClassifyAdapter classifyAdapter;

	/**
	 * Banner data; initBanner hands this same list to the banner, so onResume's size check counts
	 * the pages the banner actually holds.
	 */
	List<MessageListInfo.DataMessageItem> bannerItems;
	/**
	 * One-based page counter, copied into listInput.page before every article request: pull-down
	 * and onResume reset it to 1, pull-up increments it.
	 */
	private int currentPage = 1;

	@Override
	protected int getLayoutResId() {
		return R.layout.activity_paper_library;
	}

	@Override
	protected void initData() {
		bannerItems = new ArrayList<>();
		// local drawable shown as the first banner page
		MessageListInfo.DataMessageItem item = new MessageListInfo.DataMessageItem();
		item.abstract_img = "res://" + getPackageName() + "/2130837849";
		item.comments_count = 0;
		item.view_count = 0;
		item.title = "";

		bannerItems.add(item);

		// listInput must exist before onResume runs, because onResume writes its page and passes
		// it to loadArticles.
		listInput = new MessageListInput();
		listInput.page = currentPage;
	}

	@Override
	protected void initTitleBar() {
		TextView contentView = (TextView) findViewById(R.id.student_title_content);
		contentView.setText(R.string.resource);
		findViewById(R.id.student_title_back_img).setVisibility(View.GONE);
	}

	@Override
	protected void initViews() {
		listView = (PullToRefreshListView) findViewById(R.id.message_list_view);

		LayoutInflater inflater = LayoutInflater.from(this);
		// The header is inflated without a parent and added before initArticleList calls
		// setAdapter; on older ListView versions header views must be added before the adapter is
		// set.
		View headerView = inflater.inflate(R.layout.header_paper_library, null);
		((ListView) listView.getRefreshableView()).addHeaderView(headerView);

		initBanner();

		initClassifyGrid();

		initArticleList();

		// Categories are requested once per screen creation, while articles are reloaded on every
		// resume.
		loadCategories();

		// The check only shows a toast; category and article requests are still issued without a
		// network.
		if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			ToastUtils.showToast(getApplicationContext(), getApplicationContext()
					.getString(R.string.network_fail));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// With only the local first page (size 1) this call is skipped; it runs only once more
		// banner pages exist.
		if (bannerItems.size() > 1) {
			banner.a(3000L);
		}
		// Every resume discards loaded pages and refetches page 1 with clearing, so returning from
		// a detail screen after scrolling to page 3 shows page 1 again.
		currentPage = 1;
		listInput.page = currentPage;
		loadArticles(listInput, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		banner.b();
	}

	private void initBanner() {
		banner = (ConvenientBanner) findViewById(R.id.article_banner);
		// The holder creator builds a banner holder for each page of bannerItems; the two
		// drawables are the unfocused and focused indicator images.
		banner.setPages(new ArticleBannerHolderCreator(this), bannerItems)
				.setPageIndicator(new int[]{R.drawable.icon_article_banner_unfocused,
						R.drawable.icon_article_banner_focused}, 5)
				.setOnItemClickListener(new ArticleBannerClickListener(this));
	}

	private void initClassifyGrid() {
		GridView classifyContent = (GridView) findViewById(R.id.gv_article_classify);
		classifyAdapter = new ClassifyAdapter(this,
				new ArrayList<ArticleClassifyInfo.ClassifyItem>());
		classifyContent.setAdapter(classifyAdapter);
		classifyContent
				.setOnItemClickListener(new ArticleClassifyClickListener(this));
	}

	/**
	 * createView must run before UpdateUI, because it fills the view fields that UpdateUI writes
	 * into.
	 */
	class ArticleBannerHolder implements Holder<MessageListInfo.DataMessageItem> {

		private SimpleDraweeView coverView;
		private TextView titleView;
		private TextView viewCountView;
		private TextView commentCountView;

		@Override
		public View createView(Context context) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.item_top_article_page, null);

			viewCountView = (TextView) view.findViewById(R.id.tv_view_count);
			commentCountView = (TextView) view
					.findViewById(R.id.tv_comment_count);
			titleView = (TextView) view.findViewById(R.id.tv_title);
			coverView = (SimpleDraweeView) view.findViewById(R.id.sd_cover);

			return view;
		}

		@Override
		public void UpdateUI(Context context, int i,
				MessageListInfo.DataMessageItem item) {
			coverView.setImageURI(Uri.parse(item.abstract_img));

			titleView.setText(item.title);

			// String.valueOf is needed because TextView.setText(int) would treat the count as a
			// string resource id.
			viewCountView.setText(String.valueOf(item.view_count));

			commentCountView.setText(String.valueOf(item.comments_count));
		}
	}

	private void initArticleList() {
		articleAdapter = new ArticleAdapter(this,
				new ArrayList<MessageListInfo.DataMessageItem>());
		LayoutInflater inflater = LayoutInflater.from(this);
		View headerView = inflater.inflate(R.layout.head_article_list, null);
		((ListView) listView.getRefreshableView()).addHeaderView(headerView);

		// BOTH enables pull-down and pull-up, which the list dispatches to onPullDownToRefresh and
		// onPullUpToRefresh.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		listView.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);

		listView.setAdapter(articleAdapter);
	}

	private void loadCategories() {
		ArticleClassifyInput input = new ArticleClassifyInput();
		input.action = "get_categorys";
		// The request runs on an IO thread and the result is delivered on the main thread, so the
		// subscriber may update the grid adapter.
		ApiClient
				.getInstance()
				.getArticleCategories(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new ArticleClassifySubscriber(
								this));
	}

	/**
	 * doClearItems goes to the subscriber: true replaces the list (first page), false appends the
	 * next page.
	 */
	private void loadArticles(MessageListInput input,
			final boolean doClearItems) {
		ApiClient
				.getInstance()
				.getArticleList(input.toMap())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(
						new ArticleListSubscriber(
								this, doClearItems));
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		currentPage = 1;
		listInput.page = currentPage;
		loadArticles(listInput, true);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// The counter advances when the request is sent; from page 1, a pull-up sends page 2 with
		// appending.
		currentPage++;
		listInput.page = currentPage;
		loadArticles(listInput, false);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position counts the header views, and parent.getAdapter() is the list's header-wrapping
		// adapter, which returns null for header rows; the null check keeps header taps from
		// opening the detail screen.
		MessageListInfo.DataMessageItem messageItem = (MessageListInfo.DataMessageItem) parent
				.getAdapter().getItem(position);
		if (messageItem != null) {
			Intent intent = new Intent(this, ArticleDetailActivity.class);
			intent.putExtra("content", messageItem);
			startActivity(intent);
		}
	}

	class ArticleAdapter extends BaseAdapter {

		private Context context;
		private List<MessageListInfo.DataMessageItem> items;

		private ArticleAdapter(Context context,
				List<MessageListInfo.DataMessageItem> items) {
			this.context = context;
			this.items = items;
		}

		/**
		 * Called with each page of articles: doClearItems true replaces the rows, false appends
		 * them.
		 */
		final void updateItems(
				List<MessageListInfo.DataMessageItem> items,
				boolean doClearItems) {

			// A null or empty page leaves the rows unchanged even when clearing was requested, so
			// a pull-down that returns zero articles keeps the old rows; the adapter is still
			// notified.
			if (items != null && items.size() > 0) {
				if (doClearItems) {
					this.items.clear();
				}
				this.items.addAll(items);
			}

			this.notifyDataSetChanged();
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
			ArticleViewHolder holder;
			// Recycled rows reuse the holder stored in the tag instead of repeating findViewById.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_message_article, null);
				holder = new ArticleViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ArticleViewHolder) convertView.getTag();
			}

			MessageListInfo.DataMessageItem item = items.get(position);
			if (item != null) {
				holder.titleView.setText(item.title);

				// A null image URI is set explicitly so a recycled row does not keep the previous
				// article's picture.
				if (item.abstract_img != null) {
					holder.iconView.setImageURI(Uri.parse(item.abstract_img));
				} else {
					holder.iconView.setImageURI((Uri) null);
				}

				holder.contentView.setText(item.content);

				// Concatenation with "" makes a string, avoiding the resource-id overload of
				// setText(int).
				holder.seenCountView.setText("" + item.view_count);
				holder.commentCountView.setText("" + item.comments_count);
			}

			return convertView;
		}

		private class ArticleViewHolder {
			private TextView titleView;
			private TextView contentView;
			private TextView seenCountView;
			private TextView commentCountView;
			private SimpleDraweeView iconView;

			public ArticleViewHolder(View v) {
				titleView = (TextView) v.findViewById(R.id.tv_article_title);
				contentView = (TextView) v.findViewById(R.id.tv_article_content);
				seenCountView = (TextView) v.findViewById(R.id.tv_seen_count);
				commentCountView = (TextView) v
						.findViewById(R.id.tv_comment_count);
				iconView = (SimpleDraweeView) v
						.findViewById(R.id.sdv_article_icon);
			}
		}

	}

	/**
	 * Grid adapter for article categories; its items are only ever added to, never cleared.
	 */
	class ClassifyAdapter extends BaseAdapter {

		private Context context;
		public List<ArticleClassifyInfo.ClassifyItem> items;

		private ClassifyAdapter(Context context,
				List<ArticleClassifyInfo.ClassifyItem> items) {
			this.context = context;
			this.items = items;
		}

		final void appendItems(List<ArticleClassifyInfo.ClassifyItem> items) {

			// A null list is ignored and no change notification is sent.
			if (items != null) {
				this.items.addAll(items);
				this.notifyDataSetChanged();
			}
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
			ClassifyViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_article_classify, null);
				holder = new ClassifyViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ClassifyViewHolder) convertView.getTag();
			}

			ArticleClassifyInfo.ClassifyItem item = items.get(position);
			if (item != null) {

				// There is no else branch, so a recycled cell keeps its previous icon or name when
				// the new item's field is null.
				if (item.icon_url != null) {
					holder.iconView.setImageURI(Uri.parse(item.icon_url));
				}

				if (item.name != null) {
					holder.nameView.setText(item.name);
				}
			}

			return convertView;
		}

		private class ClassifyViewHolder {
			private TextView nameView;
			private SimpleDraweeView iconView;

			private ClassifyViewHolder(View v) {
				iconView = (SimpleDraweeView) v.findViewById(R.id.imageView8);
				nameView = (TextView) v.findViewById(R.id.tv_classify_name);
			}
		}
	}
}
