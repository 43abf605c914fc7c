package com.dravitec;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.Marker;
import com.dravitec.chatdemo.ChatActivity;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sun.net.httpserver.HttpServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** What the tests' users do on the screens and read from them: taps, drags, links, chats. */
public class UserActions {

	/** The text of the view with the id. */
	public static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	public static String text(Activity in, int id) {
		return text(in.getWindow().getDecorView(), id);
	}

	/** The text of the view with the id, or "" while it is hidden. */
	public static String shown(View in, int id) {
		TextView view = (TextView) in.findViewById(id);
		return view.getVisibility() == View.VISIBLE ? view.getText().toString() : "";
	}

	/** Taps the view and returns the toast it leads to (at once or after the backend answers). */
	public static String tap(View v) throws Exception {
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		TestBackend.await(() -> ShadowToast.shownToastCount() > shown);
		return ShadowToast.getTextOfLatestToast();
	}

	public static String tap(Activity a, int id) throws Exception {
		return tap(a.findViewById(id));
	}

	/** Taps the list's row at the position (a pull-to-refresh list counts its header as row 0). */
	public static void tapRow(AdapterView<ListAdapter> list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, list.getAdapter().getItemId(position));
	}

	/** A finger put down on the view and moved by dx, dy before it lifts. */
	public static void drag(View v, float x, float y, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + dx * i / 10, y + dy * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
	}

	/** Scrolls the list to its top or its end, drags it down (a reload) or up (the next page) and waits for the answer. */
	public static void pull(PullToRefreshListView list, boolean down) throws Exception {
		ListView rows = list.getRefreshableView();
		rows.setSelection(down ? 0 : rows.getCount() - 2);   // the pull footer is not selectable
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		drag(list, list.getWidth() / 2f, list.getHeight() / 2f, 0, (down ? 1 : -1) * list.getHeight());
		assertTrue(list.isRefreshing());
		TestBackend.await(() -> !list.isRefreshing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the list shows, its pull header and footer aside (0 before it has any). */
	public static int rowCount(PullToRefreshListView list) {
		ListAdapter rows = list.getRefreshableView().getAdapter();
		return rows == null ? 0 : rows.getCount() - 2;
	}

	/** The markers a map view shows, in the order they were added. */
	public static List<Marker> markers(ViewGroup map) {
		List<Marker> markers = new ArrayList<Marker>();
		for (int i = 0; i < map.getChildCount(); i++) {
			markers.add((Marker) map.getChildAt(i).getTag());
		}
		return markers;
	}

	/** Taps the marker as a user taps its icon on the map. */
	public static void tapMarker(ViewGroup map, Marker marker) {
		for (int i = 0; i < map.getChildCount(); i++) {
			if (map.getChildAt(i).getTag() == marker) {
				map.getChildAt(i).performClick();
			}
		}
	}

	/** Taps a link of the page: the WebViewClient decides, as WebView asks it; true when the app handled it. */
	public static boolean link(WebView web, String url) {
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/** The intent that the last tap started, or null. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Taps the view of the main screen and returns the fragment its frame shows then. */
	public static Class<?> frameAfterTap(IvdsActivity ivds, int id) {
		ivds.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass();
	}

	/** Signs the user in to the chat server alone, as IvdsActivity does; "ok" or the server's refusal. */
	public static String chatLogin(String user) throws Exception {
		String[] answer = { null };
		EMChatManager.getInstance().login(user, "123456", new EMCallBack() {
			public void onSuccess() { answer[0] = "ok"; }
			public void onError(int code, String message) { answer[0] = message; }
			public void onProgress(int progress, String status) {}
		});
		TestBackend.await(() -> answer[0] != null);
		return answer[0];
	}

	/**
	 * Chat users as the app makes them: LoginActivity leaves the chat account in spchatLogin, IvdsActivity
	 * signs in with it. The chat server's messages live for the process, so each test uses phone numbers of its own.
	 */
	public static IvdsActivity chatSignIn(String phone) {
		return mainScreen(phone).get();
	}

	/** As chatSignIn, keeping the controller to stop and start the main screen as other screens come in front. */
	public static ActivityController<IvdsActivity> mainScreen(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit()
				.putString("username", phone).putString("password", "123456").commit();
		ActivityController<IvdsActivity> main = Robolectric.buildActivity(IvdsActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	/** Opens the chat with the user, by Intent with "userId". */
	public static ChatActivity openChat(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** Types each text into the open chat and taps send. */
	public static void send(ChatActivity chat, String... texts) {
		for (String text : texts) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();   // lays the list out again
	}

	/** The server is down: each pull ends (TestBackend starts it again). */
	public static void pullsEndWhileTheServerIsDown(PullToRefreshListView... lists) throws Exception {
		((HttpServer) System.getProperties().remove("ivds.backend")).stop(0);
		try {
			for (PullToRefreshListView list : lists) {
				pull(list, true);
			}
		} finally {
			TestBackend.start();
		}
	}
}
