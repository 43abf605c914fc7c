/*
 * Checks the route web screens after signing in as LI in setUp. For each screen it checks the
 * title, the URL built from PAGES, the saved token and the route id, and how its WebView handles
 * tel: links and page links. open() starts MyStorkEditActivity for route 13 with a caller name in
 * the intentactivity extra, and that name picks the page and the title. chat() taps the title-bar
 * chat button and idles the main looper so the resulting start or toast can be read. Links are
 * fired through UserActions.link and started activities are read through started().
 */
package com.dravitec.ivds;

import static com.dravitec.UserActions.link;
import static com.dravitec.UserActions.started;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dravitec.TestBackend;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.dravitec.meetingfragment.fragment.EditRouteActivity;
import com.dravitec.myactivity.MyStorkActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The route web pages (AddStorkActivity, EditRouteActivity, MyStorkEditActivity). */
@RunWith(RobolectricTestRunner.class)
public class RouteWebPagesTest extends TestBackend {
	/**
	 * Base of every expected page URL; the tests append a route path, then the token and header=0.
	 */
	static final String PAGES = "http://portal.example/weixin#!/";
	String token;

	@Before
	public void setUp() throws Exception {
		// Stored for each test so the expected URLs carry the exact token the server issued for
		// LI.
		token = signIn(LI).getString("token", "");
	}

	@Test
	public void addEditAndDetailPagesLoadWithTheTokenAndTheDetailChats() throws Exception {
		Activity add = Robolectric.buildActivity(AddStorkActivity.class).setup().get();
		WebView addWeb = add.findViewById(R.id.web_myCarInfoH5);
		assertEquals("发布拼车", text(add, R.id.tv_title));
		assertEquals(PAGES + "route/add?token=" + token + "&header=0", shadowOf(addWeb).getLastLoadedUrl());
		// On the add page neither the tel: link nor the detail link starts an activity, and the
		// view keeps the add page loaded, so link reports both as handled without any navigation.
		assertTrue(link(addWeb, "tel:13800000001"));
		assertTrue(link(addWeb, PAGES + "route/detail/1"));
		assertNull(started());
		assertEquals(PAGES + "route/add?token=" + token + "&header=0", shadowOf(addWeb).getLastLoadedUrl());

		Activity edit = Robolectric.buildActivity(EditRouteActivity.class, new Intent().putExtra("id", "12")).setup().get();
		assertEquals("编辑拼车", text(edit, R.id.tv_title));
		assertEquals(PAGES + "route/edit/12?token=" + token + "&header=0", shadowOf((WebView) edit.findViewById(R.id.web_myCarInfoH5)).getLastLoadedUrl());
		// Back on the edit screen starts MyStorkActivity and finishes the edit screen.
		edit.findViewById(R.id.img_title_back).performClick();
		assertEquals(MyStorkActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(edit.isFinishing());

		// ColleagueStorkAdapter as caller gives the detail page of route 13 with the token.
		MyStorkEditActivity detail = open("ColleagueStorkAdapter");
		WebView web = detail.findViewById(R.id.web_mystorkedit);
		assertEquals("行程详情", text(detail, R.id.tv_title));
		assertEquals(PAGES + "route/detail/13?token=" + token + "&header=0", shadowOf(web).getLastLoadedUrl());
		// Here an eleven-digit mobile tel: link opens the dialer, while a detail link loads in the
		// same view as given, without a token.
		assertTrue(link(web, "tel:13800000003"));
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000003", call.getDataString());
		assertTrue(link(web, PAGES + "route/detail/12"));
		assertEquals(PAGES + "route/detail/12", shadowOf(web).getLastLoadedUrl());
		chat(detail);   // with the chat account that the sign-in saved
		assertEquals(MainActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(detail.isFinishing());
	}

	@Test
	public void eachCallerGetsItsPageAndTitle() throws Exception {
		// Each row holds a caller, the expected title and the path expected after PAGES;
		// MyStorkAdapter gets a detail URL without the token, and commutefragment gets a line page
		// instead of a route page.
		String[][] cases = { { "MyStorkAdapter", "行程编辑", "route/detail/13?header=0" },
				{ "homefragent", "添加行程", "route/add?token=" + token + "&header=0" },
				{ "commutefragment", "行程详情", "line/detail/13?token=" + token + "&header=0" } };
		for (String[] c : cases) {
			MyStorkEditActivity a = open(c[0]);
			assertEquals(c[1], text(a, R.id.tv_title));
			assertEquals(PAGES + c[2], shadowOf((WebView) a.findViewById(R.id.web_mystorkedit)).getLastLoadedUrl());
		}
		// With no caller extra the screen loads no URL at all.
		assertNull(shadowOf((WebView) open(null).findViewById(R.id.web_mystorkedit)).getLastLoadedUrl());
	}

	@Test
	public void chatNeedsTheSavedChatAccountAndOnlyElevenDigitTelLinksDial() throws Exception {
		MyStorkEditActivity a = open("ColleagueStorkAdapter");
		// With the chat preferences cleared, the chat button refuses with the empty-username
		// toast; once only a username is stored, it refuses with the empty-password toast.
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit().clear().commit();
		chat(a);
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit().putString("username", LI).commit();
		chat(a);
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// Neither refusal starts the chat screen or finishes the detail screen.
		assertNull(started());
		assertFalse(a.isFinishing());

		WebView web = a.findViewById(R.id.web_mystorkedit);
		// A tel: number that starts with 2, a ten-digit number and a web link that contains the
		// digits all load in the view instead of dialing.
		for (String other : new String[] { "tel:23800000003", "tel:1380000000", "http://example.org/13800000003" }) {
			assertTrue(link(web, other));
			assertEquals(other, shadowOf(web).getLastLoadedUrl());
		}
		assertNull(started());
	}

	static MyStorkEditActivity open(String caller) {
		return Robolectric.buildActivity(MyStorkEditActivity.class,
				new Intent().putExtra("id", "13").putExtra("intentactivity", caller)).setup().get();
	}

	static void chat(Activity a) {
		a.findViewById(R.id.tv_title_addto).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
