package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import edu.evbetra.library.model.WeakItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 雷达图：one axis per weak point, labelled with its name. The shaded area reaches out on each
 * axis in proportion to the point's count, the largest count touching the outer web.
 */
public class RaderView extends View {
    private static final int WEB_LEVELS = 4;
    private static final int MAX_NAME_LENGTH = 6;

    private final Paint webPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<WeakItem> items = new ArrayList<>();

    public RaderView(Context context) {
        this(context, null);
    }

    public RaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        webPaint.setStyle(Paint.Style.STROKE);
        webPaint.setStrokeWidth(density);
        webPaint.setColor(Color.parseColor("#cccccc"));
        areaPaint.setColor(Color.parseColor("#8041d3bd"));
        textPaint.setColor(Color.parseColor("#666666"));
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<WeakItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = items.size();
        if (count < 3) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Room outside the web for the labels.
        float radius = Math.min(cx - textPaint.measureText("字") * MAX_NAME_LENGTH
                        - textPaint.measureText("…") - textPaint.descent(),
                cy - textPaint.getTextSize() * 2);
        if (radius <= 0) {
            return;
        }
        double step = 2 * Math.PI / count;

        for (int level = 1; level <= WEB_LEVELS; level++) {
            Path web = new Path();
            float r = radius * level / WEB_LEVELS;
            for (int i = 0; i < count; i++) {
                float x = cx + (float) (r * Math.sin(step * i));
                float y = cy - (float) (r * Math.cos(step * i));
                if (i == 0) {
                    web.moveTo(x, y);
                } else {
                    web.lineTo(x, y);
                }
            }
            web.close();
            canvas.drawPath(web, webPaint);
        }

        int max = 0;
        for (WeakItem item : items) {
            max = Math.max(max, item.count);
        }
        Path area = new Path();
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        for (int i = 0; i < count; i++) {
            double angle = step * i;
            float sin = (float) Math.sin(angle);
            float cos = (float) Math.cos(angle);
            canvas.drawLine(cx, cy, cx + radius * sin, cy - radius * cos, webPaint);

            float r = max > 0 ? radius * items.get(i).count / max : 0;
            if (i == 0) {
                area.moveTo(cx + r * sin, cy - r * cos);
            } else {
                area.lineTo(cx + r * sin, cy - r * cos);
            }

            String name = items.get(i).name == null ? "" : items.get(i).name;
            if (name.length() > MAX_NAME_LENGTH) {
                name = name.substring(0, MAX_NAME_LENGTH) + "…";
            }
            float tx = cx + (radius + metrics.descent) * sin;
            float ty = cy - (radius + metrics.descent) * cos;
            // Labels on the right start at the axis end, those on the left end there; those at
            // the top sit above it and those at the bottom below it.
            textPaint.setTextAlign(sin > 0.1f ? Paint.Align.LEFT : sin < -0.1f ? Paint.Align.RIGHT : Paint.Align.CENTER);
            ty += cos > 0.1f ? 0 : cos < -0.1f ? -metrics.ascent : -metrics.ascent / 2;
            canvas.drawText(name, tx, ty, textPaint);
        }
        area.close();
        canvas.drawPath(area, areaPaint);
    }
}
