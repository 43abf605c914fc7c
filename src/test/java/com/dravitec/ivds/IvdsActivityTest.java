/*
 * Tests of IvdsActivity itself: switching tabs after chat and push sign-in, answers that arrive
 * after a tab is left, and the order of answers from ToolModel's shared HTTP client. They also
 * cover start-up when the saved chat account is incomplete, the double back press, and the dialog
 * that reminds about unread chat. Time moves by idling the main looper for whole seconds, and
 * reminder dialogs are told apart from other dialogs by their tv_yes button.
 */
package com.dravitec.ivds;

import static com.dravitec.UserActions.chatLogin;
import static com.dravitec.UserActions.chatSignIn;
import static com.dravitec.UserActions.frameAfterTap;
import static com.dravitec.UserActions.mainScreen;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;

import com.dravitec.TestBackend;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.fragmnetactivit.CommuteFragment;
import com.dravitec.fragmnetactivit.HomeFragment;
import com.dravitec.fragmnetactivit.MeetingFragment;
import com.dravitec.fragmnetactivit.MyFragment;
import com.dravitec.model.ToolModel;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import org.apache.http.Header;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Tabs, chat and push sign-in, back; the unread chat reminder. */
@RunWith(RobolectricTestRunner.class)
public class IvdsActivityTest extends TestBackend {

	private static void seconds(int n) {
		// idleFor moves Robolectric's main-looper clock forward and runs the tasks that fall due
		// in that span, so repeated checks run as if n seconds had passed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
	}

	/** The dialog_chat questions shown so far (the chat sign-in's progress dialog aside). */
	private static List<Dialog> reminders() {
		// getShownDialogs keeps the dialogs shown during the test, including dismissed ones, so a
		// count also includes reminders that were already answered.
		return ShadowDialog.getShownDialogs().stream().filter(d -> d.findViewById(R.id.tv_yes) != null).collect(Collectors.toList());
	}

	/** The chat user sends the text to the other one, as from its own chat screen. */
	private static void chat(String from, String to, String text) throws Exception {
		// Switches the chat client to the sender, so the message goes out from that account.
		chatLogin(from);
		EMChatManager.getInstance().sendTextMessage(to, text);
	}

	/** Signed in as 李娜, the chat user "to" gets the text and opens the main screen; a second later. */
	private static IvdsActivity reminded(String from, String to, String text) throws Exception {
		signIn(LI);
		// The message is sent before chatSignIn signs in the recipient, so it is waiting unread
		// when the main screen opens.
		chat(from, to, text);
		IvdsActivity ivds = chatSignIn(to);
		seconds(1);
		return ivds;
	}

	@Test
	public void tabsShowTheirFragmentsAfterChatAndPushSignIn() throws Exception {
		String token = signIn(ZHANG).getString("token", "");
		IvdsActivity ivds = chatSignIn("13700000101");
		assertEquals("13700000101", EMChatManager.getInstance().getCurrentUser());
		// Push registration is checked through the PushAgent log, where the alias must be the
		// session token.
		assertTrue(ShadowLog.getLogsForTag("PushAgent").stream().anyMatch(l -> l.msg.contains("\"alias\":\"" + token + "\"")));
		assertEquals(HomeFragment.class, ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass());
		assertEquals(MeetingFragment.class, frameAfterTap(ivds, R.id.rb_meeting));
		assertEquals(CommuteFragment.class, frameAfterTap(ivds, R.id.rb_commute));
		// left before its lines come: their answer is dropped and the My tab stays
		assertEquals(MyFragment.class, frameAfterTap(ivds, R.id.rb_My));
		ask((tm, h) -> tm.getLines(token, h));   // answered after the commute tab's request
		assertEquals(MyFragment.class, ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass());
		assertEquals(HomeFragment.class, frameAfterTap(ivds, R.id.rb_home));

		// nothing unread: no mark, no question
		seconds(2);
		assertEquals(View.GONE, ivds.findViewById(R.id.iv_tishi).getVisibility());
		assertTrue(reminders().isEmpty());

		// With no time passing between them, the first press only warns and the second one moves
		// the task to the back.
		ivds.onBackPressed();
		assertEquals("再点击返回退出", ShadowToast.getTextOfLatestToast());
		assertFalse(shadowOf(ivds).isTaskMovedToBack());
		ivds.onBackPressed();
		assertTrue(shadowOf(ivds).isTaskMovedToBack());
	}

