/*
 * Shows month entries in an action-bar spinner, each row built from a model's month name and
 * counter text. The closed spinner and its drop-down both bind through getCustomView, which
 * inflates the row layout once and caches its two text views in a holder kept in the view's tag.
 * The drop-down flag decides whether the counter shows. setCounterForMonth changes one model's
 * counter by month name, and updateData replaces the whole list.
 */
package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Utils;
import com.zallelia.android.comptadroid.models.ActionbarSpinnerModel;

import java.util.ArrayList;

public class ActionbarMonthSpinnerAdapter extends ArrayAdapter<ActionbarSpinnerModel> {
	 
    public ActionbarMonthSpinnerAdapter(Context context, ArrayList<ActionbarSpinnerModel> objects) {
        super(context, R.layout.actionbar_spinner_item_layout, objects);
    }
 
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, false);
    }
 
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent, true);
    }
     
    /**
     * A recycled row keeps its holder, so only the text, visibility and colour set below change
     * between bindings.
     */
    public View getCustomView(int position, View convertView, ViewGroup parent, boolean dropDownView) {
        // Get the data item for this position
        ActionbarSpinnerModel model = getItem(position);    
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag
         
        if (convertView == null) {
             
            viewHolder = new ViewHolder();       
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.actionbar_spinner_item_layout, parent, false); 
             
            viewHolder.monthName = (TextView) convertView.findViewById(R.id.actionbar_spinner_item_month);
            viewHolder.counter = (TextView) convertView.findViewById(R.id.actionbar_spinner_item_counter);
             
            convertView.setTag(viewHolder);
             
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
         
        viewHolder.monthName.setText(model.getMonthName());
         
        // The counter is stored as text; setCounterForMonth writes it as a decimal string.
        viewHolder.counter.setText(model.getCounter());
         
        // The counter appears only in the open list, while the closed spinner shows just the month
        // name.
        if(dropDownView) {
            viewHolder.counter.setVisibility(View.VISIBLE);
            viewHolder.monthName.setTextColor(Color.BLACK);
        } else {
            viewHolder.counter.setVisibility(View.GONE);   
        }     
         
        return convertView;        
         
    }
     
    private static class ViewHolder {
        TextView monthName;
        TextView counter;
    }
 
    /**
     * A name equal to the recurrences label maps to position 12, after the month positions, and
     * any other name is turned into a position by monthNameToIndex. The counter is stored as its
     * decimal text, so 5 becomes "5". No notifyDataSetChanged happens here, so the new value shows
     * when rows are next bound.
     */
    public void setCounterForMonth(String month, int counter) {
    	ActionbarSpinnerModel m = null;
    	if(month.equals(getContext().getResources().getString(R.string.drawer_advanced_recurrences))) {
    		m = getItem(12); // specific case for recurrences
    	} else {
    		m = getItem(Utils.Month.monthNameToIndex(getContext(), month));
    	}
        m.setCounter(Integer.toString(counter));
    }
    
    /**
     * Replaces every model with the new list, then asks the spinner to redraw.
     */
    public void updateData(ArrayList<ActionbarSpinnerModel> data) {
    	this.clear();
    	this.addAll(data);
    	notifyDataSetChanged();
    }
 
}
