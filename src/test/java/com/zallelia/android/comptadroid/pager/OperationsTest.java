/*
 * These tests drive the Operations tab through the PagerTestCase helpers. Each test seeds rows
 * through the DAOs, starts the main activity, then acts through FAB dialogs, row swipe buttons,
 * long presses or preference writes. It then checks both the stored rows and what the list draws.
 * The helpers op, budget, left and stored go through the same DAOs as the app, so the assertions
 * see what the app persisted. stored finds rows by label, so each test keeps its labels unique.
 * The main field is set by each test and read by picker, so startMain must run before any dialog
 * lookup.
 */
package com.zallelia.android.comptadroid.pager;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.view.ActionMode;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.DatePickerFragment;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

/**
 * The Operations tab (OperationPager with StandardOperationAdapter) and the jobs started from it: add, edit,
 * delete, point and transfer, the long-press highlight, the auto scroll and the FAB hiding on scroll.
 */
public class OperationsTest extends PagerTestCase {

	/** A row as the add dialog stores it: it always has a payment method and a category. */
	StandardOperation op(long account, String libele, float montant, int preleve, long budget) {
		// No month is set here. Tests that need another month or year change the returned row and
		// pass it to update.
		StandardOperation o = new StandardOperation(0, 0, libele, montant, preleve);
		o.setAccount_id(account);
		o.setYear(YEAR);
		o.setPaymentMethod(EPaymentMethod.CASH);
		o.setCategoryType(ECategoryType.FOOD);
		// Tests pass -1 for a row without a budget. The stale-budget test expects the app itself
		// to reset a link to a missing budget to -1.
		o.setBudget_id(budget);
		return resources().getOperationDAO().insert(o);
	}

	Budget budget(int month, String name, float amount, float left) {
		// The left argument seeds the current amount that left() reads back, so a budget can start
		// partly used, such as Shoes at 100 with 80 left.
		Budget b = new Budget(0, name, month, amount, left, 1);
		b.set_year(YEAR);
		return resources().getBudgetDAO().insert(b);
	}

	float left(Budget b) {
		// The budget is re-read by id instead of trusting the passed object, so the value is what
		// the app last wrote to storage.
		return resources().getBudgetDAO().getBudgetByID(b.get_id()).getCurrentAmount();
	}

	StandardOperation stored(String libele) {
		// This is a linear scan over every stored operation. It returns the first label match, or
		// null, and the delete tests rely on that null.
		for (StandardOperation o : resources().getOperationDAO().getAllOperations())
			if (o.getLibele().equals(libele))
				return o;
		return null;
	}

	@Test
	public void monthListShowsTheAccountsOperationsWithTotalsColouredByThresholds() {
		op(1, "Salary", 100f, 1, -1);
		op(1, "Food", -30f, 0, -1);
		op(2, "Other account", -7f, 0, -1);
		StandardOperation nextMonth = op(1, "Next month", -5f, 0, -1);
		nextMonth.setMonth(1);
		resources().getOperationDAO().update(nextMonth);
		// Its budget no longer exists: drawing the row drops the link.
		op(1, "Stale budget", 0f, 0, 99);
		StandardOperation lastYear = op(1, "Last year", -5f, 0, -1);
		lastYear.setYear(YEAR - 1);
		resources().getOperationDAO().update(lastYear);
		main = startMain();

		// Only three rows are shown: Other account belongs to account 2, and the Next month and
		// Last year rows fall outside the selected month and year.
		assertEquals(3, list().getCount());
		assertTrue(shownOperations(main).containsAll(Arrays.asList("Salary", "Food", "Stale budget")));
		// The stored row is checked after drawing, because the list drawing is what clears the
		// dangling budget id.
		assertEquals(-1, stored("Stale budget").getBudget_id());
		assertEquals(View.GONE, row("Stale budget").findViewById(R.id.operation_listview_item_budget_layout).getVisibility());
		assertEquals("- 30.00 €", ((TextView) row("Food").findViewById(R.id.operation_listview_item_amount)).getText().toString());
		assertEquals(View.VISIBLE, row("Salary").findViewById(R.id.operation_listview_item_pointed_ts).getVisibility());
		assertEquals(View.GONE, row("Food").findViewById(R.id.operation_listview_item_pointed_ts).getVisibility());
		// Month total, then the pointed total; 70 lies between the default thresholds 50 and 100.
		assertEquals("+ 70.00 € (+ 100.00 €)", total().getText().toString());
		assertEquals(colour(R.color.orange), total().getCurrentTextColor());

		// The thresholds as the settings screen stores them.
		prefs.edit().putString("sp_critical_threshold", "80").commit();
		// idle lets the preference change reach the tab and recolour the total before it is read.
		idle();
		// With the critical threshold raised to 80, the total of 70 falls below it, so it turns
		// red.
		assertEquals(colour(R.color.red), total().getCurrentTextColor());
		prefs.edit().putString("sp_critical_threshold", "10").putString("sp_warning_threshold", "60").commit();
		idle();
		// With critical at 10 and warning at 60, 70 is above both, so it turns green.
		assertEquals(colour(R.color.green), total().getCurrentTextColor());
	}

