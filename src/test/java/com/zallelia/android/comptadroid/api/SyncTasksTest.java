/*
 * Checks that each local add, edit and delete of accounts, operations, budgets and recurrences,
 * made through the main screen's dialogs, shows on the family server under the guid the local row
 * received. Some tests cut the connection by turning the network off, pointing the api url at an
 * unreachable port or simulating mobile data. The changes then wait in the api queue. They are
 * sent when the main screen starts again with a usable connection, or when mobile sync is ticked
 * in Settings. Other tests check queue order, rows of different types sharing one local id, and a
 * queued delete whose local id an offline add reuses.
 */
package com.zallelia.android.comptadroid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.fragment.account.AddAccountDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.EditBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.budget.RemoveBudgetDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.EditOperationDialogFragment;
import com.zallelia.android.comptadroid.fragment.operation.RemoveOperationDialogFragment;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Each local add, edit and delete reaches the family server through its Api*Task; offline, through the queue. */
public class SyncTasksTest extends FamilyModeCase {

	/**
	 * Set by each test from startFamilyDevice; the helpers below drive this screen.
	 */
	private MainActivity main;

	/**
	 * The server's rows of one type in the family, keyed by guid.
	 */
	private Map<Long, JsonObject> remote(String type) {
		return server.getEntities(FAMILY, type);
	}

	private void addAccount(String name) {
		fab(main, R.id.fabSubAddAccount);
		// This dialog is looked up by the fragment's canonical class name, while the budget and
		// operation add dialogs use literal tags.
		AlertDialog add = dialog(main, AddAccountDialogFragment.class.getCanonicalName());
		fill(add.findViewById(R.id.add_account_layout_name), name);
		press(add);
	}

	private void addBudget(String name) {
		fab(main, R.id.fabSubAdd);
		AlertDialog add = dialog(main, "addBudget");
		fill(add.findViewById(R.id.add_budget_layout_name), name);
		// The amount is always filled with 200; only the name varies.
		fill(add.findViewById(R.id.add_budget_layout_amount), "200");
		press(add);
	}

	/**
	 * Finds a budget by name and fails the test with an AssertionError when none has it.
	 */
	private Budget localBudget(String name) {
		for (Budget b : resources().getBudgetDAO().getAllBudgets())
			if (b.getName().equals(name))
				return b;
		throw new AssertionError("no budget " + name);
	}

	/**
	 * Adding, renaming and removing an account each reach the server under the same guid.
	 */
	@Test
	public void accountChangesReachTheServer() throws Exception {
		main = startFamilyDevice();
		addAccount("Savings");
		// The new account is second, after the default one.
		Account savings = resources().getAccountDAO().getAllAccounts().get(1);
		assertEquals("Savings", remote("account").get(savings.getGuid()).get("name").getAsString());

		accountAction(main, "Savings", R.id.action_edit);
		AlertDialog edit = dialog(main, "editAccoung");
		fill(edit.findViewById(R.id.add_account_layout_name), "Livret");
		press(edit);
		assertEquals("Livret", remote("account").get(savings.getGuid()).get("name").getAsString());

		accountAction(main, "Livret", R.id.action_remove);
		press(dialog(main, "removeAccount"));
		assertFalse(remote("account").containsKey(savings.getGuid()));
		// Removal also deletes the account locally, leaving only the default account.
		assertEquals(1, resources().getAccountDAO().getAllAccounts().size());
	}

