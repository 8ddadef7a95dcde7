/*
 * Shows a membership order for one subject, lets the user choose a price package and a payment
 * method, and submits the order. The product arrives as JSON in the launching intent and is parsed
 * before the views read it. The price shown and the member days follow the package selected in the
 * grid, starting with the first. Confirming sends the product id and pay type in a request whose
 * returned order string yields the order number. The handler turns a payment result string into a
 * launch of StudentPayResultActivity carrying subject name, order number, member days and a 1 or 0
 * result.
 */
package edu.evbetra.student.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;

import edu.evbetra.main.activity.BaseActivity;
import edu.evbetra.student.R;
import edu.evbetra.student.c.ApiClient;
import edu.evbetra.student.model.StudentBuyProductInput;
import edu.evbetra.student.model.parent.membership.PricePacakge;
import edu.evbetra.student.model.parent.membership.ProductItem;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class StudentOrderActivity extends BaseActivity implements View.OnClickListener {

    private TextView subjectNameView;
    private GridView productGrid;
    private Button payButton;
    private ImageView arrowView;
    private View payTypeCheckView;

    TextView priceView, payTypeView;
    PriceAdapter priceAdapter;
    ProductItem product;
    /**
     * payType is only ever set to 0, both by default and when the single payment row is picked.
     */
    int payType;
    /**
     * memberDays follows the selected price package and is forwarded to the result screen.
     */
    int memberDays;
    /**
     * orderNumber is set only when the order request returns a non-empty string; until then it is
     * null.
     */
    String orderNumber;

    @Override
    protected void e() {
        String json = getIntent().getStringExtra("subject_product_data");
        // The screen depends on this extra: c() reads product's fields directly, and product stays
        // null when the JSON is missing or empty.
        if (!TextUtils.isEmpty(json)) {
            product = new Gson().fromJson(json, ProductItem.class);
        }
    }


    @Override
    protected int b() {
        return R.layout.student_activity_order;
    }

    @Override
    protected void d() {
        findViewById(R.id.student_title_back_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }

        });
        TextView titleView = (TextView) findViewById(R.id.student_title_content);
        titleView.setText(R.string.payment_order);
    }

    @Override
    protected void c() {

        subjectNameView = (TextView) findViewById(R.id.stu_order_member_subject);
        subjectNameView.setText(product.getSubject_name());

        priceView = (TextView) findViewById(R.id.stu_order_member_price);
        // Price and days start from the first package, matching PriceAdapter, whose selectedIndex
        // also starts at 0; with no packages the price is blank and memberDays stays 0.
        if (product.getPrice_pacakge() != null && product.getPrice_pacakge().size() > 0) {
            priceView.setText(String.valueOf(product.getPrice_pacakge().get(0).getPrice()));
            memberDays = product.getPrice_pacakge().get(0).getDays();
        } else {
            priceView.setText("");
        }

        payTypeView = (TextView) findViewById(R.id.stu_order_member_pay_type);
        payButton = (Button) findViewById(R.id.stu_order_member_confirm_pay);
        payButton.setOnClickListener(this);

        payTypeCheckView = findViewById(R.id.stu_order_member_check_pay_type);
        payTypeCheckView.setOnClickListener(this);

        productGrid = (GridView) findViewById(R.id.stu_order_member_product_list);
        // A one-column grid lays the packages out as a vertical list.
        productGrid.setNumColumns(1);
        priceAdapter = new PriceAdapter(getApplicationContext(), product.getPrice_pacakge());
        productGrid.setAdapter(priceAdapter);
        productGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a package redraws the highlight and updates both the shown price and
                // memberDays, so the values passed to the result screen match the visible choice.
                priceAdapter.setSelectedIndex(position);
                priceView.setText(String.valueOf(priceAdapter.getPriceAt(position)));
                memberDays = priceAdapter.getDaysAt(position);
            }
        });
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            //返回码1 付款成功 0 付款失败
            Intent intent = new Intent(StudentOrderActivity.this, StudentPayResultActivity.class);
            // The subject name gets a fixed suffix before it is passed on as the result screen's
            // subject text.
            intent.putExtra("subject_name", product.getSubject_name() + "(会员)");
            intent.putExtra("order_id", orderNumber);
            intent.putExtra("member_days", memberDays);
            // msg.obj must be a String or null; any other type fails this cast.
            String payResult = (String) msg.obj;
            // 判断resultStatus 为9000则代表支付成功
            if (!TextUtils.isEmpty(payResult) && payResult.contains("resultStatus={9000}")) {
                intent.putExtra("result", 1);
            } else {
                intent.putExtra("result", 0);
            }
            startActivity(intent);
        }
    };

    /**
     * Pulls the order number out of an ampersand-separated key=value string. It takes the first
     * non-empty segment containing out_trade_no= and returns the text between its first and second
     * '='. For example "a=1&out_trade_no=42&b=2" gives "42", and a quoted value keeps its quotes.
     */
    private String extractOutTradeNo(String result) {
        String[] params = result.split("&");
        String outTradeNo = "";
        for (String s : params) {
            if (!TextUtils.isEmpty(s) && s.contains("out_trade_no=")) {
                outTradeNo = s;
                break;
            }
        }
        String[] no = outTradeNo.split("=");
        return no[1];
    }

    private void submitOrder(StudentBuyProductInput input) {
        b(R.string.loading);
        // The order request runs on the io scheduler and its result is handled on the main thread,
        // where orderNumber is written.
        ApiClient.getInstance().buyProduct(input.toMap())
                .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(new Subscriber<String>() {
                   @Override
                   public void onCompleted() {
                   }

                   @Override
                   public void onError(Throwable e) {
                   }

                   @Override
                   public void onNext(String orderInfo) {
                      if (!TextUtils.isEmpty(orderInfo)) {
                          orderNumber = extractOutTradeNo(orderInfo);
                      }
                   }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.stu_order_member_check_pay_type:
                showPayTypePopup();
                break;

            case R.id.stu_order_member_confirm_pay:
                // payType defaults to 0, so confirming before opening the popup still sends ppi 0
                // along with the product id.
                StudentBuyProductInput input = new StudentBuyProductInput();
                input.productid = product.getId();
                input.ppi = payType;
                submitOrder(input);
        }
    }

    /**
     * Opens a bottom popup listing payment methods and dims the window to 0.7 alpha until the
     * popup is dismissed, when the dismiss listener restores 1.0. The arrow inside the popup is
     * hidden on open and shown again after a choice, just before the popup closes.
     */
    public void showPayTypePopup(){
        View popupView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.parents_popwindow_list,null);
        arrowView = (ImageView) popupView.findViewById(R.id.imageView_select_arrow);
        arrowView.setVisibility(View.GONE);
        final PopupWindow typeWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        typeWindow.setFocusable(true);
        typeWindow.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        WindowManager.LayoutParams lp = getWindow()
                .getAttributes();
        lp.alpha = 0.7f;
        getWindow().setAttributes(lp);
        //控制背景alpha成功,上面代码与下面代码要配合使用
        typeWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                //控制背景alpha成功,上面代码与下面代码要配合使用
                WindowManager.LayoutParams lp = getWindow()
                        .getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        TextView wind_title = (TextView) popupView.findViewById(R.id.pop_window_title);
        wind_title.setText(getResources().getString(R.string.select_way_topay));
        ListView ls = (ListView) popupView.findViewById(R.id.pop_window_list);
        PayTypeAdapter adapter = new PayTypeAdapter(getApplicationContext());
        ls.setAdapter(adapter);
        ls.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Row 0 is the only row the adapter provides; picking it shows the payment
                // method's name in payTypeView and sets payType to 0.
                switch (i) {
                    case 0:
                        payTypeView.setText(getResources().getString(R.string.alipay));
                        payType = 0;
                }
                arrowView.setVisibility(View.VISIBLE);
                typeWindow.dismiss();
            }
        });

        typeWindow.showAtLocation(findViewById(R.id.stu_main), Gravity.BOTTOM, 0, 0);
    }

    private class PayTypeAdapter extends BaseAdapter{

        private Context context;

        /**
         * Holds one code per payment row; 0 is the only code, and getView maps it to its icon and
         * name.
         */
        private int[] payTypes = new int[]{0};

        public PayTypeAdapter(Context context){this.context = context;}

        @Override
        public int getCount() {
            return payTypes == null ? 0 : payTypes.length;
        }

        @Override
        public Object getItem(int i) {
            return payTypes[i];
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            PayTypeViewHolder holder;
            if (view == null){
                holder = new PayTypeViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.parents_item_img_text_button,null);
                holder.iconView =(SimpleDraweeView)view.findViewById(R.id.item_child_icon);
                holder.nameView = (TextView)view.findViewById(R.id.item_child_name);
                holder.deleteView = (ImageView)view.findViewById(R.id.item_child_delete);
                view.setTag(holder);
            }
            else {
                holder = (PayTypeViewHolder)view.getTag();
            }
            // A code without a case leaves the recycled row's previous icon and name in place.
            switch(payTypes[i]){
                case 0:
                    holder.iconView.setImageURI(Uri.parse("res://" + context.getPackageName() + "/2130837913"));
                    holder.nameView.setText(getResources().getString(R.string.alipay));
                    break;
            }
            // The delete button in the shared row layout is hidden but keeps its space.
            holder.deleteView.setVisibility(View.INVISIBLE);
            return view;
        }

        private class PayTypeViewHolder{
            public SimpleDraweeView iconView;
            public TextView nameView;
            public ImageView deleteView;
        }
    }


    class PriceAdapter extends BaseAdapter {

        private Context context;
        private List<PricePacakge> prices;
        /**
         * selectedIndex starts at 0, so the first package is highlighted, agreeing with the price
         * c() shows before any tap.
         */
        private int selectedIndex = 0;

        public PriceAdapter(Context context, List<PricePacakge> prices) {
            this.context = context;
            this.prices = prices;
        }

        public void setSelectedIndex(int index) {
            selectedIndex = index;
            this.notifyDataSetChanged();
        }

        /**
         * getPriceAt and getDaysAt index prices directly, so they need a position inside the list.
         */
        public float getPriceAt(int position) {
            return prices.get(position).getPrice();
        }

        public int getDaysAt(int position) {
            return prices.get(position).getDays();
        }

        @Override
        public int getCount() {
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices == null || position < 0 || position > prices.size() ? new PricePacakge() : prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup vg) {
            // The row's TextView itself is stored as the tag, so a recycled row reuses it without
            // another lookup.
            TextView priceTxt;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.parents_item_textview, null);
                priceTxt = (TextView) v.findViewById(R.id.textview_conten);
                v.setTag(priceTxt);
            } else {
                priceTxt = (TextView) v.getTag();
            }

            // Every call sets both background and text color, since a recycled row may carry the
            // other state.
            if (position == selectedIndex) {
                // set selected style
                priceTxt.setBackgroundResource(R.drawable.boder_child_money);
                priceTxt.setTextColor(getResources().getColor(R.color.white));
            } else {
                // set unselected style
                priceTxt.setBackgroundResource(R.drawable.boder_child_money_unchecked);
                priceTxt.setTextColor(getResources().getColor(R.color.black));
            }

            PricePacakge price = prices.get(position);
            if (price != null) {
                // Formats the price with two decimals and the days as an integer; for example,
                // price 30.5 and 90 days give "30.50元/90天".
                priceTxt.setText(String.format("%.2f元/%d天", price.getPrice(), price.getDays()));
            }
            return v;
        }
    }

}
