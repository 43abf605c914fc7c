package com.dravitec.communtfragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.ivds.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J14: colleagues' lines (CollLineActivity, opened by the commute tab's 列表). */
@RunWith(RobolectricTestRunner.class)
public class CollLineActivityTest {
	private CollLineActivity list;
	private PullToRefreshListView pull;

	@Before
	public void start() throws Exception {
		TestBackend.start();
	}

	private void open() throws Exception {
		list = Robolectric.buildActivity(CollLineActivity.class).setup().get();
		pull = (PullToRefreshListView) list.findViewById(R.id.list_collLine);
		TestBackend.await(() -> pull.getRefreshableView().getAdapter() != null || ShadowToast.shownToastCount() > 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What each row shows: content, people. */
	private List<String> rows() {
		ListView view = pull.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(((TextView) row.findViewById(R.id.tv_colllineContent)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_colllinePeopleNum)).getText());
		}
		return rows;
	}

	private void pullAndWait(boolean down) throws Exception {
		if (!down) {
			// scrolled to the last row first, as a user does (the footer can't be selected)
			pull.getRefreshableView().setSelection(pull.getRefreshableView().getCount() - 2);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Commuters.pull(pull, down);
		assertTrue(pull.isRefreshing());
		TestBackend.await(() -> !pull.isRefreshing());
	}

	@Test
	public void rowsOpenTheirLineAndAddOpensTheLinePage() throws Exception {
		String token = Commuters.signIn(Commuters.ZHANG).getString("token", "");
		open();
		assertEquals("[望京到中关村上下班 0/2, 西直门到公司 1/1, 丰台到公司 1/3, 石景山到公司上下班 0/4]", rows().toString());

		Commuters.tapRow(pull.getRefreshableView(), 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));

		list.findViewById(R.id.tv_title_addto).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCarpoolkActivity.class.getName(), add.getComponent().getClassName());
		assertTrue(list.isFinishing());
		AddCarpoolkActivity page = Robolectric.buildActivity(AddCarpoolkActivity.class, add).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_myCarInfoH5)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("line/add?token=" + token + "&header=0"));
		page.findViewById(R.id.img_title_back).performClick();
		assertEquals(CollLineActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void pullUpPagesPullDownReloadsAndEmptyOrRefusedListsSaySo() throws Exception {
		Commuters.signIn(Commuters.ZHANG);
		open();
		// the next page is empty: the rows stay, none twice
		pullAndWait(false);
		assertEquals(4, rows().size());

		// a colleague joins 李娜's line meanwhile; a pull down shows it, from the first page again
		String wang = Commuters.login(Commuters.WANG).getString("token");
		assertTrue(Commuters.ask((tm, h) -> tm.jionLine(wang, "3", "0", h)).getBoolean("code"));
		pullAndWait(true);
		assertEquals("望京到中关村上下班 1/2", rows().get(0));
		assertEquals(4, rows().size());
		assertEquals(View.GONE, list.findViewById(R.id.tv_liebiao).getVisibility());

		// every owner cancels: the reload shows the empty note
		String[][] owners = { { Commuters.LI, "3" }, { Commuters.WANG, "4" }, { Commuters.WANG, "8" }, { Commuters.ZHAO, "5" } };
		for (String[] o : owners) {
			JSONObject user = Commuters.login(o[0]);
			assertTrue(Commuters.ask((tm, h) -> tm.deleteLine(user.optString("token"), o[1], h)).getBoolean("code"));
		}
		pullAndWait(true);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_liebiao).getVisibility());

		// not signed in: the server's refusal is shown
		RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).edit().clear().commit();
		open();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
