package com.dravitec.adapter;

import static com.dravitec.UserActions.shown;
import static com.dravitec.UserActions.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.EditRouteActivity;
import com.dravitec.meetingfragment.fragment.RouteDetailActivity;
import com.dravitec.model.ToolModel;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Route rows as the home tab lists them (storkpos 1), and with their status (storkpos 3). */
@RunWith(RobolectricTestRunner.class)
public class CollStorkAdapterTest extends TestBackend {
	/**
	 * Set by home(); opens() reads the activities this screen starts from its shadow.
	 */
	private IvdsActivity ivds;
	/**
	 * Either the home list's adapter from home() or one built directly in a test; text() and
	 * opens() use whichever was set last.
	 */
	private BaseAdapter rows;

	/** Zhang's home tab with its first page of routes. */
	private String home() throws Exception {
		// The profile must be in spLogin before IvdsActivity is built, because the screen loads
		// its routes with it; the token is returned for direct backend calls.
		String token = signIn(ZHANG).getString("token", "");
		ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) ivds.findViewById(R.id.list_collStork)).getRefreshableView();
		await(() -> list.getAdapter() != null);
		// The pull list wraps the adapter with its header and footer; the wrapped one counts from
		// the first route, so position 0 is a route, not the header.
		rows = (BaseAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		return token;
	}

	/** The text the row at the position shows in the view with the id ("" while hidden). */
	private String text(int position, int id) {
		// A null convertView makes a fresh row on each call, so the row reflects the adapter's
		// data after a cancel.
		return shown(rows.getView(position, null, null), id);
	}

	private String opens(int position, int id) {
		rows.getView(position, null, null).findViewById(id).performClick();
		Intent next = shadowOf(ivds).getNextStartedActivity();
		return next.getComponent().getClassName() + " " + next.getStringExtra("id");
	}

	@Test
	public void myRowCancelsOnceTheServerAgreesEditsAndOpens() throws Exception {
		home();
		// The status view is appended with no space, so the string ends in the edit label: on the
		// user's own route the status is hidden.
		assertEquals("06-01日  08:00~ 09:30 公司总部-国家会议中心 人数\t1/3 有车 取消 编辑", text(0, R.id.tv_collStorkDate) + " "
				+ text(0, R.id.tv_collStorkTime) + " " + text(0, R.id.tv_storkCollPosition) + " " + text(0, R.id.tv_addPeopleNum)
				+ " " + text(0, R.id.tv_colliscat) + " " + text(0, R.id.tv_quxiao) + " " + text(0, R.id.tv_bianji) + text(0, R.id.tv_storkDel));
		assertEquals("北京南站-天津梅江会展中心 无车", text(1, R.id.tv_storkCollPosition) + " " + text(1, R.id.tv_colliscat));
		assertEquals(EditRouteActivity.class.getName() + " 1", opens(0, R.id.tv_bianji));
		assertEquals(RouteDetailActivity.class.getName() + " 1", opens(0, R.id.rl_collStorkDetail));

		// tap waits for the toast that follows the server's answer; the first page of 10 then
		// holds 9, and the former second route moves to the top.
		assertEquals("行程已取消", tap(rows.getView(0, null, null).findViewById(R.id.tv_quxiao)));
		assertEquals(9, rows.getCount());
		assertEquals("北京南站-天津梅江会展中心", text(0, R.id.tv_storkCollPosition));
	}

	@Test
	public void twoCancelsInQuickSuccessionRemoveTheirOwnRows() throws Exception {
		home();
		int shown = ShadowToast.shownToastCount();
		rows.getView(0, null, null).findViewById(R.id.tv_quxiao).performClick();
		rows.getView(1, null, null).findViewById(R.id.tv_quxiao).performClick();
		// Both clicks go out before either answer. Each answer must remove its own route, leaving
		// 8 rows with the route that was third on top.
		await(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals(8, rows.getCount());
		assertEquals("中关村大街1号-望京SOHO", text(0, R.id.tv_storkCollPosition));
	}

	@Test
	public void refusedCancelKeepsTheRow() throws Exception {
		String token = home();
		// cancelled meanwhile on another screen
		ask((model, answer) -> model.deleteRoute(token, "2", answer));
		// The cancel targets the route deleted just above, so the server refuses it and the
		// adapter keeps all 10 rows.
		assertEquals("该行程已结束", tap(rows.getView(1, null, null).findViewById(R.id.tv_quxiao)));
		assertEquals(10, rows.getCount());
	}

	/**
	 * Only the del value differs between the rows; it selects the status text.
	 */
	private static ColleagueStorkBean route(String del) {
		return new ColleagueStorkBean("30", "1", "张伟", "会议", "2026-06-01 08:00:00", "2026-06-01 08:30:00", "2026-06-01 09:00:00",
				"2026-06-01 09:30:00", "null", "null", "中关村大街1号", "上地", "2026-05-20 10:00:00", "null", "null", "", "3", "1", del, "1");
	}

	@Test
	public void joinedRowsShowTheirStatus() {
		ArrayList<ColleagueStorkBean> list = new ArrayList<ColleagueStorkBean>();
		for (String del : new String[] { "0", "1", "2", "3" }) {
			list.add(route(del));
		}
		rows = new CollStorkAdapter(RuntimeEnvironment.getApplication(), list, 3, new ToolModel(RuntimeEnvironment.getApplication()), "");
		// For del "0" all three status views are empty, so the string ends at the joining space.
		assertEquals("中关村大街1号-上地 ", text(0, R.id.tv_storkCollPosition) + " " + text(0, R.id.tv_storkDel) + text(0, R.id.tv_quxiao) + text(0, R.id.tv_bianji));
		assertEquals("行程已取消", text(1, R.id.tv_storkDel));
		assertEquals("行程已完成", text(2, R.id.tv_storkDel));
		// A finished route also gets the selectiscat colour.
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.selectiscat),
				((TextView) rows.getView(2, null, null).findViewById(R.id.tv_storkDel)).getCurrentTextColor());
		assertEquals("行程已过期", text(3, R.id.tv_storkDel));
	}
}
