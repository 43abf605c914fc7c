package com.dravitec.fragmnetactivit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.communtfragment.Commuters;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.NewsInfoActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.dravitec.myactivity.MyStorkActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** J7: the home tab. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	@Before
	public void start() throws Exception {
		TestBackend.start();
	}

	/** The main screen of the signed-in user once its home list has loaded. */
	private static IvdsActivity home(String phone) throws Exception {
		Commuters.signIn(phone);
		IvdsActivity ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		ListView list = ((PullToRefreshListView) ivds.findViewById(R.id.list_collStork)).getRefreshableView();
		TestBackend.await(() -> list.getAdapter() != null || ivds.findViewById(R.id.tv_pinche).getVisibility() == View.VISIBLE);
		return ivds;
	}

	/** Pulls the list down from its top or up from its end, and waits for the answer. */
	static void pull(PullToRefreshListView list, boolean down) throws Exception {
		ListView rows = list.getRefreshableView();
		rows.setSelection(down ? 0 : rows.getCount() - 2);   // the pull footer is not selectable
		shadowOf(Looper.getMainLooper()).idle();
		Commuters.pull(list, down);
		assertTrue(list.isRefreshing());
		TestBackend.await(() -> !list.isRefreshing());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The rows the list shows (its pull header and footer aside). */
	static int rows(PullToRefreshListView list) {
		return ((HeaderViewListAdapter) list.getRefreshableView().getAdapter()).getWrappedAdapter().getCount();
	}

	static String row(PullToRefreshListView list, int position, int id) {
		ListView rows = list.getRefreshableView();
		return ((TextView) rows.getAdapter().getView(position + 1, null, rows).findViewById(id)).getText().toString();
	}

	/** The news icon that the unread answer set (0 before it: the layout's icon is not set by id). */
	private static int icon(IvdsActivity ivds) {
		return ReflectionHelpers.getField(ivds.findViewById(R.id.img_title_file), "mResource");
	}

	private static Class<?> frame(IvdsActivity ivds) {
		shadowOf(Looper.getMainLooper()).idle();
		return ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame).getClass();
	}

	private static String opens(IvdsActivity ivds, int id) {
		ivds.findViewById(id).performClick();
		return shadowOf(ivds).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void myRoutesLoadPageByPageAndReload() throws Exception {
		IvdsActivity ivds = home(Commuters.ZHANG);
		PullToRefreshListView list = (PullToRefreshListView) ivds.findViewById(R.id.list_collStork);
		assertEquals(10, rows(list));
		assertEquals("公司总部-国家会议中心", row(list, 0, R.id.tv_storkCollPosition));
		assertEquals(View.GONE, ivds.findViewById(R.id.tv_pinche).getVisibility());
		TestBackend.await(() -> icon(ivds) == R.drawable.cuntom_title_befile);   // a message is unread

		pull(list, false);
		assertEquals(11, rows(list));
		assertEquals("中关村大街1号-国贸", row(list, 10, R.id.tv_storkCollPosition));
		pull(list, false);   // no more: the rows stay
		assertEquals(11, rows(list));
		pull(list, true);
		assertEquals(10, rows(list));
		assertEquals("公司总部-国家会议中心", row(list, 0, R.id.tv_storkCollPosition));
	}

	@Test
	public void noRoutesOffersToAddOne() throws Exception {
		IvdsActivity ivds = home(Commuters.ZHAO);
		assertEquals(View.VISIBLE, ivds.findViewById(R.id.tv_pinche).getVisibility());
		assertEquals(AddStorkActivity.class.getName(), opens(ivds, R.id.btn_pinche));
		TestBackend.await(() -> icon(ivds) == R.drawable.title_file);   // nothing unread
	}

	@Test
	public void buttonsOpenScreensAndTabs() throws Exception {
		IvdsActivity ivds = home(Commuters.LI);
		assertEquals(NewsInfoActivity.class.getName(), opens(ivds, R.id.img_title_file));
		assertEquals(AddStorkActivity.class.getName(), opens(ivds, R.id.rb_add_stork));
		assertEquals(MyStorkActivity.class.getName(), opens(ivds, R.id.rb_my_stork));
		ivds.findViewById(R.id.rb_meeting_carpool).performClick();
		assertEquals(MeetingFragment.class, frame(ivds));
		assertTrue(((RadioButton) ivds.findViewById(R.id.rb_meeting)).isChecked());
		ivds.findViewById(R.id.rb_home).performClick();
		assertEquals(HomeFragment.class, frame(ivds));
		ivds.findViewById(R.id.rb_commute_carpool).performClick();
		assertEquals(CommuteFragment.class, frame(ivds));
	}

	@Test
	public void searchTypePopupAndAddressSearch() throws Exception {
		IvdsActivity ivds = home(Commuters.ZHANG);
		ivds.findViewById(R.id.tv_searchType).performClick();
		PopupWindow popup = shadowOf(ivds.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView types = (ListView) popup.getContentView().findViewById(R.id.list_pupop);
		assertEquals(2, types.getAdapter().getCount());
		Commuters.tapRow(types, 1);
		assertEquals("上下班", ((TextView) ivds.findViewById(R.id.tv_searchType)).getText().toString());
		assertFalse(popup.isShowing());

		((TextView) ivds.findViewById(R.id.et_homeSreach)).setText("  ");
		ivds.findViewById(R.id.tv_homeStorkSearch).performClick();
		assertEquals(HomeFragment.class, frame(ivds));

		((TextView) ivds.findViewById(R.id.et_homeSreach)).setText("望京");
		ivds.findViewById(R.id.tv_homeStorkSearch).performClick();
		assertEquals(MeetingFragment.class, frame(ivds));
		assertTrue(((RadioButton) ivds.findViewById(R.id.rb_meeting)).isChecked());
		assertEquals("望京", ((TextView) ivds.findViewById(R.id.ed_meetAddress)).getText().toString());
		PullToRefreshListView found = (PullToRefreshListView) ivds.findViewById(R.id.list_collstork);
		TestBackend.await(() -> found.getRefreshableView().getAdapter() != null);
		assertEquals(2, rows(found));
		assertEquals("望京街10号~798艺术区", row(found, 0, R.id.tv_storkCollPosition));
		assertEquals("望京园区~顺义空港", row(found, 1, R.id.tv_storkCollPosition));
	}
}
