/*
 * Shows a number and a trailing suffix as two child TextViews, in different sizes but one color:
 * the number is right-aligned ending at the centre and the suffix is left-aligned starting there.
 * The text comes from XML attributes at construction or from setText, which splits a string into a
 * digit run and the rest; both paths end in refreshText, which requests a new layout. onLayout
 * places the children using font metrics and the baseline attribute, then shrinks the number's
 * size until it fits.
 */
package edu.evbetra.student.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import edu.evbetra.student.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SuffixTextView extends ViewGroup {

	/**
	 * find() takes the first digit run as group 1 and the rest of the line as group 2: "85 pts"
	 * gives "85" and " pts", and "ab12c" gives "12" and "c".
	 */
	private static final Pattern NUMBER_PATTERN=Pattern.compile("(\\d+)(.*)");
	private TextView numberView;
	private TextView suffixView;
	private int numberBaseline;
	private String numberText;
	private String suffixText;
	private int numberColor;
	private float numberTextSize;
	private float suffixTextSize;
	public SuffixTextView(Context context) {
		this(context,null,0);
	}

	public SuffixTextView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}

	public SuffixTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context,attrs,defStyleAttr);
	}

	private void init(Context context, AttributeSet attrs, int defStyleAttr) {
		numberColor = Color.parseColor("#fac269");
		TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SuffixTextView);
		// The color applies to both parts. The size defaults are pixel offsets, and
		// setTextSize below applies them as pixels.
		int color = array.getColor(R.styleable.SuffixTextView_stvColor, numberColor);
		numberTextSize= array.getDimensionPixelOffset(R.styleable.SuffixTextView_stvNumberSize,150);
		suffixTextSize=array.getDimensionPixelOffset(R.styleable.SuffixTextView_stvSuffixSize,50);
		numberText= array.getString(R.styleable.SuffixTextView_stvNumber);
		suffixText=array.getString(R.styleable.SuffixTextView_stvSuffix);
		numberBaseline=array.getDimensionPixelOffset(R.styleable.SuffixTextView_stvNumberBaseline,0);
		array.recycle();

		// Missing attributes become empty strings, so the children never get null text.
		if (numberText==null){
			numberText="";
		}
		if(suffixText==null){
			suffixText="";
		}

		numberView = new TextView(context);
		suffixView = new TextView(context);
		numberView.setTextColor(color);
		suffixView.setTextColor(color);
		// Both children start full size; onLayout sets their real bounds.
		addView(numberView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(suffixView,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		numberView.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		suffixView.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,numberTextSize);
		suffixView.setTextSize(TypedValue.COMPLEX_UNIT_PX,suffixTextSize);
		// Puts a small gap between the number and the suffix.
		suffixView.setPadding(context.getResources().getDimensionPixelOffset(R.dimen.dimen_dp_4),0,0,0);
		refreshText();
	}

	private void refreshText() {
		numberView.setText(numberText);
		suffixView.setText(suffixText);

		Rect rect = new Rect();
		numberView.getLineBounds(0,rect);
		requestLayout();
	}

	public void setText(String text){
		Matcher matcher = NUMBER_PATTERN.matcher(text);
		// A string with no digits leaves both parts unchanged.
		if(matcher.find()){
			numberText=matcher.group(1);
			suffixText=matcher.group(2);
			refreshText();
		}

	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Rect rect = new Rect();
		Paint paint = numberView.getPaint();
		 // Two percent signs are measured with the number, so the fitted width leaves room for
		 // them.
		 String measuredText = numberView.getText()+"%%";
		paint.getTextBounds(measuredText,0,measuredText.length(),rect);
		int width=right-left;
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// Shifts both parts down by the font's ascent-to-top gap plus the baseline attribute; the
		// suffix also adds its own gap.
		float numberOffset = fontMetrics.ascent - fontMetrics.top +numberBaseline;
		Paint suffixPaint = suffixView.getPaint();
		Paint.FontMetrics suffixFontMetrics = suffixPaint.getFontMetrics();
		float suffixTop=numberOffset+(suffixFontMetrics.ascent-suffixFontMetrics.top);
		//top为逻辑居中处的线 根据字体可以获取fontmatrix获取其到类似baseline的线的距离 直接放文字
		numberView.layout(-width/2,numberBaseline,width-width/2,bottom-top);
		suffixView.layout(width/2,(int)suffixTop,width/2+width,bottom-top);
		// Shrinks the number 2px at a time until its measured width is at most 70% of the view; a
		// 300px view allows 210px.
		while (rect.width()>width*0.7){
			numberView.setTextSize(TypedValue.COMPLEX_UNIT_PX,numberView.getTextSize()-2);
			numberView.getPaint().getTextBounds(measuredText,0,measuredText.length(),rect);
		}
	}
}
