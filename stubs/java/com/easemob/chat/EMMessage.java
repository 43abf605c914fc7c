// Stands in for the Easemob chat SDK's message: one text message as the chat server keeps it.
package com.easemob.chat;

public class EMMessage {
	final String from, to, text;
	final long time;
	boolean unread = true;   // until the receiver opens the conversation

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
		this.time = System.currentTimeMillis();
	}

	public String getFrom() {
		return from;
	}

	public String getText() {
		return text;
	}

	public long getMsgTime() {
		return time;
	}
}
