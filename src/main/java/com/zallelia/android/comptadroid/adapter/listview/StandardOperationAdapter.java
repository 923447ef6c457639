/*
 * Binds each StandardOperation to a swipeable list row, reusing inflated rows through a ViewHolder
 * stored in the view tag. getView fills the label, amount, icons, timestamps, check number, budget
 * name, letter tile, sync-status dot and selection background, then starts an entry animation when
 * nothing is selected. initSwipeLayout is called on every bind so that each row's check, edit and
 * remove buttons act on the operation currently shown. The currency and the selected position are
 * adapter state that getView reads on every bind. The owner sets them through setCurrency and
 * select/unselect.
 */
package com.zallelia.android.comptadroid.adapter.listview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.zallelia.android.comptadroid.api.tasks.operation.ApiOperationUpdateTask;
import com.zallelia.android.comptadroid.constantes.Constantes;
import com.zallelia.android.comptadroid.constantes.EActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.listeners.operationListViewListener.SwipeLayoutActionClickListener;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.util.ArrayList;

public class StandardOperationAdapter extends ArraySwipeAdapter<StandardOperation>
{
	/**
	 * Not read by any of the shown methods.
	 */
	private StandardOperation expandedOperation = null;
	/**
	 * Pushed into every operation as it is bound, so a currency change shows on the next redraw
	 * without reloading the items.
	 */
	private String currency = "";
	/**
	 * Position of the highlighted row, or -1 when no row is selected; -1 also enables the entry
	 * animation in getView.
	 */
	private int selectedPosition = -1;
	private Logger logger = null;

	/**
	 * Caches every child view of one inflated row so rebinding a recycled row skips the
	 * findViewById lookups.
	 */
	private static class ViewHolder
	{
		SwipeLayout swipe_layout;

		LinearLayout	bottom_view;

		RelativeLayout	container;
		LinearLayout	topcontainer;

		TextView		libele;
		TextView		montant;

		ImageView		paymentMethode;

		TextView		created_ts;
		TextView		pointed_ts;

		ImageView		category;

		View			tile;

		ImageView		createdIV;
		ImageView		pointedIV;
		View			familyStatus;

		LinearLayout	checkNumberLayout;
		TextView		checkNumber;

		LinearLayout	budgetLayout;
		TextView		budgetName;

		ImageView		btm_edit;
		ImageView		btm_remove;
		ImageView		btm_check;

		LinearLayout	debug_layout;
		TextView		debug_guid;
		TextView		debug_id;
	}

	/**
	 * Tells the swipe adapter which child of each row is the SwipeLayout it manages.
	 */
	@Override
	public int getSwipeLayoutResourceId(int position)
	{
		return R.id.operation_listview_item_swipelayout;
	}

