// Stands in for the Umeng push SDK's PushAgent (a push service): push is enabled for this device,
// app starts are counted, and an alias (here the user's token) is bound to the device token.
package com.umeng.message;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.message.proguard.k;

import org.json.JSONException;
import org.json.JSONObject;

public class PushAgent {
	private static PushAgent instance;
	private final Context context;
	private boolean enabled;
	private int appStarts;

	private PushAgent(Context context) {
		this.context = context;
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) instance = new PushAgent(context.getApplicationContext());
		return instance;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
		appStarts++;
	}

	public void addAlias(String alias, String type) throws k.e, JSONException {
		if (!enabled) throw new k.e("推送未开启");
		if (TextUtils.isEmpty(alias)) throw new k.e("别名为空");
		JSONObject bind = new JSONObject().put("alias", alias).put("type", type)
				.put("device_token", UmengRegistrar.getRegistrationId(context)).put("starts", appStarts);
		Log.i("PushAgent", "alias bound: " + bind);
	}
}