	@Test
	public void addWithABudgetMovesTheBudgetsCurrentAmount() {
		// The budget and the selected month are both 4, so the Groceries budget is in the month
		// the new operation goes to.
		Budget groceries = budget(4, "Groceries", 200f, 200f);
		main = startMain();
		selectMonth(main, 4);

		AlertDialog d = fab(R.id.fabSubAdd, "addOperation");
		fill(d.findViewById(R.id.add_operation_libele), "Market");
		fill(d.findViewById(R.id.add_operation_montant), "12.5");
		pick(d, R.id.add_operation_budget, "Groceries");
		String date = ((TextView) d.findViewById(R.id.add_operation_date)).getText().toString();
		press(d);

		// The type switch is left off, so the typed 12.5 is stored as a debit of -12.5.
		StandardOperation o = stored("Market");
		assertEquals(-12.5f, o.getMontantAsFloat(), 0f);
		assertEquals(groceries.get_id(), o.getBudget_id());
		assertEquals(4, o.getMonth());
		assertEquals(1, o.getAccount_id());
		assertEquals(YEAR, o.getYear());
		assertEquals(0, o.getPreleve());
		assertEquals(TODAY, date);
		assertEquals(TODAY, o.getCreated_ts());
		// Groceries goes from 200 to 200 - 12.5 = 187.5.
		assertEquals(187.5f, left(groceries), 0.001f);
		assertEquals(View.VISIBLE, row("Market").findViewById(R.id.operation_listview_item_budget_layout).getVisibility());
		// The new row is not pointed, so the pointed total stays at 0.
		assertEquals("- 12.50 € (+ 0.00 €)", total().getText().toString());

		// A credit refills the budget.
		d = fab(R.id.fabSubAdd, "addOperation");
		fill(d.findViewById(R.id.add_operation_libele), "Refund");
		fill(d.findViewById(R.id.add_operation_montant), "2.5");
		((Switch) d.findViewById(R.id.add_operation_type)).setChecked(true);
		pick(d, R.id.add_operation_budget, "Groceries");
		press(d);
		assertEquals(2.5f, stored("Refund").getMontantAsFloat(), 0f);
		// The credit adds its 2.5 back: 187.5 + 2.5 = 190.
		assertEquals(190f, left(groceries), 0.001f);
	}

	@Test
	public void addWithoutBudgetGivesDefaultsAndKeepsTheCheckNumber() {
		// This budget exists in the month but is never picked, so its 200 must stay untouched.
		Budget groceries = budget(0, "Groceries", 200f, 200f);
		main = startMain();

		AlertDialog d = fab(R.id.fabSubAdd, "addOperation");
		View checkNumber = d.findViewById(R.id.add_operation_check_number_layout);
		assertEquals(View.GONE, checkNumber.getVisibility());
		// The check-number field only appears once the payment method is a bank check.
		pick(d, R.id.add_operation_payment_method, EPaymentMethod.BANK_CHECK.name());
		assertEquals(View.VISIBLE, checkNumber.getVisibility());
		fill(d.findViewById(R.id.add_operation_check_number), "42");
		((Switch) d.findViewById(R.id.add_operation_preleve)).setChecked(true);
		press(d);

		// Empty label and amount: the default label and 0; the budget spinner stayed on "no budget".
		StandardOperation o = stored("Operation");
		assertEquals(0f, o.getMontantAsFloat(), 0f);
		assertEquals(EPaymentMethod.BANK_CHECK, o.getPaymentMethod());
		assertEquals(42, o.getCheckNumber());
		assertEquals(1, o.getPreleve());
		// Turning the pointed switch on at add time stamps today's date.
		assertEquals(TODAY, o.getPreleve_ts());
		assertEquals(-1, o.getBudget_id());
		assertEquals(200f, left(groceries), 0f);
		assertEquals("42", ((TextView) row("Operation").findViewById(R.id.operation_listview_item_check_number)).getText().toString());
	}

