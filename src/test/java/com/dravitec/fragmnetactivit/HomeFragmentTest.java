/*
 * Tests of the home tab: its paged route list, the empty state that offers to add a route, and the
 * news icon that reflects unread messages. They also cover the buttons that open screens or switch
 * tabs, the search-type popup, and the address search that hands over to the meeting tab. The
 * helper home signs in and waits until the list has loaded or the empty notice shows. row and icon
 * read values from the views; MeetingFragmentTest also uses row.
 */
package com.dravitec.fragmnetactivit;

import static com.dravitec.UserActions.frameAfterTap;
import static com.dravitec.UserActions.pull;
import static com.dravitec.UserActions.pullsEndWhileTheServerIsDown;
import static com.dravitec.UserActions.rowCount;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.NewsInfoActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.dravitec.myactivity.MyStorkActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest extends TestBackend {

	/** The main screen of the signed-in user once its home list has loaded. */
	private static IvdsActivity home(String phone) throws Exception {
		signIn(phone);
		IvdsActivity ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) ivds.findViewById(R.id.list_collStork)).getRefreshableView();
		// Either condition ends the wait: ZHANG and LI have routes and get an adapter, while ZHAO
		// has none and only tv_pinche appears.
		await(() -> list.getAdapter() != null || ivds.findViewById(R.id.tv_pinche).getVisibility() == View.VISIBLE);
		return ivds;
	}

	/**
	 * position counts routes from 0. One is added because the pull-to-refresh list keeps a header
	 * at adapter position 0, so route 0 is built from position 1.
	 */
	static String row(PullToRefreshListView list, int position, int id) {
		ListView rows = list.getRefreshableView();
		return text(rows.getAdapter().getView(position + 1, null, rows), id);
	}

	/** The news icon that the unread answer set (0 before it: the layout's icon is not set by id). */
	private static int icon(IvdsActivity ivds) {
		// mResource is the framework ImageView field that holds the id given to setImageResource.
		return ReflectionHelpers.getField(ivds.findViewById(R.id.img_title_file), "mResource");
	}

	private static String opens(IvdsActivity ivds, int id) {
		ivds.findViewById(id).performClick();
		// If the click started no activity, getNextStartedActivity returns null and this line
		// throws NullPointerException.
		return shadowOf(ivds).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myRoutesLoadPageByPageAndReload() throws Exception {
		IvdsActivity ivds = home(ZHANG);
		PullToRefreshListView list = (PullToRefreshListView) ivds.findViewById(R.id.list_collStork);
		assertEquals("拼车", text(ivds, R.id.tv_title));
		// The first page holds ten routes. One pull up adds the single remaining route (11 rows),
		// a second pull up adds nothing, and a pull down reloads just the first page.
		assertEquals(10, rowCount(list));
		assertEquals("公司总部-国家会议中心", row(list, 0, R.id.tv_storkCollPosition));
		assertEquals(View.GONE, ivds.findViewById(R.id.tv_pinche).getVisibility());
		// The icon is set by a separate unread request that comes later, hence await rather than
		// an immediate assert.
		await(() -> icon(ivds) == R.drawable.cuntom_title_befile);   // a message is unread

		pull(list, false);
		assertEquals(11, rowCount(list));
		assertEquals("中关村大街1号-国贸", row(list, 10, R.id.tv_storkCollPosition));
		pull(list, false);   // no more: the rows stay
		assertEquals(11, rowCount(list));
		pull(list, true);
		assertEquals(10, rowCount(list));
		assertEquals("公司总部-国家会议中心", row(list, 0, R.id.tv_storkCollPosition));
	}

	@Test
	public void noRoutesOffersToAddOne() throws Exception {
		IvdsActivity ivds = home(ZHAO);
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.tv_pinche).getVisibility());
		assertEquals(AddStorkActivity.class.getName(), opens(ivds, R.id.btn_pinche));
		await(() -> icon(ivds) == R.drawable.title_file);   // nothing unread
	}

	@Test
	public void buttonsOpenScreensAndTabs() throws Exception {
		IvdsActivity ivds = home(LI);
		assertEquals(NewsInfoActivity.class.getName(), opens(ivds, R.id.img_title_file));
		assertEquals(AddStorkActivity.class.getName(), opens(ivds, R.id.rb_add_stork));
		assertEquals(MyStorkActivity.class.getName(), opens(ivds, R.id.rb_my_stork));
		// This home button switches the frame to the meeting fragment and also checks the
		// rb_meeting radio button, so the bottom bar matches the frame.
		assertEquals(MeetingFragment.class, frameAfterTap(ivds, R.id.rb_meeting_carpool));
		assertTrue(((RadioButton) ivds.findViewById(R.id.rb_meeting)).isChecked());
		assertEquals(HomeFragment.class, frameAfterTap(ivds, R.id.rb_home));
		assertEquals(CommuteFragment.class, frameAfterTap(ivds, R.id.rb_commute_carpool));
	}

	@Test
	public void searchTypePopupAndAddressSearch() throws Exception {
		IvdsActivity ivds = home(ZHANG);
		// The popup lists two search types. Picking row 1 sets the label and dismisses the popup.
		ivds.findViewById(R.id.tv_searchType).performClick();
		PopupWindow popup = shadowOf(ivds.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = (ListView) popup.getContentView().findViewById(R.id.list_pupop);
		assertEquals(2, types.getAdapter().getCount());
		tapRow(types, 1);
		assertEquals("上下班", text(ivds, R.id.tv_searchType));
		assertFalse(popup.isShowing());

		((TextView) ivds.findViewById(R.id.et_homeSreach)).setText("  ");
		assertEquals(HomeFragment.class, frameAfterTap(ivds, R.id.tv_homeStorkSearch));

		((TextView) ivds.findViewById(R.id.et_homeSreach)).setText("望京");
		assertEquals(MeetingFragment.class, frameAfterTap(ivds, R.id.tv_homeStorkSearch));
		assertTrue(((RadioButton) ivds.findViewById(R.id.rb_meeting)).isChecked());
		assertEquals("望京", text(ivds, R.id.ed_meetAddress));
		PullToRefreshListView found = (PullToRefreshListView) ivds.findViewById(R.id.list_collstork);
		await(() -> found.getRefreshableView().getAdapter() != null);
		assertEquals(2, rowCount(found));
		assertEquals("望京街10号~798艺术区", row(found, 0, R.id.tv_storkCollPosition));
		assertEquals("望京园区~顺义空港", row(found, 1, R.id.tv_storkCollPosition));
	}

	@Test
	public void aPullUpAfterACancelLoadsTheNextRoute() throws Exception {
		IvdsActivity ivds = home(ZHANG);
		PullToRefreshListView list = (PullToRefreshListView) ivds.findViewById(R.id.list_collStork);
		// Adapter position 1 is the first route after the header. Its cancel button removes that
		// route, leaving 9 rows.
		list.getRefreshableView().getAdapter().getView(1, null, null).findViewById(R.id.tv_quxiao).performClick();
		await(() -> rowCount(list) == 9);
		pull(list, false);
		// After the cancel the next page continues from 9 rows, so the route that was 11th before
		// the cancel is now row 9 and is not skipped.
		assertEquals(10, rowCount(list));
		assertEquals("中关村大街1号-国贸", row(list, 9, R.id.tv_storkCollPosition));
	}

	@Test
	public void aFailedPullEnds() throws Exception {
		// The shared helper checks that a pull still finishes while the server is unreachable.
		pullsEndWhileTheServerIsDown((PullToRefreshListView) home(ZHANG).findViewById(R.id.list_collStork));
	}
}
