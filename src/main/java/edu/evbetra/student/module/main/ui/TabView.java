/*
 * Bottom tab view that inflates view_tab into itself and fills the title text and icon from the
 * android:title and android:icon attributes. setSelected is forwarded to the title and icon so
 * state-based colors and drawables switch together with the tab.
 */
package edu.evbetra.student.module.main.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import edu.evbetra.student.R;

public class TabView extends FrameLayout {
    private TextView titleView;
    private ImageView iconView;

    public TabView(Context context) {
        this(context, null);
    }

    public TabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs, defStyleAttr);
    }

    private void init(Context context, AttributeSet attrs, int defStyleAttr) {
        // Attributes are read from the TabView styleable, and the TypedArray is recycled as soon
        // as both values are taken.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabView);
        // styleable 索引: 1 为标题, 0 为图标
        String title = a.getString(R.styleable.TabView_android_title);
        int drawableId = a.getResourceId(R.styleable.TabView_android_icon, 0);
        a.recycle();

        // A missing title or icon is only logged; the view is still built with whatever was read.
        if (TextUtils.isEmpty(title)) {
            Log.e("====_TabView", "TabView.init()title is empty");
        }

        if (drawableId == 0) {
            Log.e("====_TabView", "TabView.init()drawable is empty");
        }

        // The layout is inflated without attaching to the root so that its parameters come from
        // this FrameLayout, and it is added explicitly below.
        View view = LayoutInflater.from(context).inflate(R.layout.view_tab, this, false);
        titleView = view.findViewById(R.id.tv_title);
        iconView = view.findViewById(R.id.iv_icon);

        titleView.setText(title);
        iconView.setImageResource(drawableId);

        addView(view);
    }

    @Override
    public void setSelected(boolean selected) {
        // Besides this view, the title and icon are marked selected as well.
        super.setSelected(selected);
        titleView.setSelected(selected);
        iconView.setSelected(selected);
    }
}