	@Test
	public void editMovesTheAmountFromTheOldBudgetToTheNewOne() {
		// Shoes starts at 80 because Boots took 20 of it. Moving the edited amount of 35 to
		// Clothes gives Shoes back 20, so it reads 100, and Clothes reads 100 - 35 = 65.
		Budget shoes = budget(0, "Shoes", 100f, 80f);
		Budget clothes = budget(0, "Clothes", 100f, 100f);
		op(1, "Boots", -20f, 0, shoes.get_id());
		main = startMain();

		swipe("Boots", R.id.operation_listview_item_btm_img_edit);
		AlertDialog d = dialog(main, EDIT);
		// The edit dialog shows the amount without its sign. The sign comes back on save, so 35 is
		// stored as -35.
		assertEquals("20.0", ((TextView) d.findViewById(R.id.edit_operation_dialog_montant)).getText().toString());
		assertEquals(shoes.get_id(), ((Budget) ((Spinner) d.findViewById(R.id.edit_operation_budget)).getSelectedItem()).get_id());
		fill(d.findViewById(R.id.edit_operation_dialog_libele), "Sneakers");
		fill(d.findViewById(R.id.edit_operation_dialog_montant), "35");
		pick(d, R.id.edit_operation_budget, "Clothes");
		press(d);

		StandardOperation o = stored("Sneakers");
		assertEquals(-35f, o.getMontantAsFloat(), 0f);
		assertEquals(clothes.get_id(), o.getBudget_id());
		assertEquals(100f, left(shoes), 0f);
		assertEquals(65f, left(clothes), 0f);
		assertEquals(Collections.singletonList("Sneakers"), shownOperations(main));
		assertEquals("- 35.00 € (+ 0.00 €)", total().getText().toString());
	}

	@Test
	public void deleteGivesBackTheBudgetAmount() {
		// Boots (-20) and Gift (+10) both link to Shoes, while Bread has no budget.
		Budget shoes = budget(0, "Shoes", 100f, 80f);
		op(1, "Boots", -20f, 0, shoes.get_id());
		op(1, "Bread", -2f, 0, -1);
		op(1, "Gift", 10f, 0, shoes.get_id());
		main = startMain();

		swipe("Boots", R.id.operation_listview_item_btm_img_remove);
		AlertDialog d = dialog(main, REMOVE);
		// The confirmation message quotes the label of the row being removed.
		assertTrue(((TextView) d.findViewById(R.id.remove_dialog_layout_message)).getText().toString().contains("\"Boots\""));
		press(d);

		assertNull(stored("Boots"));
		assertNotNull(stored("Bread"));
		// Removing the -20 debit gives 20 back: 80 + 20 = 100.
		assertEquals(100f, left(shoes), 0f);
		assertEquals(2, shownOperations(main).size());
		assertFalse(shownOperations(main).contains("Boots"));

		// Deleting a credit consumes what it had refilled.
		swipe("Gift", R.id.operation_listview_item_btm_img_remove);
		press(dialog(main, REMOVE));
		// Removing the +10 credit takes 10 away: 100 - 10 = 90.
		assertEquals(90f, left(shoes), 0f);
	}