	/**
	 * Offline changes are queued in the order made: the update of Milk first, then the insert of
	 * Bread. Both are sent on the next start once online.
	 */
	@Test
	public void offlineChangesAreQueuedThenSentWhenTheNetworkIsBack() throws Exception {
		main = startFamilyDevice();
		addOperation(main, "Milk", "1");
		long milk = resources().getOperationDAO().getAllOperations().get(0).getGuid();
		// Milk is already on the server; from here on, both changes only queue.
		setNetwork(false);
		swipeButton(main, R.id.operation_pager_listview, 0, R.id.operation_listview_item_btm_img_edit);
		AlertDialog edit = dialog(main, EditOperationDialogFragment.class.getCanonicalName());
		fill(edit.findViewById(R.id.edit_operation_dialog_montant), "2");
		press(edit);
		addOperation(main, "Bread", "3");
		List<ApiQueueItem> queue = resources().getApiQueueDAO().getAll();
		assertEquals(EApiActionType.UPDATED, queue.get(0).get_action());
		assertEquals(EApiActionType.INSERTED, queue.get(1).get_action());
		// While offline the server still has only Milk.
		assertEquals(1, remote("operation").size());

		setNetwork(true);
		startMain();
		StandardOperation bread = resources().getOperationDAO().getAllOperations().get(1);
		assertEquals("Bread", remote("operation").get(bread.getGuid()).get("name").getAsString());
		// The queued update arrived: the amount 2 typed in the edit is stored on the server as -2.
		assertEquals(-2, remote("operation").get(milk).get("amount").getAsInt());
		assertTrue(resources().getApiQueueDAO().getAll().isEmpty());
	}

	/**
	 * An account and an operation in it are made offline and queued as two items. Once online, the
	 * operation reaches the server carrying the account's server guid as accountId.
	 */
	@Test
	public void anOfflineAccountIsSentBeforeTheOperationQueuedBehindIt() throws Exception {
		main = startFamilyDevice();
		setNetwork(false);
		addAccount("Savings");
		// Picking Savings in the drawer makes it the account the next operation goes into.
		tapDrawer(main, "Savings");
		addOperation(main, "Bread", "3");
		assertEquals(2, resources().getApiQueueDAO().getAll().size());

		setNetwork(true);
		startMain();
		long savings = resources().getAccountDAO().getAllAccounts().get(1).getGuid();
		long bread = resources().getOperationDAO().getAllOperations().get(0).getGuid();
		assertEquals("Savings", remote("account").get(savings).get("name").getAsString());
		assertEquals(savings, remote("operation").get(bread).get("accountId").getAsLong());
	}

	/**
	 * With no network and the server stopped, addAccount returns an empty list and queues the
	 * account under its local id.
	 */
	@Test
	public void anAccountAddedWithNoNetworkIsQueuedAndNothingIsSent() throws Exception {
		main = startFamilyDevice();
		setNetwork(false);
		server.stop();
		Account savings = resources().getAccountDAO().insert(new Account(0, "Savings"));
		// The manager is called directly with the local id; an empty result means no server id
		// came back.
		assertTrue(new ApiAccountManager(app).addAccount(Arrays.asList(savings.get_id())).isEmpty());
		assertEquals(savings.get_id(), resources().getApiQueueDAO().getAll().get(0).get_object_id());
	}

	/**
	 * A budget, an operation and an account made offline can share one local id. Each queue item
	 * must still be sent as its own type.
	 */
	@Test
	public void offlineRowsOfDifferentTypesWithOneLocalIdAreEachQueuedAndSent() throws Exception {
		main = startFamilyDevice();
		selectTab(main, 1);
		// Journaux is added online, so it is synced before the network goes off.
		addBudget("Journaux");
		setNetwork(false);
		selectTab(main, 0);
		addOperation(main, "Bread", "3");
		selectTab(main, 1);
		addBudget("Cadeaux");
		// Budget 1 is synced: operation 1 being queued does not turn its dot orange.
		GridView grid = (GridView) main.findViewById(R.id.budget_pager_gridview);
		// The grid order is not assumed; this picks the position of the Journaux card.
		int journaux = ((Budget) grid.getAdapter().getItem(0)).getName().equals("Journaux") ? 0 : 1;
		View status = grid.getAdapter().getView(journaux, null, grid).findViewById(R.id.budget_gridview_item_family_status);
		assertEquals(colour(R.color.green), ((GradientDrawable) status.getBackground()).getColor().getDefaultColor());
		addAccount("Compte Ados");
		// The premise: the new account and the Cadeaux budget received the same local id.
		assertEquals(localBudget("Cadeaux").get_id(), resources().getAccountDAO().getAllAccounts().get(1).get_id());
		// Three items: Bread, Cadeaux and Compte Ados.
		assertEquals(3, resources().getApiQueueDAO().getAll().size());

		setNetwork(true);
		startMain();
		assertEquals("Cadeaux", remote("budget").get(localBudget("Cadeaux").getGuid()).get("name").getAsString());
		assertEquals("Compte Ados", remote("account").get(resources().getAccountDAO().getAllAccounts().get(1).getGuid()).get("name").getAsString());
		assertTrue(resources().getApiQueueDAO().getAll().isEmpty());
	}

