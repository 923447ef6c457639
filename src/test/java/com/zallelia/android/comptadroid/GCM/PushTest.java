/*
 * Each test starts a device in family mode, has another device change data through the server,
 * then hands one of the server's recorded pushes to the messaging service and checks the local
 * database, the notifications and the screen. startFamilyDevice, otherDevice and the JSON helpers
 * come from FamilyModeCase; the first value otherDevice returns is used as the server id of the
 * new object, which local rows keep as their guid. Notification 654321 carries synced changes and
 * 123456 the request to open the app.
 */
package com.zallelia.android.comptadroid.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.zallelia.android.comptadroid.activities.FamilyConfigurationActivity;
import com.zallelia.android.comptadroid.activities.MainActivity;
import com.zallelia.android.comptadroid.api.FamilyModeCase;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.server.stub.StubFamilyServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

/** Push messages after another device's change, and the device token refresh. */
public class PushTest extends FamilyModeCase {

	/** The last push the server sent, delivered to a new instance of the app's messaging service. */
	private void deliverLastPush(int fromEnd) {
		List<StubFamilyServer.Push> pushes = server.getPushes();
		// fromEnd counts back from the newest push: 0 is the last one, 1 the one before it.
		StubFamilyServer.Push push = pushes.get(pushes.size() - 1 - fromEnd);
		// Only the push's action and object types are passed, as message data; each delivery gets
		// a fresh service instance, and the idle runs what it posted to the main looper.
		Robolectric.buildService(MyGcmListenerService.class).create().get().onMessageReceived(new RemoteMessage.Builder("to")
				.addData("action-type", "" + push.actionType()).addData("object-type", "" + push.objectType()).build());
		idle();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	@Test
	public void pushAppliesAnotherDevicesChangeNotifiesAndRefreshes() throws Exception {
		MainActivity main = startFamilyDevice();
		// The first local account's guid is its server id, which the other device's operations
		// refer to.
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		long rent = otherDevice("/operation/add", "{operations:[" + operation(account, "Rent", -700) + "]}").get(0);
		deliverLastPush(0);

		// The pushed operation is now stored locally under its server id.
		assertEquals("Rent", resources().getOperationDAO().getOperationByGUID(rent).getLibele());
		Notification notification = notifications().getNotification(654321);
		assertEquals("Operation synced", shadowOf(notification).getContentTitle());
		assertEquals("1 operation added", shadowOf(notification).getContentText());
		// The expanded text lists the change with its label and its signed amount to two decimals.
		assertTrue(shadowOf(notification).getBigText().toString().startsWith("Rent: - 700.00"));
		assertTrue(shownOperations(main).contains("Rent"));
		List<String> broadcasts = new ArrayList<>();
		for (Intent intent : shadowOf(app).getBroadcastIntents())
			broadcasts.add(intent.getAction());
		assertTrue(broadcasts.contains("updateComptaDroidWidget"));

		// An account deleted on another device takes its operations along here too.
		long joint = otherDevice("/account/add", "{accounts:[{name:'Joint',type:1}]}").get(0);
		long gift = otherDevice("/operation/add", "{operations:[" + operation(joint, "Gift", 50) + "]}").get(0);
		// Two pushes are pending, for the account and then the operation; the older one is
		// delivered first, so the account exists locally before its operation arrives.
		deliverLastPush(1);
		deliverLastPush(0);
		// The operation's local account id points to the local account whose guid is Joint's
		// server id.
		assertEquals(joint, resources().getAccountDAO().getAccountById(
				resources().getOperationDAO().getOperationByGUID(gift).getAccount_id()).getGuid());
		otherDevice("/account/delete", "{id:" + joint + "}");
		deliverLastPush(1);
		assertNull(resources().getAccountDAO().getAccountByGUID(joint));
		// Deleting Joint on the server removed both the account and its operation here.
		assertNull(resources().getOperationDAO().getOperationByGUID(gift));
	}

	@Test
	public void pushesApplyBudgetAndRecurrenceChanges() throws Exception {
		startFamilyDevice();
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		long food = otherDevice("/budget/add", "{budgets:[" + budget(account, "Food", 200) + "]}").get(0);
		deliverLastPush(0);
		// String.replace puts "id:" and food's id after each opening brace of the budget JSON, so
		// the body names the budget to update.
		otherDevice("/budget/update", budget(account, "Food", 250).replace("{", "{id:" + food + ","));
		deliverLastPush(0);
		assertEquals(250, resources().getBudgetDAO().getBudgetByGUID(food).getAmount(), 0);
		// The notification reflects only the last delivery, a single budget change.
		assertEquals("1 budget changed", shadowOf(notifications().getNotification(654321)).getContentText());

		long internet = otherDevice("/recurrence/add", "{recurrences:[" + recurrence(account, "Internet", -30) + "]}").get(0);
		deliverLastPush(0);
		assertEquals("Internet", resources().getRecurrenceDAO().getRecurrenceByGUID(internet).getLibele());
		otherDevice("/recurrence/delete", "{id:" + internet + "}");
		deliverLastPush(0);
		assertNull(resources().getRecurrenceDAO().getRecurrenceByGUID(internet));
		assertEquals("1 recurrence removed", shadowOf(notifications().getNotification(654321)).getContentText());
	}

	@Test
	public void oneServiceInstanceCountsEachPushOnItsOwn() throws Exception {
		startFamilyDevice();
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		MyGcmListenerService service = Robolectric.buildService(MyGcmListenerService.class).create().get();
		otherDevice("/operation/add", "{operations:[" + operation(account, "Rent", -700) + "]}");
		// Both pushes reach the same instance before the looper runs; the notification still
		// counts one operation and names Rent once, so no count carries over between calls.
		service.handleFCMReceivedMessage(EApiActionType.INSERTED, EApiObjectType.OPERATION);
		otherDevice("/operation/add", "{operations:[" + operation(account, "Gift", 50) + "]}");
		service.handleFCMReceivedMessage(EApiActionType.INSERTED, EApiObjectType.OPERATION);
		idle();

		Notification notification = notifications().getNotification(654321);
		assertEquals("1 operation added", shadowOf(notification).getContentText());
		String lines = shadowOf(notification).getBigText().toString();
		assertEquals(lines.indexOf("Rent: "), lines.lastIndexOf("Rent: "));
	}

	@Test
	public void offlinePushAsksToOpenTheApp() throws Exception {
		startFamilyDevice();
		long account = resources().getAccountDAO().getAllAccounts().get(0).getGuid();
		long rent = otherDevice("/operation/add", "{operations:[" + operation(account, "Rent", -700) + "]}").get(0);
		setNetwork(false);
		deliverLastPush(0);

		// Offline, the service posts notification 123456 instead, syncs nothing, and the operation
		// stays absent.
		assertEquals("Sync needed", shadowOf(notifications().getNotification(123456)).getContentTitle());
		assertNull(notifications().getNotification(654321));
		assertNull(resources().getOperationDAO().getOperationByGUID(rent));
	}

	@Test
	public void tokenRefreshIsKeptWhileFamilyModeIsOffThenRegistered() throws Exception {
		startMain();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();
		// The refreshed token is saved; reading the registered flag with default true and getting
		// false shows that false was actually stored.
		assertEquals(token, prefs.getString("sp_device_token", ""));
		assertFalse(prefs.getBoolean("sp_fmode_device_registered", true));

		FamilyConfigurationActivity config = openFamilyConfiguration();
		switchMode(config);
		submit(config, PASSWORD);
		// Turning family mode on with the password registers the saved token for USER on the
		// server.
		assertEquals(USER, server.getDevices().get(token).userEmail());

		// Clearing the static instance makes the next FirebaseInstanceId.getInstance create a new
		// one.
		setStatic(FirebaseInstanceId.class, "sInstance", null);
		// Even with the server's sessions expired, the refresh ends with the token registered for
		// USER and saved.
		server.expireSessions();
		Robolectric.buildService(MyInstanceIDListenerService.class).create().get().onTokenRefresh();
		String refreshed = FirebaseInstanceId.getInstance().getToken();
		assertEquals(USER, server.getDevices().get(refreshed).userEmail());
		assertEquals(refreshed, prefs.getString("sp_device_token", ""));
	}
}
