/*
 * Shows recurring operations as swipeable list rows, each with its label, a signed and coloured
 * amount, payment method and category icons, a letter tile and an optional family-mode status
 * marker. A left swipe reveals edit and remove buttons whose listeners receive the row's operation
 * and the hosting MainActivity. A checkbox mode, toggled by setCheckBoxVisibility, hides the icons
 * and lets the user tick rows into selectedRecurrence. Callers then read selectedRecurrence
 * through getSelectedRecurrence or fill it with checkUncheckAll. Shared adapter state, rather than
 * the recycled views, decides what each bind shows, so every visible property is set again in
 * getView.
 */
package com.zallelia.android.comptadroid.adapter.listview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.ArraySwipeAdapter;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.Utils.RoundedBitmapLetterProvider;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.listeners.operationListViewListener.SwipeLayoutActionClickListener;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;
import java.util.List;

public class RecurrenceOperationAdapter extends ArraySwipeAdapter<RecurrenceOperation> {
	
	/**
	 * One value for all rows: View.VISIBLE shows the checkboxes and hides the tile, icons and
	 * family marker. The setter only stores it, so rows change when they are next bound.
	 */
	private int checkBoxVisibility = View.GONE;
	/**
	 * Selection kept by operation rather than by view, so it survives row recycling; each bind
	 * sets the checkbox from this list.
	 */
	private List<RecurrenceOperation> selectedRecurrence = new ArrayList<RecurrenceOperation>();
	/**
	 * Walked by checkUncheckAll; the constructor stores the same list it hands to the
	 * ArrayAdapter, and updateData points it at the newest list passed in.
	 */
	private List<RecurrenceOperation> items = new ArrayList<RecurrenceOperation>();
	private String currency = "";
	private RecurrenceOperation expandedOperation = null;
	/**
	 * Only compared with -1 in getView, where -1 lets the entry animation run.
	 */
	private int selectedPosition = -1;
	private Logger logger = null;

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // ArraySwipeAdapter uses this id to find the SwipeLayout inside each row.
        return R.id.recurrence_listview_item_swipelayout;
    }
	
	public RecurrenceOperationAdapter(Context context, ArrayList<RecurrenceOperation> items) {
		super(context, R.layout.recurrence_operation_listviewitem, items);
		logger = new Logger(context, RecurrenceOperationAdapter.class);
		this.items = items;
		// With notify-on-change on, clear and addAll in updateData refresh the list without an
		// explicit notify.
		this.setNotifyOnChange(true);
		this.currency = Resources.getInstance(context).getCurrency();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final RecurrenceOperation operation = (RecurrenceOperation) getItem(position);
		// Set on every bind so getMontant formats with the adapter's current currency, including
		// after setCurrency.
		operation.setCurrency(currency);
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			
            final LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            convertView = layoutInflater.inflate(R.layout.recurrence_operation_listviewitem, parent, false);
            
            viewHolder.swipe_layout = (SwipeLayout)convertView.findViewById(R.id.recurrence_listview_item_swipelayout);
            viewHolder.bottom_view = (LinearLayout)convertView.findViewById(R.id.recurrence_listview_item_bottom_wrapper);
            viewHolder.libele = (TextView) convertView.findViewById(R.id.AddRecurrenceListViewItemlibele);
            viewHolder.montant = (TextView) convertView.findViewById(R.id.AddRecurrenceListViewItemmontant);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.addRecurrenceListViewItemCB);
            viewHolder.paymentMethodIV = (ImageView) convertView.findViewById(R.id.recurrence_listview_item_payment_method);
            viewHolder.categoryIV = (ImageView) convertView.findViewById(R.id.recurrence_listview_item_category_IV);
            viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.recurrence_listview_item_container);
            viewHolder.tile = convertView.findViewById(R.id.recurrence_listview_item_tile);
            viewHolder.familyStatus = convertView.findViewById(R.id.recurrence_listview_item_family_status);
            viewHolder.btm_edit = (ImageView)convertView.findViewById(R.id.recurrence_listview_item_btm_img_edit);
            viewHolder.btm_remove = (ImageView)convertView.findViewById(R.id.recurrence_listview_item_btm_img_remove);
            
            convertView.setTag(viewHolder);
		}
		else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Initialize swipe layout stuff
        initSwipeLayout(viewHolder, operation);
		
		viewHolder.checkBox.setVisibility(checkBoxVisibility);
		// Installed before setChecked below, so that call can fire this listener for the current
		// operation; when it turns the box on, the operation is already in the list, which is why
		// the add is guarded by contains and only logs instead of adding a duplicate.
		viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
				{
					if(selectedRecurrence.contains(operation))
                    {
                        logger.debug("Recurrence <" + operation.getLibele() + "> not added to checked recurrence list: already present");
                    }
					else
                    {
                        selectedRecurrence.add(operation);
                    }
				}
				else
				{
					selectedRecurrence.remove(operation);
				}
			}
		});
		
		viewHolder.checkBox.setChecked(selectedRecurrence.contains(operation));
		viewHolder.libele.setText(operation.getLibele());
		viewHolder.montant.setText(operation.getMontant());
		// Zero counts as positive and is shown green.
		if(operation.getMontantAsFloat() >= 0)
		{
			viewHolder.montant.setTextColor(getContext().getResources().getColor(R.color.green));
		}
		else
		{
			viewHolder.montant.setTextColor(getContext().getResources().getColor(R.color.red));
		}
		
        // load the image as text
		viewHolder.paymentMethodIV.setImageResource(operation.getPaymentMethod().getResource());
		viewHolder.categoryIV.setImageResource(operation.getCategoryType().getResource());
        RoundedBitmapLetterProvider letterProvider = new RoundedBitmapLetterProvider(getContext());
        int tileSize = getContext().getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
        // The operation label is passed as both arguments to the tile provider, and the tile is
        // square at the letter_tile_size dimension.
        Bitmap letterTile = letterProvider.getLetterTile(operation.getLibele(), operation.getLibele(), tileSize, tileSize);
        viewHolder.tile.setBackground(new BitmapDrawable(letterTile));

        // Family mode coloration management
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        // display the family status only if family mode is enabled
        if(sp.getBoolean("sp_fmode_enabled", false))
        {
            viewHolder.familyStatus.setVisibility(View.VISIBLE);
            // GUID -1 gives an orange marker when the API queue holds a RECURRENCE entry for this
            // operation's id, otherwise red; any other GUID gives green.
            if(operation.getGuid() == -1)
            {
                // mutate() keeps the colour change on this view's drawable instead of on every row
                // sharing the background.
                GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
                if(Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(operation.getId(), EApiObjectType.RECURRENCE) != null)
                {
                    bgShape.setColor(getContext().getResources().getColor(R.color.orange));
                    logger.info("Recurrence " + operation.getLibele() + " has a GUID of -1 but tagged for insertion");
                }
                else
                {
                    // Item not tagged for insertion, but having a GUID of -1
                    bgShape.setColor(getContext().getResources().getColor(R.color.red));
                    logger.info("Recurrence " + operation.getLibele() + " has a GUID of -1 !");
                }
                viewHolder.familyStatus.setBackground(bgShape);
            }
            else {
                GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
                bgShape.setColor(getContext().getResources().getColor(R.color.green));
                viewHolder.familyStatus.setBackground(bgShape);
            }
        }
        else
        {
            viewHolder.familyStatus.setVisibility(View.GONE);
        }


        // Overrides the family marker visibility set above while checkboxes are shown; the else
        // branch reads the preference again to restore it.
        if(checkBoxVisibility == View.VISIBLE)
        {
            viewHolder.tile.setVisibility(View.GONE);
            viewHolder.categoryIV.setVisibility(View.GONE);
            viewHolder.paymentMethodIV.setVisibility(View.GONE);
            viewHolder.familyStatus.setVisibility(View.GONE);
        }
        else
        {
            viewHolder.tile.setVisibility(View.VISIBLE);
            viewHolder.categoryIV.setVisibility(View.VISIBLE);
            viewHolder.paymentMethodIV.setVisibility(View.VISIBLE);
            viewHolder.familyStatus.setVisibility(sp.getBoolean("sp_fmode_enabled", false) ? View.VISIBLE : View.GONE);
        }

        // start an animation on the item
        if(selectedPosition == -1 && Resources.getInstance(getContext()).areAnimationsEnabled())
        {
            Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.operation_listview_item_loading);
            // Offsets stagger rows by 10 ms each after a 100 ms base, so position 5 starts at 150
            // ms.
            animation.setStartOffset((position*10)+100);
            convertView.startAnimation(animation);
        }

		return convertView;
	}

    /**
     * Only a left-edge drag opens the bottom view; right swipes are disabled. The casts require
     * the adapter's context to be a MainActivity, or the bind throws ClassCastException.
     */
    private void initSwipeLayout(ViewHolder viewHolder, RecurrenceOperation recurrenceOperation)
    {
        viewHolder.swipe_layout.setShowMode(Constantes.SWIPE_LAYOUT_SHOW_MODE);
        viewHolder.swipe_layout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.bottom_view);

        viewHolder.swipe_layout.setRightSwipeEnabled(false);

        SwipeLayoutActionClickListener swipeLayoutActionClickListenerEdit = new SwipeLayoutActionClickListener((MainActivity)this.getContext(), EActionType.EDIT, viewHolder.swipe_layout);
        swipeLayoutActionClickListenerEdit.setRecurrenceOperation(recurrenceOperation);
        viewHolder.btm_edit.setOnClickListener(swipeLayoutActionClickListenerEdit);
        SwipeLayoutActionClickListener swipeLayoutActionClickListenerRemove = new SwipeLayoutActionClickListener((MainActivity)this.getContext(), EActionType.REMOVE, viewHolder.swipe_layout);
        swipeLayoutActionClickListenerRemove.setRecurrenceOperation(recurrenceOperation);
        viewHolder.btm_remove.setOnClickListener(swipeLayoutActionClickListenerRemove);
    }
	
	public void setCheckBoxVisibility(int visibility)
	{
		// Does not redraw; the caller must refresh the list for rows to switch mode.
		this.checkBoxVisibility = visibility;

	}
	
	/**
	 * clear and addAll act on the adapter's backing list, while items is pointed at the list
	 * passed in so checkUncheckAll walks it.
	 */
	public void updateData(ArrayList<RecurrenceOperation> items) {
		// clear all elements
		this.clear();
		this.items = items;
		// add all elements from the list
		this.addAll(items);
	}
	
	public void setCurrency(String currency)
	{
		this.currency = currency;
	}
	
	public List<RecurrenceOperation> getSelectedRecurrence()
	{
		return this.selectedRecurrence;
	}
	
	/**
	 * Rebuilds the selection from items: all of them when check is true, none otherwise. Visible
	 * checkboxes follow only after the rows are bound again.
	 */
	public void checkUncheckAll(boolean check)
	{
		logger.info("Start checking/unchecking all recurrences");
		selectedRecurrence.clear();
		if(check)
		{
			for(RecurrenceOperation rec : this.items)
			{
				this.selectedRecurrence.add(rec);
			}
		}
		logger.info("Done checking/unchecking all recurrences");
	}
	
	private static class ViewHolder {
        SwipeLayout swipe_layout;
        LinearLayout bottom_view;
        RelativeLayout container;
		TextView libele;
		TextView montant;
		CheckBox checkBox;
		ImageView paymentMethodIV;
        ImageView categoryIV;
        View tile;
        View familyStatus;

        ImageView btm_edit;
        ImageView btm_remove;
	}
}
