/*
 * Process-wide singleton over EMChatManager. A user counts as logged in whenever the manager
 * reports a current user, and logout ends that session.
 */
package com.dravitec;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信登录状态与退出
 */
public class DemoHXSDKHelper {
	private static DemoHXSDKHelper instance = new DemoHXSDKHelper();

	public static DemoHXSDKHelper getInstance() {
		return instance;
	}

	public boolean isLogined() {
		return EMChatManager.getInstance().getCurrentUser() != null;
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		EMChatManager.getInstance().logout();
		// A null callback is allowed; otherwise onSuccess is called as soon as logout() returns.
		if (callback != null) {
			callback.onSuccess();
		}
	}
}
