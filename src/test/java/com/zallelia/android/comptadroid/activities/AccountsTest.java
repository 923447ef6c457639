/*
 * The tests drive the main screen through AppTestCase's helpers and check both the stored accounts
 * and what the drawer and operation list show. After inserting accounts through the DAO, a test
 * builds a new main screen with startMain so the drawer lists them. The add, edit and remove
 * dialogs are found under the tags AddAccountDialogFragment's canonical name, "editAccoung" and
 * "removeAccount", and rotate rebuilds them from saved state to check that they keep their
 * account.
 */
package com.zallelia.android.comptadroid.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.fragment.account.AddAccountDialogFragment;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Accounts from the drawer and the FAB: switch, add, edit and remove.
 */
public class AccountsTest extends AppTestCase {

	private Account account(String name, EAccountType type) {
		return resources().getAccountDAO().insert(new Account(0, name, type));
	}

	/**
	 * A -2 Bread operation in month 0 of the given account.
	 */
	private StandardOperation operation(long accountId) {
		StandardOperation o = new StandardOperation(0, 0, "Bread", -2f, 0);
		o.setAccount_id(accountId);
		return resources().getOperationDAO().insert(o);
	}

	@Test
	public void tappingAnAccountRowSwitchesToIt() {
		MainActivity main = startMain();
		// A fresh start selects the first-launch account.
		long first = main.getAccountId();
		Account second = account("Savings", EAccountType.AMEX);
		operation(second.get_id());
		// A new main screen, so the drawer lists Savings; the selected first account has no
		// operations.
		main = startMain();
		ListView operations = (ListView) main.findViewById(R.id.operation_pager_listview);
		assertEquals(0, operations.getCount());

		tapDrawer(main, "Savings");
		assertEquals(second.get_id(), main.getAccountId());
		// The switch is stored in sp_selected_account and marked in the drawer, and the list
		// reloads with Savings' operation.
		assertEquals(second.get_id(), prefs.getLong("sp_selected_account", -1));
		assertEquals(second.get_id(), main.getDrawerAdapter().getSelectedId());
		assertEquals(1, operations.getCount());

		// The first-launch account's drawer row carries the default_account_name string.
		tapDrawer(main, app.getString(R.string.default_account_name));
		assertEquals(first, prefs.getLong("sp_selected_account", -1));
		assertEquals(0, operations.getCount());
	}

	@Test
	public void fabAddAccountStoresANamedTypedAccountAndListsIt() {
		MainActivity main = startMain();
		fab(main, R.id.fabSubAddAccount);

		AlertDialog add = dialog(main, AddAccountDialogFragment.class.getCanonicalName());
		fill(add.findViewById(R.id.add_account_layout_name), "Holidays");
		((Spinner) add.findViewById(R.id.add_account_layout_type)).setSelection(EAccountType.PAYPAL.getValue());
		press(add, DialogInterface.BUTTON_POSITIVE);

		// The first-launch account plus the new one, which comes second.
		assertEquals(2, resources().getAccountDAO().getAllAccounts().size());
		Account added = resources().getAccountDAO().getAllAccounts().get(1);
		assertEquals("Holidays", added.get_name());
		assertEquals(EAccountType.PAYPAL, added.get_type());
		// drawerRow throws AssertionError when no row has the name, so this call checks that the
		// drawer shows it.
		drawerRow(main, "Holidays");
	}

	@Test
	public void actionModeEditRenamesTheAccountAndKeepsItsType() {
		Account a = account("Main", EAccountType.AMEX);
		MainActivity main = startMain();

		accountAction(main, "Main", R.id.action_edit);
		AlertDialog edit = dialog(main, "editAccoung");
		EditText name = (EditText) edit.findViewById(R.id.add_account_layout_name);
		// The edit dialog opens with the account's current name filled in.
		assertEquals("Main", name.getText().toString());
		name.setText("Daily");
		press(edit, DialogInterface.BUTTON_POSITIVE);

		Account read = resources().getAccountDAO().getAccountById(a.get_id());
		assertEquals("Daily", read.get_name());
		// Only the name changes; the type chosen at creation stays.
		assertEquals(EAccountType.AMEX, read.get_type());
		drawerRow(main, "Daily");
	}

