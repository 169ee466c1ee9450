/*
 * Draws a custom button as a filled rectangle or rounded rectangle, optionally outlined, with
 * centered text, switching to the pressed colors while a finger is down on it. onMeasure fixes the
 * size and fills in a default corner radius. onDraw renders from the color and shape fields.
 * onTouchEvent tracks the pressed state and calls the registered onClickJpButtonListener when the
 * press is released inside. Setters change a field and post a redraw, and several skip the redraw
 * when the value is unchanged.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JpButton extends JpView {

	private int width, height;

	private Paint paint;

	private int nColor; // 背景色

	private int sColor; // 选中背景色

	private boolean isTouch; // 是否选中

	private boolean hasRadius; // 是否圆角

	private boolean hasLine; // 是否有线

	/**
	 * -1 means not yet chosen: the next onMeasure sets it to half the height, which gives fully
	 * rounded ends. hasRadius(boolean, int) or setRadius replace it, and a later measure leaves
	 * any other value alone.
	 */
	private int radius; // 圆角半径

	private RectF rectF;

	private int lineColor; // 线的颜色

	private int lineSColor; // 选中线的颜色

	private int lineWidth; // 线的宽度

	private String text;

	private int textColor;

	private int textSize;

	private JpButton.onClickJpButtonListener listener;

	public interface onClickJpButtonListener {
		void onClick(JpButton button);
	}

	public JpButton(Context context) {
		super(context);
		init();
	}

	public JpButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		rectF = new RectF();
		radius = -1;
		lineSColor = -1;
		lineWidth = dip2px(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Width is taken from the spec whatever its mode; height becomes 40 dp unless the parent
		// gives an exact size. The values from super.onMeasure are overwritten by
		// setMeasuredDimension.
		width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY)
			height = dip2px(40);
		else
			height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Example: an exact height of 120 px with radius still -1 yields a radius of 60.
		if (radius == -1)
			radius = height / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (hasLine) {
			paint.setColor(isTouch ? sColor : nColor);
			paint.setStyle(Paint.Style.FILL);
			// With an outline, the fill is inset by lineWidth on every side, and the stroke,
			// centered on lineWidth / 2, covers the outer band from 0 to lineWidth, so the two
			// meet without overlap. Both use radius - lineWidth, so with radius 60 and a 3 px line
			// the corners are drawn at 57.
			rectF.set(lineWidth, lineWidth, width - lineWidth, height - lineWidth);
			if (hasRadius)
				canvas.drawRoundRect(rectF, radius - lineWidth, radius - lineWidth, paint);
			else
				canvas.drawRect(rectF, paint);
			paint.setColor(isTouch ? lineSColor : lineColor);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(lineWidth);
			rectF.set(lineWidth / 2f, lineWidth / 2f, width - lineWidth / 2f,
					height - lineWidth / 2f);
			if (hasRadius)
				canvas.drawRoundRect(rectF, radius - lineWidth, radius - lineWidth, paint);
			else
				canvas.drawRect(rectF, paint);
		} else {
			paint.setColor(isTouch ? sColor : nColor);
			rectF.set(0, 0, width, height);
			if (hasRadius)
				canvas.drawRoundRect(rectF, radius, radius, paint);
			else
				canvas.drawRect(rectF, paint);
		}
		if (text != null) {
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(textSize);
			paint.setColor(textColor);
			// Text is centered horizontally from its measured width; the baseline comes from
			// FontCY applied to the vertical middle.
			canvas.drawText(text, width / 2 - paint.measureText(text) / 2, FontCY(height / 2, paint),
					paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		rectF.set(0, 0, width, height);
		// The pressed state turns on only for a down inside the bounds. Moving outside clears it
		// and returns false. Release fires the listener only if the button is still pressed, so a
		// drag that leaves and comes back does not click. Returning true in every other case keeps
		// the gesture's later events coming here.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (rectF.contains(event.getX(), event.getY())) {
				isTouch = true;
				postInvalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!rectF.contains(event.getX(), event.getY())) {
				isTouch = false;
				postInvalidate();
				return false;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isTouch && listener != null)
				listener.onClick(this);
			isTouch = false;
			postInvalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			postInvalidate();
			break;
		}

		return true;
	}

	/**
	 * 触摸响应
	 * 
	 * @param listener
	 */
	public void setOnClickJpButtonListener(JpButton.onClickJpButtonListener listener) {
		this.listener = listener;
	}

	/**
	 * 正常颜色,选中颜色
	 * 
	 * @param colors
	 */
	public void setBackgroundColor(int[] colors) {
		// Arrays shorter than two entries are ignored with no redraw; only the first two entries
		// are read, as the normal and pressed colors.
		if (colors.length > 1) {
			nColor = colors[0];
			sColor = colors[1];
			postInvalidate();
		}
	}

	/**
	 * 背景颜色
	 * 
	 * @param color
	 *            正常颜色
	 * @param scolor
	 *            选中颜色
	 */
	public void setBackgroundColor(int color, int scolor) {
		nColor = color;
		sColor = scolor;
		postInvalidate();
	}

	@Override
	public void setBackgroundColor(int color) {
		if (nColor != color) {
			nColor = color;
			postInvalidate();
		}
	}

	/**
	 * 设置按下时整体颜色
	 * 
	 * @param color
	 */
	public void setTouchBackgroundColor(int color) {
		if (sColor != color) {
			sColor = color;
			postInvalidate();
		}
	}

	/**
	 * 设置按钮中显示的文字
	 * 
	 * @param text
	 */
	public void setText(String text) {
		if (this.text == null || !this.text.equals(text)) {
			this.text = text;
			postInvalidate();
		}
	}

	/**
	 * 按钮中文字的颜色
	 * 
	 * @param color
	 */
	public void setTextColor(int color) {
		if (this.textColor != color) {
			this.textColor = color;
			postInvalidate();
		}
	}

	/**
	 * 按钮中文字的大小
	 * 
	 * @param size
	 */
	public void setTextSize(int size) {
		if (this.textSize != size) {
			this.textSize = size;
			postInvalidate();
		}
	}

	/**
	 * 是否包含线框
	 * 
	 * @param isHas
	 * @param color
	 * @param scolor
	 */
	public void hasLine(boolean isHas, int color, int scolor) {
		lineColor = color;
		lineSColor = scolor;
		if (isHas != hasLine)
			hasLine = isHas;
		postInvalidate();
	}

	/**
	 * 是否包含线框
	 * 
	 * @param isHas
	 */
	public void hasLine(boolean isHas) {
		if (isHas != hasLine)
			hasLine = isHas;
		postInvalidate();
	}

	/**
	 * 线框颜色
	 * 
	 * @param color
	 */
	public void setLineColor(int color) {
		if (lineColor != color) {
			lineColor = color;
			postInvalidate();
		}
	}

	/**
	 * 选中时线框颜色
	 * 
	 * @param color
	 */
	public void setSelectLineColor(int color) {
		if (lineSColor != color) {
			lineSColor = color;
			postInvalidate();
		}
	}

	/**
	 * 是否圆角及圆角大小
	 * 
	 * @param hasRadius
	 * @param radius
	 */
	public void hasRadius(boolean hasRadius, int radius) {
		this.hasRadius = hasRadius;
		this.radius = radius;
		postInvalidate();
	}

	/**
	 * 是否圆角
	 * 
	 * @param hasRadius
	 */
	public void hasRadius(boolean hasRadius) {
		this.hasRadius = hasRadius;
		postInvalidate();
	}

	/**
	 * 圆角的大小
	 * 
	 * @param radius
	 */
	public void setRadius(int radius) {
		if (this.radius != radius) {
			this.radius = radius;
			postInvalidate();
		}
	}

}
