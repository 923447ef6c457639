/*
 * Shows each budget as a swipeable grid cell holding its name, a family-sync status dot and a ring
 * chart of the share still available. getView reuses cells through a ViewHolder kept in the view
 * tag, rebinds the swipe action listeners to the current budget and highlights the selected
 * budget. It also colors the status dot from the API sync queue and redraws the chart.
 * selectedBudget and currency are set from outside and take effect on the next getView, and a
 * non-null selection also stops the chart animation. The context must be a MainActivity, since
 * each swipe listener casts it.
 */
package com.zallelia.android.comptadroid.adapter.gridview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.listeners.operationListViewListener.SwipeLayoutActionClickListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class BudgetGridviewAdapter extends ArraySwipeAdapter<Budget> {

    /**
     * Compared with each budget by id, not by reference; null means nothing is selected.
     */
    private Budget selectedBudget = null;
    /**
     * Used in the chart's center text after both the spent and the total amount.
     */
    private String currency = "€";

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.budget_gridview_swipelayout;
    }

    public BudgetGridviewAdapter(Context ctx, ArrayList<Budget> items) {
        super(ctx, R.layout.budget_gridview_item, items);
    }


    public void setCurrency(String c) {
        currency = c;
    }

    /**
     * Custom ViewHolder class to reduce memory cost
     */
    private static class ViewHolder {
        View family_status;
        TextView name;
        PieChart chart;
        GridLayout bottom_view;
        SwipeLayout swipe_layout;
        ImageView btm_edit;
        ImageView btm_remove;
        ImageView btm_report;
        ImageView btm_info;
        RelativeLayout layout;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        Budget b = (Budget) getItem(position);
        // A new cell looks up all its views once and stores them as the tag. A recycled cell reads
        // them back, so findViewById runs only when a cell is inflated.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.budget_gridview_item, parent, false);

            viewHolder.swipe_layout = (SwipeLayout) convertView.findViewById(R.id.budget_gridview_swipelayout);
            viewHolder.bottom_view = (GridLayout) convertView.findViewById(R.id.budget_gridview_bottom_wrapper);
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.budget_gridview_layout);
            viewHolder.name = (TextView) convertView.findViewById(R.id.budget_gridview_item_name);
            viewHolder.chart = (PieChart) convertView.findViewById(R.id.budget_gridview_item_chart);
            viewHolder.family_status = convertView.findViewById(R.id.budget_gridview_item_family_status);
            viewHolder.btm_edit = (ImageView) convertView.findViewById(R.id.budget_gridview_btm_img_edit);
            viewHolder.btm_remove = (ImageView) convertView.findViewById(R.id.budget_gridview_btm_img_remove);
            viewHolder.btm_report = (ImageView) convertView.findViewById(R.id.budget_gridview_btm_img_report);
            viewHolder.btm_info = (ImageView) convertView.findViewById(R.id.budget_gridview_btm_img_info);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Initialize swipe layout
        initSwipeLayout(viewHolder, b);

        // Setup content
        viewHolder.name.setText(b.getName());
        // setup background if budget is selected
        if (selectedBudget != null && selectedBudget.get_id() == b.get_id())
            viewHolder.layout.setBackgroundColor(getContext().getResources().getColor(R.color.selected_bg_operation));
        else
            viewHolder.layout.setBackgroundColor(Color.WHITE);

        // Family mode is read from preferences on each bind; when it is off, the status dot is
        // hidden with GONE.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences.getBoolean("sp_fmode_enabled", false)) {
            viewHolder.family_status.setVisibility(View.VISIBLE);
            // A guid of -1 gives red and any other guid gives green. In both cases, a pending
            // sync-queue entry for this budget's id turns the dot orange instead.
            if (b.getGuid() == -1) {
                // Get the current state of the round rect
                GradientDrawable bgShape = (GradientDrawable)viewHolder.family_status.getBackground().mutate();
                if (Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(b.get_id(), EApiObjectType.BUDGET) != null)
                    bgShape.setColor(getContext().getResources().getColor(R.color.orange));
                else
                    bgShape.setColor(getContext().getResources().getColor(R.color.red));
                viewHolder.family_status.setBackground(bgShape);
            } else {
                // Get the current state of the round rect
                GradientDrawable bgShape = (GradientDrawable)viewHolder.family_status.getBackground().mutate();
                if ((Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(b.get_id(), EApiObjectType.BUDGET) != null))
                    bgShape.setColor(getContext().getResources().getColor(R.color.orange));
                else
                    bgShape.setColor(getContext().getResources().getColor(R.color.green));
                viewHolder.family_status.setBackground(bgShape);
            }
        } else {
            viewHolder.family_status.setVisibility(View.GONE);
        }
        // The chart animates only while no budget is selected.
        populatePieChart(b, viewHolder.chart, selectedBudget == null);

        return convertView;
    }

    /**
     * Retrieve the viewholder containing all swipe layout views and apply listeners
     * @param viewHolder
     * @param b
     */
    private void initSwipeLayout(ViewHolder viewHolder, Budget b) {
        // Add swipe features to our chart
        viewHolder.swipe_layout.setShowMode(Constantes.SWIPE_LAYOUT_SHOW_MODE);

        // only allow swiping from the left
        viewHolder.swipe_layout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.bottom_view);
        viewHolder.swipe_layout.setRightSwipeEnabled(false);

        // Listeners are rebuilt on every bind, so a recycled cell's buttons act on the budget it
        // now shows. Each listener also receives the swipe layout.
        SwipeLayoutActionClickListener editAction =
                new SwipeLayoutActionClickListener(((MainActivity) getContext()), EActionType.EDIT, viewHolder.swipe_layout);
        editAction.setBudget(b);
        viewHolder.btm_edit.setOnClickListener(editAction);

        SwipeLayoutActionClickListener removeAction =
                new SwipeLayoutActionClickListener(((MainActivity) getContext()), EActionType.REMOVE, viewHolder.swipe_layout);
        removeAction.setBudget(b);
        viewHolder.btm_remove.setOnClickListener(removeAction);

        SwipeLayoutActionClickListener reportAction =
                new SwipeLayoutActionClickListener(((MainActivity) getContext()), EActionType.REPORT, viewHolder.swipe_layout);
        reportAction.setBudget(b);
        viewHolder.btm_report.setOnClickListener(reportAction);

        SwipeLayoutActionClickListener infoAction =
                new SwipeLayoutActionClickListener(((MainActivity) getContext()), EActionType.INFO, viewHolder.swipe_layout);
        infoAction.setBudget(b);
        viewHolder.btm_info.setOnClickListener(infoAction);
    }

    /**
     * Initialize the pie chart of the budget
     * @param b
     * @param chart
     */
    private void populatePieChart(Budget b, PieChart chart, boolean animate) {
        // Every chart setting is reapplied on each bind, because the chart may come from a
        // recycled cell that showed another budget.
        chart.setUsePercentValues(false);
        chart.setDescription("");
        chart.setNoDataText(getContext().getResources().getString(R.string.chart_no_data_header));
        chart.setNoDataTextDescription(getContext().getResources().getString(R.string.chart_no_data_payload));

        // style the info text
        Paint p = chart.getPaint(Chart.PAINT_INFO);
        p.setColor(Color.BLACK);
        // An alpha of 97 out of 255 makes the info text black at about 38% opacity.
        p.setAlpha(97);
        p.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        chart.setDrawHoleEnabled(true);
        chart.setHoleColorTransparent(true);
        // The hole radius is a percentage of the chart radius, so the colored ring is the outer
        // 20%.
        chart.setHoleRadius(80f);
        chart.setTransparentCircleRadius(55f);

        chart.setRotationAngle(-90f);
        // disable rotation of the chart by touch
        chart.setRotationEnabled(false);

        // Share of the budget still available, e.g. 30 left of 120 gives 25. A zero amount gives
        // infinity or NaN, and a negative result is clamped to 0, but values above 100 are kept.
        float budget_avancement_percent = 100f * b.getCurrentAmount() / b.getAmount();
        if (budget_avancement_percent < 0)
            budget_avancement_percent = 0;

        List<Entry> entries = new ArrayList<>();
        List<String> legends = new ArrayList<>();

        // The x index puts the used share at 1 and the rest at 0; the first color below goes with
        // the first entry here, the grey with the second.
        entries.add(new Entry(100 - budget_avancement_percent, 1));
        entries.add(new Entry(budget_avancement_percent, 0));
        // PieData needs one x label per x index used by the entries (0 and 1), so two blank labels
        // are added. Nothing shows them, since the legend and slice text are turned off below.
        legends.add("");
        legends.add("");

        PieDataSet dataSet = new PieDataSet(entries, "");
        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        ArrayList<Integer> usedColors = new ArrayList<>();

        // The color follows the available share: 50 or more is green, 25 up to 50 is yellow, below
        // 25 is red. For example, 30 left of 120 gives 25, which is yellow, and 20 left gives
        // about 16.7, which is red. A NaN from a zero amount and zero current fails both tests and
        // ends up red.
        if (budget_avancement_percent >= 50) {
            usedColors.add(getContext().getResources().getColor(R.color.budget_green));
        } else if (budget_avancement_percent >= 25) {
            usedColors.add(getContext().getResources().getColor(R.color.budget_yellow));
        } else {
            usedColors.add(getContext().getResources().getColor(R.color.budget_red));
        }
        usedColors.add(getContext().getResources().getColor(R.color.budget_grey));

        dataSet.setColors(usedColors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(legends, dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        chart.setData(data);

        Legend legend = chart.getLegend();
        legend.setEnabled(false);
        chart.setDrawSliceText(false);

        // Spent over total, e.g. amount 120 and current 30 give "90 € / 120 €" with the
        // default currency.
        chart.setCenterText(Utils.roundFloat(b.getAmount() - b.getCurrentAmount()) + " " + currency +
                " / " + Utils.roundFloat(b.getAmount()) + " " + currency);
        // An alpha of 175 out of 255 draws the center text as black at about 69% opacity.
        chart.setCenterTextColor(Color.argb(175, 0, 0, 0));
        chart.setCenterTextSize(17f);
        chart.setCenterTextRadiusPercent(0.75f);

        // undo all highlights
        chart.highlightValue(null);

        // Forces a redraw with the new data, which a recycled chart still showing another budget
        // needs.
        chart.invalidate();

        // Animation also needs the app-wide switch from Resources, so selecting a budget or
        // turning animations off redraws the chart without the spin.
        if (animate && Resources.getInstance(getContext()).areAnimationsEnabled()) {
            // Spin-in chart
            chart.animateXY(Constantes.CHART_X_ANIMATION_MILLIS, Constantes.CHART_Y_ANIMATION_MILLIS, Easing.EasingOption.EaseInOutCirc, Easing.EasingOption.EaseInOutCirc);
        }

        // Prevent the chart from receiving touch
        chart.setTouchEnabled(false);
    }

    /**
     * Replaces all budgets by clearing the list and then adding the new one.
     */
    public void updateData(ArrayList<Budget> budgets) {
        this.clear();
        this.addAll(budgets);
    }

    /**
     * Only stores the budget; the highlight and the animation change on the next bind.
     */
    public void setSelectedBudget(Budget b) {
        this.selectedBudget = b;
    }
}
