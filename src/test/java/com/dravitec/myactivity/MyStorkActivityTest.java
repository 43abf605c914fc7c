/*
 * Checks MyStorkActivity, the two-tab routes screen. It covers the mine tab's paging, cancel and
 * edit, the joined tab's row states, and failed pulls. It also covers tab clicks and swipes moving
 * the pager, radio button and underline, and the empty hint. Each test builds the activity visible
 * so views get real sizes. list() reaches a tab's list through the activity's pager adapter,
 * opened() checks what a row tap started, and settle() runs a pager scroll to its end.
 */
package com.dravitec.myactivity;

import static com.dravitec.UserActions.drag;
import static com.dravitec.UserActions.pull;
import static com.dravitec.UserActions.pullsEndWhileTheServerIsDown;
import static com.dravitec.UserActions.rowCount;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.EditRouteActivity;
import com.dravitec.meetingfragment.fragment.RouteDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My routes (MyStorkActivity) with its two tabs on the seed routes of stubs/backend.json. */
@RunWith(RobolectricTestRunner.class)
public class MyStorkActivityTest extends TestBackend {

	@Test
	public void mineTabPagesCancelsAndEditsJoinedTabShowsStates() throws Exception {
		signIn(ZHANG);
		// visible() attaches and lays out the window, so the pager has a width and rows can be
		// measured.
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		PullToRefreshListView mine = list(a, 0);
		ListView rows = mine.getRefreshableView();
		// The first page holds ten rows; the counts below start from it.
		await(() -> rowCount(mine) == 10);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("公司总部-国家会议中心", text(first, R.id.tv_storkCollPosition));
		// Members joined over seats, here 1 of 3.
		assertEquals("人数\t1/3", text(first, R.id.tv_addPeopleNum));
		tapRow(rows, 2);   // beside the row's buttons: the route of that row
		assertEquals(RouteDetailActivity.class.getName(), opened(a, rows, 2));
		// A pull up loads the next page, one more route, 11 in all; a pull down reloads only the
		// first page, back to 10.
		pull(mine, false);
		assertEquals(11, rowCount(mine));
		pull(mine, true);
		assertEquals(10, rowCount(mine));

		// Cancelling the first route removes its row once "行程已取消" comes back, so the next route
		// moves up to position 1.
		rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_quxiao).performClick();
		await(() -> rowCount(mine) == 9);
		assertEquals("行程已取消", ShadowToast.getTextOfLatestToast());
		View next = rows.getAdapter().getView(1, null, rows);
		assertEquals("北京南站-天津梅江会展中心", text(next, R.id.tv_storkCollPosition));
		next.findViewById(R.id.tv_bianji).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditRouteActivity.class.getName(), edit.getComponent().getClassName());
		// The edit intent carries the id of the route that is now first, 2.
		assertEquals("2", edit.getStringExtra("id"));

		a.findViewById(R.id.rb_myAddStork).performClick();
		PullToRefreshListView joinedList = list(a, 1);
		ListView joined = joinedList.getRefreshableView();
		await(() -> rowCount(joinedList) == 4);
		tapRow(joined, 2);
		assertEquals(RouteDetailActivity.class.getName(), opened(a, joined, 2));
		// The expected status label for each row: null where the label is hidden, then cancelled,
		// completed and expired.
		String[] states = { null, "行程已取消", "行程已完成", "行程已过期" };
		for (int i = 0; i < 4; i++) {
			TextView state = joined.getAdapter().getView(i + 1, null, joined).findViewById(R.id.tv_storkDel);
			assertEquals(states[i], state.getVisibility() == View.VISIBLE ? state.getText().toString() : null);
		}
	}

	@Test
	public void aFailedPullEndsOnBothTabs() throws Exception {
		signIn(ZHANG);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		PullToRefreshListView mine = list(a, 0), joined = list(a, 1);
		await(() -> rowCount(mine) == 10 && rowCount(joined) == 4);
		pullsEndWhileTheServerIsDown(mine, joined);
	}

	@Test
	public void tabClicksAndSwipesMoveThePagerTabAndUnderline() throws Exception {
		signIn(ZHAO);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		ViewPager pager = a.findViewById(R.id.vp_myMeetStork);
		View line = a.findViewById(R.id.img_meetline);
		// With two tabs the underline is half the pager wide, and its left margin is either 0 or
		// half.
		int half = pager.getWidth() / 2;
		assertEquals(half, line.getLayoutParams().width);
		a.findViewById(R.id.rb_myAddStork).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(half, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);

		// A rightward drag of half the width from near the left edge returns to the mine tab; the
		// next drag goes the other way.
		drag(pager, 20, 100, half, 0);
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_myStork)).isChecked());
		assertEquals(0, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		drag(pager, pager.getWidth() - 20, 100, -half, 0);
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_myAddStork)).isChecked());
		a.findViewById(R.id.rb_myStork).performClick();
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
	}

	@Test
	public void emptyTabsShowTheHint() throws Exception {
		signIn(ZHAO);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		// The list's parent is the tab page, which also holds the hint.
		View page = (View) list(a, 0).getParent();
		await(() -> page.findViewById(R.id.tv_xingcheng).getVisibility() == View.VISIBLE);
		assertEquals("暂无行程", text(page, R.id.tv_xingcheng));
	}

	static PullToRefreshListView list(MyStorkActivity a, int page) {
		// Idles first so the fragments have created their views before getView() is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Goes through the activity's pager adapter to that page's fragment, so page 0 is mine and
		// 1 is joined.
		return (PullToRefreshListView) a.adapter.getItem(page).getView().findViewById(R.id.list_stork);
	}

	/** The screen that the tap on the row opened, checked to be for the route of that row. */
	static String opened(MyStorkActivity a, ListView rows, int position) {
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The intent's id must equal the id of the bean at that position, so a tap that opened
		// another row's route fails here.
		assertEquals(((ColleagueStorkBean) rows.getItemAtPosition(position)).getId(), intent.getStringExtra("id"));
		return intent.getComponent().getClassName();
	}

	/** Lets the pager's scroll run to its end, frame by frame as the screen draws it. */
	static void settle(ViewPager pager) {
		// 60 rounds of 16 ms is about a second. Calling computeScroll directly steps the pager's
		// scroller without drawing.
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}
}
