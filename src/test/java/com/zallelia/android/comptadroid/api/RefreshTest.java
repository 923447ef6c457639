/*
 * Checks the two-way refresh of a family device. Rows that otherDevice writes on the server are
 * pulled into the local DAOs and shown on screen. Local rows the server lacks are pushed. Each
 * test creates the family from this device with startFamilyDevice, then refreshes from the FAB, by
 * starting the main screen again, or after the server's sessions expire.
 */
package com.zallelia.android.comptadroid.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.StandardOperation;

import org.junit.Test;

/** The full two-way refresh: from the FAB, at start for a premium user, and after the session expired. */
public class RefreshTest extends FamilyModeCase {

	/**
	 * One FAB refresh must apply a remote account rename, three adds and a delete. It must also
	 * push an offline-queued add and a local row with no queue entry.
	 */
	@Test
	public void fabRefreshAppliesOtherDevicesChangesAndPushesUnsyncedRows() throws Exception {
		MainActivity main = startFamilyDevice();
		Account account = resources().getAccountDAO().getAllAccounts().get(0);
		// With the network off, Cash is only saved and queued.
		setNetwork(false);
		addOperation(main, "Cash", "20");
		setNetwork(true);
		// an unsynced row whose queue entry is gone (its queued push failed)
		resources().getOperationDAO().insert(new StandardOperation(0, 0, "Tip", -2, 0));
		// Milk is added and then deleted remotely, so after the refresh it must not exist locally.
		long milk = otherDevice("/operation/add", "{operations:[" + operation(account.getGuid(), "Milk", -1) + "]}").get(0);
		long rent = otherDevice("/operation/add", "{operations:[" + operation(account.getGuid(), "Rent", -700) + "]}").get(0);
		long food = otherDevice("/budget/add", "{budgets:[" + budget(account.getGuid(), "Food", 200) + "]}").get(0);
		long internet = otherDevice("/recurrence/add", "{recurrences:[" + recurrence(account.getGuid(), "Internet", -30) + "]}").get(0);
		otherDevice("/account/update", "{id:" + account.getGuid() + ",name:'Main account',type:0}");
		otherDevice("/operation/delete", "{id:" + milk + "}");

		fab(main, R.id.fabSubRefresh);

		assertEquals("Main account", resources().getAccountDAO().getAccountById(account.get_id()).get_name());
		assertEquals("Rent", resources().getOperationDAO().getOperationByGUID(rent).getLibele());
		assertNull(resources().getOperationDAO().getOperationByGUID(milk));
		assertEquals("Food", resources().getBudgetDAO().getBudgetByGUID(food).getName());
		assertEquals("Internet", resources().getRecurrenceDAO().getRecurrenceByGUID(internet).getLibele());
		// Local order puts Cash first and Tip second; their guids exist on the server only if the
		// refresh pushed them.
		long cashGuid = resources().getOperationDAO().getAllOperations().get(0).getGuid();
		assertEquals("Cash", server.getEntities(FAMILY, "operation").get(cashGuid).get("name").getAsString());
		long tipGuid = resources().getOperationDAO().getAllOperations().get(1).getGuid();
		assertEquals("Tip", server.getEntities(FAMILY, "operation").get(tipGuid).get("name").getAsString());
		// The queue is empty afterwards and the refresh progress view is hidden.
		assertTrue(resources().getApiQueueDAO().getAll().isEmpty());
		assertTrue(shownOperations(main).contains("Rent"));
		assertEquals(View.GONE, main.findViewById(R.id.operation_pager_refresh_progress).getVisibility());
	}

	/**
	 * Starting the main screen pulls remote rows only when sp_premium_user is true.
	 */
	@Test
	public void startRefreshesOnlyForAPremiumUser() throws Exception {
		startFamilyDevice();
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		long rent = otherDevice("/operation/add", "{operations:[" + operation(account, "Rent", -700) + "]}").get(0);
		// Without premium, this restart leaves the remote Rent unimported.
		startMain();
		assertNull(resources().getOperationDAO().getOperationByGUID(rent));

		prefs.edit().putBoolean("sp_premium_user", true).commit();
		MainActivity main = startMain();
		assertEquals("Rent", resources().getOperationDAO().getOperationByGUID(rent).getLibele());
		assertTrue(shownOperations(main).contains("Rent"));
	}

	/**
	 * After the server expires every session, both a refresh and a single add must log in again by
	 * themselves and then succeed.
	 */
	@Test
	public void expiredSessionLogsInAgainAndTheCallGoesThrough() throws Exception {
		MainActivity main = startFamilyDevice();
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		long rent = otherDevice("/operation/add", "{operations:[" + operation(account, "Rent", -700) + "]}").get(0);
		// The token from before expiry; a successful refresh must have replaced it.
		String token = prefs.getString("sp_fmode_session_token", "");
		server.expireSessions();
		fab(main, R.id.fabSubRefresh);
		assertEquals("Rent", resources().getOperationDAO().getOperationByGUID(rent).getLibele());
		assertNotEquals(token, prefs.getString("sp_fmode_session_token", ""));

		server.expireSessions();
		addOperation(main, "Bread", "3");
		// Bread is the second local operation, after the Rent the refresh imported.
		long bread = resources().getOperationDAO().getAllOperations().get(1).getGuid();
		assertEquals("Bread", server.getEntities(FAMILY, "operation").get(bread).get("name").getAsString());
	}
}
