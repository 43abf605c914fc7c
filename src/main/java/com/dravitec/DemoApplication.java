/*
 * Application subclass that keeps a static reference to itself and stores a user name and password
 * through its setters.
 */
package com.dravitec;

import com.dravitec.chat.TestUserApplication;

/**
 * 应用入口，保存当前环信账号
 */
public class DemoApplication extends TestUserApplication {
	private static DemoApplication instance;
	public static String currentUserNick = "";   // 当前用户昵称；
	private String userName;
	private String password;

	@Override
	public void onCreate() {
		// Assigned before super.onCreate, so getInstance() already returns this object while the
		// parent's onCreate runs.
		instance = this;
		super.onCreate();
	}

	public static DemoApplication getInstance() {
		return instance;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
