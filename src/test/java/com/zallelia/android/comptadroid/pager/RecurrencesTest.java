/*
 * Drives the Operations tab in recurrence mode through the pager helpers. Each test first stores
 * recurrences or operations through the DAOs, then starts the main activity and picks a
 * month-spinner entry, then acts on the screen (FAB, swipe buttons, dialogs). It checks both what
 * the DAOs now hold and the list and total the pager shows. Entry 12 gives recurrence mode, and
 * entries 0 and 3 give a normal month, so each test's data must be stored before startMain() and
 * the entry chosen after it.
 */
package com.zallelia.android.comptadroid.pager;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TabHost;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.adapter.listview.RecurrenceOperationAdapter;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;

/**
 * Recurrence mode of the Operations tab (the month spinner's last entry, RecurrenceOperationAdapter) and the
 * recurrence jobs: add, edit, delete, and applying chosen recurrences to the month.
 */
public class RecurrencesTest extends PagerTestCase {

	/** Recurrences of account 1 (Rent, Pay) and one of account 2; they start from startMain() in recurrence mode. */
	void startInRecurrenceMode() {
		// Account 1 gets Rent and Pay. The account-2 recurrence is there so the tests can show
		// that only the current account's recurrences are listed or offered.
		rec(1, "Rent", -500f);
		rec(1, "Pay", 1200f);
		rec(2, "Other account", -5f);
		main = startMain();
		// Entry 12 comes after the twelve months 0 to 11, and the tests assert it switches the tab
		// to EOperationType.RECCURENCE.
		selectMonth(main, 12);
	}

	void rec(long account, String libele, float montant) {
		// Every recurrence is cash and FOOD, so the recurrence-tab test can check that both values
		// are copied into the operation it creates.
		RecurrenceOperation r = new RecurrenceOperation(0, libele, montant, 0);
		r.setAccount_id(account);
		r.setPaymentMethod(EPaymentMethod.CASH);
		r.setCategoryType(ECategoryType.FOOD);
		resources().getRecurrenceDAO().insert(r);
	}

	RecurrenceOperation stored(String libele) {
		// This is a linear scan by label, and on duplicates the first match wins. It gives null
		// when no recurrence has the label, which the edit and remove tests rely on to prove the
		// old label is gone.
		for (RecurrenceOperation r : resources().getRecurrenceDAO().getAllRecurrences())
			if (r.getLibele().equals(libele))
				return r;
		return null;
	}

	@Test
	public void monthSpinnerLastEntryListsTheAccountsRecurrences() {
		// Month 0 of YEAR, so Bread appears only once entry 0 is chosen at the end of the test.
		StandardOperation o = new StandardOperation(0, 0, "Bread", -2f, 0);
		o.setYear(YEAR);
		resources().getOperationDAO().insert(o);
		startInRecurrenceMode();

		assertEquals(EOperationType.RECCURENCE, main.getCurrentOperationType());
		assertTrue(list().getAdapter() instanceof RecurrenceOperationAdapter);
		// Only account 1's recurrences are listed, in insertion order: Other account belongs to
		// account 2, and Bread is an operation, not a recurrence.
		assertEquals(Arrays.asList("Rent", "Pay"), shownOperations(main));
		assertEquals("- 500.00 €", ((TextView) row("Rent").findViewById(R.id.AddRecurrenceListViewItemmontant)).getText().toString());
		// The recurrence total has no pointed part; 700 is above the warning threshold.
		assertEquals("+ 700.00 €", total().getText().toString());
		// The total is -500 + 1200 = 700.
		assertEquals(colour(R.color.green), total().getCurrentTextColor());

		selectMonth(main, 0);
		assertEquals(EOperationType.OPERATION, main.getCurrentOperationType());
		assertEquals(Arrays.asList("Bread"), shownOperations(main));
	}

