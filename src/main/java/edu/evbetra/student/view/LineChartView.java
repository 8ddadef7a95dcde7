/*
 * Draws a percentage line chart with a 0 to 100% y axis, five dashed grid lines and up to ten
 * points, plus a header with the selected point's label and raw value. setData rounds the values
 * and keeps the newest ten that fall in 0 to 100, together with their labels and raw values. It
 * restores oldest-first order and selects the last point. onDraw recomputes the pixel steps from
 * the view size on each pass. onTouchEvent moves the selection when a touch lands near a point's
 * column below the header.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import edu.evbetra.student.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LineChartView extends  View{

	/**
	 * Label i is drawn i grid steps above the x axis, so each step is 20%.
	 */
	private final String[] yLabels =new String[]{"0%","20%","40%","60%","80%","100%"};
	List<String> xLabels;

	private int yStep;
	private int xStep;
	private float density;
	private int viewWidth;
	private int viewHeight;
	private int selectedIndex;

	private Context context;
	int progress=0;
	boolean needsRedraw=true;

	/**
	 * Each message redraws, and while progress is below half the rounded-value count it posts
	 * another message; with 8 values the chain ends when progress reaches 4, resetting it to 0 and
	 * clearing needsRedraw.
	 */
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (needsRedraw){
				if(progress>=(int)roundedValues.size()/2){
					progress=0;
					needsRedraw=false;
					invalidate();
				}else {
					progress++;
					invalidate();
					handler.sendEmptyMessage(0);
				}
			}

		}
	};



	private Paint textPaint = new Paint();//y轴上的paint
	private Paint lineChartPaint = new Paint();//折线paint
	private Paint axisPaint = new Paint();//x轴paint
	private Paint pointPaint = new Paint();//用来画折点


	/**
	 * Rounded values that passed the 0 to 100 filter, oldest first after setData, index-aligned
	 * with xLabels and plotRawValues.
	 */
	List<Integer> plotPoints;//画图的点集合
	/**
	 * Every input value rounded, in input order, before filtering.
	 */
	List<Integer> roundedValues;

	public LineChartView(Context context, AttributeSet attrs){
		super(context, attrs);
		this.textPaint.setARGB(255, 51, 51, 51);//第一个参数是不透明度，范围0~255    数字越大越不透明
		this.axisPaint.setARGB(255,51,51,51);
		this.lineChartPaint.setARGB(255, 91,196, 237);
		this.pointPaint.setARGB(255, 91, 196, 237);
		this.textPaint.setStyle(Paint.Style.FILL_AND_STROKE); //设置画笔风格,该参数为设置该画笔用于描绘
		this.lineChartPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		this.pointPaint.setStyle(Paint.Style.STROKE);
		this.lineChartPaint.setAntiAlias(true); //抗锯齿
		this.pointPaint.setAntiAlias(true);
		this.textPaint.setAntiAlias(true);
		//初始化数据
		this.context = context;
		plotPoints = new ArrayList<Integer>();
		roundedValues = new ArrayList<>();
		xLabels = new ArrayList<>();
		rawValues = new ArrayList<>();

	}

	/**
	 * The list passed to setData; the kept points read their unrounded values from it by the same
	 * end offset.
	 */
	private List<Double> rawValues;
	/**
	 * Unrounded values parallel to plotPoints, shown in the header for the selected point.
	 */
	private List<Double> plotRawValues = new ArrayList<>();

	/**
	 * labels is indexed from its end by the same offset as values, so it needs at least as many
	 * entries. The clearing and the reselection run only when values is non-empty.
	 */
	public void setData(List<String> labels, List<Double> values){
		if(values.size()!=0){
			this.invalidate();
			this.rawValues=values;
			roundedValues.clear();
			this.plotPoints.clear();
			this.xLabels.clear();
			progress=0;
			needsRedraw=true;
			this.plotRawValues.clear();
		}
        for(int i=0;i<values.size();i++){
            // Math.round on a Double returns a long, cast down here; 59.5 becomes 60.
            this.roundedValues.add((int)Math.round(values.get(i)));
        }
		// Take at most the last 10 values, newest first. Values outside 0
		// to 100 are skipped along with their labels, and the kept points and labels are then reversed.
		new Runnable() {
			@Override
			public void run() {
				int value;
				// j is the offset from the end; with 12 values, j from 0 to 9 reads indices 11
				// down to 2.
				for(int j =0;j<10&&j<roundedValues.size();++j) {
					value=roundedValues.get(roundedValues.size()-j-1);
					if(value >= 0 && value <= 100) {
						plotPoints.add(value);
						plotRawValues.add(rawValues.get(rawValues.size()-j-1));
						xLabels.add(labels.get(labels.size()-j-1));
						// Each kept point posts a message, which starts or extends the handler's
						// redraw chain.
						handler.sendEmptyMessage(0);
					}
				}
				// All three lists are reversed together so they stay index-aligned.
				Collections.reverse(xLabels);
				Collections.reverse(plotPoints);
				Collections.reverse(plotRawValues);
			}
		}.run();
		if(values.size()!=0){
			// Selects the newest kept point; if every value was out of range this is -1 and no
			// point is highlighted.
			selectedIndex=plotPoints.size()-1;
		}
	}


	//绘制轴线
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		//densitiyDpi=160dpi=1dp    density=1>  1dp=density  dp=dpi/160  scale =dpi/160
		density = context.getResources().getDisplayMetrics().density;
		viewWidth=getWidth();
		viewHeight=getHeight();

		this.textPaint.setStrokeWidth(density*0.2f);
		this.axisPaint.setStrokeWidth(density * 0.5f+0.3f);
		this.textPaint.setTextSize(density*10);
		this.lineChartPaint.setStrokeWidth(density*1.5f);
		this.pointPaint.setStrokeWidth(density*1.5f);

		// Vertically 130dp is reserved for the axis margin and the header, and the rest is split
		// into five grid steps; horizontally 100dp is reserved and the rest is split into six
		// columns. Height 480px at density 2 gives (480 - 260) / 5 = 44.
		yStep=(int)(viewHeight-130f*density)/5;
		xStep=(int)(viewWidth-100f*density)/6;

		//画x轴
		canvas.drawLine(50f * density, viewHeight - 30f * density, viewWidth - 30f * density, viewHeight - 30f * density, this.axisPaint);//line x

		// Dashed lines sit 1 to 5 grid steps above the x axis, that is at 20% to 100%.
		for(int i =0;i<5;i++) {
			Paint p = new Paint();
			p.setStyle(Paint.Style.STROKE);
			p.setARGB(255,51,51,51);
			p.setStrokeWidth(density*0.5f+0.3f);
			Path path = new Path();
			path.moveTo(50f * density, viewHeight - 30f * density-(i+1) * yStep);
			path.lineTo(viewWidth - 30f * density, viewHeight - 30f * density-(i+1) * yStep);
			PathEffect effects = new DashPathEffect(new float[]{3*density, 5*density, 3*density, 5*density}, 1);
			p.setPathEffect(effects);
			canvas.drawPath(path, p);
		}
        textPaint.setColor(getResources().getColor(R.color.class_text_color));
		//画y轴字
		for(int i =0;i<6;i++){
			canvas.drawText(yLabels[i],25f*density,viewHeight-30f*density-i*yStep,this.textPaint);
		}
        //画折起来的线
		for(int i = 0;i<plotPoints.size()-1;i++){
			int point = plotPoints.get(i);
			int nextPoint = plotPoints.get(i+1);
			// Pixels per percent are yStep/20. For example, yStep 68 gives 3.4
			// px, so 100% sits 340 px up. Segments run from 63dp to 57dp of each column so they
			// stop short of the 3.5dp points centred at 60dp.
			canvas.drawLine(63f*density+xStep*i, viewHeight - 30f * density -point*(yStep/20f),57f*density+xStep*(i+1), viewHeight - 30f * density -nextPoint*(yStep/20f), lineChartPaint);
		}

		//画点
        for(int i =0 ;i <plotPoints.size();i++){
            int point = plotPoints.get(i);
            // The selected point is filled and its label and value are written in the header; the
            // other points are drawn hollow.
            if(selectedIndex ==i) {
                pointPaint.setStyle(Paint.Style.FILL);
				textPaint.setTextSize(density * 15);
				//画选中点的标签
				textPaint.setColor(getResources().getColor(R.color.class_text_color));
				canvas.drawText(xLabels.get(i),130 * density, 30 * density, textPaint);
				textPaint.setColor(getResources().getColor(R.color.class_text_color));
				canvas.drawText(context.getString(R.string.student_homework_parent)+" : ",140 * density, 65 * density, textPaint);
				textPaint.setColor(getResources().getColor(R.color.class_subject_fill_divider));
				canvas.drawText(String.valueOf(plotRawValues.get(i))+"%",195 * density, 65 * density, textPaint);

			}
            else {
                pointPaint.setStyle(Paint.Style.STROKE);
            }

            //画点
            canvas.drawCircle(60f * density + xStep * i, viewHeight - 30f * density-point*(yStep/20f), 3.5f * density, pointPaint);
        }
	}


	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x= event.getX();
		float y= event.getY();
		for(int i =0 ;i <plotPoints.size();i++){
			// A column is hit when its x lies within 10dp of the touch; y above 65dp excludes the
			// header band. When several columns match, the last one wins.
			if(60 * density + xStep * i >= x-10 * density&&60 * density + xStep * i <=x+10 * density){
				if(y>65 * density) {
					selectedIndex = i;
				}
			}
		}
		invalidate();
		return super.onTouchEvent(event);
	}
}
