/*
 * Shows one budget read-only: a ring chart of how much of it is left, a block of summary fields,
 * and a scrolling list of the operations charged to it. onCreate reads the budget ID from the
 * launching intent and loads the budget, its operations and its account through the DAOs of the
 * Resources singleton into fields. It then calls the three setup methods, which only read those
 * fields. Each row also asks the API queue DAO whether the operation has a pending sync, which
 * decides the colour of its status dot.
 */
package com.zallelia.android.comptadroid.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.RoundedBitmapLetterProvider;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class BudgetDetailsActivity extends Activity {

    /**
     * Intent extra key for the budget to show; the value must be a decimal string, because
     * onCreate parses it with Long.valueOf.
     */
    public static final String EXTRA_BUDGET_ID = "com.zallelia.android.comptadroid.activities.BudgetDetailsActivity.budget_id";

    private Logger logger = null;
    private Budget selectedBudget = null;
    private Account budgetAccount = null;
    /**
     * Starts empty and is replaced in onCreate; setup_details_views counts it and
     * setup_budget_operations_views builds one row per element.
     */
    private List<StandardOperation> budgetOperations = new ArrayList<>();
    private ScrollView operationScrollView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.budget_details_layout);
        logger = new Logger(this, BudgetDetailsActivity.class);

        setTitle("Budget details");

        // Long.valueOf throws NumberFormatException when the extra is missing (null) or not
        // numeric, so a caller must always put this extra as a String.
        Long budgetID = Long.valueOf(getIntent().getStringExtra(EXTRA_BUDGET_ID));
        logger.debug("Got budgetID from intent: " + budgetID);

        // The budget must be loaded first: its account id feeds the account lookup, and all three
        // setup methods read selectedBudget.
        selectedBudget = Resources.getInstance(this).getBudgetDAO().getBudgetByID( budgetID );
        logger.debug("Retrieved budget: " + selectedBudget.toString());

        budgetOperations = Resources.getInstance(this).getOperationDAO().getAllOperationForBudget( budgetID );
        logger.debug("Got <" + budgetOperations.size() + "> operations for budget " + selectedBudget.getName());

        budgetAccount = Resources.getInstance(this).getAccountDAO().getAccountById( selectedBudget.get_account_id() );
        logger.debug("Retrieved budget account <" + budgetAccount.get_name() + ">" );

        // These run after all three fields are set, since each one dereferences selectedBudget,
        // budgetAccount or budgetOperations.
        setup_chart_view();
        setup_details_views();
        setup_budget_operations_views();

        logger.info("Details about budget <"+ selectedBudget.getName() +"> successfully retrieved");
    }

    /**
     * Draws a two-slice ring with no legend, slice labels or values, filled from selectedBudget,
     * with the remaining and total amounts in the centre text.
     */
    private void setup_chart_view(){
        PieChart chart = (PieChart) findViewById(R.id.budget_details_chart);

        chart.setUsePercentValues(false);
        chart.setDescription("");
        chart.setNoDataText(getResources().getString(R.string.chart_no_data_header));
        chart.setNoDataTextDescription(getResources().getString(R.string.chart_no_data_payload));

        // PAINT_INFO is the paint for the no-data message, so this styles the text set just above.
        Paint paint = chart.getPaint(Chart.PAINT_INFO);
        paint.setColor(Color.BLACK);
        paint.setAlpha(97);
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        chart.setDrawHoleEnabled(true);
        chart.setHoleColorTransparent(true);
        // An 80% hole leaves a thin ring, and the -90 rotation starts the first slice at the top
        // of the circle.
        chart.setHoleRadius(80f);
        chart.setTransparentCircleRadius(55f);
        chart.setRotationAngle(-90);
        chart.setRotationEnabled(false);

        //The pie chart data are set up here.
        //A budget chart shows 2 values:
        //  - The percentage of money used by the budget
        //  - the percentage of money remaining
        float remainingPercentage = ( selectedBudget.getCurrentAmount() * 100 ) / selectedBudget.getAmount();
        // A negative current amount (overspent) is clamped to 0, giving slices of 100 and 0.
        if(remainingPercentage < 0) remainingPercentage = 0;

        List<Entry> entries = new ArrayList<Entry>();
        List<String> legends = new ArrayList<String>();
        // The first entry is the used share (100 - remaining) and the second the remaining share;
        // with 25.0 these are 75 and 25.
        entries.add(new Entry(100 - remainingPercentage, 1));
        entries.add(new Entry(remainingPercentage, 0));

        // One empty label per entry, as the PieData constructor expects, since slice text and the
        // legend are turned off.
        legends.add("");
        legends.add("");

        PieDataSet dataSet = new PieDataSet(entries, "");

        dataSet.setSliceSpace(0f);
        dataSet.setSelectionShift(5f);

        // Colours are applied to entries in list order, so the first colour set below goes to the
        // first entry and grey to the second.
        ArrayList<Integer> usedColors = new ArrayList<Integer>();
        // Thresholds on the remaining share: 50 or more picks green, 25 up to 50 yellow, below 25
        // red; the 25.0 example gets yellow.
        if(remainingPercentage >= 50){
            usedColors.add(getResources().getColor(R.color.budget_green));
        }else if(remainingPercentage >= 25){
            usedColors.add(getResources().getColor(R.color.budget_yellow));
        }else{
            usedColors.add(getResources().getColor(R.color.budget_red));
        }

        usedColors.add(getResources().getColor(R.color.budget_grey));

        dataSet.setColors(usedColors);
        dataSet.setDrawValues(false);

        PieData data = new PieData(legends, dataSet);
        data.setValueTextSize(11f);
        data.setValueTextColor(Color.BLACK);

        chart.setData(data);

        Legend l = chart.getLegend();
        l.setEnabled(false);

        chart.setDrawSliceText(false);
        // The centre text is (amount - currentAmount) over amount, each rounded by
        // Utils.roundFloat and followed by the currency; amount 120 and current 30 show 90 over
        // 120.
        chart.setCenterText(Utils.roundFloat(selectedBudget.getAmount() - selectedBudget.getCurrentAmount()) +
                " " + Resources.getInstance(this).getCurrency() + " / " +
                Utils.roundFloat(selectedBudget.getAmount()) + " " +
                Resources.getInstance(this).getCurrency());
        chart.setCenterTextColor(Color.argb(175,0,0,0));
        chart.setCenterTextSize(17f);
        chart.setCenterTextRadiusPercent(0.75f);

        // Passing null clears any highlighted slice before the redraw.
        chart.highlightValue(null);
        chart.invalidate();

        // The entry animation plays only when the user's animation setting is on; otherwise the
        // chart appears already drawn.
        if(Resources.getInstance(this).areAnimationsEnabled()) {
            chart.animateXY(Constantes.CHART_X_ANIMATION_MILLIS, Constantes.CHART_Y_ANIMATION_MILLIS, Easing.EasingOption.EaseInOutCirc, Easing.EasingOption.EaseInOutCirc);
        }

        // Touch is switched off after setup, so the chart cannot be tapped or selected.
        chart.setTouchEnabled(false);
    }

    /**
     * Copies the budget's fields and its account name into the summary views; amounts are shown
     * raw, unlike the rounded chart centre text.
     */
    private void setup_details_views(){
        TextView budget_name = findViewById(R.id.budget_detail_budget_name);
        TextView budget_month = findViewById(R.id.budget_detail_budget_month);
        TextView budget_year = findViewById(R.id.budget_detail_budget_year);
        TextView budget_account_name = findViewById(R.id.budget_detail_account_name);
        TextView budget_total = findViewById(R.id.budget_detail_budget_total);
        TextView budget_available = findViewById(R.id.budget_detail_budget_available);
        TextView budget_ope_count = findViewById(R.id.budget_detail_budget_operation_count);

        budget_name.setText(selectedBudget.getName());
        // Utils.Month converts the stored month number into a readable month name.
        budget_month.setText(Utils.Month.monthNumberToString(this, selectedBudget.getMonth()));
        budget_year.setText(String.valueOf(selectedBudget.get_year()));
        budget_account_name.setText(budgetAccount.get_name());
        budget_total.setText(selectedBudget.getAmount() + " " + Resources.getInstance(this).getCurrency());
        budget_available.setText(selectedBudget.getCurrentAmount()+ " " + Resources.getInstance(this).getCurrency());
        // The operation count comes from the list loaded in onCreate, so it always matches the
        // number of rows built below.
        budget_ope_count.setText(String.valueOf(budgetOperations.size()));
    }

    /**
     * Inflates one operation_listview_item row per operation into a vertical LinearLayout, then
     * puts that layout into the ScrollView as its single child, since a ScrollView may host only
     * one direct child.
     */
    private void setup_budget_operations_views(){
        operationScrollView = findViewById(R.id.budget_details_layout_operation_scv);
        LinearLayout operationHolder = new LinearLayout(this);
        operationHolder.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater layoutInflater = LayoutInflater.from(this);

        for ( StandardOperation operation : budgetOperations){
            // Inflating with a null parent and attachToRoot false returns the row unattached, so
            // operationHolder.addView below attaches it.
            View convertView = layoutInflater.inflate(R.layout.operation_listview_item, null, false);

            SwipeLayout swipe_layout = convertView.findViewById(R.id.operation_listview_item_swipelayout);
            LinearLayout bottomWrapper = convertView.findViewById(R.id.operation_listview_item_bottom_wrapper);
            RelativeLayout container = convertView.findViewById(R.id.operation_listview_item_container);
            LinearLayout topContainer = convertView.findViewById(R.id.operation_listview_item_topcontainer);

            TextView libele = convertView.findViewById(R.id.operation_listview_item_libele);
            TextView montant = convertView.findViewById(R.id.operation_listview_item_amount);

            ImageView paymentMethode = convertView.findViewById(R.id.operation_listview_item_payment_method);

            TextView created_ts = convertView.findViewById(R.id.operation_listview_item_created_ts);
            TextView pointed_ts = convertView.findViewById(R.id.operation_listview_item_pointed_ts);

            ImageView category = convertView.findViewById(R.id.operation_listview_item_category_IV);

            View tile =  convertView.findViewById(R.id.operation_listview_item_tile);
            ImageView createdIcon = convertView.findViewById(R.id.operation_listview_item_created_IV);
            ImageView pointedIcon = convertView.findViewById(R.id.operation_listview_item_pointed_IV);

            View familyStatus = convertView.findViewById(R.id.operation_listview_item_family_status);

            LinearLayout checkNumberLayout = convertView.findViewById(R.id.operation_listview_item_check_number_layout);
            TextView checkNumber = convertView.findViewById(R.id.operation_listview_item_check_number);

            LinearLayout budgetLayout = convertView.findViewById(R.id.operation_listview_item_budget_layout);
            TextView budgetText = convertView.findViewById(R.id.operation_listview_item_budget);

            //bottom wrapper
            ImageView checkIcon = convertView.findViewById(R.id.operation_listview_item_btm_img_check);
            ImageView editIcon = convertView.findViewById(R.id.operation_listview_item_btm_img_edit);
            ImageView removeIcon = convertView.findViewById(R.id.operation_listview_item_btm_img_remove);

            //debug layout
            LinearLayout debug_layout = convertView.findViewById(R.id.operation_listview_item_debug_layout);
            TextView guidText = convertView.findViewById(R.id.operation_listview_item_debug_GUID);
            TextView idText = convertView.findViewById(R.id.operation_listview_item_debug_ID);

            /**
             * The budget reference is hidden on the budget details page
             */
            budgetLayout.setVisibility(View.GONE);

            // The debug block is always hidden on this screen.
            debug_layout.setVisibility(View.GONE);

            // Swiping is off in every direction, so the bottom wrapper's check, edit and remove
            // actions cannot be reached from here.
            swipe_layout.setEnabled(false);
            swipe_layout.setRightSwipeEnabled(false);
            swipe_layout.setBottomSwipeEnabled(false);

            libele.setText(operation.getLibele());
            montant.setText(operation.getMontantAsFloat() + " " + Resources.getInstance(this).getCurrency());
            paymentMethode.setImageResource(operation.getPaymentMethod().getResource());
            category.setImageResource(operation.getCategoryType().getResource());
            created_ts.setText(operation.getCreated_ts());
            // The pointed timestamp is filled only when preleve is 1; otherwise it keeps the text
            // from the layout.
            if (operation.getPreleve() == 1) {
                pointed_ts.setText(operation.getPreleve_ts());
            }
            checkNumber.setText(String.valueOf(operation.getCheckNumber()));
            // The check number row stays visible only for BANK_CHECK operations, although its text
            // is set for every operation.
            checkNumberLayout.setVisibility(operation.getPaymentMethod().equals(EPaymentMethod.BANK_CHECK)? View.VISIBLE : View.GONE);

            RoundedBitmapLetterProvider letterProvider = new RoundedBitmapLetterProvider(this);

            final int tileSize = getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
            // The letter tile is drawn from the operation label at the square size of the
            // letter_tile_size dimension.
            final Bitmap letterTile = letterProvider.getLetterTile(operation.getLibele(), operation.getLibele(), tileSize, tileSize);
            tile.setBackground(new BitmapDrawable(letterTile));

            // A guid of -1 marks an operation with no server id. Either way, a pending API queue
            // item for this operation id turns the dot orange. Otherwise the dot is red without a
            // guid and green with one.
            if(operation.getGuid() == -1){
                // mutate() gives this row its own copy of the drawable state, so recolouring it
                // does not change the status dots of rows that share the same background.
                GradientDrawable bgShape = (GradientDrawable)familyStatus.getBackground().mutate();
                if (Resources.getInstance(this).getApiQueueDAO().getApiQueueItemByObjectID( operation.getId(), EApiObjectType.OPERATION ) != null) {
                    bgShape.setColor(getResources().getColor(R.color.orange));
                } else {
                    bgShape.setColor(getResources().getColor(R.color.red));
                }
                familyStatus.setBackground(bgShape);
            }else {
                GradientDrawable bgShape = (GradientDrawable)familyStatus.getBackground().mutate();
                if (Resources.getInstance(this).getApiQueueDAO().getApiQueueItemByObjectID( operation.getId(), EApiObjectType.OPERATION ) != null) {
                    bgShape.setColor(getResources().getColor(R.color.orange));
                } else {
                    bgShape.setColor(getResources().getColor(R.color.green));
                }
                familyStatus.setBackground(bgShape);
            }

            // The status dot is coloured for every row but shown only when family mode is enabled.
            familyStatus.setVisibility(Resources.getInstance(this).isFamilyModeEnabled() ? View.VISIBLE : View.GONE );

            operationHolder.addView(convertView);
        }

        // Added once, after all rows are built, so the ScrollView gets exactly one child even when
        // the list is empty.
        operationScrollView.addView(operationHolder);
    }
}
