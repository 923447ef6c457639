/*
 * Exercises month handling in MainActivity: choosing a month from the action bar spinner, carrying
 * a month's balance into the next month, and the working year that screens and DAO queries read.
 * Months are zero-based indices, so month 3 is April, and spinner entry 12 lists recurrences
 * rather than a month. A carry is started from the FAB's postpone button, confirmed in a dialog
 * and then read back from the operation DAO through assertCarried.
 */
package com.zallelia.android.comptadroid.activities;

import static com.zallelia.android.comptadroid.constantes.ECategoryType.*;
import static com.zallelia.android.comptadroid.constantes.EPaymentMethod.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.fragment.ReportMonthDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.RemoveAllMonthDialogFragment;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.models.ActionbarSpinnerModel;

import org.junit.Test;

import java.util.List;

/** Month handling: the month spinner, postponing a month's balance, the working year. */
public class MonthsTest extends AppTestCase {

	@Test
	public void selectingAMonthShowsItsOperationsAndIsKeptAcrossRestarts() {
		op(2, "Rent", -500f, 1, BANK_TRANSFER, HOUSE);
		op(3, "Salary", 1500f, 0, BANK_TRANSFER, REVENUE);
		op(3, "Food", -40f, 1, CREDIT_CARD, FOOD);
		resources().getRecurrenceDAO().insert(new RecurrenceOperation(-1, "Phone", -20f, 0));
		MainActivity main = startMain();
		// Entry 3's counter is 2, the number of operations added in month 3.
		assertEquals("2", ((ActionbarSpinnerModel) monthSpinner(main).getItemAtPosition(3)).getCounter());

		selectMonth(main, 3);
		assertEquals(asList("Food", "Salary"), shownOperations(main));
		// Selecting a month writes it under both the app's and the widget's month keys.
		assertEquals(3, prefs.getInt("sp_current_month", -1));
		assertEquals(3, prefs.getInt("sp_widget_current_month", -1));

		// The last entry lists the recurrences, without the filter and sort menus
		selectMonth(main, 12);
		assertEquals(asList("Phone"), shownOperations(main));
		assertFalse(((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_filter).isVisible());

		// Although entry 12 was selected last, the restart comes back to month 3 and its list.
		MainActivity again = startMain();
		assertEquals(3, monthSpinner(again).getSelectedItemPosition());
		assertEquals(asList("Food", "Salary"), shownOperations(again));
	}

	@Test
	public void postponingCarriesTheMonthBalanceIntoTheNextMonth() {
		op(3, "Salary", 1500f, 0, BANK_TRANSFER, REVENUE);
		op(3, "Food", -40.25f, 1, CREDIT_CARD, FOOD);
		op(11, "Gift", 20f, 1, CASH, GIFT);
		MainActivity main = startMain();
		selectMonth(main, 3);

		fab(main, R.id.fabSubPostpone);
		AlertDialog dialog = dialog(main, ReportMonthDialogFragment.class.getCanonicalName());
		String message = ((TextView) dialog.findViewById(R.id.report_month_layout_message)).getText().toString();
		// The carried balance is 1500 - 40.25 = 1459.75, going into month 4, May of the same year.
		assertTrue(message, message.contains("1459.75") && message.contains("May " + YEAR));
		press(dialog);

		// Month 3 now holds its two operations plus the balancing one, so its total reads zero.
		assertEquals(3, shownOperations(main).size());
		assertTrue(((TextView) main.findViewById(R.id.operation_pager_total)).getText().toString().startsWith("+ 0.00"));
		// The balance leaves month 3 as a negative TAXE operation and arrives in month 4 as a
		// REVENUE operation of the same size.
		assertCarried(resources().getOperationDAO().getAllOperationForMonth(3, 1), -1459.75f, TAXE, YEAR);
		assertCarried(resources().getOperationDAO().getAllOperationForMonth(4, 1), 1459.75f, REVENUE, YEAR);

		// December carries into January of the next year
		selectMonth(main, 11);
		fab(main, R.id.fabSubPostpone);
		dialog = dialog(main, ReportMonthDialogFragment.class.getCanonicalName());
		message = ((TextView) dialog.findViewById(R.id.report_month_layout_message)).getText().toString();
		// From month 11 the next month wraps to January of the following year, carrying Gift's 20.
		assertTrue(message, message.contains("January " + (YEAR + 1)));
		press(dialog);
		assertCarried(resources().getOperationDAO().getAllOperationForMonth(11, 1), -20f, TAXE, YEAR);
		// The month query reads the working year, so the year is moved forward before January is
		// read.
		resources().setCurrent_year(YEAR + 1);
		assertCarried(resources().getOperationDAO().getAllOperationForMonth(0, 1), 20f, REVENUE, YEAR + 1);
	}

	@Test
	public void postponeDialogSurvivesARotation() {
		op(3, "Salary", 1500f, 0, BANK_TRANSFER, REVENUE);
		MainActivity main = startMain();
		selectMonth(main, 3);
		fab(main, R.id.fabSubPostpone);
		// The dialog recreated by the rotation still performs the carry when confirmed.
		press(rotate(main, ReportMonthDialogFragment.class.getCanonicalName()));
		assertCarried(resources().getOperationDAO().getAllOperationForMonth(4, 1), 1500f, REVENUE, YEAR);
	}

	/**
	 * The carried operation must be the last of its month; the float amount is compared within
	 * 0.001, and it must carry 1 as its preleve value, bank transfer, the given category and the
	 * given year.
	 */
	private static void assertCarried(List<StandardOperation> month, float amount, Object category, int year) {
		StandardOperation o = month.get(month.size() - 1);
		assertEquals(amount, o.getMontantAsFloat(), 0.001f);
		assertEquals(1, o.getPreleve());
		assertEquals(BANK_TRANSFER, o.getPaymentMethod());
		assertEquals(category, o.getCategoryType());
		assertEquals(year, o.getYear());
	}

	@Test
	public void changeYearDialogSurvivesARotation() {
		MainActivity main = startMain();
		// The dialog is built and shown by hand under the tag "changeYear" so that rotate can find
		// it again.
		RemoveAllMonthDialogFragment fragment = new RemoveAllMonthDialogFragment();
		fragment.setCtx(main);
		fragment.show(main.getFragmentManager(), "changeYear");
		TextView title = (TextView) rotate(main, "changeYear").findViewById(R.id.remove_dialog_layout_title);
		assertEquals(main.getString(R.string.change_year_dialog_title), title.getText().toString());
	}

	@Test
	public void theYearSetInSettingsIsTheOneTheScreensRead() {
		op(0, "This year", -10f, 0, CASH, FOOD);
		StandardOperation before = op(0, "Last year", -30f, 0, CASH, FOOD);
		// Moving one operation and the budget to the previous year leaves only "This year" visible
		// until the setting changes.
		before.setYear(YEAR - 1);
		resources().getOperationDAO().update(before);
		Budget budget = new Budget(-1, "Old budget", 0, 100f, 100f);
		budget.set_year(YEAR - 1);
		resources().getBudgetDAO().insert(budget);
		MainActivity main = startMain();
		assertEquals(asList("This year"), shownOperations(main));

		SettingsActivity settings = openSettings(main);
		editPreference(settings, "sp_current_year", Integer.toString(YEAR - 1));
		// Editing the year preference updates the open main screen's list and the budget DAO's
		// results without a restart.
		assertEquals(asList("Last year"), shownOperations(main));
		assertEquals("Old budget", resources().getBudgetDAO().getAllBudgetForMonth(0, 1).get(0).getName());
	}
}
