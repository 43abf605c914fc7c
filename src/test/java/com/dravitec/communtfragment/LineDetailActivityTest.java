package com.dravitec.communtfragment;

import static com.dravitec.UserActions.markers;
import static com.dravitec.UserActions.tap;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.dravitec.TestBackend;
import com.dravitec.chatdemo.ChatActivity;
import com.dravitec.ivds.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A line's detail (LineDetailActivity, "id") and its 查看地图 (LookAddressActivity). */
@RunWith(RobolectricTestRunner.class)
public class LineDetailActivityTest extends TestBackend {

	/**
	 * Builds the screen with the id extra and returns once the member list has its adapter, which
	 * is set after the backend answers.
	 */
	private static LineDetailActivity open(String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineDetailActivity.class).putExtra("id", id);
		LineDetailActivity a = Robolectric.buildActivity(LineDetailActivity.class, intent).setup().get();
		await(() -> ((ListView) a.findViewById(R.id.list_lineAddPeople)).getAdapter() != null);
		return a;
	}

	/** The members' rows: name, phone, and whether the car icon shows. */
	private static List<String> people(LineDetailActivity a) {
		ListView list = (ListView) a.findViewById(R.id.list_lineAddPeople);
		List<String> rows = new ArrayList<String>();
		// Rows come from the adapter, not from the list's children, so every member is counted
		// whether laid out or not.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(text(row, R.id.tv_addlinepeopleNmae) + " " + text(row, R.id.tv_addlinepeoplePhone)
					+ (row.findViewById(R.id.img_addlineIsCat).getVisibility() == View.VISIBLE ? " 有车" : ""));
		}
		return rows;
	}

	private static View row(LineDetailActivity a, int position, int id) {
		ListView list = (ListView) a.findViewById(R.id.list_lineAddPeople);
		// getChildAt gives only laid-out rows; clicking the child uses that row's own listener, as
		// a user tap does.
		return list.getChildAt(position).findViewById(id);
	}

	@Test
	public void colleagueJoinsWithHisCarLeavesAndSeesThePlaceOnTheMap() throws Exception {
		signIn(WANG);
		// Line "3" belongs to LI and has no car, so WANG is offered the join button.
		LineDetailActivity a = open("3");
		assertEquals("望京到中关村上下班", text(a, R.id.tv_linedetailAddress));
		assertEquals("08:10~08:40", text(a, R.id.tv_worktime));
		assertEquals("17:40~18:10", text(a, R.id.tv_offworktime));
		assertEquals("北京市朝阳区望京街10号", text(a, R.id.tv_ineHomeaddress));
		assertEquals("2", text(a, R.id.tv_linePeopleNum));
		assertEquals("无", text(a, R.id.tv_lineIsCat));
		assertEquals("李娜:13800000002", text(a, R.id.tv_linePhone));
		assertEquals("[李娜 13800000002]", people(a).toString());
		Button button = (Button) a.findViewById(R.id.btn_addLine);
		assertEquals("加入", button.getText().toString());

		// the line has no car: the dialog asks, and the choice is what is sent
		button.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The dialog's text is read from its decor view.
		assertEquals("该上下班没有车辆,是否提供车辆?行程完成以后可以获得贡献值哦", text(dialog.getWindow().getDecorView(), R.id.tv_dialog));
		dialog.findViewById(R.id.rb_haveCat).performClick();
		// tap clicks confirm and waits for the toast that follows the server's answer.
		assertEquals("加入成功", tap(dialog.findViewById(R.id.tv_yes)));
		// The reloaded member list puts the new member last, with the phone suffix and the car
		// mark.
		assertEquals("[李娜 13800000002, 王强 13800000003(6603) 有车]", people(a).toString());
		// After a join the button offers leave, and leaving restores the join label.
		assertEquals("退出", button.getText().toString());
		assertEquals("退出成功", tap(button));
		assertEquals("[李娜 13800000002]", people(a).toString());
		assertEquals("加入", button.getText().toString());

		a.findViewById(R.id.tv_lookditu).performClick();
		Intent look = shadowOf(a).getNextStartedActivity();
		assertEquals(LookAddressActivity.class.getName(), look.getComponent().getClassName());
		LookAddressActivity map = Robolectric.buildActivity(LookAddressActivity.class, look).setup().get();
		assertEquals("查看地图", text(map, R.id.tv_title));
		MapView view = (MapView) map.findViewById(R.id.bmapView_address);
		List<Marker> markers = markers(view);
		// One marker stands for the line's place.
		assertEquals(1, markers.size());
		assertEquals(40.0, markers.get(0).getPosition().latitude, 0);
		assertEquals(116.481, markers.get(0).getPosition().longitude, 0);
		// The map is centred on the marker's longitude.
		assertEquals(116.481, view.getMap().getMapStatus().target.longitude, 0);
		map.findViewById(R.id.img_title_back).performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void fullEndedAndCarLines() throws Exception {
		signIn(ZHANG);
		// one seat, taken
		LineDetailActivity full = open("4");
		Button button = (Button) full.findViewById(R.id.btn_addLine);
		// The click must not join; afterwards the button shows full and takes no more clicks.
		button.performClick();
		assertEquals("人数已满", button.getText().toString());
		assertFalse(button.isClickable());
		// cancelled, finished, expired
		String[][] ended = { { "2", "拼车已取消" }, { "6", "拼车已完成" }, { "7", "拼车已过期" } };
		for (String[] e : ended) {
			Button b = (Button) open(e[0]).findViewById(R.id.btn_addLine);
			assertEquals(e[1], b.getText().toString());
			assertFalse(b.isClickable());
		}
		// a line with a car is joined at once, without a car
		signIn(WANG);
		LineDetailActivity car = open("1");
		// No dialog step is needed here, unlike line "3"; tap waits for the server's answer toast.
		assertEquals("加入成功", tap(car.findViewById(R.id.btn_addLine)));
		assertTrue(people(car).contains("王强 13800000003(6603)"));
	}

	@Test
	public void ownerFinishesOnlyWithColleaguesAndRemovesOthersNotHimself() throws Exception {
		signIn(LI);
		LineDetailActivity alone = open("3");
		assertEquals("点击完成", ((Button) alone.findViewById(R.id.btn_addLine)).getText().toString());
		// An owner who is alone on the line is shown the finish label but is refused.
		assertEquals("没有加入同事是不能完成的哦", tap(alone.findViewById(R.id.btn_addLine)));

		signIn(ZHANG);
		LineDetailActivity own = open("1");
		// Lays the member list out so row() finds its children.
		shadowOf(Looper.getMainLooper()).idle();
		// Row 0 is the owner, who cannot remove himself; row 1 can be removed.
		assertEquals("不能将自己移除", tap(row(own, 0, R.id.img_lineremove)));
		assertEquals("移除成功", tap(row(own, 1, R.id.img_lineremove)));
		assertEquals("[张伟 13800000001(6601) 有车]", people(own).toString());
		// two colleagues removed before the first answer: each answer removes its own row
		for (String p : new String[] { LI, WANG }) {
			String t = login(p).getString("token");
			ask((tm, h) -> tm.jionLine(t, "1", "0", h));
		}
		LineDetailActivity three = open("1");
		shadowOf(Looper.getMainLooper()).idle();
		int shown = ShadowToast.shownToastCount();
		row(three, 1, R.id.img_lineremove).performClick();
		row(three, 2, R.id.img_lineremove).performClick();
		// Waits for both toasts, one per answer, before reading the list.
		await(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals("[张伟 13800000001(6601) 有车]", people(three).toString());

		signIn(ZHAO);
		LineDetailActivity finish = open("5");
		Button button = (Button) finish.findViewById(R.id.btn_addLine);
		// ZHAO owns line "5"; finishing succeeds and the button locks with the finished label.
		assertEquals("上下班已完成", tap(button));
		assertEquals("行程已完成", button.getText().toString());
		assertFalse(button.isClickable());
	}

	@Test
	public void callChatAndALineWithoutCoordinates() throws Exception {
		signIn(ZHANG);
		// Line "5" belongs to 13800000004: the phone icon dials that number and the message icon
		// opens the chat with it.
		LineDetailActivity a = open("5");
		a.findViewById(R.id.img_linephone).performClick();
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13800000004", call.getDataString());
		a.findViewById(R.id.img_title_xinxi).performClick();
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("13800000004", chat.getStringExtra("userId"));

		a.findViewById(R.id.tv_lookditu).performClick();
		LookAddressActivity map = Robolectric.buildActivity(LookAddressActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
		// A line with no coordinates opens the map with a toast and no marker.
		assertEquals("该上下班没有地址坐标", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((MapView) map.findViewById(R.id.bmapView_address)).getChildCount());
	}
}
