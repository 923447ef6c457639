package com.zallelia.android.comptadroid.charts;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Pie chart value labels: the value with 2 decimals, a space and the currency, e.g. "12.50 €".
 */
public class BudgetValueFormatter implements ValueFormatter {

    private String currency;

    public BudgetValueFormatter(String currency) {
        this.currency = currency;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
        // String.format uses the default locale, so the separator may be a comma, e.g. "12,50 €"
        // on a French device.
        return String.format("%.2f", value) + " " + currency;
    }
}
