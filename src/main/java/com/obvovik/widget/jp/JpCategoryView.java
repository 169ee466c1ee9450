/*
 * Draws a row of equally wide tabs from a list of titles, with the selected title colored,
 * dividers between tabs and a bottom indicator that slides to the selected tab. A touch or
 * setSelectItem records the old and new tab indexes and, if no animation is running, starts a
 * thread on run. That thread steps moveStep from the old index to the new one and posts redraws,
 * and onDraw turns moveStep into the indicator position. onMeasure derives the tab width from the
 * title count.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class JpCategoryView extends JpView implements Runnable {

	public interface onClickJpCategoryViewSelectListener {
		public void selectItem(int _tag);
	}

	private List<String> list = new ArrayList<String>();

	private int width;

	private int height;

	private int bColor; // 背景色

	private int itemWidth = 0;

	private float textSize;

	private int sColor;// 选中时字体颜色

	private int nColor;// 正常时字体颜色

	private int lColor;// 线颜色

	private Paint paint = null;

	private Paint paint2 = null;

	private LinearGradient linearGradient;

	private boolean isRun = false;

	private int tag = 0, oldTag = 0;// 新值及老值

	private int count = 0;

	/**
	 * Position of the indicator in tab units; onDraw places its left edge at itemWidth * moveStep.
	 */
	private float moveStep = 0.0f;// 移动因子

	/**
	 * Gradient colors for the bottom line: a translucent shade at each end and an opaque one in
	 * the middle.
	 */
	private int color[] = { Color.argb(80, 236, 236, 236), Color.rgb(200, 200, 200),
			Color.argb(80, 236, 236, 236) };

	private onClickJpCategoryViewSelectListener mlistener = null;

	public JpCategoryView(Context context) {
		super(context);
		init();
	}

	public JpCategoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint2 = new Paint(Paint.ANTI_ALIAS_FLAG);
		textSize = dip2px(18);
		bColor = Color.parseColor("#ffffff");
		sColor = Color.parseColor("#67c877");
		nColor = Color.parseColor("#6f6f6f");
		lColor = Color.parseColor("#66c77a");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		width = MeasureSpec.getSize(widthMeasureSpec);
		height = MeasureSpec.getSize(heightMeasureSpec);
		if (list.size() > 0) {
			// Integer division: a width of 1000 px with 3 titles gives 333 px per tab, leaving 1
			// px unused at the right. The gradient spans one tab and repeats, so every tab gets
			// the same shading.
			itemWidth = width / list.size();
			linearGradient = new LinearGradient(0, 0, itemWidth, 0, color, null,
					Shader.TileMode.REPEAT);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (list.size() > 0) {
			canvas.drawColor(bColor);
			paint.setTextSize(textSize);
			paint.setColor(Color.rgb(194, 194, 194));
			if (list.size() > 1)
				for (int i = 1; i < list.size(); i++)
					canvas.drawLine(itemWidth * i, dip2px(8), itemWidth * i,
							height - dip2px(8), paint);
			for (int i = 0; i < list.size(); i++) {
				String title = list.get(i);
				if (tag == i)
					paint.setColor(sColor);
				else
					paint.setColor(nColor);
				// Each title centers at itemWidth / 2 * (2i + 1); with itemWidth 333 the half
				// truncates to 166, so the second title centers at 498.
				canvas.drawText(title, (itemWidth / 2 * (2 * i + 1))
						- (paint.measureText(title) / 2), FontCY(height / 2, paint),
						paint);
			}
			paint2.setShader(linearGradient);
			canvas.drawLine(0, height - dip2px(2), itemWidth * list.size(),
					height - dip2px(2), paint2);

			paint.setColor(lColor);
			canvas.drawRect(itemWidth * moveStep, height - dip2px(3), itemWidth
					* moveStep + itemWidth, height, paint);
		}
		else
			canvas.drawColor(Color.parseColor("#f5f5f5"));
	}

	@Override
	public void run() {
		try {
			// count runs from 1 to 100 with a 2 ms sleep per step, and moveStep = oldTag + (tag -
			// oldTag) * count / 100. Going from tab 0 to tab 2, count 50 gives 1.0 and count 100
			// gives 2.0. Reaching 101 clears isRun, which ends the thread.
			while (isRun) {
				count++;
				if (count == 101) {
					isRun = false;
					continue;
				}
				moveStep = oldTag + (tag - oldTag) * count * 0.01f;
				Thread.sleep(2);
				postInvalidate();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (list.size() > 0) {
			float touchX = event.getX();
			// Resetting count and oldTag while a thread is already running makes that thread
			// restart the slide from the previous tab index; no second thread starts because isRun
			// stays true.
			count = 0;
			oldTag = tag;
			// The tab index comes from the touch x divided by tab width, kept within the titles
			// when the finger leaves the view; every touch event reselects, not only the press.
			tag = Math.max(0, Math.min((int) touchX / itemWidth, list.size() - 1));
			if (oldTag != tag) {
				if (mlistener != null)
					mlistener.selectItem(tag);
				if (!isRun) {
					isRun = true;
					new Thread(this).start();
				}
			}
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setOnClickJpCategoryViewSelectListener(
			onClickJpCategoryViewSelectListener listener) {
		mlistener = listener;
	}

	/**
	 * 设置titles
	 * 
	 * @param list
	 */
	public void setTitleDataSource(List<String> list) {
		// requestLayout makes onMeasure recompute the tab width and gradient for the new title
		// count; the current tag is kept.
		this.list = list;
		requestLayout();
	}

	/**
	 * 设置当前选中项
	 * 
	 * @param _tag
	 */
	public void setSelectItem(int _tag) {
		// Selecting in code animates like a touch but never calls the listener; indexes out of
		// range or equal to the current one are ignored.
		if (list.size() > 0) {
			if (_tag < 0 || _tag >= list.size())
				return;
			if (_tag == tag)
				return;
			else {
				count = 0;
				oldTag = tag;
				tag = _tag;
				if (oldTag != tag) {
					if (!isRun) {
						isRun = true;
						new Thread(this).start();
					}
				}
			}
		}
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackground(int color) {
		bColor = color;
		postInvalidate();
	}

	/**
	 * 设置字体大小
	 * 
	 * @param size
	 */
	public void setTextSize(float size) {
		textSize = size;
		postInvalidate();
	}

	/**
	 * 设置选定字体颜色(默认:#67c877)
	 * 
	 * @param color
	 */
	public void setSFontColor(int color) {
		sColor = color;
		postInvalidate();
	}

	/**
	 * 设置正常字体颜色(默认:#6f6f6f)
	 * 
	 * @param color
	 */
	public void setNFontColor(int color) {
		nColor = color;
		postInvalidate();
	}

	/**
	 * 设置线颜色(默认:#66c77a)
	 * 
	 * @param color
	 */
	public void setLFontColor(int color) {
		lColor = color;
		postInvalidate();
	}

}