	@Test
	public void addDialogKeepsItsOperationTypeAfterARotation() {
		main = startMain();
		fab(R.id.fabSubAdd, "addOperation");
		// rotate recreates the activity and returns the dialog found again by its tag. The -3
		// stored below shows the debit type survived.
		AlertDialog d = rotate(main, "addOperation");
		fill(d.findViewById(R.id.add_operation_libele), "Market");
		fill(d.findViewById(R.id.add_operation_montant), "3");
		press(d);
		assertEquals(-3f, stored("Market").getMontantAsFloat(), 0f);
	}

	@Test
	public void datePickerShownOverTheAddDialogSurvivesARotation() {
		main = startMain();
		fab(R.id.fabSubAdd, "addOperation").findViewById(R.id.add_operation_date_IV).performClick();
		((DatePicker) picker().getDialog().findViewById(R.id.date_picker_layout_DP)).updateDate(2020, 1, 5);
		AlertDialog d = rotate(main, "addOperation");
		press((AlertDialog) picker().getDialog());
		// The DatePicker month is zero-based, so updateDate(2020, 1, 5) shows 05/02/2020. The date
		// must reach the recreated add dialog.
		assertEquals("05/02/2020", ((TextView) d.findViewById(R.id.add_operation_date)).getText().toString());
	}

	DialogFragment picker() {
		// idle lets pending fragment transactions finish first. The lookup only works while the
		// add dialog is shown, because the picker lives in that dialog's child fragment manager,
		// tagged with its class name.
		idle();
		return (DialogFragment) main.getFragmentManager().findFragmentByTag("addOperation").getChildFragmentManager()
				.findFragmentByTag(DatePickerFragment.class.getCanonicalName());
	}

	@Test
	public void editDialogKeepsItsOperationAfterARotation() {
		op(1, "Boots", -20f, 0, -1);
		main = startMain();
		swipe("Boots", R.id.operation_listview_item_btm_img_edit);
		// The edit dialog must still hold Boots after recreation, so the saved amount lands on the
		// same row.
		AlertDialog d = rotate(main, EDIT);
		assertEquals("20.0", ((TextView) d.findViewById(R.id.edit_operation_dialog_montant)).getText().toString());
		fill(d.findViewById(R.id.edit_operation_dialog_montant), "25");
		press(d);
		assertEquals(-25f, stored("Boots").getMontantAsFloat(), 0f);
	}

	@Test
	public void editWithAnEmptyAmountStoresZero() {
		op(1, "Boots", -20f, 0, -1);
		main = startMain();
		swipe("Boots", R.id.operation_listview_item_btm_img_edit);
		AlertDialog d = dialog(main, EDIT);
		// Clearing the amount field is stored as 0, not as an error or the old value.
		fill(d.findViewById(R.id.edit_operation_dialog_montant), "");
		press(d);
		assertEquals(0f, stored("Boots").getMontantAsFloat(), 0f);
	}

	@Test
	public void removeDialogKeepsItsOperationAfterARotation() {
		op(1, "Boots", -20f, 0, -1);
		main = startMain();
		swipe("Boots", R.id.operation_listview_item_btm_img_remove);
		AlertDialog d = rotate(main, REMOVE);
		assertTrue(((TextView) d.findViewById(R.id.remove_dialog_layout_message)).getText().toString().contains("\"Boots\""));
		press(d);
		assertNull(stored("Boots"));
	}

	@Test
	public void checkButtonTogglesThePointedStateAndItsDate() {
		op(1, "Rent", -40f, 0, -1);
		main = startMain();

		swipe("Rent", R.id.operation_listview_item_btm_img_check);
		// A row inserted unpointed holds "0", which reads as no date: pointing it stamps today.
		assertEquals(1, stored("Rent").getPreleve());
		assertEquals(TODAY, stored("Rent").getPreleve_ts());
		// Once Rent is pointed, the pointed total matches the month total of -40.
		assertEquals("- 40.00 € (- 40.00 €)", total().getText().toString());
		assertEquals(View.VISIBLE, row("Rent").findViewById(R.id.operation_listview_item_pointed_ts).getVisibility());

		swipe("Rent", R.id.operation_listview_item_btm_img_check);
		assertEquals(0, stored("Rent").getPreleve());
		// Unpointing stores "--" as the pointed date.
		assertEquals("--", stored("Rent").getPreleve_ts());
		assertEquals("- 40.00 € (+ 0.00 €)", total().getText().toString());

		swipe("Rent", R.id.operation_listview_item_btm_img_check);
		// Pointing again stamps today once more, so the "--" is not kept.
		assertEquals(TODAY, stored("Rent").getPreleve_ts());
	}

