package com.zallelia.android.comptadroid;

import com.zallelia.android.comptadroid.server.stub.StubFamilyServer;

import org.junit.After;
import org.junit.Before;

/**
 * Base of the family-mode tests: the stand-in family server runs on a free localhost port and the
 * client is pointed at it; the device is on Wi-Fi, where the app syncs.
 */
public abstract class FamilyTestCase extends AppTestCase {

	protected StubFamilyServer server;

	@Before
	public void startServer() throws Exception {
		server = new StubFamilyServer();
		// Port 0 asks for any free port. getUrl() gives the one that was bound.
		server.start(0);
		// The client takes its server address from this property.
		System.setProperty("comptadroid.api.url", server.getUrl());
		setNetwork(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}
}
