/*
 * Binds each Budget to a list row showing its name, total and remaining amounts with a currency
 * suffix, plus a progress bar of the remaining share coloured by band. When the family mode
 * preference is on, the row also shows a coloured status marker. getView then calls
 * populateOperationList, which loads the budget's operations from the operation DAO and inflates
 * one sub-row per operation. Views are cached in a ViewHolder kept as the row's tag, so each bind
 * must reset anything a recycled row still shows from an earlier budget.
 */
package com.zallelia.android.comptadroid.adapter.listview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Operation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class BudgetAdapter extends ArrayAdapter<Budget> {
	
	private Budget selectedBudget = null;
	/**
	 * Defaults to the euro sign; setCurrency changes the suffix only for rows bound afterwards,
	 * including the operation sub-rows, which receive it in populateOperationList.
	 */
	private String currency = "\u20ac";
	private Logger logger = null;

	public BudgetAdapter(Context ctx, ArrayList<Budget> items) {
		super(ctx, R.layout.budget_listview_item, items);
		this.logger = new Logger(ctx, BudgetAdapter.class);
	}
	
	public void setCurrency(String currency) {
		this.currency = currency;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Budget budget= getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.budget_listview_item, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.budget_listview_item_name);
			viewHolder.bar = (ProgressBar) convertView.findViewById(R.id.budget_listview_item_progress);
			viewHolder.total = (TextView) convertView.findViewById(R.id.budget_listview_item_total);
			viewHolder.available = (TextView) convertView.findViewById(R.id.budget_listview_item_available);
			viewHolder.familyStatus = convertView.findViewById(R.id.budget_listview_item_family_status);
			viewHolder.layoutDivider = convertView.findViewById(R.id.budget_listview_item_layoutDivider);
			viewHolder.operationsLayout = (LinearLayout) convertView.findViewById(R.id.budget_listview_item_operationslayout);
			viewHolder.operations = new ArrayList<StandardOperation>();
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(budget.getName());
		viewHolder.total.setText(Float.toString(Utils.roundFloat(budget.getAmount())) + " " + currency);
		viewHolder.available.setText(Float.toString(Utils.roundFloat(budget.getCurrentAmount())) + " " + currency);
		// Remaining percentage, computed in two steps and truncated to an int: a current amount of
		// 37.5 and a total of 150 give 3750 / 150 = 25. A negative current amount gives a negative
		// value, which falls in the red band.
		int progress = (int)(budget.getCurrentAmount()*100);
		progress = (int)(progress/budget.getAmount());
		viewHolder.bar.setMax(100);
		viewHolder.bar.setProgress(progress);
		// Bands are below 25 red, 25 to 49 orange and 50 or more green, with the same colour on
		// the available text; the 25 from the example above is orange.
		if(progress < 25)
		{
			viewHolder.bar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_red));
			viewHolder.available.setTextColor(getContext().getResources().getColor(R.color.red));
		}
		else if(progress < 50)
		{
			viewHolder.bar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_orange));
			viewHolder.available.setTextColor(getContext().getResources().getColor(R.color.orange));
		}
		else
		{
			viewHolder.bar.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_green));
			viewHolder.available.setTextColor(getContext().getResources().getColor(R.color.green));
		}
		
		// Family mode coloration management
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
		// display the family status only if family mode is enabled
		if(sp.getBoolean("sp_fmode_enabled", false))
		{
			viewHolder.familyStatus.setVisibility(View.VISIBLE);
			// A GUID of -1 is orange when the API queue holds a BUDGET entry for this budget's
			// local id, and red with a warning when it does not; any other GUID is green.
			if(budget.getGuid() == -1)
			{
				// mutate() gives this view its own drawable state, so setting the colour does not
				// recolour the markers of other rows that share the same background.
				GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
				if(Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(budget.get_id(), EApiObjectType.BUDGET) != null)
				{
					bgShape.setColor(getContext().getResources().getColor(R.color.orange));
					logger.info("Budget " + budget.getName() + " has a GUID of -1 but tagged for insertion");
				}
				else
				{
					// Item not tagged for insertion, but having a GUID of -1
					bgShape.setColor(getContext().getResources().getColor(R.color.red));
					logger.warning("Budget " + budget.getName() + " has a GUID of -1 !");
				}
				viewHolder.familyStatus.setBackground(bgShape);
			}
			else
			{
				GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
				bgShape.setColor(getContext().getResources().getColor(R.color.green));
				viewHolder.familyStatus.setBackground(bgShape);
			}
		}
		else
		{
			viewHolder.familyStatus.setVisibility(View.GONE);
		}
		
		// Hidden on every bind so a recycled row does not keep the divider of a budget that had
		// operations; populateOperationList shows it again only when this budget has some.
		viewHolder.layoutDivider.setVisibility(View.GONE);
		populateOperationList(parent, viewHolder, budget.get_id());
		
		return convertView;
	}
	
	/**
	 * The recycled layout is emptied first so sub-rows of the previous budget never remain. Each
	 * operation is inflated with parent for layout parameters but not attached, then added to the
	 * operations layout.
	 */
	private void populateOperationList(ViewGroup parent, ViewHolder viewHolder, long budgetID)
	{
		viewHolder.operations.clear();
		viewHolder.operationsLayout.removeAllViewsInLayout();
		viewHolder.operations = Resources.getInstance(getContext()).getOperationDAO().getAllOperationForBudget(budgetID);
		
		if(viewHolder.operations.size() == 0)
		{
			// no operations to display, do nothing
			return;
		}
		
		viewHolder.layoutDivider.setVisibility(View.VISIBLE);
		
		LayoutInflater layoutInflater = LayoutInflater.from(this.getContext());
		for(int i = 0 ; i < viewHolder.operations.size() ; i++)
		{
			Operation operation = viewHolder.operations.get(i);
			// The adapter's currency is set on the operation before its amount text is read from
			// getMontant.
			operation.setCurrency(currency);
			// Inflate the correct layout with correct elements IDs
			View rowView = layoutInflater.inflate(R.layout.budget_listview_item_operation, parent, false);
			
			TextView libele = (TextView) rowView.findViewById(R.id.budget_listview_item_operation_libele);
			TextView amount = (TextView) rowView.findViewById(R.id.budget_listview_item_operation_amount);
			
			libele.setText(operation.getLibele());
			amount.setText(operation.getMontant());
			amount.setTextColor(operation.getDisplayColor());
			
			// Add the row to the operations layout
			viewHolder.operationsLayout.addView(rowView);
		}
		
	}
	
	/**
	 * With ArrayAdapter's default notify-on-change, both clear and addAll notify the list, so
	 * visible rows are rebound.
	 */
	public void updateData(ArrayList<Budget> budgets) {
		// clear all elements
		this.clear();
		// add all elements from the list
		this.addAll(budgets);
	}
	
	private static class ViewHolder {
		TextView name;
		TextView total;
		TextView available;
		ProgressBar bar;
		LinearLayout operationsLayout;
		ArrayList<StandardOperation> operations;
		View familyStatus;
		View layoutDivider;
	}
}