	@Test
	public void transferWritesAPointedDebitAndCreditInItsSteps() {
		// The three accounts take ids 1 to 3 in insertion order, which the later queries for
		// accounts 3 and 1 rely on.
		resources().getAccountDAO().insert(new Account(0, "Main", EAccountType.MASTERCARD));
		resources().getAccountDAO().insert(new Account(0, "Savings", EAccountType.MASTERCARD));
		resources().getAccountDAO().insert(new Account(0, "Joint", EAccountType.MASTERCARD));
		main = startMain();
		selectMonth(main, 2);

		AlertDialog d = fab(R.id.fabSubTransfer, "transferOperation");
		Spinner to = (Spinner) d.findViewById(R.id.transfer_operation_spinner_to_account);
		View amount = d.findViewById(R.id.transfer_operation_amount);
		// The destination spinner stays hidden until a source is picked, and the amount field
		// stays hidden until a destination is picked.
		assertEquals(View.GONE, to.getVisibility());
		// The last account as the source: the source spinner must keep showing it.
		Spinner from = pick(d, R.id.transfer_operation_spinner_from_account, "Joint");
		assertEquals(View.VISIBLE, to.getVisibility());
		assertEquals(View.GONE, amount.getVisibility());
		assertEquals("Joint", ((Account) from.getSelectedItem()).get_name());
		// The destination list leaves out the chosen source account.
		for (int i = 0; i < to.getAdapter().getCount(); i++)
			assertNotEquals("Joint", ((Account) to.getAdapter().getItem(i)).get_name());
		pick(d, R.id.transfer_operation_spinner_to_account, "Main");
		assertEquals(View.VISIBLE, amount.getVisibility());
		fill(d.findViewById(R.id.transfer_operation_name), "Move");
		fill(d.findViewById(R.id.transfer_operation_amount), "20");
		pick(d, R.id.transfer_operation_spinner_category, ECategoryType.SAVING.name());
		press(d);

		// The debit is in Joint (account 3) and the credit in Main (account 1), both in month 2.
		StandardOperation debit = resources().getOperationDAO().getAllOperationForMonth(2, 3).get(0);
		StandardOperation credit = resources().getOperationDAO().getAllOperationForMonth(2, 1).get(0);
		assertEquals(-20f, debit.getMontantAsFloat(), 0f);
		assertEquals(20f, credit.getMontantAsFloat(), 0f);
		for (StandardOperation o : new StandardOperation[] {debit, credit}) {
			assertEquals("Move", o.getLibele());
			assertEquals(1, o.getPreleve());
			assertEquals(EPaymentMethod.BANK_TRANSFER, o.getPaymentMethod());
			assertEquals(ECategoryType.SAVING, o.getCategoryType());
			assertEquals(YEAR, o.getYear());
		}
		// Savings (account 2) takes no part and stays empty.
		assertTrue(resources().getOperationDAO().getAllOperationForMonth(2, 2).isEmpty());
		// The list shows account 1, so only the credit half of the transfer appears in it.
		assertEquals(Collections.singletonList("Move"), shownOperations(main));
	}

	@Test
	public void transferDialogSurvivesARotation() {
		resources().getAccountDAO().insert(new Account(0, "Main", EAccountType.MASTERCARD));
		resources().getAccountDAO().insert(new Account(0, "Savings", EAccountType.MASTERCARD));
		main = startMain();
		fab(R.id.fabSubTransfer, "transferOperation");
		AlertDialog d = rotate(main, "transferOperation");
		pick(d, R.id.transfer_operation_spinner_from_account, "Savings");
		pick(d, R.id.transfer_operation_spinner_to_account, "Main");
		fill(d.findViewById(R.id.transfer_operation_amount), "20");
		press(d);
		// The transfer from Savings to Main puts a +20 credit into account 1 for month 0.
		assertEquals(20f, resources().getOperationDAO().getAllOperationForMonth(0, 1).get(0).getMontantAsFloat(), 0f);
	}

