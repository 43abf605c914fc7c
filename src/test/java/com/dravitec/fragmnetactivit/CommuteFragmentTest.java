/*
 * Robolectric tests that sign a user in through the TestBackend helpers, open IvdsActivity on its
 * commute tab and check the map that the tab fills. They cover the markers made for lines with
 * coordinates and their icons, taps that start LineDetailActivity or only show a toast, and the
 * place search popup. The @Before method sets `ivds` and `map` for each test and waits until the
 * map view has a child, so marker views exist before any assertion runs. One test deletes the
 * lines through the backend, so it builds its own activity instead of using the shared fields.
 */
package com.dravitec.fragmnetactivit;

import static com.dravitec.UserActions.markers;
import static com.dravitec.UserActions.tapMarker;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.dravitec.TestBackend;
import com.dravitec.bean.LinesBean;
import com.dravitec.communtfragment.CollLineActivity;
import com.dravitec.communtfragment.LineDetailActivity;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The commute tab's map (CommuteFragment in IvdsActivity). */
@RunWith(RobolectricTestRunner.class)
public class CommuteFragmentTest extends TestBackend {
	/**
	 * Built in commuteTab with the commute radio button already clicked. Each test gets a fresh
	 * instance.
	 */
	private IvdsActivity ivds;
	private MapView map;

	@Before
	public void commuteTab() throws Exception {
		// The sign-in comes before buildActivity, so the activity starts with LI's account in
		// place.
		signIn(LI);
		ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		ivds.findViewById(R.id.rb_commute).performClick();
		// Runs the main-looper work posted by the click, so the fragment switch is done before the
		// map view is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		map = (MapView) ivds.findViewById(R.id.bmapView);
		// The tab's line request is answered asynchronously, so the test polls until the first
		// marker view has been added.
		await(() -> map.getChildCount() > 0);
	}

	@Test
	public void linesBecomeMarkersThatOpenTheLine() throws Exception {
		// the location fix (the stand-in's first place) zoomed the map in and shows where the user is
		assertEquals(13, map.getMap().getMapStatus().zoom, 0);
		assertEquals(30.2826, map.getMap().getLocationData().latitude, 1e-6);
		// active lines with coordinates, in order; line 5 has none and is left out
		List<Marker> markers = markers(map);
		String[] ids = { "1", "3", "4", "8" };
		// Index i is the expected drawable for ids[i]. The green and plain icons alternate over
		// these four lines.
		String[] icons = { "icon_gcodinggreen", "icon_gcoding", "icon_gcodinggreen", "icon_gcoding" };
		assertEquals(4, markers.size());
		for (int i = 0; i < 4; i++) {
			LinesBean line = (LinesBean) markers.get(i).getExtraInfo().getSerializable("info");
			assertEquals(ids[i], line.getId());
			assertEquals(line.getLat(), markers.get(i).getPosition().latitude, 0);
			// Robolectric's shadow bitmap keeps a description of the resource it was decoded from,
			// so the icon is checked by the ":drawable/<name> at" text in it.
			String shown = shadowOf(((BitmapDrawable) ((ImageView) map.getChildAt(i)).getDrawable()).getBitmap()).getDescription();
			assertTrue(shown, shown.contains(":drawable/" + icons[i] + " at"));
		}
		// one marker view is drawn for each line in turn: it ends with the last line's text, cut to 6 characters
		Field markerView = CommuteFragment.class.getDeclaredField("makerview");
		markerView.setAccessible(true);
		// The current tab's fragment is found in the fl_ivdsFrame container.
		View drawn = (View) markerView.get(ivds.getSupportFragmentManager().findFragmentById(R.id.fl_ivdsFrame));
		assertEquals("石景山到公司...", text(drawn, R.id.tv_name));
		// the map ends on the last line drawn
		assertEquals(39.9, map.getMap().getMapStatus().target.latitude, 0);

		// Marker 1 holds line "3", so the started intent must carry that id.
		tapMarker(map, markers.get(1));
		Intent detail = shadowOf(ivds).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("3", detail.getStringExtra("id"));

		// The title bar's add button opens the screen for collecting a line.
		ivds.findViewById(R.id.tv_title_addto).performClick();
		assertEquals(CollLineActivity.class.getName(), shadowOf(ivds).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void noLineWithCoordinatesLeavesTheMapOnTheLocationFix() throws Exception {
		// Each pair is the owner account and one of the four lines shown on the map. A line is
		// deleted with its owner's token.
		String[][] owners = { { ZHANG, "1" }, { LI, "3" }, { WANG, "4" }, { WANG, "8" } };
		for (String[] o : owners) {
			String t = login(o[0]).getString("token");
			ask((tm, h) -> tm.deleteLine(t, o[1], h));
		}
		// A new activity is needed because the one from @Before has already drawn its markers.
		IvdsActivity again = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		again.findViewById(R.id.rb_commute).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Because the answer comes after the tab's request, the return of ask shows that the tab
		// has handled its empty answer.
		ask((tm, h) -> tm.getLines("", h));   // answered after the tab's own getLines
		LatLng centre = ((MapView) again.findViewById(R.id.bmapView)).getMap().getMapStatus().target;
		assertNotNull(centre);
		// With no lines to draw, the centre keeps the latitude of the location fix checked in the
		// first test.
		assertEquals(30.2826, centre.latitude, 1e-6);
	}

	@Test
	public void placeSearchSuggestsAndMarksThePick() throws Exception {
		TextView place = (TextView) ivds.findViewById(R.id.ed_poiAddress);
		// A query that matches nothing gives a toast and opens no popup.
		place.setText("火星基地");
		ivds.findViewById(R.id.btn_poiAddress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("没有搜索到你想找的地方", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ivds.getApplication()).getLatestPopupWindow());

		// A matching query opens a popup with four suggestions.
		place.setText("杭州");
		ivds.findViewById(R.id.btn_poiAddress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		PopupWindow popup = shadowOf(ivds.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.list_pupop);
		assertEquals(4, rows.getAdapter().getCount());
		// Builds row 2 with no view to reuse, so its texts come straight from the adapter's data.
		View row = rows.getAdapter().getView(2, null, rows);
		assertEquals("杭州南站", text(row, R.id.tv_poiname));
		assertEquals("杭州市萧山区", text(row, R.id.tv_poiaddress));

		// Picking a row closes the popup and copies the place name into the field. It also adds a
		// fifth marker (index 4, after the four line markers) and centres the map on it.
		tapRow(rows, 2);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
		assertEquals("杭州南站", place.getText().toString());
		Marker picked = markers(map).get(4);
		LatLng south = new LatLng(30.179, 120.299);
		// Only the latitude is compared, with zero tolerance.
		assertEquals(south.latitude, picked.getPosition().latitude, 0);
		assertEquals(south.latitude, map.getMap().getMapStatus().target.latitude, 0);

		// a marker without line info only explains itself
		tapMarker(map, picked);
		assertEquals("抱歉您点的是定位坐标，没有详细信息", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(ivds).getNextStartedActivity());

		// searching the picked place again asks nothing
		ivds.findViewById(R.id.btn_poiAddress).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(popup.isShowing());
	}
}
