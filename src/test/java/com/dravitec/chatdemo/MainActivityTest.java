/*
 * Checks the chat list screen (MainActivity). Two users send to a third, who then signs in; the
 * test reaches the list through the main screen's my tab. It checks the unread total, the bottom
 * badge, each row's sender, last message and count, and that a row opens ChatActivity for its
 * sender.
 */
package com.dravitec.chatdemo;

import static com.dravitec.UserActions.chatSignIn;
import static com.dravitec.UserActions.openChat;
import static com.dravitec.UserActions.send;
import static com.dravitec.UserActions.shown;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The chat list. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void myTabChatRowListsConversationsWithUnreadAndOpensOne() {
		chatSignIn("13700000002");
		send(openChat("13700000001"), "我到楼下了");
		chatSignIn("13700000003");
		send(openChat("13700000001"), "今晚顺路吗", "六点出发");
		IvdsActivity ivds = chatSignIn("13700000001");
		// One message from the first sender and two from the second make 3.
		assertEquals(3, new MainActivity().getUnreadMsgCountTotal());

		ivds.findViewById(R.id.rb_My).performClick();
		// Runs the tab switch so rl_chat is on screen before it is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		ivds.findViewById(R.id.rl_chat).performClick();
		// The intent the click started is built into a real activity, so the list is reached the
		// way a user reaches it.
		MainActivity list = Robolectric.buildActivity(MainActivity.class, shadowOf(ivds).getNextStartedActivity()).setup().get();
		assertEquals("3", shown(list.findViewById(R.id.main_bottom), R.id.unread_msg_number));
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(2, rows.getChildCount());
		// The conversation with the newest message comes first.
		View latest = rows.getChildAt(0), earlier = rows.getChildAt(1);
		// shown gives "" for a hidden count, so these strings also check that each count is
		// visible.
		assertEquals("13700000003 六点出发 2", shown(latest, R.id.name) + " " + shown(latest, R.id.message) + " " + shown(latest, R.id.unread_msg_number));
		assertEquals("13700000002 我到楼下了 1", shown(earlier, R.id.name) + " " + shown(earlier, R.id.message) + " " + shown(earlier, R.id.unread_msg_number));

		shadowOf(rows).performItemClick(0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("13700000003", next.getStringExtra("userId"));
	}

	@Test
	public void countsShowOnlyWhileUnread() {
		chatSignIn("13700000011");
		MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(0, ((ListView) list.findViewById(R.id.list)).getChildCount());
		// With no conversations the list is empty and the bottom badge is hidden.
		assertEquals("", shown(list.findViewById(R.id.main_bottom), R.id.unread_msg_number));

		// What I sent is not unread for me; a conversation read elsewhere drops its count on return.
		send(openChat("13700000012"), "在吗");
		chatSignIn("13700000013");
		send(openChat("13700000011"), "收到");
		chatSignIn("13700000011");
		// Opening the chat with 13700000013 reads its message, so afterwards no row shows a count.
		openChat("13700000013");
		list = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.list);
		assertEquals(2, rows.getChildCount());
		for (int i = 0; i < 2; i++) {
			assertEquals("", shown(rows.getChildAt(i), R.id.unread_msg_number));
		}
		assertEquals("", shown(list.findViewById(R.id.main_bottom), R.id.unread_msg_number));
		assertEquals(0, new MainActivity().getUnreadMsgCountTotal());
	}
}
