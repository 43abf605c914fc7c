package com.dravitec.chatdemo;

import static com.dravitec.UserActions.chatSignIn;
import static com.dravitec.UserActions.openChat;
import static com.dravitec.UserActions.send;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat with one user. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

	/** Each message row as "sender: text", oldest first. */
	private static String rows(ChatActivity chat) {
		// getChildCount covers only the rows the list has laid out, not the whole adapter.
		ListView list = (ListView) chat.findViewById(R.id.list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			sb.append(text(row, R.id.tv_userid)).append(": ").append(text(row, R.id.tv_chatcontent)).append("\n");
		}
		return sb.toString();
	}

	@Test
	public void aSendsToBAndBIsRemindedListedAndReads() {
		chatSignIn("13600000001");
		ChatActivity chat = openChat("13600000002");
		assertEquals("13600000002", text(chat, R.id.name));
		send(chat, "明早八点公司门口");
		assertEquals("13600000001: 明早八点公司门口\n", rows(chat));
		// Sending a message clears the input box.
		assertEquals("", ((EditText) chat.findViewById(R.id.et_sendmessage)).getText().toString());

		IvdsActivity ivds = chatSignIn("13600000002");
		// One second of main looper time lets the new message reach B's main screen and show the
		// reminder icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.iv_tishi).getVisibility());
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		// The sender is B's only conversation, with 1 unread message.
		assertEquals(1, rows.getChildCount());
		assertEquals("13600000001", text(rows.getChildAt(0), R.id.name));
		assertEquals("1", text(rows.getChildAt(0), R.id.unread_msg_number));

		shadowOf(rows).performItemClick(0);
		Intent open = shadowOf(list).getNextStartedActivity();
		ChatActivity chatB = Robolectric.buildActivity(ChatActivity.class, open).setup().get();
		assertEquals("13600000001: 明早八点公司门口\n", rows(chatB));
		// Once B has opened the chat the unread total is 0, and a second later the reminder icon
		// is gone.
		assertEquals(0, new MainActivity().getUnreadMsgCountTotal());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.GONE, ivds.findViewById(R.id.iv_tishi).getVisibility());
	}

	@Test
	public void blankBoxSendsNothingAndMessagesStayOldestFirst() {
		chatSignIn("13600000011");
		ChatActivity chat = openChat("13600000012");
		// An empty text and an all-blank text add no row.
		send(chat, "", "   ");
		assertEquals("", rows(chat));
		send(chat, "一");
		// Each chatSignIn switches the chat account, so the senders alternate; the three messages
		// must still list in the order they were sent.
		chatSignIn("13600000012");
		send(openChat("13600000011"), "二");
		chatSignIn("13600000011");
		chat = openChat("13600000012");
		send(chat, "三");
		assertEquals("13600000011: 一\n13600000012: 二\n13600000011: 三\n", rows(chat));
	}
}
