/*
 * Draws a download button in one of five states set through setStatus. The normal state is a
 * filled button reading 下载 (download). While downloading it shows a two-part progress bar with the
 * percentage, and when paused the same bar reads 暂停 (pause). The install and open states are plain
 * buttons reading 安装 or 打开. Drawing uses mWidth and mHeight from setViewSize rather than the
 * measured size, so until that call the background shapes have zero size. Each setter posts a
 * redraw.
 */
package com.obvovik.widget.jp;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.text.DecimalFormat;

public class JpDownloadView extends JpView {

    private int mWidth;

    private int mHeight;

    private int status;

    private float percentage;

    private RectF rectF;

    private RectF lF;

    private RectF rF;

    private Paint textPaint;

    private Path path;

    private Paint graphPaint;

    private Paint.FontMetrics fontMetrics;

    private String nString = "下载";

    private String pString = "暂停";

    private String iString = "安装";

    private String oString = "打开";

    /**
     * These are the status values accepted by setStatus and matched in onDraw; any other value
     * draws nothing here.
     */
    public abstract class Status {
        public static final int normal = 0;

        public static final int download = 1;

        public static final int pause = 2;

        public static final int install = 3;

        public static final int open = 4;
    }

    public JpDownloadView(Context context) {
        super(context);
        init();
    }

    public JpDownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        graphPaint.setSubpixelText(true);
        textPaint.setTextSize(25);
        fontMetrics = new Paint.FontMetrics();
        // Metrics are captured once for the 25 px text size and reused for every label's baseline.
        fontMetrics = textPaint.getFontMetrics();
        rectF = new RectF();
        lF = new RectF();
        rF = new RectF();
        path = new Path();
        status = Status.normal;
    }

    /**
     * Besides fixing the drawing size, this resets the progress fraction to 0.5.
     */
    public void setViewSize(int width, int height) {
        mWidth = width;
        mHeight = height;
        rectF.set(0, 0, mWidth, mHeight);

        percentage = 0.5f;
        postInvalidate();
    }

    /**
     * Chooses between rounded corners of radius 5 px and plain rectangles in every state.
     */
    private boolean isFillet = true;

    public void setPercentage(float percentage) {
        this.percentage = percentage;
        postInvalidate();
    }

    public void setStatus(int status) {
        this.status = status;
        postInvalidate();
    }

    public int getStatus() {
        return status;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        switch (status) {
        case Status.normal:
            graphPaint.setColor(Color.parseColor("#58e30d"));
            if (isFillet) {
                canvas.drawRoundRect(rectF, 5, 5, graphPaint);
            } else {
                canvas.drawRect(rectF, graphPaint);
            }
            textPaint.setColor(Color.WHITE);
            // The baseline mHeight / 2 - (ascent + descent) / 2 centers the text's
            // ascent-to-descent box vertically; with ascent -23, descent 6 and height 60, it lands
            // at 38.5.
            canvas.drawText(nString, mWidth / 2 - textPaint.measureText(nString) / 2, mHeight / 2
                    + fontMetrics.descent / 2 - fontMetrics.ascent / 2 - fontMetrics.descent,
                    textPaint);

            break;
        case Status.download:
            // The round-rect path clips both progress rectangles to the rounded outline, and save
            // and restore limit that clip to them so the percentage text is drawn unclipped.
            if (isFillet) {
                canvas.save();
                try {
                    path.addRoundRect(rectF, 5, 5, Path.Direction.CW);
                    canvas.clipPath(path);
                } catch (Exception e) {
                }
            }
            // percentage is a fraction of the width: at 0.375 the first color fills the left 37.5%
            // and the second color fills the rest.
            lF.set(0, 0, mWidth * percentage, mHeight);
            graphPaint.setColor(Color.parseColor("#21cff4"));
            canvas.drawRect(lF, graphPaint);

            rF.set(mWidth * percentage, 0, mWidth, mHeight);
            graphPaint.setColor(Color.parseColor("#dee4e0"));
            canvas.drawRect(rF, graphPaint);
            if (isFillet) {
                canvas.restore();
            }

            // The pattern "#0.0" keeps one decimal and at least one integer digit, so 0.4567 shows
            // as 45.7% and 0.05 as 5.0%.
            String temp = df.format(percentage * 100);
            temp += "%";
            textPaint.setColor(Color.WHITE);
            canvas.drawText(temp, mWidth / 2 - textPaint.measureText(temp) / 2, mHeight / 2
                    + fontMetrics.descent / 2 - fontMetrics.ascent / 2 - fontMetrics.descent,
                    textPaint);
            break;
        case Status.pause:
            if (isFillet) {
                canvas.save();
                try {
                    path.addRoundRect(rectF, 5, 5, Path.Direction.CW);
                    canvas.clipPath(path);
                } catch (Exception e) {
                }
            }
            lF.set(0, 0, mWidth * percentage, mHeight);
            graphPaint.setColor(Color.parseColor("#21cff4"));
            canvas.drawRect(lF, graphPaint);
            rF.set(mWidth * percentage, 0, mWidth, mHeight);
            graphPaint.setColor(Color.parseColor("#dee4e0"));
            canvas.drawRect(rF, graphPaint);
            if (isFillet) {
                canvas.restore();
            }
            textPaint.setColor(Color.parseColor("#151515"));
            canvas.drawText(pString, mWidth / 2 - textPaint.measureText(pString) / 2, mHeight / 2
                    + fontMetrics.descent / 2 - fontMetrics.ascent / 2 - fontMetrics.descent,
                    textPaint);
            break;
        case Status.install:
            graphPaint.setColor(Color.parseColor("#ebeaea"));
            if (isFillet) {
                canvas.drawRoundRect(rectF, 5, 5, graphPaint);
            } else {
                canvas.drawRect(rectF, graphPaint);
            }
            textPaint.setColor(Color.parseColor("#151515"));
            canvas.drawText(iString, mWidth / 2 - textPaint.measureText(iString) / 2, mHeight / 2
                    + fontMetrics.descent / 2 - fontMetrics.ascent / 2 - fontMetrics.descent,
                    textPaint);
            break;
        case Status.open:
            graphPaint.setColor(Color.parseColor("#ebeaea"));
            if (isFillet) {
                canvas.drawRoundRect(rectF, 5, 5, graphPaint);
            } else {
                canvas.drawRect(rectF, graphPaint);
            }
            textPaint.setColor(Color.parseColor("#151515"));
            canvas.drawText(oString, mWidth / 2 - textPaint.measureText(oString) / 2, mHeight / 2
                    + fontMetrics.descent / 2 - fontMetrics.ascent / 2 - fontMetrics.descent,
                    textPaint);
            break;
        default:
            break;
        }
    }

    /**
     * Field initializers run before the constructor body, so df is ready before any draw even
     * though it is declared last.
     */
    DecimalFormat df = new DecimalFormat("#0.0");
}
