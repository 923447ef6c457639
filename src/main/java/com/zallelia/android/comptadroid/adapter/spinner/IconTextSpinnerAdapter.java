package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;

import java.util.List;

/**
 * Base of the pickers whose rows show an icon and a text. An icon resource of 0 (a NONE type) shows
 * no icon.
 */
public abstract class IconTextSpinnerAdapter<T> extends ArrayAdapter<T> {

    public IconTextSpinnerAdapter(Context ctx, List<T> items) {
        // The text view id is what ArrayAdapter's own rows would fill; both row methods are
        // overridden, so those rows are never built.
        super(ctx, R.layout.spinner_icon_text_item, R.id.spinner_icon_text_item_text, items);
    }

    protected abstract int getIcon(T item);

    protected abstract String getText(T item);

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
        T item = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder; // view lookup cache stored in tag

        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated against parent for its layout params but not attached; the adapter view
            // adds the row.
            convertView = inflater.inflate(R.layout.spinner_icon_text_item, parent, false);

            viewHolder.icon = (ImageView) convertView.findViewById(R.id.spinner_icon_text_item_icon);
            viewHolder.text = (TextView) convertView.findViewById(R.id.spinner_icon_text_item_text);

            convertView.setTag(viewHolder);
        } else {
            // A recycled row was built above, so its tag holds a ViewHolder.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        int icon = getIcon(item);
        // Both branches set visibility, because a recycled row may still carry the previous item's
        // state.
        if (icon != 0) {
            viewHolder.icon.setImageResource(icon);
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the text lined up with rows that have an icon.
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        viewHolder.text.setText(getText(item));

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

}
