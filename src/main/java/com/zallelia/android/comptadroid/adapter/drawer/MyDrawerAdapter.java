/*
 * Feeds the navigation drawer list from a flat list of DrawerAccountModel items. getView picks one
 * of three layouts per item: header items get a title row, and family items (which must be
 * DrawerFamilyModel instances) get the family status row. All other items get an icon-and-name
 * row, with a marker on the account whose id equals selectedId. isEnabled keeps header rows from
 * being clicked, updateData swaps the whole list, and the selected id is set from outside and only
 * shows when rows are next drawn.
 */
package com.zallelia.android.comptadroid.adapter.drawer;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.models.DrawerAccountModel;
import com.zallelia.android.comptadroid.models.DrawerFamilyModel;

import java.util.ArrayList;

/**
 * This is the adapter for the drawer. It allows:
 * <ul>
 * <li>Managing accounts' list</li>
 * <li>Displaying three types of rows : title, family status and accounts</li>
 * <li>Disabling clicks on headers</li>
 * <li>Refreshing data</li>
 * </ul>
 *
 */
public class MyDrawerAdapter extends ArrayAdapter<DrawerAccountModel> {

    private Context context;
    /**
     * Defaults to 0, so until setSelectedId is called, an account item whose id is 0 is drawn as
     * selected.
     */
    private long selectedId = 0;

    /**
     * @param context
     * @param items All items to display, including headers
     */
    public MyDrawerAdapter(Context context, ArrayList<DrawerAccountModel> items) {
        super(context, R.layout.drawer_listview_item, items);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is never reused: every call inflates a fresh row, so no marker or hidden
        // view carries over from a previous item.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        DrawerAccountModel item = getItem(position);

        // The header check comes first, so an item flagged as a header is drawn as a title even if
        // it is also flagged as family.
        if (!item.isHeader()) {
            if(!item.isFamily()) {
                rowView = inflater.inflate(R.layout.drawer_listview_item, parent, false);

                // set icon and text
                ImageView icon = (ImageView) rowView.findViewById(R.id.drawer_item_icon);
                icon.setImageResource(item.get_iconId());
                TextView text1 = (TextView) rowView.findViewById(R.id.text1);
                text1.setText(item.get_name());

                // Only account items get the marker; other plain rows with a matching id stay
                // unmarked.
                if (item.isAccount() && item.get_id() == selectedId) {
                    ImageView selector = (ImageView) rowView.findViewById(R.id.drawer_item_selected);
                    selector.setBackground(getContext().getResources().getDrawable(R.drawable.selected_account));
                }
            } else {
                rowView = inflater.inflate(R.layout.drawer_listview_family, parent, false);
                // Set text
                Boolean isEnabled = ((DrawerFamilyModel)item).isEnabled();
                String familyEmail = ((DrawerFamilyModel) item).getFamilyEmail();
                String userEmail = ((DrawerFamilyModel) item).getUserEmail();

                TextView enabled = (TextView) rowView.findViewById(R.id.drawer_listview_family_enabled);
                TextView ftv = (TextView) rowView.findViewById(R.id.drawer_listview_family_ftv);
                TextView utv = (TextView) rowView.findViewById(R.id.drawer_listview_family_utv);
                TextView fmail = (TextView) rowView.findViewById(R.id.drawer_listview_family_fmail);
                TextView umail = (TextView) rowView.findViewById(R.id.drawer_listview_family_umail);

                // Enabled shows a green label with both emails. Disabled shows a red label and
                // hides both email values and their two labels with GONE, so they take no space.
                if(isEnabled) {
                    enabled.setText(context.getString(R.string.drawer_family_enabled));
                    enabled.setTextColor(Color.parseColor("#4CAF50"));
                    fmail.setText(familyEmail);
                    umail.setText(userEmail);
                } else {
                    enabled.setText(context.getString(R.string.drawer_family_disabled));
                    enabled.setTextColor(Color.parseColor("#F44336"));
                    //hide others views
                    umail.setVisibility(View.GONE);
                    fmail.setVisibility(View.GONE);
                    utv.setVisibility(View.GONE);
                    ftv.setVisibility(View.GONE);
                }
            }
        } else {
            // is header
            rowView = inflater.inflate(R.layout.drawer_header_item, parent, false);

            TextView header = (TextView) rowView.findViewById(R.id.drawer_header);
            header.setText(item.get_name());
        }

        return rowView;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers report disabled, so the list neither highlights them nor delivers clicks for
        // them.
        return !getItem(position).isHeader();
    }

    /**
     * Update the drawer data. It removes old data and adds the new items
     * @param items
     */
    public void updateData(ArrayList<DrawerAccountModel> items) {
        this.clear();
        this.addAll(items);
    }

    /**
     * Only stores the id; the marker moves when the list next draws its rows.
     */
    public void setSelectedId(long id) {
        this.selectedId = id;
    }

    public long getSelectedId() {
        return selectedId;
    }
}
