// Stands in for the Easemob chat SDK's conversation: the signed-in user's messages with one other
// user, read live from the chat server's store.
package com.easemob.chat;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
	private final String me, userName;

	EMConversation(String me, String userName) {
		this.me = me;
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}

	/** Oldest first. */
	public List<EMMessage> getAllMessages() {
		List<EMMessage> list = new ArrayList<EMMessage>();
		for (EMMessage m : EMChatManager.getInstance().messages) {
			if (TextUtils.equals(m.from, me) && TextUtils.equals(m.to, userName)
					|| TextUtils.equals(m.from, userName) && TextUtils.equals(m.to, me)) list.add(m);
		}
		return list;
	}

	public EMMessage getLastMessage() {
		List<EMMessage> list = getAllMessages();
		return list.isEmpty() ? null : list.get(list.size() - 1);
	}

	public int getUnreadMsgCount() {
		int n = 0;
		for (EMMessage m : getAllMessages()) {
			if (m.unread && TextUtils.equals(m.to, me)) n++;
		}
		return n;
	}

	public void resetUnreadMsgCount() {
		for (EMMessage m : getAllMessages()) {
			if (TextUtils.equals(m.to, me)) m.unread = false;
		}
	}
}
