/*
 * Lists a student's finished orders in a pull-to-refresh list whose pages are requested by an
 * order id cursor. Opening the screen and pulling down both request with lastid 0 and ask for the
 * old rows to be cleared. Pulling up passes the last row's id as lastid and keeps the existing
 * rows. Each request shows a progress dialog and is answered on the main thread by
 * OrderPageSubscriber, which gets the clearOld flag. The inner OrderListAdapter holds the rows and
 * turns each one into a subject name, order number, paid time, price and icon.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.api.ApiClient;
import edu.evbetra.student.model.FetchFinishedOrderInput;
import edu.evbetra.student.model.OrderListInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 订单列表 界面
 */
public class StudentFinishedOrderActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2 {
    /**
     * Refresh requests pass this mode value, 0, directly as lastid.
     */
    private final int refreshMode = 0;
    private final int loadMoreMode = 1;
    /**
     * Set before each request to the mode in use, so paging code can tell a refresh from a
     * load-more.
     */
    int pageMode;
    PullToRefreshListView listView;
    OrderListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_finished_order_list;
    }

    @Override
    protected void readIntentExtras() {

    }

    @Override
    protected void initTitle() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new FinishedOrderBackListener(this));
        ((TextView) findViewById(R.id.student_title_content)).setText(R.string.student_order_text);
    }

    @Override
    protected void initViews() {
        listView = (PullToRefreshListView) findViewById(R.id.order_list_view);
        // BOTH enables pull-down refresh and pull-up loading, which the two callbacks below
        // handle.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(this);
        adapter = new OrderListAdapter(getApplicationContext(), new ArrayList<>());
        listView.setAdapter(adapter);
        pageMode = refreshMode;
        fetchOrders(pageMode, true);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        pageMode = refreshMode;
        fetchOrders(pageMode, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        pageMode = loadMoreMode;
        // The cursor is the last row's id, or 0 when the list is empty, and clearOld false keeps
        // the current rows.
        long lastid = adapter.getPageCursor(pageMode);
        fetchOrders(lastid, false);
    }

    private void fetchOrders(long lastid, boolean clearOld) {
        showProgressDialog(R.string.load_finished);
        FetchFinishedOrderInput orderInput = new FetchFinishedOrderInput();
        orderInput.lastid = lastid;
        ApiClient.getInstance().fetchFinishedOrders(orderInput.toMap())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new OrderPageSubscriber(this, clearOld));
    }

    class OrderListAdapter extends BaseAdapter {

        private Context context;
        private List<OrderListInfo.Item> items;

        public OrderListAdapter(Context context, List<OrderListInfo.Item> values) {
            this.context = context;
            // Keeps the given list itself, so the ArrayList created in initViews is the one that
            // gets cleared and extended.
            items = values;
        }

        public void updateItems(List<OrderListInfo.Item> values, int pageMode, boolean clearOld) {
            // A null page leaves the rows untouched; otherwise clearOld empties them first, the
            // page is appended in the order received, and the list view redraws.
            if (values != null) {
                if (clearOld) items.clear();
                if (loadMoreMode == pageMode) items.addAll(values);
                else items.addAll(values);
                notifyDataSetChanged();
            }
        }

        public long getPageCursor(int pageMode) {
            // 0 for an empty list; in load-more mode the last row's id and in any other mode the
            // first row's id, e.g. rows with ids 30, 25 and 20 give 20 when loading more.
            long cursor = 0;
            if (items.size() > 0) {
                if (loadMoreMode == pageMode)
                    cursor = items.get(items.size() - 1).id;
                else
                    cursor = items.get(0).id;
            }
            return cursor;
        }

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            // Out-of-range positions get a fresh empty Item instead of throwing.
            return items != null && i < items.size() ? items.get(i) : new OrderListInfo.Item();
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the row id.
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // Rows are recycled: the holder filled by findViewById is stored as the view tag once
            // and read back on reuse.
            if (null == view) {
                view = LayoutInflater.from(context).inflate(R.layout.student_item_order_list, null);
                viewHolder = new ViewHolder();
                viewHolder.subjectName = (TextView) view.findViewById(R.id.name_subject);
                viewHolder.orderNumber = (TextView) view.findViewById(R.id.text_order_number);
                viewHolder.orderTime = (TextView) view.findViewById(R.id.make_order_time);
                viewHolder.totalMoney = (TextView) view.findViewById(R.id.total_money);
                viewHolder.icon = (SimpleDraweeView) view.findViewById(R.id.subject_view_icon);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            OrderListInfo.Item item = items.get(i);
            if (item != null) {
                viewHolder.subjectName.setText(item.product__name);
                viewHolder.orderNumber.setText(item.tradeno_yijiao);
                // Cleared first so a recycled row never keeps the previous order's time when this
                // one has none.
                viewHolder.orderTime.setText("");
                if (!TextUtils.isEmpty(item.paiddatetime)) {
                    // The cut point is found in the raw text; replacing T with a space keeps the
                    // length, so the index still fits, e.g. "dayThh:mm:ss.fff" becomes "day
                    // hh:mm:ss". Without a dot the whole string is kept.
                    int idx = item.paiddatetime.lastIndexOf(".");
                    if (idx < 0) idx = item.paiddatetime.length();
                    viewHolder.orderTime.setText(item.paiddatetime.replace("T", " ").substring(0, idx));
                }
                // order_price is a format string that receives total_fee.
                viewHolder.totalMoney.setText(getString(R.string.order_price, item.total_fee));
                // Reset before loading so a recycled row does not show the previous avatar when
                // this item has none or its JSON fails to parse.
                viewHolder.icon.setImageURI((Uri) null);
                if (!TextUtils.isEmpty(item.avatar)) {
                    try {
                        // avatar holds a JSON object, and the icon URL is read from its
                        // "icon_unset" key. Bad JSON or a missing key is swallowed and leaves the
                        // icon empty.
                        JSONObject avatarObj = new JSONObject(item.avatar);
                        String imageUrl = avatarObj.getString("icon_unset");
                        if (!TextUtils.isEmpty(imageUrl))
                            viewHolder.icon.setImageURI(Uri.parse(imageUrl));
                    } catch (Exception ignored) {
                    }
                }
            }
            return view;
        }

        private class ViewHolder {
            public TextView subjectName;
            public TextView orderNumber;
            public TextView orderTime;
            public TextView totalMoney;
            public SimpleDraweeView icon;
        }

    }

}
