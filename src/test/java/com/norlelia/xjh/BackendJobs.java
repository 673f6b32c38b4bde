package com.norlelia.xjh;

import backend.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;

/** Base of the job tests: a fresh backend stand-in for each test, the app pointed at it. */
@RunWith(XjhTestRunner.class)
public abstract class BackendJobs {

	protected BackendServer server;

	@Before
	public void startBackend() throws Exception {
		// Each test gets a new server and new app state, so data changed by one test does not
		// reach the next.
		server = JobSupport.startBackend();
	}

	@After
	public void stopBackend() {
		// Runs even when the test fails.
		server.stop();
	}
}
