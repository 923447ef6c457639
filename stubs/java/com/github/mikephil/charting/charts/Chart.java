// Stand-in for MPAndroidChart 2.1's Chart base view: paint slots, no-data text, description and animation entry point.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.utils.ViewPortHandler;

public abstract class Chart extends View {

    /**
     * Slot of the paint that writes the no-data text.
     */
    public static final int PAINT_INFO = 7;

    protected final ViewPortHandler mViewPortHandler = new ViewPortHandler();

    private Paint mInfoPaint;
    private Paint mDescPaint;
    private String mNoDataText = "No data";
    private String mNoDataTextDescription = null;
    private String mDescription = "";
    private boolean mTouchEnabled = true;

    public Chart(Context context) {
        super(context);
        init();
    }

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mInfoPaint.setColor(Color.DKGRAY);
        mInfoPaint.setTextAlign(Paint.Align.CENTER);
        mInfoPaint.setTextSize(dpToPx(12f));

        mDescPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mDescPaint.setColor(Color.BLACK);
        mDescPaint.setTextAlign(Paint.Align.RIGHT);
        mDescPaint.setTextSize(dpToPx(9f));
    }

    protected float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * Only the no-data text paint is served; any other slot gives null.
     */
    public Paint getPaint(int which) {
        switch (which) {
            case PAINT_INFO:
                return mInfoPaint;
            default:
                return null;
        }
    }

    public void setNoDataText(String text) {
        mNoDataText = text;
    }

    public void setNoDataTextDescription(String text) {
        mNoDataTextDescription = text;
    }

    public void setDescription(String desc) {
        mDescription = desc;
    }

    /**
     * The flag is stored but nothing in this stub reads it. In the library, false turns off every
     * touch gesture on the chart.
     */
    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    /**
     * No animation is run: the chart is simply redrawn in its final state.
     */
    public void animateXY(int durationMillisX, int durationMillisY, Easing.EasingOption easingX, Easing.EasingOption easingY) {
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewPortHandler.setContentRect(getPaddingLeft(), getPaddingTop(), w - getPaddingRight(), h - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!hasData()) {
            drawNoData(canvas);
            return;
        }

        drawChart(canvas);
        drawDescription(canvas);
    }

    protected abstract boolean hasData();

    protected abstract void drawChart(Canvas canvas);

    /**
     * The no-data text in the middle of the view, its description on the line below.
     */
    private void drawNoData(Canvas canvas) {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;

        if (mNoDataText != null && !mNoDataText.isEmpty())
            canvas.drawText(mNoDataText, x, y, mInfoPaint);

        if (mNoDataTextDescription != null && !mNoDataTextDescription.isEmpty())
            canvas.drawText(mNoDataTextDescription, x, y + mInfoPaint.getFontSpacing(), mInfoPaint);
    }

    private void drawDescription(Canvas canvas) {
        if (mDescription != null && !mDescription.isEmpty())
            canvas.drawText(mDescription, getWidth() - getPaddingRight() - dpToPx(10f),
                    getHeight() - getPaddingBottom() - dpToPx(10f), mDescPaint);
    }
}
