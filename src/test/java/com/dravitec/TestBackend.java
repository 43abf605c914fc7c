package com.dravitec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dravitec.model.ToolModel;
import com.loopj.android.http.AsyncHttpClient;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * The backend stand-in (stubs/java/backend) for the tests: started on the port of the ivds.server
 * setting, and back to its seed at each start() after that.
 */
public class TestBackend {
	private static HttpServer server;

	/** Call before each test. */
	public static void start() throws Exception {
		// Each Robolectric sandbox has a class loader of its own, with its own stand-in's state: the one
		// that holds the port must be this class loader's.
		Object running = System.getProperties().get("ivds.backend");
		if (server != null && running == server) {
			BackendServer.reset();
			return;
		}
		if (running instanceof HttpServer) {
			((HttpServer) running).stop(0);
		}
		server = BackendServer.start(URI.create(System.getProperty("ivds.server")).getPort());
		System.getProperties().put("ivds.backend", server);
		// android-async-http 1.4.8 runs every request with one shared HttpContext, from which httpclient
		// reads the request's connection: two requests in flight can take each other's ("Connection has
		// been shut down") and one answer is lost. The tests send the app's requests one at a time.
		Field client = ToolModel.class.getDeclaredField("client");
		client.setAccessible(true);
		((AsyncHttpClient) client.get(null)).setThreadPool(Executors.newSingleThreadExecutor());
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
