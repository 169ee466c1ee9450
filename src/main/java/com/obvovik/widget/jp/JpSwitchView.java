/*
 * Draws an on/off switch as a rounded track with a round knob and animates the knob between its
 * two resting spots. onMeasure fixes the size and calls resetView, which places the knob centre cx
 * at the end that matches isOn. A tap flips isOn, tells the listener and starts a background
 * thread, which moves cx one pixel every 2 ms until it reaches the new end. onDraw reads cx, isOn
 * and the colours.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class JpSwitchView extends JpView implements Runnable {

    private Paint paint;
    private RectF rectF;
    private int width;
    private int height;
    private int normalColor;
    private int selectColor;
    private int toggleColor;
    /**
     * X of the knob centre. It rests at height/2+2 when off and at width-(height/2+2) when on. For
     * a 120x60 view that is 32 and 88.
     */
    private int cx;
    private boolean isOn = false;
    /**
     * True while an animation thread is running, so a second tap does not start another thread.
     */
    private boolean isRun = false;
    private onClickJpSwitchViewLisenter listener;


    public JpSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JpSwitchView(Context context) {
        super(context);
        init();
    }


    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        rectF = new RectF();
        normalColor = Color.parseColor("#b2b2b2");
        selectColor = Color.parseColor("#4cd864");
        toggleColor = Color.parseColor("#ffffff");
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Any mode other than EXACTLY, such as wrap_content, falls back to a 60x30 dp switch.
        if (widthMode == MeasureSpec.EXACTLY) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = dip2px(60);
        }
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else {
            height = dip2px(30);
        }

        setMeasuredDimension(width, height);

        // Width and height are only known here, so the knob can only be placed once they are
        // measured.
        resetView();
    }

    private void resetView() {
        if (isOn) {
            cx = width - (height / 2 + 2);
        } else {
            cx = height / 2 + 2;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(isOn ? selectColor : normalColor);
        rectF.set(0, 0, width, height);
        // A corner radius of half the height turns the track into a pill shape.
        canvas.drawRoundRect(rectF, height / 2, height / 2, paint);
        paint.setColor(toggleColor);
        // The knob radius is 3 px less than half the height, so a ring of track colour shows
        // around it.
        canvas.drawCircle(cx, height / 2, height / 2 - 3, paint);

        // The marks are drawn only while the knob rests exactly on its end, so none show during
        // the slide. When on, a 16 px bar appears on the left; when off, a 6 px ring appears on
        // the right.
        if (isOn) {
            if (cx == width - (height / 2 + 2)) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                int dx = height / 2 + 2;
                canvas.drawLine(dx, height / 2 - 8, dx, height / 2 + 8, paint);
            }
        } else {
            if (cx == height / 2 + 2) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(2);
                int dx = width - (height / 2 + 2);
                canvas.drawCircle(dx, height / 2, 6, paint);
            }
        }

    }

    @Override
    public void run() {
        // isOn is read again on every step, so a tap during a slide reverses its direction. For a
        // 120x60 view, the 56 px of travel takes at least 112 ms.
        while (isRun) {
            try {
                Thread.sleep(2);
                if (isOn) {
                    cx++;

                    if (cx <= width - (height / 2 + 2))
                        postInvalidate();
                    else {
                        // The knob is clamped onto the end it just passed, so onDraw's equality
                        // checks match and the marks appear.
                        cx = width - (height / 2 + 2);
                        postInvalidate();
                        isRun = false;
                        break;
                    }
                } else {
                    cx--;

                    if (cx >= height / 2 + 2)
                        postInvalidate();
                    else {
                        cx = height / 2 + 2;
                        postInvalidate();
                        isRun = false;
                        break;
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event only counts as a tap when the finger lifts strictly inside the view's bounds.
        if (event.getAction() == MotionEvent.ACTION_UP
                && 0 < event.getX() && event.getX() < width && 0 < event.getY() && event.getY() < height) {
            // The knob is snapped to the side for the old state before flipping, so the slide
            // always starts from an end.
            resetView();
            isOn = !isOn;
            if (listener != null)
                listener.onSwitch(this, isOn);
            if (!isRun) {
                isRun = true;
                new Thread(this).start();
            }
        }
        // Returning true for every event, including ACTION_DOWN, is what keeps the later ACTION_UP
        // coming to this view.
        return true;
    }


    public void setOnClickJpSwitchViewLisenter(onClickJpSwitchViewLisenter listener) {
        this.listener = listener;
    }

    public void setIsOn(boolean isOn) {
        this.isOn = isOn;
        // The change is not animated. The relayout runs onMeasure, whose resetView jumps the knob
        // to the new side.
        requestLayout();
    }


    public void setBackgoundColor(int normalColor, int selectColor) {
        this.normalColor = normalColor;
        this.selectColor = selectColor;
        postInvalidate();
    }


    public void setToggleColor(int toggleColor) {
        this.toggleColor = toggleColor;
        postInvalidate();
    }

    public interface onClickJpSwitchViewLisenter {
        public void onSwitch(JpSwitchView v, boolean isOn);
    }


}
