package com.dravitec;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.dravitec.model.ToolModel;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The backend stand-in (stubs/java/backend) for the tests: started on the port of the ivds.server
 * setting, and back to its seed at each start() after that, which runs before each test of a class
 * that extends this one; its seed users, signed in as LoginActivity does.
 */
public class TestBackend {
	public static final String ZHANG = "13800000001", LI = "13800000002", WANG = "13800000003", ZHAO = "13800000004";
	private static final String[] PASSWORDS = { "123456", "234567", "345678", "456789" };
	private static HttpServer server;

	@Before
	public void startBackend() throws Exception {
		start();
	}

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

	/** Signs in through ToolModel.login; the profile goes to spLogin and the chat account to spchatLogin, as LoginActivity does. */
	public static SharedPreferences signIn(String phone) throws Exception {
		JSONObject data = login(phone);
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit().putString("username", phone)
				.putString("password", data.getString("password")).commit();
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).edit().clear();
		for (Iterator<String> keys = data.keys(); keys.hasNext();) {
			String key = keys.next();
			editor.putString(key, data.getString(key));
		}
		editor.commit();
		return RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0);
	}

	/** The seed user's login data (with a fresh token) from the backend. */
	public static JSONObject login(String phone) throws Exception {
		return ask((tm, h) -> tm.login(phone, PASSWORDS[phone.charAt(10) - '1'], h)).optJSONObject("data");
	}

	/** Sends one request through ToolModel (as the screens do) and returns the backend's answer. */
	public static JSONObject ask(BiConsumer<ToolModel, JsonHttpResponseHandler> call) throws Exception {
		JSONObject[] answer = { null };
		call.accept(new ToolModel(RuntimeEnvironment.getApplication()), new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				answer[0] = response;
			}
		});
		await(() -> answer[0] != null);
		return answer[0];
	}
}
