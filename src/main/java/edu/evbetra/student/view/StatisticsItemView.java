/*
 * FrameLayout that inflates a layout with three TextViews into itself and shows a name and two
 * values passed to setData.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import edu.evbetra.student.R;

public class StatisticsItemView extends FrameLayout {

    private TextView nameView;
    private TextView myView;
    private TextView otherView;

    public StatisticsItemView(Context context) {
        // Delegates with null attributes and style 0, the same path the three-argument constructor
        // takes.
        this(context, null, 0);
    }

    public StatisticsItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs, defStyleAttr);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyleAttr) {
        // Inflating with this as root attaches the layout as a child, so the lookups below search
        // inside it.
        inflate(context, R.layout.view_statistics_item, this);
        this.nameView = (TextView)findViewById(R.id.tv_name);
        this.myView = (TextView)findViewById(R.id.tv_my);
        this.otherView = (TextView)findViewById(R.id.tv_other);
    }

    /**
     * Each argument goes straight to setText; null shows as empty text.
     */
    public void setData(String name, String my, String other) {
        nameView.setText(name);
        myView.setText(my);
        otherView.setText(other);
    }
}
