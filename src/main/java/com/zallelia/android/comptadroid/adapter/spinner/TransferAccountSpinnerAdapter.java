package com.zallelia.android.comptadroid.adapter.spinner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.model.Account;

import java.util.List;

/**
 * Account picker of the transfer dialog; each row shows the account type icon and the account name.
 * The caller's list is kept as is (no copy), so the caller's later changes show here. The
 * placeholder row has the type NONE, whose resource 0 means no icon.
 */
public class TransferAccountSpinnerAdapter extends ArrayAdapter<Account> {

    public TransferAccountSpinnerAdapter(Context ctx, List<Account> items) {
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
        Account account = getItem(position);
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

        // Resource 0 (type NONE) has no drawable: the icon is hidden.
        if (account.get_type().getResource() != 0) {
            viewHolder.icon.setImageResource(account.get_type().getResource());
            viewHolder.icon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        }
        viewHolder.text.setText(account.get_name());

        return convertView;
    }

    private static class ViewHolder {
        ImageView icon;
        TextView text;
    }

}
