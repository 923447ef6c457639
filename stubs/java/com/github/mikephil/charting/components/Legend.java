// Stand-in for MPAndroidChart 2.1's Legend: keeps the legend settings the app gives; the stand-in chart draws no legend.
package com.github.mikephil.charting.components;

/**
 * Stores each setting exactly as passed, with no getters; MPAndroidChart's Legend converts the
 * form size, entry spaces and offset from dp to pixels.
 */
public class Legend {

    public enum LegendPosition {
        BELOW_CHART_LEFT
    }

    public enum LegendForm {
        CIRCLE
    }

    private boolean mEnabled = true;
    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private LegendForm mForm = LegendForm.CIRCLE;
    private boolean mWordWrapEnabled = false;
    private float mFormSize = 0f;
    private float mXEntrySpace = 0f;
    private float mYEntrySpace = 0f;
    private float mYOffset = 0f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public void setForm(LegendForm form) {
        mForm = form;
    }

    public void setWordWrapEnabled(boolean enabled) {
        mWordWrapEnabled = enabled;
    }

    public void setFormSize(float size) {
        mFormSize = size;
    }

    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public void setYOffset(float offset) {
        mYOffset = offset;
    }
}
