package com.dravitec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend stand-in (stubs/java/backend) for the tests: started once per class loader on the port
 * of the ivds.server setting, and back to its seed at each start() after that.
 */
public class TestBackend {
	private static boolean started;

	/** Call before each test. */
	public static void start() throws Exception {
		if (started) {
			BackendServer.reset();
			return;
		}
		// A stand-in that an earlier class loader started still holds the port.
		Object earlier = System.getProperties().get("ivds.backend");
		if (earlier instanceof HttpServer) {
			((HttpServer) earlier).stop(0);
		}
		System.getProperties().put("ivds.backend", BackendServer.start(URI.create(System.getProperty("ivds.server")).getPort()));
		started = true;
	}

	/** Runs the main looper until done (the app's answer handlers run there), failing after about 10 s. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20)) {
			if (System.currentTimeMillis() > end) {
				fail("no answer from the backend stand-in within 10 s");
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** The code the stand-in last texted to the phone. */
	public static String lastSms(String phone) {
		return BackendServer.code(phone);
	}
}