	@Test
	public void fabAddInRecurrenceModeStoresARecurrence() {
		startInRecurrenceMode();

		AlertDialog d = fab(R.id.fabSubAdd, "addOperation");
		// The add dialog shows a single tab here, while in a month (see
		// recurrenceTabAddsTheTickedRecurrencesToTheMonth) it has a second, recurrence tab at
		// index 1.
		assertEquals(1, ((TabHost) d.findViewById(R.id.add_operation_dialog_tabHost)).getTabWidget().getTabCount());
		assertEquals(View.GONE, d.findViewById(R.id.add_operation_budget).getVisibility());
		fill(d.findViewById(R.id.add_operation_libele), "Bonus");
		fill(d.findViewById(R.id.add_operation_montant), "30");
		((Switch) d.findViewById(R.id.add_operation_type)).setChecked(true);
		// Matched by the enum's name, because pick() selects the first entry whose toString()
		// contains the text.
		pick(d, R.id.add_operation_payment_method, EPaymentMethod.BANK_TRANSFER.name());
		press(d);

		RecurrenceOperation r = stored("Bonus");
		assertEquals(30f, r.getMontantAsFloat(), 0f);
		assertEquals(1, r.getAccount_id());
		assertEquals(EPaymentMethod.BANK_TRANSFER, r.getPaymentMethod());
		// Adding in recurrence mode writes only the recurrence table.
		assertTrue(resources().getOperationDAO().getAllOperations().isEmpty());
		assertEquals(Arrays.asList("Rent", "Pay", "Bonus"), shownOperations(main));
		// The total is 700 + 30 = 730; the checked switch made the 30 a credit.
		assertEquals("+ 730.00 €", total().getText().toString());
	}

	@Test
	public void swipeEditChangesTheRecurrence() {
		startInRecurrenceMode();

		swipe("Rent", R.id.recurrence_listview_item_btm_img_edit);
		AlertDialog d = dialog(main, EDIT);
		assertEquals(View.GONE, d.findViewById(R.id.edit_operation_budget).getVisibility());
		// The dialog shows the amount without its sign (500.0 for -500) and gives the sign through
		// the switch, off for a debit. Typing 550 with the switch left off therefore stores -550,
		// and the total becomes 1200 - 550 = 650.
		assertEquals("500.0", ((TextView) d.findViewById(R.id.edit_operation_dialog_montant)).getText().toString());
		assertFalse(((Switch) d.findViewById(R.id.edit_operation_dialog_type)).isChecked());
		fill(d.findViewById(R.id.edit_operation_dialog_libele), "Flat");
		fill(d.findViewById(R.id.edit_operation_dialog_montant), "550");
		press(d);

		assertNull(stored("Rent"));
		assertEquals(-550f, stored("Flat").getMontantAsFloat(), 0f);
		assertEquals(Arrays.asList("Flat", "Pay"), shownOperations(main));
		assertEquals("+ 650.00 €", total().getText().toString());
	}

	@Test
	public void swipeRemoveDeletesTheRecurrenceNotAnOperation() {
		// The operation gets id 1, as Rent does in its own table.
		StandardOperation o = new StandardOperation(0, 0, "Bread", -2f, 0);
		o.setYear(YEAR);
		resources().getOperationDAO().insert(o);
		startInRecurrenceMode();
		// A look at the Budgets tab and back: page 0 still lists recurrences, and stays in recurrence mode.
		ViewPager pager = (ViewPager) main.findViewById(R.id.pagerTest);
		pager.setCurrentItem(1);
		idle();
		pager.setCurrentItem(0);
		idle();
		assertEquals(EOperationType.RECCURENCE, main.getCurrentOperationType());

		swipe("Rent", R.id.recurrence_listview_item_btm_img_remove);
		press(dialog(main, REMOVE));

		assertNull(stored("Rent"));
		assertNotNull(stored("Pay"));
		// Bread shares id 1 with Rent, so its survival shows the removal went to the recurrence
		// table only.
		assertEquals(1, resources().getOperationDAO().getAllOperations().size());
		assertEquals(Arrays.asList("Pay"), shownOperations(main));
	}

