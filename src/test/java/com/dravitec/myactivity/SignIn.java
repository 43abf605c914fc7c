package com.dravitec.myactivity;

import android.content.SharedPreferences;

import com.dravitec.TestBackend;
import com.dravitec.model.ToolModel;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.Iterator;

import org.apache.http.Header;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** The My-tab tests' start: a fresh backend stand-in and a seed user's login data in spLogin, as LoginActivity keeps it. */
public class SignIn {
	public static final String ZHANG = "13800000001", ZHAO = "13800000004";

	public static SharedPreferences as(String phone, String password) throws Exception {
		TestBackend.start();
		JSONObject[] data = { null };
		new ToolModel(RuntimeEnvironment.getApplication()).login(phone, password, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
				data[0] = response.optJSONObject("data");
			}
		});
		TestBackend.await(() -> data[0] != null);
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0);
		SharedPreferences.Editor editor = sp.edit().clear();
		for (Iterator<String> keys = data[0].keys(); keys.hasNext();) {
			String key = keys.next();
			editor.putString(key, data[0].getString(key));
		}
		editor.commit();
		return sp;
	}
}
