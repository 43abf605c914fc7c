package com.dravitec.communtfragment;

import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.baidu.mapapi.map.Marker;
import com.dravitec.TestBackend;
import com.dravitec.model.ToolModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.BiConsumer;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The commute tests' users and their taps: signed in as LoginActivity leaves them in spLogin. */
public class Commuters {
	public static final String ZHANG = "13800000001", LI = "13800000002", WANG = "13800000003", ZHAO = "13800000004";
	static final String[] PASSWORDS = { "123456", "234567", "345678", "456789" };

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

	/** The user's login data (with a fresh token) from the backend. */
	public static JSONObject login(String phone) throws Exception {
		JSONObject[] data = { null };
		new ToolModel(RuntimeEnvironment.getApplication()).login(phone, PASSWORDS[phone.charAt(10) - '1'], new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				data[0] = response.optJSONObject("data");
			}
		});
		TestBackend.await(() -> data[0] != null);
		return data[0];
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
		TestBackend.await(() -> answer[0] != null);
		return answer[0];
	}

	/** The markers a map view shows, in the order they were added. */
	public static List<Marker> markers(ViewGroup map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (int i = 0; i < map.getChildCount(); i++) {
			markers.add((Marker) map.getChildAt(i).getTag());
		}
		return markers;
	}

	/** Taps the marker as a user taps its icon on the map. */
	public static void tap(ViewGroup map, Marker marker) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() == marker) {
				map.getChildAt(i).performClick();
			}
		}
	}

	/** Drags the list down (a pull-down reload) or up (a pull-up for the next page) and lets go. */
	public static void pull(View list, boolean down) {
		float x = list.getWidth() / 2f, from = list.getHeight() / 2f, to = from + (down ? 1 : -1) * list.getHeight();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, to, 0));
	}

	/** Taps the list's row at the position (a pull-to-refresh list counts its header as row 0). */
	public static void tapRow(AdapterView<ListAdapter> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}
}
