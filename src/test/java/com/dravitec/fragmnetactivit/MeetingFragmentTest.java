/*
 * Tests of the meeting tab's list of colleagues' routes: paging, opening a route, the address
 * search with its no-result notice, and a route id passed to IvdsActivity in its start intent.
 * meeting() stores the activity and the list in the fields that opened() and search() then use, so
 * each test calls it first.
 */
package com.dravitec.fragmnetactivit;

import static com.dravitec.UserActions.pull;
import static com.dravitec.UserActions.pullsEndWhileTheServerIsDown;
import static com.dravitec.UserActions.rowCount;
import static com.dravitec.fragmnetactivit.HomeFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.MyStorkEditActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The meeting tab. */
@RunWith(RobolectricTestRunner.class)
public class MeetingFragmentTest extends TestBackend {
	private IvdsActivity ivds;
	private PullToRefreshListView list;

	/** Signs in and opens the meeting tab of a main screen started with the intent. */
	private void meeting(String phone, Intent intent) throws Exception {
		signIn(phone);
		ivds = Robolectric.buildActivity(IvdsActivity.class, intent).setup().get();
		// With no intent the activity starts on another tab, so the meeting tab is clicked. With
		// the test's intent, the activity opens the meeting tab by itself.
		if (intent == null) {
			ivds.findViewById(R.id.rb_meeting).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();
		list = (PullToRefreshListView) ivds.findViewById(R.id.list_collstork);
		await(() -> list.getRefreshableView().getAdapter() != null);
	}

	private String opened() {
		Intent next = shadowOf(ivds).getNextStartedActivity();
		// Joins the class name and the "id" and "intentactivity" extras, so one assertEquals
		// checks all three. A missing extra appears as "null".
		return next.getComponent().getClassName() + " " + next.getStringExtra("id") + " " + next.getStringExtra("intentactivity");
	}

	private void search(String address) throws Exception {
		// Each search installs a new adapter. Waiting for an instance different from this one
		// shows that the answer has arrived.
		ListAdapter before = list.getRefreshableView().getAdapter();
		((TextView) ivds.findViewById(R.id.ed_meetAddress)).setText(address);
		ivds.findViewById(R.id.btn_meetAddress).performClick();
		await(() -> list.getRefreshableView().getAdapter() != before);
	}

	@Test
	public void colleaguesRoutesPageAndOpen() throws Exception {
		meeting(LI, null);
		assertEquals(10, rowCount(list));
		assertEquals("公司总部~国家会议中心 最早: 08:00:00 最晚: 09:30:00", row(list, 0, R.id.tv_storkCollPosition) + " "
				+ row(list, 0, R.id.tv_collStorkTime) + " " + row(list, 0, R.id.tv_collStorkLatest));
		pull(list, false);
		// The second page adds three routes (13). The pull down then brings back only the first
		// ten.
		assertEquals(13, rowCount(list));
		pull(list, true);
		assertEquals(10, rowCount(list));

		ListView rowsView = list.getRefreshableView();
		// Position 1 is the first route after the header. Its detail area opens the edit screen
		// with id "1" and the adapter's name as the source.
		rowsView.getAdapter().getView(1, null, rowsView).findViewById(R.id.rl_collStorkDetail).performClick();
		assertEquals(MyStorkEditActivity.class.getName() + " 1 ColleagueStorkAdapter", opened());
		ivds.findViewById(R.id.btn_addStork).performClick();
		assertEquals(AddStorkActivity.class.getName(), shadowOf(ivds).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aFailedPullEnds() throws Exception {
		meeting(LI, null);
		pullsEndWhileTheServerIsDown(list);
	}

	@Test
	public void addressSearchFindsRoutesOrNone() throws Exception {
		meeting(ZHANG, null);
		assertEquals(4, rowCount(list));
		search("望京");
		assertEquals(2, rowCount(list));
		assertEquals("望京街10号~798艺术区", row(list, 0, R.id.tv_storkCollPosition));
		search("火星");
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.tv_noStork).getVisibility());
		// The raw list view is counted because, with no routes, only the two wrapper views remain.
		assertEquals(2, list.getRefreshableView().getCount());   // the pull header and footer only
		search(" ");   // blank: the colleagues' routes again
		assertEquals(View.GONE, ivds.findViewById(R.id.tv_noStork).getVisibility());
		assertEquals(4, rowCount(list));
	}

	@Test
	public void handedRouteOpensFromTheMeetingTab() throws Exception {
		meeting(ZHANG, new Intent(RuntimeEnvironment.getApplication(), IvdsActivity.class)
				.putExtra("intentacitvity", "ColleagueStorkAdapter").putExtra("id", "12"));
		assertEquals(MeetingFragment.class, ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass());
		assertEquals(MyStorkEditActivity.class.getName() + " 12 ColleagueStorkAdapter", opened());
		// later visits of the tab list the routes without opening it again
		ivds.findViewById(R.id.rb_home).performClick();
		ivds.findViewById(R.id.rb_meeting).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// opened() has already consumed the first start, so null here means the return to the tab
		// started nothing.
		assertEquals(null, shadowOf(ivds).getNextStartedActivity());
	}
}
