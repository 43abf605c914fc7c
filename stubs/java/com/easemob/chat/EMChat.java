// Stands in for the Easemob chat SDK's EMChat: starting the SDK, which must happen before a login.
package com.easemob.chat;

import android.content.Context;

public class EMChat {
	private static final EMChat instance = new EMChat();
	boolean inited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		inited = true;
	}
}