	public StandardOperationAdapter(Context ctx, ArrayList<StandardOperation> items)
	{
		// setNotifyOnChange(true) makes clear() and addAll() in updateData refresh the list by
		// themselves.
		super(ctx, R.layout.operation_listview_item, items);
		setNotifyOnChange(true);
		logger = new Logger(ctx, StandardOperationAdapter.class);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// The currency is written into the item itself, so the amount text read below already uses
		// it.
		StandardOperation o = (StandardOperation) getItem(position);
		o.setCurrency(currency); // Force Currency, in case it is updated on UI
		ViewHolder viewHolder;
		// A null convertView means nothing can be recycled, so the row is inflated and its views
		// cached; otherwise the cached holder from the tag is reused.
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			LayoutInflater inflater = LayoutInflater.from(getContext());

			convertView = inflater.inflate(R.layout.operation_listview_item, parent, false);
			viewHolder.swipe_layout = (SwipeLayout)convertView.findViewById(R.id.operation_listview_item_swipelayout);
			viewHolder.bottom_view = (LinearLayout)convertView.findViewById(R.id.operation_listview_item_bottom_wrapper);

			viewHolder.container = (RelativeLayout)convertView.findViewById(R.id.operation_listview_item_container);
			viewHolder.topcontainer = (LinearLayout)convertView.findViewById(R.id.operation_listview_item_topcontainer);
			viewHolder.libele = (TextView)convertView.findViewById(R.id.operation_listview_item_libele);
			viewHolder.montant = (TextView)convertView.findViewById(R.id.operation_listview_item_amount);
			viewHolder.paymentMethode = (ImageView)convertView.findViewById(R.id.operation_listview_item_payment_method);
			viewHolder.created_ts = (TextView)convertView.findViewById(R.id.operation_listview_item_created_ts);
			viewHolder.pointed_ts = (TextView)convertView.findViewById(R.id.operation_listview_item_pointed_ts);
			viewHolder.category = (ImageView)convertView.findViewById(R.id.operation_listview_item_category_IV);
			viewHolder.tile = convertView.findViewById(R.id.operation_listview_item_tile);
			viewHolder.createdIV = (ImageView)convertView.findViewById(R.id.operation_listview_item_created_IV);
			viewHolder.pointedIV = (ImageView)convertView.findViewById(R.id.operation_listview_item_pointed_IV);
			viewHolder.familyStatus = convertView.findViewById(R.id.operation_listview_item_family_status);

			viewHolder.checkNumberLayout = (LinearLayout)convertView.findViewById(R.id.operation_listview_item_check_number_layout);
			viewHolder.checkNumber = (TextView)convertView.findViewById(R.id.operation_listview_item_check_number);
			viewHolder.budgetLayout = (LinearLayout)convertView.findViewById(R.id.operation_listview_item_budget_layout);
			viewHolder.budgetName = (TextView)convertView.findViewById(R.id.operation_listview_item_budget);

			viewHolder.btm_check = (ImageView)convertView.findViewById(R.id.operation_listview_item_btm_img_check);
			viewHolder.btm_edit = (ImageView)convertView.findViewById(R.id.operation_listview_item_btm_img_edit);
			viewHolder.btm_remove = (ImageView)convertView.findViewById(R.id.operation_listview_item_btm_img_remove);

			viewHolder.debug_layout = (LinearLayout)convertView.findViewById(R.id.operation_listview_item_debug_layout);
			viewHolder.debug_guid = (TextView)convertView.findViewById(R.id.operation_listview_item_debug_GUID);
			viewHolder.debug_id = (TextView)convertView.findViewById(R.id.operation_listview_item_debug_ID);


			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder)convertView.getTag();
		}

		// Runs on recycled rows too, so the action buttons are rebound to the operation now at
		// this position rather than the one previously shown.
		initSwipeLayout(viewHolder, o);

		// Label operation -> Set color is related to budget/check
		viewHolder.libele.setText(o.getLibele());
		// Label colour has a precedence order: an attached budget (blue) wins over a pointed state
		// (green), and anything else gets the default text colour.
		if(o.getBudget_id() != -1L)
		{
			viewHolder.libele.setTextColor(getContext().getResources().getColor(android.R.color.holo_blue_dark));
		}
		else if(o.getPreleve() == 1)
		{
			viewHolder.libele.setTextColor(getContext().getResources().getColor(R.color.green));
		}
		else
		{
			viewHolder.libele.setTextColor(getContext().getResources().getColor(android.R.color.primary_text_light));
		}

		// Amount
		viewHolder.montant.setText(o.getMontant());
		viewHolder.montant.setTextColor(o.getDisplayColor());

		// Payment method
		viewHolder.paymentMethode.setImageResource(o.getPaymentMethod().getResource());

		// Times
		viewHolder.created_ts.setText(o.getCreated_ts());
		// Set even for unpointed operations; the visibility lines below hide it in that case.
		viewHolder.pointed_ts.setText(o.getPreleve_ts());

		// Category
		viewHolder.category.setImageResource(o.getCategoryType().getResource());

		// Status (pointed)
		viewHolder.pointedIV.setVisibility((o.getPreleve() == 1?View.VISIBLE:View.GONE));
		// Both the pointed icon and its timestamp depend on getPreleve() == 1 and are hidden
		// otherwise.
		viewHolder.pointed_ts.setVisibility((o.getPreleve() == 1?View.VISIBLE:View.GONE));

		// Check number
		if(o.getPaymentMethod().equals(EPaymentMethod.BANK_CHECK))
		{
			viewHolder.checkNumber.setText(Integer.toString(o.getCheckNumber()));
			viewHolder.checkNumberLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			viewHolder.checkNumberLayout.setVisibility(View.GONE);
		}

		// Budget
		Budget operationBudget;
		// -1 marks "no budget", so the DAO is only queried when an ID is present.
		if(o.getBudget_id() == -1L)
		{
			operationBudget = null;
		}
		else
		{
			operationBudget = Resources.getInstance(getContext()).getBudgetDAO().getBudgetByID(o.getBudget_id());
		}

		// The budget row is shown only when the lookup succeeded, which also covers an ID whose
		// budget no longer exists.
		if(operationBudget != null)
		{
			viewHolder.budgetLayout.setVisibility(View.VISIBLE);
			viewHolder.budgetName.setText(operationBudget.getName());
		}
		else
		{
			viewHolder.budgetLayout.setVisibility(View.GONE);
		}

		// Ensure that associated budget is valid
		if(o.getBudget_id() != -1L && operationBudget == null)
		{
			// A budget ID with no matching budget is repaired while the row is being drawn. The
			// link is cleared, saved locally and sent to the API, so later binds see -1 and skip
			// this branch.
			logger.warning("Standard operation <"+o.getLibele()+"/"+o.getId()+"> has a Budget ID of <"+o.getBudget_id()+">, but corresponding budget cannot be found in DB ! Performing cleanup");
			o.setBudget_id(-1L);
			Resources.getInstance(getContext()).getOperationDAO().update(o);

			// Perform the update on API
		    ApiOperationUpdateTask updateTask = new ApiOperationUpdateTask(getContext());
			updateTask.execute(o);
		}

		// Generate letter tile
		RoundedBitmapLetterProvider letterTileProvider = new RoundedBitmapLetterProvider(getContext());
		// The tile is a square bitmap whose side is the letter_tile_size dimension in pixels.
		int tileSize = getContext().getResources().getDimensionPixelSize(R.dimen.letter_tile_size);
		Bitmap letterBmp = letterTileProvider.getLetterTile(o.getLibele(), o.getLibele(), tileSize, tileSize);
		viewHolder.tile.setBackground(new BitmapDrawable(letterBmp));

		// Family status
		if(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("sp_fmode_enabled", false))
		{
			viewHolder.familyStatus.setVisibility(View.VISIBLE);
			// Colour rules: a pending entry in the API queue gives orange in either case;
			// otherwise a guid of -1 gives red and any other guid gives green.
			if(o.getGuid() == -1L)
			{
				// mutate() gives this view its own drawable state, so recolouring one row's dot
				// does not recolour the dots of other rows that share the same background
				// resource.
				GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
				if(Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(o.getId(), EApiObjectType.OPERATION) != null)
				{
					bgShape.setColor(getContext().getResources().getColor(R.color.orange));
				}
				else
				{
					bgShape.setColor(getContext().getResources().getColor(R.color.red));
				}
				viewHolder.familyStatus.setBackground(bgShape);
			}
			else
			{
				GradientDrawable bgShape = (GradientDrawable)viewHolder.familyStatus.getBackground().mutate();
				if(Resources.getInstance(getContext()).getApiQueueDAO().getApiQueueItemByObjectID(o.getId(), EApiObjectType.OPERATION) != null)
				{
					bgShape.setColor(getContext().getResources().getColor(R.color.orange));
				}
				else
				{
					bgShape.setColor(getContext().getResources().getColor(R.color.green));
				}
				viewHolder.familyStatus.setBackground(bgShape);
			}
		}
		else
		{
			viewHolder.familyStatus.setVisibility(View.GONE);
		}

		// Mark operation as 'selected' if selected
		if(selectedPosition == position)
		{
			viewHolder.topcontainer.setBackground(getContext().getResources().getDrawable(R.color.selected_bg_operation));
			viewHolder.container.setBackground(getContext().getResources().getDrawable(R.color.selected_bg_operation));
		}
		else
		{
			viewHolder.container.setBackground(getContext().getResources().getDrawable(R.color.default_bg_operation));
			viewHolder.topcontainer.setBackground(getContext().getResources().getDrawable(R.color.default_bg_operation));
		}

		// Start animation, if required
		if(selectedPosition == -1 && Resources.getInstance(getContext()).areAnimationsEnabled())
		{
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.operation_listview_item_loading);
			// Staggers rows by position, e.g. position 0 starts after 100 ms and position 10 after
			// 120 ms.
			animation.setStartOffset((position * 2) + 100);
			convertView.startAnimation(animation);
		}

		// The debug views are always hidden.
		viewHolder.debug_layout.setVisibility(View.GONE);

		return convertView;
	}


	private void initSwipeLayout(final ViewHolder viewHolder, StandardOperation operation)
	{
		// The bottom view is attached to the left edge and right swipes are disabled, so the
		// actions can only be revealed from the left.
		viewHolder.swipe_layout.setShowMode(Constantes.SWIPE_LAYOUT_SHOW_MODE);
		viewHolder.swipe_layout.addDrag(SwipeLayout.DragEdge.Left, viewHolder.bottom_view);
		viewHolder.swipe_layout.setRightSwipeEnabled(false);

		// Check
		SwipeLayoutActionClickListener checkListener = new SwipeLayoutActionClickListener((MainActivity)getContext(), EActionType.CHECK, viewHolder.swipe_layout);
		checkListener.setStandardOperation(operation);
		viewHolder.btm_check.setOnClickListener(checkListener);

		// Edit
		SwipeLayoutActionClickListener editListener = new SwipeLayoutActionClickListener((MainActivity)getContext(), EActionType.EDIT, viewHolder.swipe_layout);
		editListener.setStandardOperation(operation);
		viewHolder.btm_edit.setOnClickListener(editListener);

		// Remove
		SwipeLayoutActionClickListener removeListener = new SwipeLayoutActionClickListener((MainActivity)getContext(), EActionType.REMOVE, viewHolder.swipe_layout);
		removeListener.setStandardOperation(operation);
		viewHolder.btm_remove.setOnClickListener(removeListener);
	}

	public void updateData(ArrayList<StandardOperation> items)
	{
		// Replaces the whole content. Because notifyOnChange is on, the list is notified after the
		// clear and again after the add.
		this.clear();
		this.addAll(items);
	}

	public void setCurrency(String c)
	{
		currency = c;
	}

	/**
	 * Only records the position; the highlight appears once the rows are bound again.
	 */
	public void select(int position)
	{
		selectedPosition = position;
	}

	public void unselect()
	{
		// -1 means no selection, which also re-enables the entry animation in getView.
		select(-1);
	}

}