	/**
	 * Here the api url points at an unreachable port instead of the network being off. Adds of all
	 * four types are queued.
	 */
	@Test
	public void addsMadeWhileTheServerIsDownAreQueuedThenSent() throws Exception {
		main = startFamilyDevice();
		System.setProperty("comptadroid.api.url", "http://localhost:1");
		addAccount("Savings");
		selectTab(main, 1);
		addBudget("Food");
		selectTab(main, 0);
		addOperation(main, "Bread", "3");
		// Month 12 is the recurrences view, so Rent is stored as a recurrence, as the last assert
		// shows.
		selectMonth(main, 12);
		addOperation(main, "Rent", "700");
		assertEquals(4, resources().getApiQueueDAO().getAll().size());

		// The test server's url is restored before startMain so that the queue can flush.
		System.setProperty("comptadroid.api.url", server.getUrl());
		startMain();
		assertEquals("Savings", remote("account").get(resources().getAccountDAO().getAllAccounts().get(1).getGuid()).get("name").getAsString());
		assertEquals("Food", remote("budget").get(localBudget("Food").getGuid()).get("name").getAsString());
		assertEquals("Bread", remote("operation").get(resources().getOperationDAO().getAllOperations().get(0).getGuid()).get("name").getAsString());
		assertEquals("Rent", remote("recurrence").get(resources().getRecurrenceDAO().getAllRecurrences().get(0).getGuid()).get("name").getAsString());
	}

	/**
	 * Milk is deleted offline, then Bread is added offline; the queued delete must still remove
	 * Milk from the server.
	 */
	@Test
	public void anOfflineDeleteReachesTheServerThoughAnOfflineAddTakesItsNumber() throws Exception {
		main = startFamilyDevice();
		addOperation(main, "Milk", "1");
		long milk = resources().getOperationDAO().getAllOperations().get(0).getGuid();
		setNetwork(false);
		swipeButton(main, R.id.operation_pager_listview, 0, R.id.operation_listview_item_btm_img_remove);
		press(dialog(main, RemoveOperationDialogFragment.class.getCanonicalName()));
		addOperation(main, "Bread", "3");
		// The premise: Bread's local id has the same value as Milk's guid.
		assertEquals(milk, resources().getOperationDAO().getAllOperations().get(0).getId());

		setNetwork(true);
		startMain();
		assertFalse(remote("operation").containsKey(milk));
		long bread = resources().getOperationDAO().getAllOperations().get(0).getGuid();
		assertEquals("Bread", remote("operation").get(bread).get("name").getAsString());
	}

	/**
	 * On mobile data the add is only queued, until sp_fmode_sync_mobile is ticked in Settings,
	 * which sends it.
	 */
	@Test
	public void mobileDataSyncsOnceAllowedInSettings() throws Exception {
		main = startFamilyDevice();
		// Robolectric's connectivity shadow reports a connected mobile network and no other.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		addOperation(main, "Bread", "3");
		assertEquals(EApiActionType.INSERTED, resources().getApiQueueDAO().getAll().get(0).get_action());
		assertTrue(remote("operation").isEmpty());

		openSettings().findPreference("sp_fmode_sync_mobile").performClick(settings.getPreferenceScreen());
		// idle() lets the send started by the preference click finish before the checks.
		idle();
		StandardOperation bread = resources().getOperationDAO().getAllOperations().get(0);
		assertEquals("Bread", remote("operation").get(bread.getGuid()).get("name").getAsString());
		assertTrue(resources().getApiQueueDAO().getAll().isEmpty());
	}

