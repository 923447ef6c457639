// Stand-in for MPAndroidChart 2.1's PieChart: keeps its data and settings and draws the slices, hole and centre text plainly.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class PieChart extends Chart {

    private PieData mData = null;
    /**
     * This stub never draws the legend it hands out, whereas the library's chart draws its legend
     * in onDraw.
     */
    private final Legend mLegend = new Legend();

    private boolean mUsePercentValues = false;
    private boolean mDrawHole = true;
    private boolean mHoleColorTransparent = false;
    /** Percent of the chart radius. */
    private float mHoleRadius = 50f;
    /** Percent of the chart radius. */
    private float mTransparentCircleRadius = 55f;
    /** Degrees, clockwise from 3 o'clock, where the first slice starts. */
    private float mRotationAngle = 270f;
    private boolean mRotationEnabled = true;
    private boolean mDrawSliceText = true;

    private String mCenterText = null;
    /** Share of the hole's diameter the centre text may take. */
    private float mCenterTextRadiusPercent = 1f;

    private Paint mSlicePaint;
    private Paint mHolePaint;
    private Paint mTransparentCirclePaint;
    private Paint mValuePaint;
    private Paint mCenterTextPaint;

    public PieChart(Context context) {
        super(context);
        initPaints();
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        mSlicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        mHolePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mHolePaint.setColor(Color.WHITE);

        mTransparentCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTransparentCirclePaint.setColor(Color.WHITE);
        mTransparentCirclePaint.setAlpha(100);
        mTransparentCirclePaint.setStyle(Paint.Style.STROKE);

        mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mValuePaint.setTextAlign(Paint.Align.CENTER);

        mCenterTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCenterTextPaint.setColor(Color.BLACK);
        mCenterTextPaint.setTextAlign(Paint.Align.CENTER);
        mCenterTextPaint.setTextSize(dpToPx(12f));
    }

    public void setData(PieData data) {
        mData = data;
        invalidate();
    }

    /** Drops the data: the chart shows its no-data text again. */
    public void clear() {
        mData = null;
        invalidate();
    }

    public Legend getLegend() {
        return mLegend;
    }

    /**
     * No value is ever drawn highlighted; null (the only value the app passes) clears nothing.
     */
    public void highlightValue(Highlight high) {
        invalidate();
    }

    public void setUsePercentValues(boolean enabled) {
        mUsePercentValues = enabled;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        mDrawHole = enabled;
    }

    public void setHoleColorTransparent(boolean enabled) {
        mHoleColorTransparent = enabled;
    }

    public void setHoleRadius(float percent) {
        mHoleRadius = percent;
    }

    public void setTransparentCircleRadius(float percent) {
        mTransparentCircleRadius = percent;
    }

    public void setRotationAngle(float angle) {
        mRotationAngle = angle;
    }

    /**
     * The flag is stored but never read, and this stub has no touch handling at all. In the
     * library it lets the user spin the pie by dragging.
     */
    public void setRotationEnabled(boolean enabled) {
        mRotationEnabled = enabled;
    }

    public void setDrawSliceText(boolean enabled) {
        mDrawSliceText = enabled;
    }

    public void setCenterText(String text) {
        mCenterText = text;
    }

    public void setCenterTextColor(int color) {
        mCenterTextPaint.setColor(color);
    }

    /**
     * Size in dp.
     */
    public void setCenterTextSize(float size) {
        mCenterTextPaint.setTextSize(dpToPx(size));
    }

    public void setCenterTextTypeface(Typeface t) {
        mCenterTextPaint.setTypeface(t);
    }

    public void setCenterTextRadiusPercent(float percent) {
        mCenterTextRadiusPercent = percent;
    }

    @Override
    protected boolean hasData() {
        return mData != null && mData.getDataSet() != null && !mData.getDataSet().getYVals().isEmpty();
    }

    @Override
    protected void drawChart(Canvas canvas) {
        RectF content = mViewPortHandler.getContentRect();
        float cx = content.centerX();
        float cy = content.centerY();
        float radius = Math.min(content.width(), content.height()) / 2f;
        float holeRadius = mDrawHole ? radius * mHoleRadius / 100f : 0f;

        PieDataSet dataSet = mData.getDataSet();
        List<Entry> entries = dataSet.getYVals();

        float total = 0f;
        for (Entry e : entries)
            total += Math.abs(e.getVal());

        // Slices: full wedges, or ring segments (stroked arcs) around the hole so that it stays empty.
        if (total > 0f) {
            RectF oval;
            if (holeRadius > 0f) {
                float ringWidth = radius - holeRadius;
                float middle = holeRadius + ringWidth / 2f;
                oval = new RectF(cx - middle, cy - middle, cx + middle, cy + middle);
                mSlicePaint.setStyle(Paint.Style.STROKE);
                mSlicePaint.setStrokeWidth(ringWidth);
            } else {
                oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
                mSlicePaint.setStyle(Paint.Style.FILL);
            }

            float angle = mRotationAngle;
            for (int i = 0; i < entries.size(); i++) {
                float sweep = 360f * Math.abs(entries.get(i).getVal()) / total;
                float space = dataSet.getSliceSpace();
                if (sweep > space) {
                    mSlicePaint.setColor(dataSet.getColor(i));
                    canvas.drawArc(oval, angle + space / 2f, sweep - space, holeRadius <= 0f, mSlicePaint);
                }
                angle += sweep;
            }
        }

        // The hole, with its half-transparent rim.
        if (mDrawHole) {
            float circleRadius = radius * mTransparentCircleRadius / 100f;
            if (circleRadius > holeRadius) {
                mTransparentCirclePaint.setStrokeWidth(circleRadius - holeRadius);
                canvas.drawCircle(cx, cy, (circleRadius + holeRadius) / 2f, mTransparentCirclePaint);
            }
            if (!mHoleColorTransparent)
                canvas.drawCircle(cx, cy, holeRadius, mHolePaint);
        }

        if (total > 0f && (dataSet.isDrawValuesEnabled() || mDrawSliceText))
            drawValues(canvas, cx, cy, radius, holeRadius, total);

        drawCenterText(canvas, cx, cy, holeRadius > 0f ? holeRadius : radius);
    }

    /**
     * Each slice's value (through the data's formatter) and x label, in the middle of the slice.
     */
    private void drawValues(Canvas canvas, float cx, float cy, float radius, float holeRadius, float total) {
        PieDataSet dataSet = mData.getDataSet();
        List<Entry> entries = dataSet.getYVals();
        List<String> xVals = mData.getXVals();
        ValueFormatter formatter = mData.getValueFormatter();

        mValuePaint.setColor(mData.getValueTextColor());
        mValuePaint.setTextSize(dpToPx(mData.getValueTextSize()));
        float lineHeight = mValuePaint.getFontSpacing();
        float textRadius = holeRadius > 0f ? (radius + holeRadius) / 2f : radius * 0.7f;

        float angle = mRotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            Entry entry = entries.get(i);
            float sweep = 360f * Math.abs(entry.getVal()) / total;
            double middle = Math.toRadians(angle + sweep / 2f);
            float x = cx + (float) (textRadius * Math.cos(middle));
            float y = cy + (float) (textRadius * Math.sin(middle));

            if (dataSet.isDrawValuesEnabled()) {
                float value = mUsePercentValues ? Math.abs(entry.getVal()) / total * 100f : entry.getVal();
                String text;
                if (formatter != null)
                    text = formatter.getFormattedValue(value, entry, 0, mViewPortHandler);
                else
                    text = mUsePercentValues ? value + " %" : String.valueOf(value);
                canvas.drawText(text, x, y, mValuePaint);
                y += lineHeight;
            }

            if (mDrawSliceText && xVals != null && entry.getXIndex() >= 0 && entry.getXIndex() < xVals.size())
                canvas.drawText(xVals.get(entry.getXIndex()), x, y, mValuePaint);

            angle += sweep;
        }
    }

    /**
     * The centre text, one line per '\n', shrunk when a line is wider than the room the radius
     * percent leaves.
     */
    private void drawCenterText(Canvas canvas, float cx, float cy, float innerRadius) {
        if (mCenterText == null || mCenterText.isEmpty())
            return;

        String[] lines = mCenterText.split("\n");
        float room = 2f * innerRadius * mCenterTextRadiusPercent;
        float widest = 0f;
        for (String line : lines)
            widest = Math.max(widest, mCenterTextPaint.measureText(line));

        float size = mCenterTextPaint.getTextSize();
        if (widest > room && room > 0f)
            mCenterTextPaint.setTextSize(size * room / widest);

        Paint.FontMetrics fm = mCenterTextPaint.getFontMetrics();
        float lineHeight = fm.descent - fm.ascent;
        float y = cy - lineHeight * lines.length / 2f - fm.ascent;
        for (String line : lines) {
            canvas.drawText(line, cx, y, mCenterTextPaint);
            y += lineHeight;
        }

        mCenterTextPaint.setTextSize(size);
    }
}
