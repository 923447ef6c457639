package com.zallelia.android.comptadroid;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zallelia.android.comptadroid.server.stub.StubFamilyServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Base of the family-mode tests: the stand-in family server runs on a free localhost port and the
 * client is pointed at it; the api tasks (AsyncTasks) run their background work at once, on the
 * thread that starts them; the device is on Wi-Fi, where the app syncs.
 */
public abstract class FamilyTestCase extends AppTestCase {

	protected StubFamilyServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubFamilyServer();
		server.start(0);
		System.setProperty("comptadroid.api.url", server.getUrl());
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		setNetwork(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Wi-Fi connected, or no network at all. */
	protected void setNetwork(boolean connected) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(connected
				? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
				: null);
	}
}