	@Test
	public void transferWithAnEmptyAmountStoresZero() {
		resources().getAccountDAO().insert(new Account(0, "Main", EAccountType.MASTERCARD));
		resources().getAccountDAO().insert(new Account(0, "Savings", EAccountType.MASTERCARD));
		main = startMain();
		AlertDialog d = fab(R.id.fabSubTransfer, "transferOperation");
		pick(d, R.id.transfer_operation_spinner_from_account, "Savings");
		pick(d, R.id.transfer_operation_spinner_to_account, "Main");
		press(d);
		// As with edits, an empty transfer amount is stored as 0.
		assertEquals(0f, resources().getOperationDAO().getAllOperationForMonth(0, 1).get(0).getMontantAsFloat(), 0f);
	}

	@Test
	public void longPressHighlightsTheRowUntilTheActionModeEnds() {
		op(1, "Rent", -40f, 0, -1);
		op(1, "Bread", -2f, 0, -1);
		main = startMain();

		// performLongClick returns true when the long press was handled and the action mode
		// started.
		assertTrue(row("Bread").performLongClick());
		idle();
		ActionMode mode = (ActionMode) main.getActionMode();
		assertNotNull(mode);
		assertEquals(colour(R.color.selected_bg_operation), background(row("Bread")));
		assertEquals(colour(R.color.default_bg_operation), background(row("Rent")));
		// A second long-press while the mode runs starts nothing.
		row("Rent").performLongClick();
		// The same mode object remains, and Rent keeps its default background.
		assertSame(mode, main.getActionMode());
		assertEquals(colour(R.color.default_bg_operation), background(row("Rent")));

		// Ending the mode must clear both the activity's mode and the Bread highlight.
		mode.finish();
		idle();
		assertNull(main.getActionMode());
		assertEquals(colour(R.color.default_bg_operation), background(row("Bread")));
	}

	@Test
	public void inFamilyModeEachRowHasTheDotOfItsOwnSyncState() {
		// Family mode is turned on through its preference. A row with a guid counts as synced and
		// gets a green dot; a row without one gets red.
		prefs.edit().putBoolean("sp_fmode_enabled", true).commit();
		StandardOperation synced = op(1, "Synced", -1f, 0, -1);
		synced.setGuid(7);
		resources().getOperationDAO().update(synced);
		op(1, "Local", -2f, 0, -1);
		main = startMain();
		assertEquals(Arrays.asList(colour(R.color.green), colour(R.color.red)), Arrays.asList(BudgetsTest.dot(row("Synced"),
				R.id.operation_listview_item_family_status), BudgetsTest.dot(row("Local"), R.id.operation_listview_item_family_status)));
	}

	static int background(View row) {
		// The cast assumes the row container's background is a plain colour drawable, so any other
		// background throws here.
		return ((ColorDrawable) row.findViewById(R.id.operation_listview_item_container).getBackground()).getColor();
	}

	@Test
	public void scrollingHidesTheFabAndAutoScrollShowsTheListEnd() {
		// Thirty rows are enough for the list to scroll past its first screen.
		for (int i = 0; i < 30; i++)
			op(1, "Op" + i, -1f, 0, -1);
		main = startMain();
		ListView list = list();
		View fab = main.findViewById(R.id.fabMain);
		assertEquals(0, list.getFirstVisiblePosition());

		// Jumping to the last row counts as a scroll that hides the FAB, and going back to the top
		// shows it again.
		list.setSelection(29);
		idle();
		assertEquals(View.GONE, fab.getVisibility());
		list.setSelection(0);
		idle();
		assertEquals(View.VISIBLE, fab.getVisibility());

		// Auto scroll on (as the settings screen stores it): the next refresh shows the last row.
		prefs.edit().putBoolean("sp_autoscroll", true).commit();
		AlertDialog d = fab(R.id.fabSubAdd, "addOperation");
		fill(d.findViewById(R.id.add_operation_libele), "Last");
		press(d);
		// After the add there are 31 rows, so index 30 is the last one, and auto scroll must bring
		// it into view.
		assertEquals(30, list.getLastVisiblePosition());
	}
}
