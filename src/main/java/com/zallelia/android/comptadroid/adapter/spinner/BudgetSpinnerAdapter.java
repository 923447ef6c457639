/*
 * Shows budgets in a spinner, each row with a name and a progress bar coloured by how much of the
 * budget remains. Drop-down rows also show the current amount followed by the currency. The
 * currency comes from the app resources at construction and can be replaced with setCurrency.
 * getView and getDropDownView both bind through getCustomView, which inflates the row once and
 * caches its views in a holder tag. Position 0 is drawn with its name only.
 */
package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class BudgetSpinnerAdapter extends ArrayAdapter<Budget> {

	/**
	 * Appended to the amount text in drop-down rows; the constructor replaces this empty default
	 * with the stored currency.
	 */
	private String currency = "";

	public BudgetSpinnerAdapter(Context ctx, ArrayList<Budget> items) {
		// The text view id lets ArrayAdapter's own binding find the name view inside the row
		// layout.
		super(ctx, R.layout.spinner_budget_item, R.id.spinner_budget_item_name, items);
		currency = Resources.getInstance(ctx).getCurrency();
	}
	
	public void setCurrency(String c) {
		currency = c;
	}
	
	 @Override
     public View getView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent, false);
     }
	 
	 @Override
     public View getDropDownView(int position, View convertView, ViewGroup parent) {
         return getCustomView(position, convertView, parent, true);
     }
	
     private View getCustomView(int position, View convertView, ViewGroup parent, boolean isDropDownView) {

         // Get the data item for this position
    	 Budget budget = getItem(position);
         // Check if an existing view is being reused, otherwise inflate the view
         ViewHolder viewHolder; // view lookup cache stored in tag

         if (convertView == null) {
        	 viewHolder = new ViewHolder();
        	 LayoutInflater inflater = LayoutInflater.from(getContext());
        	 convertView = inflater.inflate(R.layout.spinner_budget_item, parent, false);

             viewHolder.name = (TextView) convertView.findViewById(R.id.spinner_budget_item_name);
             viewHolder.current_amount = (TextView) convertView.findViewById(R.id.spinner_budget_item_amount);
             viewHolder.progress = (ProgressBar) convertView.findViewById(R.id.spinner_budget_item_progress);

             convertView.setTag(viewHolder);
         } else {
             viewHolder = (ViewHolder) convertView.getTag();
         }

         // Percent of the budget still available, truncated toward zero, e.g. current 37.5 of
         // amount 150 gives 3750 / 150 = 25.
         int percent = (int)((int)(budget.getCurrentAmount() * 100.0F) / budget.getAmount());
         // With a maximum of 100, the percent reads directly as bar progress, and ProgressBar
         // clamps values outside 0 to 100.
         viewHolder.progress.setMax(100);
         viewHolder.progress.setProgress(percent);
         
         // Under 25 is red, 25 to 49 is orange and 50 and above is green, so the worked 25 above
         // is drawn orange.
         if(percent < 25) {
         	viewHolder.progress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_red));
         }
         else if(percent < 50) {
         	viewHolder.progress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_orange));
         }
         else {
         	viewHolder.progress.setProgressDrawable(getContext().getResources().getDrawable(R.drawable.budget_progressbar_green));
         }
         
         viewHolder.name.setText(budget.getName());
         // The first entry is a bare label with no amount and no bar, whatever its numbers.
         if(position == 0) {
        	 viewHolder.current_amount.setText("");
        	 viewHolder.progress.setVisibility(View.GONE);
        	 viewHolder.current_amount.setVisibility(View.GONE);
         }
         else {
        	 // The amount is rounded by roundFloat and shown in brackets with the currency after
        	 // it.
        	 viewHolder.current_amount.setText("(" + Utils.roundFloat(budget.getCurrentAmount()) + " " + currency + ")");
        	 // The amount shows only in the open list, while the bar shows in both views.
        	 viewHolder.current_amount.setVisibility(isDropDownView ? View.VISIBLE : View.GONE);
        	 viewHolder.progress.setVisibility(View.VISIBLE);
         }

         return convertView;
     }
     
     private static class ViewHolder {
         TextView name;
         TextView current_amount;
         ProgressBar progress;
     }

}
