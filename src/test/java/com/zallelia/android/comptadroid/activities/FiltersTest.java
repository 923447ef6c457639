/*
 * Checks that each filter and sort in the Operations tab's options menu changes the shown list,
 * writes its preference and survives a restart of MainActivity. The five operations added before
 * each test all use month 0 and differ in sign, payment method, category and fourth argument, so
 * every filter hides its own subset. Each menu tap goes through the toolbar's menu and then idles,
 * so the list is redrawn before it is read.
 */
package com.zallelia.android.comptadroid.activities;

import static com.zallelia.android.comptadroid.constantes.ECategoryType.*;
import static com.zallelia.android.comptadroid.constantes.EPaymentMethod.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.AppTestCase;

import org.junit.Before;
import org.junit.Test;

import java.util.List;

/** The options menu's filters and sorts, applied to the Operations list and kept across restarts. */
public class FiltersTest extends AppTestCase {

	/**
	 * The default order lists the operations in reverse of the order they are added below.
	 */
	private static final List<String> ALL = asList("Gift", "Market", "Doctor", "Salary", "Fuel");

	@Before
	public void operations() {
		op(0, "Fuel", -30.25f, 0, BANK_TRANSFER, CAR);
		op(0, "Salary", 1500f, 0, CREDIT_CARD, REVENUE);
		op(0, "Doctor", -25f, 1, CASH, HEALTH);
		op(0, "Market", -30.75f, 0, BANK_CHECK, FOOD);
		op(0, "Gift", 20f, 0, CASH, GIFT);
	}

	private static Menu menu(MainActivity main) {
		return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
	}

	private static void tap(MainActivity main, int item) {
		menu(main).performIdentifierAction(item, 0);
		idle();
	}

	@Test
	public void eachFilterHidesItsOperationsUntilTappedAgain() {
		// Each row holds a menu item id, the preference key it toggles and the names left shown;
		// for example the credit filter drops the two positive amounts, Gift and Salary, and the
		// preleve filter drops Doctor, the only operation added with 1 as fourth argument.
		Object[][] filters = {
				{R.id.action_filter_preleve, "sp_filter_preleve", asList("Gift", "Market", "Salary", "Fuel")},
				{R.id.action_filter_credit, "sp_filter_credit", asList("Market", "Doctor", "Fuel")},
				{R.id.action_filter_debit, "sp_filter_debit", asList("Gift", "Salary")},
				{R.id.action_filter_credit_card, "sp_filter_credit_card", asList("Gift", "Market", "Doctor", "Fuel")},
				{R.id.action_filter_bank_check, "sp_filter_bank_check", asList("Gift", "Doctor", "Salary", "Fuel")},
				{R.id.action_filter_cash, "sp_filter_cash", asList("Market", "Salary", "Fuel")},
				{R.id.action_filter_transfer, "sp_filter_transfer", asList("Gift", "Market", "Doctor", "Salary")}};
		MainActivity main = startMain();
		assertEquals(ALL, shownOperations(main));
		for (Object[] filter : filters) {
			tap(main, (Integer) filter[0]);
			assertEquals(filter[2], shownOperations(main));
			assertTrue((String) filter[1], prefs.getBoolean((String) filter[1], false));
			tap(main, (Integer) filter[0]);
			assertEquals(ALL, shownOperations(main));
			// Reading with true as the default proves the second tap stores false rather than
			// leaving the key unset.
			assertFalse(prefs.getBoolean((String) filter[1], true));
		}

		// With credit and transfer both on, Gift, Salary and Fuel are hidden, which leaves Market
		// and Doctor after the restart.
		tap(main, R.id.action_filter_credit);
		tap(main, R.id.action_filter_transfer);
		MainActivity again = startMain();
		assertEquals(asList("Market", "Doctor"), shownOperations(again));
		// The check marks read inversely to the filters: the active credit filter's item is
		// unchecked and the inactive debit filter's item is checked.
		assertFalse(menu(again).findItem(R.id.action_filter_credit).isChecked());
		assertTrue(menu(again).findItem(R.id.action_filter_debit).isChecked());
	}

	@Test
	public void eachSortOrdersTheList() {
		Object[][] sorts = {
				{R.id.action_sorter_name, asList("Doctor", "Fuel", "Gift", "Market", "Salary")},
				{R.id.action_sorter_amount, asList("Market", "Fuel", "Doctor", "Gift", "Salary")},
				{R.id.action_sorter_category, asList("Fuel", "Market", "Gift", "Doctor", "Salary")},
				{R.id.action_sorter_payment_method, asList("Salary", "Doctor", "Gift", "Market", "Fuel")},
				{R.id.action_sorter_default, ALL}};
		MainActivity main = startMain();
		for (int i = 0; i < sorts.length; i++) {
			tap(main, (Integer) sorts[i][0]);
			assertEquals(sorts[i][1], shownOperations(main));
			// The stored sort code is the row index plus one, modulo five: name 1, amount 2,
			// category 3, payment method 4, default 0.
			assertEquals((i + 1) % 5, prefs.getInt("sp_sorter_operation_type", -1));
		}

		tap(main, R.id.action_sorter_amount);
		MainActivity again = startMain();
		assertEquals(sorts[1][1], shownOperations(again));
		assertTrue(menu(again).findItem(R.id.action_sorter_amount).isChecked());
	}
}
