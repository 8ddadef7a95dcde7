/*
 * Draws a ring chart of up to four groups from counts and a total, labels each sector with a
 * leader line, a percent and a count string, and lets a tapped sector be pulled out of the ring.
 * setData turns the counts into ratios and angle ranges [start, end] in whole degrees, clockwise
 * from the 3 o'clock direction, with the last sector closing the circle at 360. onSizeChanged
 * fixes the center and the two radii that onDraw relies on, so drawing is meaningful only after a
 * layout pass. onTouchEvent maps a tap to an angle, finds its range and stores selectedIndex,
 * which onDraw and setSelect share, then invalidates to redraw.
 */
package edu.evbetra.library.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import edu.evbetra.library.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AnnulusView extends View {
    /**
     * names, ratios and counts are parallel lists read at the same index i for each sector in
     * onDraw, so names needs an entry for every count.
     */
    private List<String> names;
    private List<Double> ratios;//所占比例(分数)
    private List<Integer> counts;//所占人数
    /**
     * Sum of the ratios; each sweep is a share of this sum, so the sectors fill the circle even
     * when the counts do not add up to the total given to setData.
     */
    private double totalValue;
    /**
     * Each Point holds one sector's start angle in x and end angle in y; onTouchEvent searches
     * these to find the touched sector.
     */
    private List<Point> angleRanges;//每一个扇区的角度范围
    private RectF outerRect;
    /**
     * Scratch bounds for the selected sector, reset from the center every frame and then shifted
     * outward.
     */
    private RectF selectedOuterRect;
    private Paint sectorPaint;
    /*外圆半径*/
    private float outerRadius;
    private RectF innerRect;
    private RectF selectedInnerRect;
    /**
     * Set when some count equals the total; onDraw then cuts the hole sector by sector instead of
     * drawing one white circle.
     */
    private boolean hasFullSector;//是否有全区扇区
    /*内圆半径*/
    private float innerRadius;
    private Paint circlePaint;
    private Paint textPaint;
    private int contentWidth;
    private int contentHeight;
    private float centerX;
    private float centerY;
    /**
     * Pixels per dp, used to scale text size, leader lengths and label offsets.
     */
    private float density;//显示密度
    private OnSectorClickListener listener;
    /**
     * -1 means no sector is pulled out.
     */
    private int selectedIndex = -1;//被选中的扇区索引
    private Context context;
    //各扇区颜色
    public static final int[] sectorColors = { R.color.regular_student, R.color.text_green, R.color.good_student,R.color.best_student};

    /**
     * Only the XML inflation constructor exists. circlePaint is opaque white and paints the ring's
     * hole; textPaint is grey and sized 12 dp in pixels.
     */
    public AnnulusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        ratios = new ArrayList<>();
        counts = new ArrayList<>();
        names = new ArrayList<>();
        angleRanges = new ArrayList<>();
        outerRect = new RectF();
        selectedOuterRect=new RectF();
        innerRect = new RectF();
        selectedInnerRect=new RectF();
        sectorPaint = new Paint();
        circlePaint = new Paint();
        textPaint = new Paint();
        circlePaint.setARGB(255,255,255,255);
        textPaint.setARGB(255,102,102,102);
        sectorPaint.setAntiAlias(true);//抗锯齿
        circlePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        sectorPaint.setStyle(Paint.Style.FILL);
        density = context.getResources().getDisplayMetrics().density;
        textPaint.setTextSize(12 * density);
    }

    /**
     * 设置统计数据
     *
     * @param studentCounts 各部分人数数据
     */
    public void setData(List<String> names, List<Integer> studentCounts,int total) {
        // Replaces all data and clears the selection. Each ratio is count divided by total, and
        // the ranges are rebuilt so touches match the new sectors: counts 1, 1, 2 with total 4
        // give ratios 0.25, 0.25, 0.5, sweeps 90 and 90, then 360 − 180 = 180, so ranges (0,90),
        // (90,180), (180,360).
        this.ratios.clear();
        counts.clear();
        this.names.clear();
        this.names.addAll(names);
        counts.addAll(studentCounts);
        this.angleRanges.clear();
        this.totalValue = 0;
        selectedIndex = -1;
        List<Double> ratio=new ArrayList<>();
        for (int i=0;i<counts.size();i++){
            // Multiplying by 1.0 forces floating division; a count equal to the total marks a
            // sector that covers the whole circle.
            ratio.add(counts.get(i).intValue()*1.0/total);
            if(total==counts.get(i).intValue()){
                hasFullSector=true;
            }
        }
        this.ratios.addAll(ratio);
        for (double value : this.ratios) {
            totalValue += value;
        }
        if (!this.ratios.isEmpty()) {
            int startAngle = 0;//从0度开始
            for (int i = 0; i < this.ratios.size(); i++) {
                Point point=new Point();
                this.angleRanges.add(point);
                int sweepAngle;//扫过的角度
                // The last sector takes whatever is left up to 360, so rounding in the earlier
                // sweeps never leaves a gap or an overlap.
                if (i == this.ratios.size() - 1) {
                    sweepAngle = 360 - startAngle;
                } else {
                    // Rounded to whole degrees because the ranges are stored in int Points.
                    sweepAngle = (int) Math.round(this.ratios.get(i) * 1.0 / this.totalValue * 360);
                }
                this.angleRanges.get(i).x=startAngle;
                this.angleRanges.get(i).y=startAngle + sweepAngle;
                startAngle += sweepAngle;
            }
        }
       invalidate();
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Sweeps are recomputed exactly as in setData, so drawn sectors and stored ranges agree;
        // the ranges are written back at the end of each iteration.
        if (!this.ratios.isEmpty()) {
            int startAngle = 0;//从0度开始
            for (int i = 0; i < this.ratios.size(); i++) {
                int sweepAngle;//扫过的角度
                if (i == this.ratios.size() - 1) {
                    sweepAngle = 360 - startAngle;
                } else {
                    sweepAngle = (int) Math.round(this.ratios.get(i) * 1.0 / this.totalValue * 360);
                }
                // "#.0" keeps one decimal, so a ratio of 0.25 prints as 25.0%.
                DecimalFormat df=new DecimalFormat("#.0");
                if (selectedIndex >= 0 && i == selectedIndex) {
                    selectedOuterRect.left=centerX - outerRadius;
                    selectedOuterRect.top=centerY - outerRadius;
                    selectedOuterRect.right=centerX + outerRadius;
                    selectedOuterRect.bottom=centerY + outerRadius;
                    selectedInnerRect.left=centerX - innerRadius;
                    selectedInnerRect.top=centerY - innerRadius;
                    selectedInnerRect.right=centerX + innerRadius;
                    selectedInnerRect.bottom=centerY + innerRadius;
                    //绘制折线起始点
                    float startX = (float) ((outerRadius + 10 *density) * Math.cos(Math.toRadians(startAngle +  sweepAngle / 2))) + centerX;
                    float startY = (float) ((outerRadius + 10 *density) * Math.sin(Math.toRadians(startAngle +  sweepAngle / 2))) + centerY;
                    float stopX = (float) ((outerRadius + 30 *density) * Math.cos(Math.toRadians(startAngle + sweepAngle / 2))) + centerX;
                    float stopY = (float) ((outerRadius + 30 *density) * Math.sin(Math.toRadians(startAngle + sweepAngle / 2))) + centerY;
                    Point point = angleRanges.get(selectedIndex);
                    float rangeStart = point.x;
                    float rangeEnd = point.y;
                    int middleAngle = (int) ((rangeStart + rangeEnd) / 2);//得到中间角度
                    // In each quadrant the middle angle is folded to 0–90 so sine and cosine stay
                    // positive, and the signs are applied per quadrant; the shift is 15 pixels,
                    // not dp. At 45 degrees offsetX = offsetY = (int)(0.707 × 15) = 10, moving the
                    // sector and its leader 10 right and 10 down, since screen y grows downward.
                    if (middleAngle <= 90) {
                        int offsetY = (int) (Math.sin(Math.toRadians(middleAngle)) * 15);
                        int offsetX = (int) (Math.cos(Math.toRadians(middleAngle)) * 15);
                        //移动后的扇形位置
                        selectedOuterRect.left+=offsetX;
                        selectedOuterRect.right+=offsetX;
                        selectedOuterRect.top+=offsetY;
                        selectedOuterRect.bottom+=offsetY;
                        selectedInnerRect.left+=offsetX;
                        selectedInnerRect.right+=offsetX;
                        selectedInnerRect.top+=offsetY;
                        selectedInnerRect.bottom+=offsetY;
                        //折线移动后坐标
                        startX += offsetX;
                        stopX += offsetX;
                        startY += offsetY;
                        stopY += offsetY;
                    }
                    if (middleAngle > 90 && middleAngle <= 180) {
                        // The folded middleAngle is at most 90, so the later quadrant tests cannot
                        // fire again in the same frame.
                        middleAngle = 180 - middleAngle;
                        int offsetY = (int) (Math.sin(Math.toRadians(middleAngle)) * 15);
                        int offsetX = (int) (Math.cos(Math.toRadians(middleAngle)) * 15);
                        //移动后的扇形位置
                        selectedOuterRect.left-=offsetX;
                        selectedOuterRect.right-=offsetX;
                        selectedOuterRect.top+=offsetY;
                        selectedOuterRect.bottom+=offsetY;
                        selectedInnerRect.left-=offsetX;
                        selectedInnerRect.right-=offsetX;
                        selectedInnerRect.top+=offsetY;
                        selectedInnerRect.bottom+=offsetY;
                        //折线移动后坐标
                        startX -= offsetX;
                        stopX -= offsetX;
                        startY += offsetY;
                        stopY += offsetY;
                    }
                    // Here the angle is folded from 270, so the roles swap: the sine term shifts
                    // left and the cosine term shifts up.
                    if (middleAngle > 180 && middleAngle <= 270) {
                        middleAngle = 270 - middleAngle;
                        int offsetY = (int) (Math.sin(Math.toRadians(middleAngle)) * 15);
                        int offsetX = (int) (Math.cos(Math.toRadians(middleAngle)) * 15);
                        //移动后的扇形位置
                        selectedOuterRect.left-=offsetY;
                        selectedOuterRect.right-=offsetY;
                        selectedOuterRect.top-=offsetX;
                        selectedOuterRect.bottom-=offsetX;
                        selectedInnerRect.left-=offsetY;
                        selectedInnerRect.right-=offsetY;
                        selectedInnerRect.top-=offsetX;
                        selectedInnerRect.bottom-=offsetX;
                        //折线移动后坐标
                        startX -= offsetY;
                        stopX -= offsetY;
                        startY -= offsetX;
                        stopY -= offsetX;
                    }
                    // Folded from 360, this quadrant shifts right and up.
                    if (middleAngle > 270 && middleAngle <= 360) {
                        middleAngle = 360 - middleAngle;
                        int offsetY = (int) (Math.sin(Math.toRadians(middleAngle)) * 15);
                        int offsetX = (int) (Math.cos(Math.toRadians(middleAngle)) * 15);
                        //移动后的扇形位置
                        selectedOuterRect.left+=offsetX;
                        selectedOuterRect.right+=offsetX;
                        selectedOuterRect.top-=offsetY;
                        selectedOuterRect.bottom-=offsetY;
                        selectedInnerRect.left+=offsetX;
                        selectedInnerRect.right+=offsetX;
                        selectedInnerRect.top-=offsetY;
                        selectedInnerRect.bottom-=offsetY;
                        //折线移动后坐标
                        startY -= offsetY;
                        stopX += offsetX;
                        stopY -= offsetY;
                        startX += offsetX;
                    }
                    sectorPaint.setColor(getResources().getColor(sectorColors[i]));
                    canvas.drawArc(selectedOuterRect, startAngle, sweepAngle, true, sectorPaint);
                    // The white hole over the shifted sector is widened by 5 degrees on each side,
                    // so it reaches past the sector's straight edges.
                    canvas.drawArc(selectedInnerRect, startAngle - 5, sweepAngle + 10, true, circlePaint);
                    // Sectors with a zero count get no leader or label.
                    if (counts.get(i)!=0) {
                        canvas.drawLine(startX, startY, stopX, stopY, sectorPaint);
                        //计算百分比绘制文字宽度
                        float perWidth = textPaint.measureText(df.format(ratios.get(i) * 100) + "%");
                        float nmWidth = textPaint.measureText( names.get(i) + context.getString(R.string.student_count, counts.get(i)));
                        // A leader pointing left gets an 80 dp segment to the left with text
                        // starting at its end; otherwise the segment goes right and the text ends
                        // at its end. The percent sits 3 dp above the line and the name with count
                        // 13 dp below.
                        if (stopX <= startX) {
                            canvas.drawLine(stopX, stopY, stopX - 80 * density, stopY, sectorPaint);
                            canvas.drawText(df.format(ratios.get(i) * 100) + "%",
                                    stopX - 80 * density, stopY - 3 * density, textPaint);
                            canvas.drawText( names.get(i) + context.getString(R.string.student_count, counts.get(i)),
                                    stopX - 80 * density, stopY + 13 * density, textPaint);
                        } else {
                            canvas.drawLine(stopX, stopY, stopX + 80 * density, stopY, sectorPaint);
                            canvas.drawText(df.format(ratios.get(i) * 100) + "%",
                                    stopX + 80 * density - perWidth, stopY - 3 * density, textPaint);
                            //                百分比右对齐
                            canvas.drawText( names.get(i) + context.getString(R.string.student_count, counts.get(i)),
                                    stopX + 80 * density - nmWidth, stopY + 13 * density, textPaint);
                        }
                        // Small dot marks where the leader leaves the ring.
                        canvas.drawCircle(startX, startY, 2 *density, sectorPaint);
                    }


                } else {

                    // The sector is a filled wedge to the center; the hole is then painted white,
                    // over this sector's angle only when hasFullSector is set, or else as a full
                    // circle.
                    sectorPaint.setColor(getResources().getColor(sectorColors[i]));
                    canvas.drawArc(outerRect, startAngle, sweepAngle, true, sectorPaint);
                    if (hasFullSector) {
                        canvas.drawArc(innerRect, startAngle, sweepAngle, true, circlePaint);
                    } else {
                        canvas.drawCircle(centerX, centerY, innerRadius, circlePaint);

                    }
                    //绘制折线起始点
                    float startX = (float) ((outerRadius + 10 * density) * Math.cos(Math.toRadians(startAngle +  sweepAngle / 2))) + centerX;
                    float startY = (float) ((outerRadius + 10 * density) * Math.sin(Math.toRadians(startAngle +  sweepAngle / 2))) + centerY;
                    float stopX = (float) ((outerRadius + 30 * density) * Math.cos(Math.toRadians(startAngle + sweepAngle / 2))) + centerX;
                    float stopY = (float) ((outerRadius + 30 * density) * Math.sin(Math.toRadians(startAngle + sweepAngle / 2))) + centerY;
                    //人数为0时，不画折线
                    if (counts.get(i)!=0) {
                        canvas.drawLine(startX, startY, stopX, stopY, sectorPaint);
                        //计算百分比绘制文字宽度
                        float perWidth = textPaint.measureText(df.format(ratios.get(i) * 100) + "%");
                        float nmWidth = textPaint.measureText(names.get(i) + context.getString(R.string.student_count, counts.get(i)));
                        // Same label layout as the selected branch, using the unshifted leader
                        // points.
                        if (stopX <= startX) {
                            canvas.drawLine(stopX, stopY, stopX - 80 * density, stopY, sectorPaint);
                            canvas.drawText(df.format(ratios.get(i) * 100) + "%",
                                    stopX - 80 * density, stopY - 3 * density, textPaint);
                            canvas.drawText(names.get(i) + context.getString(R.string.student_count, counts.get(i)),
                                    stopX - 80 * density, stopY + 13 * density, textPaint);
                        } else {
                            canvas.drawLine(stopX, stopY, stopX + 80 * density, stopY, sectorPaint);
                            canvas.drawText(df.format(ratios.get(i) * 100) + "%",
                                    stopX + 80 * density - perWidth, stopY - 3 * density, textPaint);
                            //                百分比右对齐
                            canvas.drawText(names.get(i) + context.getString(R.string.student_count, counts.get(i)),
                                    stopX + 80 * density - nmWidth, stopY + 13 * density, textPaint);
                        }
                        canvas.drawCircle(startX, startY,2 *density, sectorPaint);
                    }
                }
                // Writing the ranges here keeps them in step with what was just drawn.
                this.angleRanges.get(i).x=startAngle;
                this.angleRanges.get(i).y=startAngle + sweepAngle;
                startAngle += sweepAngle;
            }

        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both spec sizes are used whatever their mode, so wrap_content takes all the space the
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height=MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        //实际内容宽高
        contentWidth = w - getPaddingLeft() - getPaddingRight();
        // The outer radius is a quarter of the smaller content side, leaving room around the ring
        // for the labels, and the hole is 38% of it: a 400 × 300 content area gives (300 / 2) ×
        // 0.5 = 75 and 28.5. The center comes from the full view size, not the padded content.
        contentHeight = h - getPaddingBottom() - getPaddingTop();
        //确定圆饼外圆半径
        outerRadius = (Math.min(contentHeight, contentWidth) / 2) * 0.50f;
        //确定圆饼内圆半径
        innerRadius = outerRadius * 0.38f;
        //确定圆心坐标
        centerX = w / 2;
        centerY = h / 2;

        // Cached bounds for unselected sectors and the hole; the selected sector copies the same
        // values into its own rects before shifting.
        outerRect.left = centerX - outerRadius;
        outerRect.top = centerY - outerRadius;
        outerRect.right = centerX + outerRadius;
        outerRect.bottom = centerY + outerRadius;

        innerRect.left = centerX - innerRadius;
        innerRect.top = centerY - innerRadius;
        innerRect.right = centerX + innerRadius;
        innerRect.bottom = centerY + innerRadius;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN selects; returning true for it, even when no sector matches, keeps the
        // following events coming to this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float touchX = event.getX();
            float touchY = event.getY();
            double tangent = 0;
            int touchAngle = 0;

            // The touch angle is measured around the view center clockwise from 3 o'clock, per
            // quadrant as atan of a positive ratio plus the quadrant's base angle. A touch 10 px
            // right of and 10 px below the center gives atan(1) = 45; 10 px left and 10 px below
            // gives 90 + 45 = 135.
            if (touchX >= getMeasuredWidth() / 2 && touchY >= getMeasuredHeight() / 2) {
                tangent = (touchY - getMeasuredHeight() / 2) * 1.0f / (touchX - getMeasuredWidth() / 2);
                touchAngle = (int) (Math.atan(tangent) * 180 / Math.PI);
            }
            if (touchX <= getMeasuredWidth() / 2 && touchY >= getMeasuredHeight() / 2) {

                tangent = (getMeasuredWidth() / 2 - touchX) / (touchY - getMeasuredHeight() / 2);
                touchAngle = (int) (90 + Math.atan(tangent) * 180 / Math.PI);
            }
            if (touchX <= getMeasuredWidth() / 2 && touchY <= getMeasuredHeight() / 2) {
                tangent = (getMeasuredHeight() / 2 - touchY) / (getMeasuredWidth() / 2 - touchX);
                touchAngle = (int) (180 + Math.atan(tangent) * 180 / Math.PI);
            }
            if (touchX >= getMeasuredWidth() / 2 && touchY <= getMeasuredHeight() / 2) {
                tangent = (touchX - getMeasuredWidth() / 2) / (getMeasuredHeight() / 2 - touchY);
                touchAngle = (int) (270 + Math.atan(tangent) * 180 / Math.PI);
            }

            // Ranges are inclusive at both ends, so an angle on a boundary picks the earlier
            // sector; distance from the center is not tested, so any point at that angle selects
            // the sector.
            for (int i = 0; i < angleRanges.size(); i++) {
                Point point = angleRanges.get(i);
                float startAngle = point.x;
                float endAngle = point.y;
                if (startAngle <= touchAngle && endAngle >= touchAngle) {
                    selectedIndex = i;
                    if (listener != null) {
                        listener.onClick(i);
                    }
                    invalidate();
                    return true;
                }

            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Overloads View.setOnClickListener with the sector listener type; only one listener is kept.
     */
    public void setOnClickListener(OnSectorClickListener listener) {
        this.listener = listener;
    }

    /**
     * An index matching no sector highlights nothing in onDraw, so -1 clears the highlight.
     */
    public void setSelect(int position){
        selectedIndex=position;
        invalidate();
    }
    /**
     * Called from onTouchEvent with the touched index after selectedIndex is set and before the
     * redraw.
     */
    public interface OnSectorClickListener {
        void onClick(int position);
    }
}