	@Test
	public void editDialogKeepsItsAccountAfterARotation() {
		Account a = account("Main", EAccountType.AMEX);
		MainActivity main = startMain();
		accountAction(main, "Main", R.id.action_edit);
		// The rebuilt fragment gets no setters, so the name it shows and the account it saves come
		// from its saved state alone.
		AlertDialog edit = rotate(main, "editAccoung");
		EditText name = (EditText) edit.findViewById(R.id.add_account_layout_name);
		assertEquals("Main", name.getText().toString());
		name.setText("Daily");
		press(edit);
		assertEquals("Daily", resources().getAccountDAO().getAccountById(a.get_id()).get_name());
	}

	@Test
	public void addAndRemoveDialogsSurviveARotation() {
		Account a = account("Main", EAccountType.AMEX);
		MainActivity main = startMain();
		fab(main, R.id.fabSubAddAccount);
		AlertDialog add = rotate(main, AddAccountDialogFragment.class.getCanonicalName());
		fill(add.findViewById(R.id.add_account_layout_name), "Holidays");
		press(add);
		drawerRow(main, "Holidays");
		accountAction(main, "Main", R.id.action_remove);
		// Both rebuilt dialogs still work: the add stored Holidays, and the remove deletes Main,
		// which is no longer the last account.
		press(rotate(main, "removeAccount"));
		assertNull(resources().getAccountDAO().getAccountById(a.get_id()));
	}

	@Test
	public void actionModeRemoveTakesTheAccountDataAlongButNeverTheLastAccount() {
		Account first = account("Main", EAccountType.VISA);
		MainActivity main = startMain();
		accountAction(main, "Main", R.id.action_remove);
		press(dialog(main, "removeAccount"), DialogInterface.BUTTON_POSITIVE);
		// Main is the only account, so the removal is refused with a toast and the count stays at
		// one.
		assertEquals("One account must remain active", ShadowToast.getTextOfLatestToast());
		assertEquals(1, resources().getAccountDAO().getAllAccounts().size());

		Account second = account("Savings", EAccountType.AMEX);
		StandardOperation kept = operation(first.get_id());
		operation(second.get_id());
		RecurrenceOperation r = new RecurrenceOperation(0, "Rent", -700f, 0);
		r.setAccount_id(second.get_id());
		resources().getRecurrenceDAO().insert(r);
		resources().getBudgetDAO().insert(new Budget(0, "Food", 0, 100f, 100f, second.get_id()));
		main = startMain();
		// A new main screen lists Savings; switching to it makes it the selected account that gets
		// removed.
		tapDrawer(main, "Savings");

		accountAction(main, "Savings", R.id.action_remove);
		press(dialog(main, "removeAccount"), DialogInterface.BUTTON_POSITIVE);

		// Savings goes with its operation, recurrence and budget, Main keeps its operation, and
		// the selection falls back to Main.
		assertNull(resources().getAccountDAO().getAccountById(second.get_id()));
		assertTrue(resources().getOperationDAO().getAllOperationForAccount(second.get_id()).isEmpty());
		assertTrue(resources().getRecurrenceDAO().getAllRecurrences(second.get_id()).isEmpty());
		assertTrue(resources().getBudgetDAO().getAllBudgetForAccount(second.get_id()).isEmpty());
		assertEquals(kept.getId(), resources().getOperationDAO().getAllOperationForAccount(first.get_id()).get(0).getId());
		assertEquals(first.get_id(), main.getAccountId());
		assertEquals(first.get_id(), prefs.getLong("sp_selected_account", -1));
		assertFalse(drawerNames(main).contains("Savings"));
	}

	@Test
	public void afterTheScreenIsRecreatedTheListFollowsTheAccount() {
		// The first start creates account 1, which op() writes to before the operation is moved to
		// Savings.
		startMain();
		Account second = account("Savings", EAccountType.AMEX);
		StandardOperation bread = op(0, "Bread", -2f, 0, EPaymentMethod.CASH, ECategoryType.FOOD);
		bread.setAccount_id(second.get_id());
		resources().getOperationDAO().update(bread);
		// The controller is kept so the same screen can be recreated, as on a rotation.
		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Rotated on the Charts tab, then on the Operations tab
		selectTab(screen.get(), 2);
		selectTab(screen.recreate().get(), 0);
		// The second recreate happens with the Operations tab selected; after it, tapping Savings
		// must still refill the list.
		MainActivity main = screen.recreate().get();
		idle();
		tapDrawer(main, "Savings");
		assertEquals(1, ((ListView) main.findViewById(R.id.operation_pager_listview)).getCount());
	}
}
