package com.dravitec.myactivity;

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
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.EditRouteActivity;
import com.dravitec.meetingfragment.fragment.Riders;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J11: my routes (MyStorkActivity) with its two tabs on the seed routes of stubs/backend.json. */
@RunWith(RobolectricTestRunner.class)
public class MyStorkActivityTest {

	@Before
	public void setUp() throws Exception {
		TestBackend.start();
	}

	@Test
	public void mineTabPagesCancelsAndEditsJoinedTabShowsStates() throws Exception {
		Riders.signIn(Riders.ZHANG);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		PullToRefreshListView mine = list(a, 0);
		ListView rows = mine.getRefreshableView();
		TestBackend.await(() -> count(rows) == 10);
		View first = rows.getAdapter().getView(1, null, rows);
		assertEquals("公司总部-国家会议中心", text(first, R.id.tv_storkCollPosition));
		assertEquals("人数\t1/3", text(first, R.id.tv_addPeopleNum));
		for (int i = 0; i < 10 && rows.getLastVisiblePosition() < rows.getCount() - 1; i++) {
			drag(mine, -200);
		}
		drag(mine, -250);
		TestBackend.await(() -> count(rows) == 11);
		for (int i = 0; i < 20 && rows.getFirstVisiblePosition() > 0; i++) {
			drag(mine, 200);
		}
		drag(mine, 250);
		TestBackend.await(() -> count(rows) == 10);

		rows.getAdapter().getView(1, null, rows).findViewById(R.id.tv_quxiao).performClick();
		TestBackend.await(() -> count(rows) == 9);
		assertEquals("行程已取消", ShadowToast.getTextOfLatestToast());
		View next = rows.getAdapter().getView(1, null, rows);
		assertEquals("北京南站-天津梅江会展中心", text(next, R.id.tv_storkCollPosition));
		next.findViewById(R.id.tv_bianji).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditRouteActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("2", edit.getStringExtra("id"));

		a.findViewById(R.id.rb_myAddStork).performClick();
		ListView joined = list(a, 1).getRefreshableView();
		TestBackend.await(() -> count(joined) == 4);
		String[] states = { null, "行程已取消", "行程已完成", "行程已过期" };
		for (int i = 0; i < 4; i++) {
			TextView state = joined.getAdapter().getView(i + 1, null, joined).findViewById(R.id.tv_storkDel);
			assertEquals(states[i], state.getVisibility() == View.VISIBLE ? state.getText().toString() : null);
		}
	}

	@Test
	public void tabClicksAndSwipesMoveThePagerTabAndUnderline() throws Exception {
		Riders.signIn(Riders.ZHAO);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		ViewPager pager = a.findViewById(R.id.vp_myMeetStork);
		View line = a.findViewById(R.id.img_meetline);
		int half = pager.getWidth() / 2;
		assertEquals(half, line.getLayoutParams().width);
		a.findViewById(R.id.rb_myAddStork).performClick();
		settle(pager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals(half, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);

		Riders.drag(pager, 20, 100, half, 0);
		settle(pager);
		assertEquals(0, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_myStork)).isChecked());
		assertEquals(0, ((RelativeLayout.LayoutParams) line.getLayoutParams()).leftMargin);
		Riders.drag(pager, pager.getWidth() - 20, 100, -half, 0);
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
		Riders.signIn(Riders.ZHAO);
		MyStorkActivity a = Robolectric.buildActivity(MyStorkActivity.class).setup().visible().get();
		View hint = ((View) list(a, 0).getParent()).findViewById(R.id.tv_xingcheng);
		TestBackend.await(() -> hint.getVisibility() == View.VISIBLE);
		assertEquals("暂无行程", ((TextView) hint).getText().toString());
	}

	static PullToRefreshListView list(MyStorkActivity a, int page) {
		shadowOf(Looper.getMainLooper()).idle();
		return (PullToRefreshListView) a.adapter.getItem(page).getView().findViewById(R.id.list_stork);
	}

	/** Rows of the route list, without the pull-to-refresh header and footer. */
	static int count(ListView rows) {
		return rows.getAdapter() == null ? 0 : rows.getAdapter().getCount() - 2;
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void drag(View list, float dy) {
		Riders.drag(list, list.getWidth() / 2f, dy < 0 ? list.getHeight() - 20 : 20, 0, dy);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Lets the pager's scroll run to its end, frame by frame as the screen draws it. */
	static void settle(ViewPager pager) {
		for (int i = 0; i < 60; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			pager.computeScroll();
		}
	}
}
