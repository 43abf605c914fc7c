/*
 * Drives the address search and save of MyAddressActivity. search() types a query and taps search,
 * and the suggestions appear in the activity's popup list. pick() taps a suggestion row, and the
 * save button sends the picked place to the backend, finishing the screen on success. Tests read
 * the map's markers and status, the toasts, and the address stored in the preferences that signIn
 * returns.
 */
package com.dravitec.myactivity;

import static com.dravitec.UserActions.markers;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dravitec.TestBackend;
import com.dravitec.ivds.R;

import java.nio.file.Files;
import java.nio.file.Path;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAddressActivityTest extends TestBackend {

	static void search(MyAddressActivity a, String text) {
		((TextView) a.findViewById(R.id.ed_chaAddress)).setText(text);
		a.findViewById(R.id.btn_chaAddress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the popup's row as a user taps a suggestion. */
	static void pick(MyAddressActivity a, int position) {
		// Idling after the tap lets the place lookup started by the tap finish; the last test
		// leaves it out on purpose.
		tapRow(a.list_pupop, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPickedSuggestionIsMarkedSavedAndShownInTheSettings() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		search(a, "杭州");
		assertTrue(a.mPopupWindow.isShowing());
		// 杭州 yields four suggestions, and row 1 is 杭州火车站 in 杭州市上城区.
		assertEquals(4, a.list_pupop.getAdapter().getCount());
		View row = a.list_pupop.getAdapter().getView(1, null, a.list_pupop);
		assertEquals("杭州火车站", text(row, R.id.tv_poiname));
		assertEquals("杭州市上城区", text(row, R.id.tv_poiaddress));
		pick(a, 1);
		assertFalse(a.mPopupWindow.isShowing());
		MapView map = (MapView) a.findViewById(R.id.bmapView);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Picking drops a marker at the place and centres the map on it; both coordinates are
		// compared with a tolerance of 1e-9.
		Marker marker = markers(map).get(0);
		assertEquals(30.2495, marker.getPosition().latitude, 1e-9);
		assertEquals(120.189, map.getMap().getMapStatus().target.longitude, 1e-9);
		// Saving finishes the screen asynchronously, so the test waits on isFinishing before
		// reading the toast and the preferences.
		a.findViewById(R.id.btn_changeAddress).performClick();
		await(a::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("杭州火车站", sp.getString("address", ""));
		// The screen starts MySetInfoActivity, and building it from that same Intent shows the new
		// address.
		Intent next = shadowOf(a).getNextStartedActivity();
		MySetInfoActivity settings = Robolectric.buildActivity(MySetInfoActivity.class, next).setup().get();
		assertEquals("杭州火车站", text(settings, R.id.tv_myAddress));
	}

	@Test
	public void nothingPickedOrNothingFoundIsSaidAndNothingIsSaved() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		// Saving before any search gives the choose-address toast.
		a.findViewById(R.id.btn_changeAddress).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		search(a, "火星基地");
		assertEquals("没有找到你想找的地方", ShadowToast.getTextOfLatestToast());
		// A search with no results shows the not-found toast and never creates the popup, so the
		// field stays null.
		assertNull(a.mPopupWindow);
		search(a, "广场"); // suggestions shown, none picked
		a.findViewById(R.id.btn_changeAddress).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		// The stored address keeps the value that signIn saved.
		assertEquals("北京市海淀区中关村大街1号", sp.getString("address", ""));
	}

	@Test
	public void aRefusedSaveKeepsTheAddressAndTheScreen() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		// After a pick, BackendServer.reset drops the session, so the save is refused; the screen
		// stays open and the stored address is unchanged.
		search(a, "武林");
		pick(a, 0);
		BackendServer.reset(); // the session ends: the token is no longer known
		a.findViewById(R.id.btn_changeAddress).performClick();
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(a.isFinishing());
		assertEquals("北京市海淀区中关村大街1号", sp.getString("address", ""));
	}

	@Test
	public void suggestionsOfTheDefaultCityComeFirst() throws Exception {
		// A temporary places file, one tab-separated place per line with name, city, district,
		// latitude and longitude, is set through the baidu.places property; the finally block
		// clears the property so later tests use the default data.
		Path places = Files.createTempFile("places", ".txt");
		Files.write(places, "人民广场\t上海市\t黄浦区\t31.238\t121.482\n武林广场\t杭州市\t拱墅区\t30.2784\t120.169\n".getBytes(UTF_8));
		System.setProperty("baidu.places", places.toString());
		try {
			MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
			search(a, "广场");
			// 人民广场 is listed first in the file, yet the 杭州市 entry comes first, so the default city
			// ranks above file order.
			assertEquals("武林广场", text(a.list_pupop.getAdapter().getView(0, null, a.list_pupop), R.id.tv_poiname));
		} finally {
			System.clearProperty("baidu.places");
		}
	}

	@Test
	public void aSaveBeforeTheNewPickIsFoundSendsNotTheLastPlace() throws Exception {
		SharedPreferences sp = signIn(ZHANG);
		MyAddressActivity a = Robolectric.buildActivity(MyAddressActivity.class).setup().get();
		search(a, "武林");
		pick(a, 0);
		search(a, "杭州");
		// The second suggestion is tapped without idling, so its lookup is still pending; the save
		// is refused instead of sending the earlier 武林 pick, and after idling the same save goes
		// through with the new place.
		tapRow(a.list_pupop, 1); // 杭州火车站: its place is not found yet
		a.findViewById(R.id.btn_changeAddress).performClick();
		assertEquals("请选择地址", ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.btn_changeAddress).performClick();
		await(a::isFinishing);
		assertEquals("杭州火车站", sp.getString("address", ""));
	}
}
