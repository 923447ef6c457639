/*
 * Exercises the Budgets tab of the main screen. It covers adding a budget by hand or copying one
 * from the previous month, editing, and removing. Closing a budget books what is left as a refund
 * in the next month. It also covers the details screen, each dialog after a rotation, and the
 * family sync dot. Rows are seeded straight through the DAOs with budget and spend. The screen is
 * then started on the wanted month and tab and read back through cards, saved and the views'
 * adapters.
 */
package com.zallelia.android.comptadroid.pager;

import static com.zallelia.android.comptadroid.constantes.ECategoryType.*;
import static com.zallelia.android.comptadroid.constantes.EPaymentMethod.*;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.activities.BudgetDetailsActivity;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.adapter.listview.BudgetAdapter;
import com.zallelia.android.comptadroid.fragment.budget.CloseBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.EditBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.RemoveBudgetDialogFragment;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The Budgets tab: its grid, the add dialog's two tabs, and the card buttons (edit, remove, close, details). */
public class BudgetsTest extends AppTestCase {

	/**
	 * Stores a budget of the given month in YEAR with its amount and what is left; the copy
	 * returned by insert carries its id.
	 */
	private Budget budget(int month, String name, float amount, float left) {
		Budget b = new Budget(-1, name, month, amount, left);
		b.set_year(YEAR);
		return resources().getBudgetDAO().insert(b);
	}

	/**
	 * Makes a cash food operation through op and links it to budget b with an update. The budget's
	 * left value is not changed, so callers seed it to match: 200 with 50 spent gives 150.
	 */
	private StandardOperation spend(int month, String label, float amount, Budget b) {
		StandardOperation o = op(month, label, amount, 0, CASH, FOOD);
		o.setBudget_id(b.get_id());
		resources().getOperationDAO().update(o);
		return o;
	}

	/** The main screen on the month's Budgets tab. */
	private MainActivity budgetsOf(int month) {
		MainActivity main = startMain();
		// Months are 0-based: 0 is January, 11 December, and 12 opens the recurrences.
		selectMonth(main, month);
		// Tab 1 is Budgets.
		return selectTab(main, 1);
	}

	/**
	 * Card names in grid order, read from the adapter.
	 */
	private static List<String> cards(MainActivity main) {
		GridView grid = (GridView) main.findViewById(R.id.budget_pager_gridview);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			names.add(((Budget) grid.getAdapter().getItem(i)).getName());
		return names;
	}

	private List<Budget> saved(int month) {
		// The 1 is the account id of the default account, as the add test checks with
		// get_account_id.
		return resources().getBudgetDAO().getAllBudgetForMonth(month, 1);
	}

	/**
	 * A new budget starts with current amount equal to its amount, in YEAR and account 1. An empty
	 * dialog gives the name Budget and 0.
	 */
	@Test
	public void addingABudgetFromTheBudgetsTab() {
		MainActivity main = budgetsOf(2);
		fab(main, R.id.fabSubAdd);
		AlertDialog dialog = dialog(main, "addBudget");
		fill(dialog.findViewById(R.id.add_budget_layout_name), "Holidays");
		fill(dialog.findViewById(R.id.add_budget_layout_amount), "80.5");
		press(dialog);
		// Empty fields: the default name and 0
		fab(main, R.id.fabSubAdd);
		press(dialog(main, "addBudget"));

		// saved(2) lists the two budgets in creation order.
		Budget b = saved(2).get(0);
		assertEquals(asList("Holidays", 80.5f, 80.5f, YEAR, 1L), asList(b.getName(), b.getAmount(), b.getCurrentAmount(), b.get_year(), b.get_account_id()));
		assertEquals(asList("Budget", 0f), asList(saved(2).get(1).getName(), saved(2).get(1).getAmount()));
		assertEquals(asList("Holidays", "Budget"), cards(main));

		// The recurrences have no budgets
		selectMonth(main, 12);
		assertEquals(emptyList(), cards(selectTab(main, 1)));
	}

