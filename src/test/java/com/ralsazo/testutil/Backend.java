package com.ralsazo.testutil;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The backend stand-in (stubs/server, for the app's backend AppServer2) in the test JVM, reached
 * through the proxy setting.
 */
public final class Backend {
	private static final File SEED = new File("stubs/server/seed.json");
	private static StubServer server;

	private Backend() {
	}

	/** Loads the seed afresh into the server (started once, on a free loopback port) and points the proxy at it. */
	public static synchronized void start() throws IOException {
		if (server == null) {
			server = new StubServer(0, SEED);
		} else {
			server.load(SEED);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	/** Idles the main looper, sleeping a little, until the condition holds; fails after 30 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(condition.call())) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("backend: condition not met in 30 s");
			Thread.sleep(20);
		}
	}

	/**
	 * The server's data, live: the seed's tables (users, userDetails, partTimes, secondHands, homePushes,
	 * versions, partCollects, secondCollects [{uId, id}] ...) as fastjson objects in the entities' shape,
	 * plus secondImages, pushBindings {userId: channelId}, auths [{uId, type, form}], files {path: bytes}.
	 */
	public static JSONObject store() {
		return server.data();
	}
}
