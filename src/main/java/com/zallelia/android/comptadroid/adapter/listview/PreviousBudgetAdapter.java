package com.zallelia.android.comptadroid.adapter.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists budgets with a checkbox each and collects the ones the user ticks.
 */
public class PreviousBudgetAdapter extends ArrayAdapter<Budget> {

	/**
	 * Holds Budget references, so remove relies on Budget.equals to match the ticked item.
	 */
	private List<Budget> selectedBudgets = new ArrayList<Budget>();
	
	public PreviousBudgetAdapter(Context context, List<Budget> items) {
		super(context, R.layout.previous_budget_layout, items);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Budget budget = getItem(position);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.previous_budget_layout, parent, false);
			viewHolder.name = (TextView) convertView.findViewById(R.id.previous_budget_layout_name);
			viewHolder.total = (TextView) convertView.findViewById(R.id.previous_budget_layout_amount);
			viewHolder.checked = (CheckBox) convertView.findViewById(R.id.previous_budget_layout_checkbox);
			convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.name.setText(budget.getName());
		// Unlike BudgetAdapter, the amount is not rounded and the currency is read from Resources
		// on each bind.
		viewHolder.total.setText(Float.toString(budget.getAmount())+" "+Resources.getInstance(getContext()).getCurrency());
		
		// A recycled checkbox shows whether the budget now at this position is ticked; the old
		// listener is dropped first so that this does not tick or untick the previous budget.
		viewHolder.checked.setOnCheckedChangeListener(null);
		viewHolder.checked.setChecked(selectedBudgets.contains(budget));
		// The listener is replaced on every bind so a recycled checkbox reports the budget now at
		// this position.
		viewHolder.checked.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					// No duplicate check: a checkbox ticked again adds the same budget a second
					// time.
					selectedBudgets.add(budget);
				}
				else
				{
					selectedBudgets.remove(budget);
				}
			}
		});
		return convertView;
	}
	
	public List<Budget> getSelectedBudgets()
	{
		// Returns the live list, not a copy; callers see later ticks and unticks.
		return selectedBudgets;
	}
	
	private static class ViewHolder {
		TextView name;
		TextView total;
		CheckBox checked;
	}
}
