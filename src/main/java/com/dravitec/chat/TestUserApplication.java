/*
 * Initializes the Easemob chat SDK with the application context when the app process starts.
 */
package com.dravitec.chat;

import android.app.Application;

import com.easemob.chat.EMChat;

public class TestUserApplication extends Application{

	@Override
	public void onCreate() {
		super.onCreate();
		EMChat.getInstance().init(this);
		
	}
}