	@Test
	public void copyingBudgetsFromThePreviousMonth() {
		budget(2, "Food", 200f, 50f);
		budget(2, "Car", 100f, 100f);
		MainActivity main = budgetsOf(3);
		fab(main, R.id.fabSubAdd);
		AlertDialog dialog = dialog(main, "addBudget");
		((TabHost) dialog.findViewById(R.id.add_budget_layout_tabhost)).getTabWidget().getChildAt(1).performClick();
		ListView previous = dialog.findViewById(R.id.add_budget_layout_previous_budget_listview);
		// Both February budgets are offered.
		assertEquals(2, previous.getAdapter().getCount());
		View row = previous.getAdapter().getView(0, null, previous);
		// Ticks Food on row 0.
		row.findViewById(R.id.previous_budget_layout_checkbox).performClick();
		// Scrolled: the row now shows Car, then Food again
		CheckBox box = previous.getAdapter().getView(1, row, previous).findViewById(R.id.previous_budget_layout_checkbox);
		assertFalse(box.isChecked());
		assertTrue(((CheckBox) previous.getAdapter().getView(0, row, previous).findViewById(R.id.previous_budget_layout_checkbox)).isChecked());
		press(dialog);

		// Only Food is copied, with its current amount reset to the full 200, while February's
		// Food keeps its 50.
		Budget copy = saved(3).get(0);
		assertEquals(asList("Food", 200f, 200f), asList(copy.getName(), copy.getAmount(), copy.getCurrentAmount()));
		assertEquals(50f, saved(2).get(0).getCurrentAmount(), 0f);
		assertEquals(asList("Food"), cards(main));

		// January has no previous month to copy from
		selectMonth(main, 0);
		fab(selectTab(main, 1), R.id.fabSubAdd);
		dialog = dialog(main, "addBudget");
		((TabHost) dialog.findViewById(R.id.add_budget_layout_tabhost)).setCurrentTab(1);
		// January gets no adapter at all, and confirming adds nothing.
		assertNull(((ListView) dialog.findViewById(R.id.add_budget_layout_previous_budget_listview)).getAdapter());
		press(dialog);
		assertEquals(emptyList(), saved(0));
	}

	/** The colour of a row's family status dot. */
	static int dot(View row, int id) {
		// The dot's colour is the default colour of its GradientDrawable.
		return ((GradientDrawable) row.findViewById(id).getBackground()).getColor().getDefaultColor();
	}

	/**
	 * With sp_fmode_enabled, a budget with a guid shows a green dot and one without shows red.
	 * This holds both in the grid and in BudgetAdapter's list rows.
	 */
	@Test
	public void inFamilyModeEachBudgetCardHasTheDotOfItsOwnSyncState() {
		prefs.edit().putBoolean("sp_fmode_enabled", true).commit();
		Budget food = budget(0, "Food", 200f, 200f);
		// Guid 7 marks Food as synced; Car has none.
		food.setGuid(7);
		resources().getBudgetDAO().update(food);
		budget(0, "Car", 100f, 100f);
		GridView grid = (GridView) budgetsOf(0).findViewById(R.id.budget_pager_gridview);
		View first = grid.getAdapter().getView(0, null, grid), second = grid.getAdapter().getView(1, null, grid);
		assertEquals(asList(colour(R.color.green), colour(R.color.red)),
				asList(dot(first, R.id.budget_gridview_item_family_status), dot(second, R.id.budget_gridview_item_family_status)));
		BudgetAdapter list = new BudgetAdapter(app, new ArrayList<>(saved(0)));
		first = list.getView(0, null, grid);
		second = list.getView(1, null, grid);
		assertEquals(asList(colour(R.color.green), colour(R.color.red)),
				asList(dot(first, R.id.budget_listview_item_family_status), dot(second, R.id.budget_listview_item_family_status)));
	}

