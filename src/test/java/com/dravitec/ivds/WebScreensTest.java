/*
 * Builds each web screen from its Intent extras after signing in as WANG, reads the URL its
 * WebView loaded, and runs dials() on it. dials() fires a mobile tel: link and a portal page link
 * through UserActions.link and checks that only the first starts the dialer. The second test shows
 * that a search with no name loads nothing and sets no WebViewClient.
 */
package com.dravitec.ivds;

import static com.dravitec.UserActions.link;
import static com.dravitec.UserActions.started;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.dravitec.TestBackend;
import com.dravitec.meetingfragment.fragment.StorkDetailActivity;
import com.dravitec.myactivity.MyInfoH5Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The web screens that an Intent starts, and the tel: links of their pages. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest extends TestBackend {

	@Test
	public void eachScreenLoadsItsPageAndDialsTelLinks() throws Exception {
		String token = signIn(WANG).getString("token", "");
		// The search text goes into the path unencoded, followed by the token and menu=0.
		Activity search = Robolectric.buildActivity(SreachStorkActivity.class, new Intent().putExtra("sreachname", "望京")).setup().get();
		WebView web = search.findViewById(R.id.web_sreach);
		assertEquals("http://carpool.example/weixin#!/route/search/望京/?token=" + token + "&menu=0", shadowOf(web).getLastLoadedUrl());
		dials(web);
		// Back from search starts IvdsActivity and finishes the search screen.
		search.onBackPressed();
		assertEquals(IvdsActivity.class.getName(), started().getComponent().getClassName());
		assertTrue(search.isFinishing());

		web = Robolectric.buildActivity(CollStorkDetailActivity.class, new Intent().putExtra("id", "12")).setup().get()
				.findViewById(R.id.web_collStorkDetail);
		// This screen builds its URL as route/detail/[id]= plus the id, then the token, with no
		// header parameter.
		assertEquals("http://portal.example/weixin#!/route/detail/[id]=12?token=" + token, shadowOf(web).getLastLoadedUrl());
		dials(web);

		// The url extra ends in token=, so the screen appends the token and then header=0&menu=0.
		Activity detail = Robolectric.buildActivity(StorkDetailActivity.class, new Intent().putExtra("url", "route/detail/12?token=")).setup().get();
		web = detail.findViewById(R.id.web_myCarInfoH5);
		assertEquals("详情", text(detail, R.id.tv_title));
		assertEquals("http://portal.example/weixin#!/route/detail/12?token=" + token + "&header=0&menu=0", shadowOf(web).getLastLoadedUrl());
		dials(web);
		// A tel: number that begins with 0 does not dial; it loads in the view instead.
		assertTrue(link(web, "tel:03800000002"));
		assertEquals("tel:03800000002", shadowOf(web).getLastLoadedUrl());

		Activity info = Robolectric.buildActivity(MyInfoH5Activity.class).setup().get();
		web = info.findViewById(R.id.web_myCarInfoH5);
		assertEquals("我的拼车", text(info, R.id.tv_title));
		// MyInfoH5Activity loads no page, yet dials() still passes on its view, so it handles
		// links all the same.
		assertNull(shadowOf(web).getLastLoadedUrl());
		dials(web);
		info.findViewById(R.id.img_title_back).performClick();
		assertTrue(info.isFinishing());
	}

	@Test
	public void searchWithoutANameLoadsNothing() throws Exception {
		signIn(WANG);
		Activity search = Robolectric.buildActivity(SreachStorkActivity.class).setup().get();
		WebView web = search.findViewById(R.id.web_sreach);
		assertNull(shadowOf(web).getLastLoadedUrl());
		// With no WebViewClient set, this screen has nothing that intercepts links.
		assertNull(shadowOf(web).getWebViewClient());
	}

	/** A tel: link to a mobile number opens the dialer with it; any other link loads in the same view. */
	static void dials(WebView web) {
		assertTrue(link(web, "tel:13800000001"));
		Intent call = started();
		assertEquals(Intent.ACTION_DIAL, call.getAction());
		assertEquals("tel:13800000001", call.getDataString());
		assertTrue(link(web, "http://portal.example/weixin#!/route/detail/13"));
		assertEquals("http://portal.example/weixin#!/route/detail/13", shadowOf(web).getLastLoadedUrl());
		// The dial Intent was already taken by started(), so null here means the page link started
		// nothing.
		assertNull(started());
	}
}
