package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.constantes.ECategoryType;

import java.util.List;

/**
 * Category picker; each row shows the category icon and its name.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<ECategoryType> {

    public CategorySpinnerAdapter(Context ctx, List<ECategoryType> items) {
        super(ctx, R.layout.spinner_icon_text_item, R.id.spinner_icon_text_item_text, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    private View getCustomView(int position, View convertView, ViewGroup parent) {

        // Get the data item for this position
        ECategoryType type = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.spinner_icon_text_item, parent, false);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.spinner_icon_text_item_icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.spinner_icon_text_item_text);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.icon.setImageResource(type.getResource());
        viewHolder.text.setText(getContext().getString(type.getName()));

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

}