	/**
	 * Raising the amount from 200 to 300 keeps the 150 already spent, so the current amount goes
	 * from 50 to 300 - 150 = 150.
	 */
	@Test
	public void editingABudgetKeepsWhatWasSpent() {
		budget(0, "Food", 200f, 50f);
		MainActivity main = budgetsOf(0);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_edit);
		AlertDialog dialog = dialog(main, EditBudgetDialogFragment.class.getCanonicalName());
		EditText name = dialog.findViewById(R.id.add_budget_layout_name);
		EditText amount = dialog.findViewById(R.id.add_budget_layout_amount);
		// The dialog shows the amount as a float string.
		assertEquals(asList("Food", "200.0"), asList(name.getText().toString(), amount.getText().toString()));
		name.setText("Groceries");
		amount.setText("300");
		press(dialog);

		Budget b = saved(0).get(0);
		assertEquals(asList("Groceries", 300f, 150f), asList(b.getName(), b.getAmount(), b.getCurrentAmount()));
		assertEquals(asList("Groceries"), cards(main));
	}

	/**
	 * Removing a budget deletes it and sets its operations' budget id to -1.
	 */
	@Test
	public void removingABudgetUnlinksItsOperations() {
		Budget food = budget(0, "Food", 200f, 150f);
		spend(0, "Market", -50f, food);
		MainActivity main = budgetsOf(0);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_remove);
		press(dialog(main, RemoveBudgetDialogFragment.class.getCanonicalName()));

		assertEquals(emptyList(), saved(0));
		assertEquals(-1L, resources().getOperationDAO().getAllOperationForMonth(0, 1).get(0).getBudget_id());
		assertEquals(emptyList(), cards(main));
	}

	/**
	 * Closing May's budget (month 4) books the 150.50 left as a June refund by bank transfer. The
	 * spending is unlinked and the budget deleted.
	 */
	@Test
	public void closingABudgetCarriesWhatIsLeftIntoTheNextMonth() {
		Budget food = budget(4, "Food", 200f, 150.5f);
		spend(4, "Market", -49.5f, food);
		MainActivity main = budgetsOf(4);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_report);
		AlertDialog dialog = dialog(main, CloseBudgetDialogFragment.class.getCanonicalName());
		String message = ((TextView) dialog.findViewById(R.id.remove_dialog_layout_message)).getText().toString();
		// The confirmation shows the remainder with two decimals and the next month's name.
		assertTrue(message, message.contains("150.50") && message.contains("June"));
		press(dialog);

		StandardOperation refund = resources().getOperationDAO().getAllOperationForMonth(5, 1).get(0);
		// The refund is labelled (B) followed by the name, with preleve 1, category REFUND and the
		// same year.
		assertEquals(asList("(B) Food", 150.5f, 1, REFUND, BANK_TRANSFER, YEAR),
				asList(refund.getLibele(), refund.getMontantAsFloat(), refund.getPreleve(), refund.getCategoryType(), refund.getPaymentMethod(), refund.getYear()));
		assertEquals(-1L, resources().getOperationDAO().getAllOperationForMonth(4, 1).get(0).getBudget_id());
		assertEquals(emptyList(), saved(4));
		assertEquals(emptyList(), cards(main));

		// December's remainder goes to January of the next year
		budget(11, "Gifts", 100f, 40f);
		selectMonth(main, 11);
		swipeButton(selectTab(main, 1), R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_report);
		press(dialog(main, CloseBudgetDialogFragment.class.getCanonicalName()));
		// The January refund belongs to YEAR + 1, so the year is moved before month 0 is read.
		resources().setCurrent_year(YEAR + 1);
		assertEquals("(B) Gifts", resources().getOperationDAO().getAllOperationForMonth(0, 1).get(0).getLibele());
	}

	/**
	 * Each dialog is used after a rotation. Holidays is added and Food is raised to 300, leaving
	 * 300 - 150 spent = 150. Food is then closed, which books 150 in February, and Car, now first,
	 * is removed.
	 */
	@Test
	public void budgetDialogsSurviveARotation() {
		budget(0, "Food", 200f, 50f);
		budget(0, "Car", 100f, 100f);
		MainActivity main = budgetsOf(0);
		fab(main, R.id.fabSubAdd);
		AlertDialog dialog = rotate(main, "addBudget");
		fill(dialog.findViewById(R.id.add_budget_layout_name), "Holidays");
		press(dialog);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_edit);
		dialog = rotate(main, EditBudgetDialogFragment.class.getCanonicalName());
		fill(dialog.findViewById(R.id.add_budget_layout_amount), "300");
		press(dialog);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_report);
		press(rotate(main, CloseBudgetDialogFragment.class.getCanonicalName()));
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_remove);
		press(rotate(main, RemoveBudgetDialogFragment.class.getCanonicalName()));

		assertEquals(asList("Holidays"), cards(main));
		StandardOperation refund = resources().getOperationDAO().getAllOperationForMonth(1, 1).get(0);
		assertEquals(asList("(B) Food", 150f), asList(refund.getLibele(), refund.getMontantAsFloat()));
	}

	/**
	 * The details screen shows the budget's fields and its two operations in insertion order.
	 */
	@Test
	public void theDetailsScreenShowsTheBudgetAndItsOperations() {
		Budget food = budget(0, "Food", 200f, 150f);
		spend(0, "Market", -30f, food);
		spend(0, "Bakery", -20f, food);
		MainActivity main = budgetsOf(0);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_info);
		BudgetDetailsActivity details = Robolectric.buildActivity(BudgetDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

		int[] fields = {R.id.budget_detail_budget_name, R.id.budget_detail_budget_month, R.id.budget_detail_budget_year,
				R.id.budget_detail_account_name, R.id.budget_detail_budget_total, R.id.budget_detail_budget_available,
				R.id.budget_detail_budget_operation_count};
		List<String> shown = new ArrayList<>();
		for (int id : fields)
			shown.add(((TextView) details.findViewById(id)).getText().toString());
		// Available shows the seeded 150, which matches the 50 spent on Market and Bakery.
		assertEquals(asList("Food", "January", "" + YEAR, app.getString(R.string.default_account_name), "200.0 €", "150.0 €", "2"), shown);
		// Operation rows are the children of the scroll view's single child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) details.findViewById(R.id.budget_details_layout_operation_scv)).getChildAt(0);
		List<String> labels = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++)
			labels.add(((TextView) rows.getChildAt(i).findViewById(R.id.operation_listview_item_libele)).getText().toString());
		assertEquals(asList("Market", "Bakery"), labels);
	}

	/**
	 * In family mode each details row has its own dot: Market, with guid 7, is green and Bakery is
	 * red.
	 */
	@Test
	public void inFamilyModeEachDetailsRowHasTheDotOfItsOwnSyncState() {
		prefs.edit().putBoolean("sp_fmode_enabled", true).commit();
		Budget food = budget(0, "Food", 200f, 150f);
		StandardOperation market = spend(0, "Market", -30f, food);
		market.setGuid(7);
		resources().getOperationDAO().update(market);
		spend(0, "Bakery", -20f, food);
		MainActivity main = budgetsOf(0);
		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_info);
		BudgetDetailsActivity details = Robolectric.buildActivity(BudgetDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ViewGroup rows = (ViewGroup) ((ViewGroup) details.findViewById(R.id.budget_details_layout_operation_scv)).getChildAt(0);
		assertEquals(asList(colour(R.color.green), colour(R.color.red)), asList(dot(rows.getChildAt(0), R.id.operation_listview_item_family_status),
				dot(rows.getChildAt(1), R.id.operation_listview_item_family_status)));
	}
}
