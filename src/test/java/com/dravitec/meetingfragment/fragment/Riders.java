package com.dravitec.meetingfragment.fragment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.dravitec.TestBackend;
import com.dravitec.model.ToolModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The route tests' seed users (stubs/backend.json), a user's drag and a tap on a web page's link. */
public class Riders {
	public static final String ZHANG = "13800000001", LI = "13800000002", WANG = "13800000003", ZHAO = "13800000004";

	/** Logs in through ToolModel.login and keeps the profile in spLogin as LoginActivity does. */
	public static SharedPreferences signIn(String phone) throws Exception {
		JSONObject[] data = { null };
		new ToolModel(RuntimeEnvironment.getApplication()).login(phone, "123456789".substring(phone.charAt(10) - '1', phone.charAt(10) - '1' + 6),
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						data[0] = response.optJSONObject("data");
					}
				});
		TestBackend.await(() -> data[0] != null);
		SharedPreferences.Editor editor = RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).edit().clear();
		for (Iterator<String> keys = data[0].keys(); keys.hasNext();) {
			String key = keys.next();
			editor.putString(key, data[0].getString(key));
		}
		editor.commit();
		return RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0);
	}

	/** A finger put down on the view and moved by dx, dy before it lifts. */
	public static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps a link of the page: the WebViewClient decides, as WebView asks it; true when the app handled it. */
	public static boolean link(WebView web, String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The intent that the last tap started, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}
}