	@Test
	public void recurrenceTabAddsTheTickedRecurrencesToTheMonth() {
		startInRecurrenceMode();
		selectMonth(main, 3);

		AlertDialog d = fab(R.id.fabSubAdd, "addOperation");
		ListView recurrences = openRecurrenceTab(d);
		// Two recurrences are offered, Rent and Pay; account 2's recurrence is left out.
		assertEquals(2, recurrences.getCount());
		tick(recurrences, "Pay");
		press(d);

		List<StandardOperation> added = resources().getOperationDAO().getAllOperationForMonth(3, 1);
		assertEquals(1, added.size());
		StandardOperation o = added.get(0);
		assertEquals("Pay", o.getLibele());
		assertEquals(1200f, o.getMontantAsFloat(), 0f);
		// The new operation is not pointed (preleve 0), which is why the bracketed part of the
		// total stays at 0.00.
		assertEquals(0, o.getPreleve());
		assertEquals(EPaymentMethod.CASH, o.getPaymentMethod());
		assertEquals(ECategoryType.FOOD, o.getCategoryType());
		assertEquals(YEAR, o.getYear());
		assertEquals(Arrays.asList("Pay"), shownOperations(main));
		// In a month the total reads as the sum, followed in brackets by the pointed part.
		assertEquals("+ 1200.00 € (+ 0.00 €)", total().getText().toString());

		// "Select all" ticks every recurrence of the account.
		d = fab(R.id.fabSubAdd, "addOperation");
		openRecurrenceTab(d);
		d.findViewById(R.id.addRecurrenceOperationDialogSelectAll).performClick();
		press(d);
		// Select all adds Rent and Pay again, so 1 + 2 = 3 operations. The total is 1200 + 1200 -
		// 500 = 1900.
		assertEquals(3, resources().getOperationDAO().getAllOperationForMonth(3, 1).size());
		assertEquals("+ 1900.00 € (+ 0.00 €)", total().getText().toString());
	}

	static ListView openRecurrenceTab(AlertDialog d) {
		((TabHost) d.findViewById(R.id.add_operation_dialog_tabHost)).getTabWidget().getChildAt(1).performClick();
		idle();
		return (ListView) d.findViewById(R.id.addRecurrenceOperationDialogLV);
	}

	static void tick(ListView recurrences, String libele) {
		// Only rows currently laid out as children are checked. Every row with the label is
		// clicked, and each click toggles its checkbox.
		for (int i = 0; i < recurrences.getChildCount(); i++) {
			View row = recurrences.getChildAt(i);
			if (((TextView) row.findViewById(R.id.AddRecurrenceListViewItemlibele)).getText().toString().equals(libele))
				row.findViewById(R.id.addRecurrenceListViewItemCB).performClick();
		}
	}

	@Test
	public void inFamilyModeEachRecurrenceHasTheDotOfItsOwnSyncState() {
		// Family mode must be on before startMain() for the status dots to be shown.
		prefs.edit().putBoolean("sp_fmode_enabled", true).commit();
		rec(1, "Local", -5f);
		rec(1, "Synced", -7f);
		RecurrenceOperation synced = stored("Synced");
		// Giving a recurrence a guid is what makes it count as synced here. Synced gets the green
		// dot, and Local, which has no guid, gets the red one.
		synced.setGuid(7);
		resources().getRecurrenceDAO().update(synced);
		main = startMain();
		selectMonth(main, 12);
		assertEquals(Arrays.asList(colour(R.color.green), colour(R.color.red)), Arrays.asList(BudgetsTest.dot(row("Synced"),
				R.id.recurrence_listview_item_family_status), BudgetsTest.dot(row("Local"), R.id.recurrence_listview_item_family_status)));
	}
}
