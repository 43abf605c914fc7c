// Stands in for the Easemob chat SDK's chat manager: the chat server's sign-in and its store of the
// text messages sent in this process. Login answers on the main thread, as from the network.
package com.easemob.chat;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String currentUser, nick;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Any non-empty user name and password sign in. */
	public void login(final String username, final String password, final EMCallBack callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!EMChat.getInstance().inited) {
					callback.onError(1, "聊天服务未启动");
				} else if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
					callback.onError(2, "用户名或密码错误");
				} else {
					currentUser = username;
					callback.onSuccess();
				}
			}
		});
	}

	public void logout() {
		currentUser = null;
	}

	public String getCurrentUser() {
		return currentUser;
	}

	/** Conversations are read live from the store; this only needs a signed-in user. */
	public void loadAllConversations() {
		if (currentUser == null) throw new IllegalStateException("未登录");
	}

	public boolean updateCurrentUserNick(String nick) {
		if (currentUser == null) return false;
		this.nick = nick;
		return true;
	}

	public EMConversation getConversation(String username) {
		return new EMConversation(currentUser, username);
	}

	/** The signed-in user's conversations, the latest active first; none when signed out. */
	public List<EMConversation> getAllConversations() {
		Map<String, EMConversation> map = new LinkedHashMap<String, EMConversation>();
		for (int i = messages.size() - 1; currentUser != null && i >= 0; i--) {
			EMMessage m = messages.get(i);
			String other = currentUser.equals(m.from) ? m.to : currentUser.equals(m.to) ? m.from : null;
			if (other != null && !map.containsKey(other)) map.put(other, getConversation(other));
		}
		return new ArrayList<EMConversation>(map.values());
	}

	/** Sends a text message from the signed-in user; it is unread for its receiver. */
	public EMMessage sendTextMessage(String to, String text) {
		EMMessage m = new EMMessage(currentUser, to, text);
		messages.add(m);
		return m;
	}
}
