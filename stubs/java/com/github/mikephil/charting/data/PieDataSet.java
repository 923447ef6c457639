// Stand-in for MPAndroidChart 2.1's PieDataSet: the slices' entries, colours and spacing.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores slice space and selection shift exactly as passed; MPAndroidChart's PieDataSet converts
 * the selection shift from dp to pixels before keeping it.
 */
public class PieDataSet {

    private final List<Entry> mYVals;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();
    private float mSliceSpace = 0f;
    private float mSelectionShift = 0f;
    private boolean mDrawValues = true;

    public PieDataSet(List<Entry> yVals, String label) {
        mYVals = yVals;
        mLabel = label;
        mColors.add(ColorTemplate.getHoloBlue());
    }

    public void setSliceSpace(float degrees) {
        mSliceSpace = degrees;
    }

    public void setSelectionShift(float shift) {
        mSelectionShift = shift;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public List<Entry> getYVals() {
        return mYVals;
    }

    /**
     * Colours repeat when there are more entries than colours.
     */
    public int getColor(int index) {
        return mColors.get(index % mColors.size());
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }
}
