/*
 * Draws two pie charts for one account, expenses and revenue; each slice is one category's summed
 * absolute amount, and the centre shows the total with the currency. onCreateView takes the
 * activity as its context, finds both charts and calls notifyDatasetHasChanged, which resets the
 * totals and rebuilds both charts, expenses first. For each chart, a prepare method queries the
 * shared Resources DAOs into a fresh category map and adds to a running total. An add method then
 * turns that map into chart data, or clears the chart when the map is empty. Operation mode reads
 * the stored month's operations, recurrence mode reads all of the account's recurrences whatever
 * the month, and any other type leaves both charts empty. Setters only store values, so
 * notifyDatasetHasChanged must be called after them.
 */
package com.zallelia.android.comptadroid.pager;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.charts.BudgetValueFormatter;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ChartPager extends Fragment {
    private Context ctx;
    /**
     * PIE CHART
     **/
    private PieChart pieChartExpenses = null;
    private PieChart pieChartRevenu = null;
    /**
     * Per-category sums for the latest refresh, rebuilt from scratch by the prepare methods; being
     * HashMaps, they keep no key order.
     */
    private Map<ECategoryType, Float> expensesValues;
    private Map<ECategoryType, Float> revenueValues;

    private String currency = "€";
    private int month = 0;
    private long accountId = 1;
    /**
     * Running totals shown in the chart centres; the prepare methods add to them, so they must be
     * zeroed before each rebuild.
     */
    private float totalExpenses = 0;
    private float totalRevenue = 0;
    private EOperationType currentOperationType = EOperationType.OPERATION;


    public void setCtx(Context ctx) {
        this.ctx = ctx;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public void setCurrentOperationType(EOperationType currentOperationType) {
        this.currentOperationType = currentOperationType;
    }

    public void notifyDatasetHasChanged() {
        // Zeroing comes first because the prepare methods accumulate with +=; without it, a month
        // with 20 in expenses would show 40 on the second refresh.
        this.totalExpenses = 0;
        this.totalRevenue = 0;
        // Both charts exist only after initViews, so a refresh requested before the view is
        // created changes nothing but the totals.
        if ((pieChartExpenses != null) && (pieChartRevenu != null)) {
            this.updatePieGraph();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.chart_pager, container, false);
        // A page the system restored (after a rotation) has not been given its context.
        this.ctx = getActivity();

        this.initViews(mView);
        // Runs after initViews so that both chart fields are set and the null check lets the first
        // build through.
        this.notifyDatasetHasChanged();
        return mView;
    }


    /*****************************************************************************
     * PRIVATES METHODS
     *****************************************************************************/
    private void initViews(View mView) {
        /** PIE CHART **/
        this.pieChartExpenses = (PieChart) mView.findViewById(R.id.chart_pager_piechart);
        this.pieChartRevenu = (PieChart) mView.findViewById(R.id.chart_pager_piechart2);
    }


    private void updatePieGraph() {
        // Each update runs its own DAO query, so in operation mode the month's operations are read
        // twice per refresh.
        this.updatePieGraphExpenses();
        this.updatePieGraphRevenue();
    }


    private void updatePieGraphRevenue() {
        this.pieChartRevenu.setUsePercentValues(false);
        this.pieChartRevenu.setDescription("");
        this.pieChartRevenu.setNoDataText(ctx.getResources().getString(R.string.chart_no_data_header));
        this.pieChartRevenu.setNoDataTextDescription(ctx.getResources().getString(R.string.chart_no_data_payload));

        // This paint draws the no-data texts; setAlpha must come after setColor, because setColor
        // also sets the alpha, here from opaque black.
        Paint p = this.pieChartRevenu.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.BLACK); // text color
        p.setAlpha(97);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // enable hole and configure
        this.pieChartRevenu.setDrawHoleEnabled(true);
        this.pieChartRevenu.setHoleColorTransparent(true);
        this.pieChartRevenu.setHoleRadius(50f);
        this.pieChartRevenu.setTransparentCircleRadius(55f);

        this.pieChartRevenu.setRotationAngle(0);
        this.pieChartRevenu.setRotationEnabled(true);
        //gestion des datas
        this.prepareRevenueDatas();
        this.addRevenueData();

        // customize legend entries
        Legend l = this.pieChartRevenu.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(20f); // set the size of the legend forms/shapes
        l.setXEntrySpace(20f); // set the space between the legend entries on the x-axis
        l.setYEntrySpace(5f); // set the space between the legend entries on the y-axis
        l.setYOffset(20f);  // set the space between the legend & the chart


        // Animates only when the app-wide setting from Resources allows it; otherwise the chart
        // appears at once.
        if (Resources.getInstance(ctx).areAnimationsEnabled()) {
            this.pieChartRevenu.animateXY(Constantes.CHART_X_ANIMATION_MILLIS, Constantes.CHART_Y_ANIMATION_MILLIS, Easing.EasingOption.EaseInOutCirc, Easing.EasingOption.EaseInOutCirc);
        }
    }

    private void updatePieGraphExpenses() {
        this.pieChartExpenses.setUsePercentValues(false);
        this.pieChartExpenses.setDescription("");
        this.pieChartExpenses.setNoDataText(ctx.getResources().getString(R.string.chart_no_data_header));
        this.pieChartExpenses.setNoDataTextDescription(ctx.getResources().getString(R.string.chart_no_data_payload));

        Paint p = this.pieChartExpenses.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.BLACK); // text color
        p.setAlpha(97);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // enable hole and configure
        this.pieChartExpenses.setDrawHoleEnabled(true);
        this.pieChartExpenses.setHoleColorTransparent(true);
        this.pieChartExpenses.setHoleRadius(50f);
        this.pieChartExpenses.setTransparentCircleRadius(55f);

        this.pieChartExpenses.setRotationAngle(0);
        this.pieChartExpenses.setRotationEnabled(true);
        //gestion des datas
        this.prepareExpensesDatas();
        this.addExpensesData();

        // customize legend entries
        Legend l = this.pieChartExpenses.getLegend();
        l.setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
        l.setWordWrapEnabled(true);
        l.setForm(Legend.LegendForm.CIRCLE);
        l.setFormSize(20f); // set the size of the legend forms/shapes
        l.setXEntrySpace(20f); // set the space between the legend entries on the x-axis
        l.setYEntrySpace(5f); // set the space between the legend entries on the y-axis
        l.setYOffset(20f);  // set the space between the legend & the chart


        if (Resources.getInstance(ctx).areAnimationsEnabled()) {
            this.pieChartExpenses.animateXY(Constantes.CHART_X_ANIMATION_MILLIS, Constantes.CHART_Y_ANIMATION_MILLIS, Easing.EasingOption.EaseInOutCirc, Easing.EasingOption.EaseInOutCirc);
        }
    }

    private void prepareExpensesDatas() {
        this.expensesValues = new HashMap<ECategoryType, Float>();

        // Operation mode covers only the stored month, and getType() false marks an expense. For
        // example, expenses of 12.5 and 7.5 in one category and 4 in another give map entries of
        // 20 and 4 and a total of 24.
        if(this.currentOperationType.equals(EOperationType.OPERATION)){
            final ArrayList<StandardOperation> currentMonthList = Resources.getInstance(ctx).getOperationDAO().getAllOperationForMonth(this.month, this.accountId);
            for (int i = 0; i < currentMonthList.size(); i++) {
                if (!currentMonthList.get(i).getType()) { //it is an expense
                    float currentValue = currentMonthList.get(i).getAbsoluteMontant();
                    // get returns a boxed Float, so the sum is read only after containsKey reports
                    // the category; for a missing key get gives null, and unboxing it would throw.
                    if (this.expensesValues.containsKey(currentMonthList.get(i).getCategoryType())) {
                        currentValue += this.expensesValues.get(currentMonthList.get(i).getCategoryType());
                    }
                    this.expensesValues.put(currentMonthList.get(i).getCategoryType(), currentValue);

                    //calcul total monthly expenses
                    if (!currentMonthList.get(i).getType()) {
                        this.totalExpenses+=currentMonthList.get(i).getAbsoluteMontant();
                    }
                }
            }
        } else if(this.currentOperationType.equals(EOperationType.RECCURENCE)){
            final ArrayList<RecurrenceOperation> currentRecurrenceList = Resources.getInstance(ctx).getRecurrenceDAO().getAllRecurrences(this.accountId);
            for (int i = 0; i < currentRecurrenceList.size(); i++) {
                if(!currentRecurrenceList.get(i).getCategoryType().equals(ECategoryType.REFUND)
                        && !currentRecurrenceList.get(i).getCategoryType().equals(ECategoryType.REVENUE)){
                    float currentValue = currentRecurrenceList.get(i).getAbsoluteMontant();
                    if (this.expensesValues.containsKey(currentRecurrenceList.get(i).getCategoryType())) {
                        currentValue += this.expensesValues.get(currentRecurrenceList.get(i).getCategoryType());
                    }
                    this.expensesValues.put(currentRecurrenceList.get(i).getCategoryType(), currentValue);

                    //calcul total monthly expenses
                    if (!currentRecurrenceList.get(i).getType()) {
                        this.totalExpenses+=currentRecurrenceList.get(i).getAbsoluteMontant();
                    }
                }
            }
        }
    }

    private void prepareRevenueDatas() {
        this.revenueValues = new HashMap<ECategoryType, Float>();

        // Mirrors the expenses pass: getType() true marks a revenue, and amounts are summed per
        // category in the same way.
        if(this.currentOperationType.equals(EOperationType.OPERATION)){
            final ArrayList<StandardOperation> currentMonthList = Resources.getInstance(ctx).getOperationDAO().getAllOperationForMonth(this.month, this.accountId);
            for (int i = 0; i < currentMonthList.size(); i++) {
                if (currentMonthList.get(i).getType()) { //it is a revenue
                    float currentValue = currentMonthList.get(i).getAbsoluteMontant();
                    if (this.revenueValues.containsKey(currentMonthList.get(i).getCategoryType())) {
                        currentValue += this.revenueValues.get(currentMonthList.get(i).getCategoryType());
                    }
                    this.revenueValues.put(currentMonthList.get(i).getCategoryType(), currentValue);

                    //calcul total monthly revenue
                    if (currentMonthList.get(i).getType()) {
                        this.totalRevenue+=currentMonthList.get(i).getAbsoluteMontant();
                    }
                }
            }
        } else if(this.currentOperationType.equals(EOperationType.RECCURENCE)){
            final ArrayList<RecurrenceOperation> currentRecurrenceList = Resources.getInstance(ctx).getRecurrenceDAO().getAllRecurrences(this.accountId);
            for (int i = 0; i < currentRecurrenceList.size(); i++) {
                // REFUND and REVENUE recurrences are the revenues, the counterpart of the
                // expenses chart's filter.
                if(currentRecurrenceList.get(i).getCategoryType().equals(ECategoryType.REFUND)
                        || currentRecurrenceList.get(i).getCategoryType().equals(ECategoryType.REVENUE)){
                    float currentValue = currentRecurrenceList.get(i).getAbsoluteMontant();
                    if (this.revenueValues.containsKey(currentRecurrenceList.get(i).getCategoryType())) {
                        currentValue += this.revenueValues.get(currentRecurrenceList.get(i).getCategoryType());
                    }
                    this.revenueValues.put(currentRecurrenceList.get(i).getCategoryType(), currentValue);

                    //calcul total monthly revenue
                    if (currentRecurrenceList.get(i).getType()) {
                        this.totalRevenue+=currentRecurrenceList.get(i).getAbsoluteMontant();
                    }
                }
            }
        }

    }

    /**
     * With an empty map the chart is cleared, so it shows its no-data texts.
     */
    private void addExpensesData() {
        if(!this.expensesValues.isEmpty()){
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            ArrayList<String> xVals = new ArrayList<String>();

            // xIndex pairs each value with its label: the nth entry and the nth label share index
            // n, in the map's key order, so two categories give indexes 0 and 1.
            int xIndex = 0;
            for (ECategoryType key : this.expensesValues.keySet()) {
                yVals.add(new Entry(Utils.roundFloat(this.expensesValues.get(key)), xIndex++));

                // getName() is resolved with getString, so it must return a string resource id.
                xVals.add(ctx.getString(key.getName()));
            }

            PieDataSet dataSet = new PieDataSet(yVals, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            // add a lot of colors
            ArrayList<Integer> colors = new ArrayList<Integer>();

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());

            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            // Slice values are formatted by BudgetValueFormatter with the current currency.
            data.setValueFormatter(new BudgetValueFormatter(this.currency));
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);


            // The centre text is the title, the rounded total, a space and the currency. If
            // roundFloat returns 24.0f for a total of 24, Float.toString gives "24.0" and the text
            // ends in "24.0 €".
            pieChartExpenses.setCenterText(ctx.getResources().getString(R.string.pie_chart_center_title) + Float.toString(Utils.roundFloat(this.totalExpenses)) + " " + this.currency);
            // An ARGB string: black with partial alpha, so the centre text is dimmed.
            pieChartExpenses.setCenterTextColor(Color.parseColor("#8A000000"));
            pieChartExpenses.setCenterTextSize(20f);
            pieChartExpenses.setCenterTextTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // setData replaces the previous data set; the old highlight is cleared next so that it
            // does not refer to entries that have changed.
            this.pieChartExpenses.setData(data);

            // undo all highlights
            this.pieChartExpenses.highlightValue(null);

            this.pieChartExpenses.invalidate();
        } else {
            // Clearing also removes the slices of the previous refresh, so an empty month never
            // shows stale data.
            this.pieChartExpenses.clear();
        }
    }

    /**
     * Takes the same steps as the expenses chart, using the revenue map and total.
     */
    private void addRevenueData() {
        if(!this.revenueValues.isEmpty()){
            ArrayList<Entry> yVals = new ArrayList<Entry>();

            ArrayList<String> xVals = new ArrayList<String>();

            int xIndex = 0;
            for (ECategoryType key : this.revenueValues.keySet()) {
                yVals.add(new Entry(Utils.roundFloat(this.revenueValues.get(key)), xIndex++));

                xVals.add(ctx.getString(key.getName()));
            }

            PieDataSet dataSet = new PieDataSet(yVals, "");
            dataSet.setSliceSpace(3f);
            dataSet.setSelectionShift(5f);

            // add a lot of colors
            ArrayList<Integer> colors = new ArrayList<Integer>();

            for (int c : ColorTemplate.VORDIPLOM_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.JOYFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.COLORFUL_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.LIBERTY_COLORS)
                colors.add(c);

            for (int c : ColorTemplate.PASTEL_COLORS)
                colors.add(c);

            colors.add(ColorTemplate.getHoloBlue());

            dataSet.setColors(colors);

            PieData data = new PieData(xVals, dataSet);
            data.setValueFormatter(new BudgetValueFormatter(this.currency));
            data.setValueTextSize(11f);
            data.setValueTextColor(Color.BLACK);


            // Uses its own title string, followed by the rounded revenue total and the currency.
            pieChartRevenu.setCenterText(ctx.getString(R.string.pie_chart_revenue_center_title) + Float.toString(Utils.roundFloat(this.totalRevenue)) + " " + this.currency);
            pieChartRevenu.setCenterTextColor(Color.parseColor("#8A000000"));
            pieChartRevenu.setCenterTextSize(20f);
            pieChartRevenu.setCenterTextTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            this.pieChartRevenu.setData(data);

            // undo all highlights
            this.pieChartRevenu.highlightValue(null);

            this.pieChartRevenu.invalidate();
        } else {
            this.pieChartRevenu.clear();
        }
    }
}