	@Test
	public void aRefusedListLeftBeforeItsAnswerIsDropped() throws Exception {
		// no one signed in and the network is busy: the home and meeting tabs' lists are refused after each tab is left
		CountDownLatch busy = new CountDownLatch(1);
		((AsyncHttpClient) ReflectionHelpers.getStaticField(ToolModel.class, "client")).getThreadPool().execute(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		try {
			IvdsActivity ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
			assertEquals(MeetingFragment.class, frameAfterTap(ivds, R.id.rb_meeting));
			assertEquals(MyFragment.class, frameAfterTap(ivds, R.id.rb_My));
			// Releasing the latch lets the queued requests go out. The ask sent after this is
			// answered after them.
			busy.countDown();
			ask((tm, h) -> tm.collStork("", "10", "0", h));   // answered after both tabs' requests
			assertEquals(MyFragment.class, ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass());
		} finally {
			// Counting down in finally frees the pool thread even if an assertion fails, because
			// later tests use the same static client.
			busy.countDown();
		}
	}

	@Test
	public void anAnswerIsNotLostWhileAnotherRequestIsAnswered() throws Exception {
		String token = signIn(ZHANG).getString("token", "");
		// the first request stalls on its way out (a busy phone) while the second one is answered
		AtomicBoolean stalled = new AtomicBoolean();
		// getAndSet lets only the first request through here be parked. Every later request passes
		// straight on.
		HttpRequestInterceptor stall = (request, context) -> {
			if (!stalled.getAndSet(true)) {
				// 300000000 ns is 0.3 s, which is enough for the second request to be answered
				// first.
				LockSupport.parkNanos(300000000L);
			}
		};
		DefaultHttpClient http = (DefaultHttpClient) ((AsyncHttpClient) ReflectionHelpers.getStaticField(ToolModel.class, "client")).getHttpClient();
		// Index 0 puts the interceptor at the front of the request chain.
		http.addRequestInterceptor(stall, 0);
		JSONObject[] answers = new JSONObject[2];
		try {
			for (int i = 0; i < 2; i++) {
				int n = i;
				// The two requests differ only in the third argument, "0" and "1", and each
				// handler stores its answer under its own index.
				new ToolModel(RuntimeEnvironment.getApplication()).myStork(token, "1", n + "", new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
						answers[n] = response;
					}
				});
			}
			await(() -> answers[0] != null && answers[1] != null);
		} finally {
			// Removing the interceptor by its class keeps the shared client from stalling requests
			// in later tests.
			http.removeRequestInterceptorByClass(stall.getClass());
		}
		// A fresh answer to the same arguments must match the one stored for request "1", so each
		// handler got its own response even though the first request was delayed.
		assertEquals(ask((tm, h) -> tm.myStork(token, "1", "1", h)).toString(), answers[1].toString());
	}

	@Test
	public void aNewMainScreenStartsOnTheHomeTab() throws Exception {
		signIn(ZHANG);
		frameAfterTap(chatSignIn("13700000102"), R.id.rb_My);
		// signed in again (exit on the My tab leads back here): the My tab still opens
		assertEquals(MyFragment.class, frameAfterTap(chatSignIn("13700000102"), R.id.rb_My));
	}

	@Test
	public void aMainScreenBackInFrontKeepsItsOwnTabs() throws Exception {
		signIn(ZHANG);
		ActivityController<IvdsActivity> first = mainScreen("13700000112");
		first.pause().stop();   // the news screen, whose back arrow opens a second main screen
		ActivityController<IvdsActivity> second = mainScreen("13700000112");
		frameAfterTap(second.get(), R.id.rb_My);
		second.get().findViewById(R.id.rl_tuichu).performClick();
		second.pause().stop().destroy();
		first.restart().resume();   // back from the login screen
		// After the second screen signed out and was destroyed, the first screen's tabs still
		// switch.
		assertEquals(MyFragment.class, frameAfterTap(first.get(), R.id.rb_My));
		assertEquals(HomeFragment.class, frameAfterTap(first.get(), R.id.rb_home));
		assertEquals(MeetingFragment.class, frameAfterTap(first.get(), R.id.rb_meeting_carpool));
	}

	@Test
	public void chatSignInNeedsTheSavedAccount() throws Exception {
		// With both preference files cleared there is no username, so start-up shows the
		// empty-name toast. With a username but no password, the second start shows the password
		// toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).edit().clear().commit();
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit().clear().commit();
		Robolectric.buildActivity(IvdsActivity.class).setup();
		assertTrue(ShadowToast.showedToast("用户名不能为空"));
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit().putString("username", "13700000103").commit();
		Robolectric.buildActivity(IvdsActivity.class).setup();
		assertTrue(ShadowToast.showedToast("密码不能为空"));
	}

	@Test
	public void unreadChatAsksOnceAndYesOpensTheChatList() throws Exception {
		IvdsActivity ivds = reminded("13700000105", "13700000104", "明早一起走吗");
		// The mark appears after one second. The question needs about three more.
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.iv_tishi).getVisibility());
		seconds(3);
		// Several seconds pass, but only one reminder is shown.
		assertEquals(1, reminders().size());
		Dialog dialog = reminders().get(0);
		dialog.findViewById(R.id.tv_yes).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(MainActivity.class.getName(), shadowOf(ivds).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noStopsTheReminder() throws Exception {
		IvdsActivity ivds = reminded("13700000107", "13700000106", "到了");
		Dialog dialog = reminders().get(0);
		// The no button's text is read from the dialog's decor view.
		assertEquals("暂不查看", text(dialog.getWindow().getDecorView(), R.id.tv_no));
		dialog.findViewById(R.id.tv_no).performClick();
		assertFalse(dialog.isShowing());
		// read elsewhere, then a new message: the stopped reminder neither clears its mark nor asks again
		EMChatManager.getInstance().getConversation("13700000107").resetUnreadMsgCount();
		seconds(2);
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.iv_tishi).getVisibility());
		chat("13700000108", "13700000106", "在吗");
		// chat() left the client signed in as the sender. This line returns it to the recipient,
		// so the new message arrives there.
		chatLogin("13700000106");
		seconds(3);
		// The one counted is the dismissed reminder. No new one was shown.
		assertEquals(1, reminders().size());
		assertEquals(null, shadowOf(ivds).getNextStartedActivity());
	}

	@Test
	public void aStoppedMainScreenAsksOnlyOnceStartedAgain() throws Exception {
		signIn(LI);
		ActivityController<IvdsActivity> main = mainScreen("13700000110");
		// While the screen is stopped, three seconds with an unread message bring no reminder.
		main.pause().stop();   // another screen in front
		chat("13700000111", "13700000110", "下班一起走");
		chatLogin("13700000110");
		seconds(3);
		assertTrue(reminders().isEmpty());
		main.restart().resume();
		// After restart and resume, one second is enough for the question to appear.
		seconds(1);
		assertEquals(1, reminders().size());
	}
}
