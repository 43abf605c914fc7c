package com.dravitec.communtfragment;

import static com.dravitec.UserActions.pull;
import static com.dravitec.UserActions.pullsEndWhileTheServerIsDown;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dravitec.TestBackend;
import com.dravitec.ivds.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Colleagues' lines (CollLineActivity, opened by the commute tab's 列表). */
@RunWith(RobolectricTestRunner.class)
public class CollLineActivityTest extends TestBackend {
	/**
	 * Replaced by each open(); its started activities and views are what the tests check.
	 */
	private CollLineActivity list;
	/**
	 * The pull list of the current screen, read by rows() and pulled by pull().
	 */
	private PullToRefreshListView lines;

	private void open() throws Exception {
		list = Robolectric.buildActivity(CollLineActivity.class).setup().get();
		lines = (PullToRefreshListView) list.findViewById(R.id.list_collLine);
		// A refused load shows only a toast and sets no adapter, so waiting on the adapter alone
		// would fail after 10 s.
		await(() -> lines.getRefreshableView().getAdapter() != null || ShadowToast.shownToastCount() > 0);
		// Runs UI work posted after the answer before any row is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** What each row shows: content, people. */
	private List<String> rows() {
		ListView view = lines.getRefreshableView();
		List<String> rows = new ArrayList<String>();
		// Positions run from after the headers to before the footers, so only lines are read.
		for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(text(row, R.id.tv_colllineContent) + " " + text(row, R.id.tv_colllinePeopleNum));
		}
		return rows;
	}

	@Test
	public void rowsOpenTheirLineAndAddOpensTheLinePage() throws Exception {
		String token = signIn(ZHANG).getString("token", "");
		open();
		assertEquals("[望京到中关村上下班 0/2, 西直门到公司 1/1, 丰台到公司 1/3, 石景山到公司上下班 0/4]", rows().toString());

		// tapRow counts the pull header as row 0, so position 2 is the second line, whose id is
		// "4".
		tapRow(lines.getRefreshableView(), 2);
		Intent detail = shadowOf(list).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("4", detail.getStringExtra("id"));

		list.findViewById(R.id.tv_title_addto).performClick();
		Intent add = shadowOf(list).getNextStartedActivity();
		assertEquals(AddCarpoolkActivity.class.getName(), add.getComponent().getClassName());
		// Opening the add page also closes the list.
		assertTrue(list.isFinishing());
		AddCarpoolkActivity page = Robolectric.buildActivity(AddCarpoolkActivity.class, add).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_myCarInfoH5)).getLastLoadedUrl();
		// The page loads with the signed-in user's token and header=0.
		assertTrue(url, url.endsWith("line/add?token=" + token + "&header=0"));
		page.findViewById(R.id.img_title_back).performClick();
		assertEquals(CollLineActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());
	}

	@Test
	public void aFailedPullEnds() throws Exception {
		signIn(ZHANG);
		open();
		// The pull must still end with no answer; the server is started again afterwards.
		pullsEndWhileTheServerIsDown(lines);
	}

	@Test
	public void pullUpPagesPullDownReloadsAndEmptyOrRefusedListsSaySo() throws Exception {
		signIn(ZHANG);
		open();
		// the next page is empty: the rows stay, none twice
		pull(lines, false);
		assertEquals(4, rows().size());

		// a colleague joins 李娜's line meanwhile; a pull down shows it, from the first page again
		String wang = login(WANG).getString("token");
		// The join must be accepted (code true), or the count checked after the reload could not
		// change from 0/2.
		assertTrue(ask((tm, h) -> tm.jionLine(wang, "3", "0", h)).getBoolean("code"));
		pull(lines, true);
		assertEquals("望京到中关村上下班 1/2", rows().get(0));
		// A reload that appended to the old rows would give 8 here.
		assertEquals(4, rows().size());
		assertEquals(View.GONE, list.findViewById(R.id.tv_liebiao).getVisibility());

		// every owner cancels: the reload shows the empty note
		String[][] owners = { { LI, "3" }, { WANG, "4" }, { WANG, "8" }, { ZHAO, "5" } };
		// Each line is deleted with its owner's fresh token, and each delete must be accepted.
		for (String[] o : owners) {
			JSONObject user = login(o[0]);
			assertTrue(ask((tm, h) -> tm.deleteLine(user.optString("token"), o[1], h)).getBoolean("code"));
		}
		pull(lines, true);
		assertEquals(View.VISIBLE, list.findViewById(R.id.tv_liebiao).getVisibility());

		// not signed in: the server's refusal is shown
		RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).edit().clear().commit();
		// With spLogin cleared no token reaches the server; open() returns on the refusal toast,
		// since no adapter is set.
		open();
		assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
	}
}