	/**
	 * Adding, editing the label and removing an operation each reach the server under its guid.
	 */
	@Test
	public void operationChangesReachTheServer() throws Exception {
		main = startFamilyDevice();
		addOperation(main, "Bread", "3");
		StandardOperation bread = resources().getOperationDAO().getAllOperations().get(0);
		JsonObject pushed = remote("operation").get(bread.getGuid());
		assertEquals("Bread", pushed.get("name").getAsString());

		swipeButton(main, R.id.operation_pager_listview, 0, R.id.operation_listview_item_btm_img_edit);
		AlertDialog edit = dialog(main, EditOperationDialogFragment.class.getCanonicalName());
		fill(edit.findViewById(R.id.edit_operation_dialog_libele), "Baguette");
		press(edit);
		assertEquals("Baguette", remote("operation").get(bread.getGuid()).get("name").getAsString());

		swipeButton(main, R.id.operation_pager_listview, 0, R.id.operation_listview_item_btm_img_remove);
		press(dialog(main, RemoveOperationDialogFragment.class.getCanonicalName()));
		assertFalse(remote("operation").containsKey(bread.getGuid()));
		assertTrue(resources().getOperationDAO().getAllOperations().isEmpty());
	}

	/**
	 * Adding a budget, editing its amount to 250 and removing it each reach the server.
	 */
	@Test
	public void budgetChangesReachTheServer() throws Exception {
		main = startFamilyDevice();
		selectTab(main, 1);
		addBudget("Food");
		Budget food = resources().getBudgetDAO().getAllBudgets().get(0);
		assertEquals("Food", remote("budget").get(food.getGuid()).get("name").getAsString());

		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_edit);
		AlertDialog edit = dialog(main, EditBudgetDialogFragment.class.getCanonicalName());
		fill(edit.findViewById(R.id.add_budget_layout_amount), "250");
		press(edit);
		assertEquals(250, remote("budget").get(food.getGuid()).get("amount").getAsInt());

		swipeButton(main, R.id.budget_pager_gridview, 0, R.id.budget_gridview_btm_img_remove);
		press(dialog(main, RemoveBudgetDialogFragment.class.getCanonicalName()));
		assertFalse(remote("budget").containsKey(food.getGuid()));
	}

	/**
	 * Month 12 is where recurrences are added; creating, renaming and removing Rent each reach the
	 * server's recurrence rows.
	 */
	@Test
	public void recurrenceChangesReachTheServer() throws Exception {
		main = startFamilyDevice();
		selectMonth(main, 12);
		addOperation(main, "Rent", "700");
		RecurrenceOperation rent = resources().getRecurrenceDAO().getAllRecurrences().get(0);
		assertEquals("Rent", remote("recurrence").get(rent.getGuid()).get("name").getAsString());

		// Recurrence rows have their own edit and remove buttons in the same list.
		swipeButton(main, R.id.operation_pager_listview, 0, R.id.recurrence_listview_item_btm_img_edit);
		AlertDialog edit = dialog(main, EditOperationDialogFragment.class.getCanonicalName());
		fill(edit.findViewById(R.id.edit_operation_dialog_libele), "Loyer");
		press(edit);
		assertEquals("Loyer", remote("recurrence").get(rent.getGuid()).get("name").getAsString());

		swipeButton(main, R.id.operation_pager_listview, 0, R.id.recurrence_listview_item_btm_img_remove);
		press(dialog(main, RemoveOperationDialogFragment.class.getCanonicalName()));
		assertFalse(remote("recurrence").containsKey(rent.getGuid()));
	}
}
