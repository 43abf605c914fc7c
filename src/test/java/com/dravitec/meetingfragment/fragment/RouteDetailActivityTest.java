/*
 * Walks RouteDetailActivity through joining, leaving, removing and finishing routes from the seed
 * data, switching users with signIn to see each side. open() builds the screen for a route id and
 * waits until its member list fills or a new toast appears. rows() and row() read the member list
 * through its adapter. tap() clicks a view and idles the main looper so dialogs and toasts are in
 * place before the asserts. Effects on the server are checked by reopening the same route, or by
 * opening NewsInfoActivity as the owner.
 */
package com.dravitec.meetingfragment.fragment;

import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dravitec.TestBackend;
import com.dravitec.chatdemo.ChatActivity;
import com.dravitec.ivds.NewsInfoActivity;
import com.dravitec.ivds.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The route detail screen (RouteDetailActivity, "id") on the seed routes of stubs/backend.json. */
@RunWith(RobolectricTestRunner.class)
public class RouteDetailActivityTest extends TestBackend {

	@Test
	public void colleagueJoinsWithCarOwnerIsToldAndRemovesHim() throws Exception {
		signIn(WANG);
		RouteDetailActivity a = open("2");
		assertEquals("天津客户拜访", text(a, R.id.tv_routedetailAddress));
		// Start and arrival each show a half-hour window in month-day form.
		assertEquals("06月02日 07:00-06月02日 07:30", text(a, R.id.tv_starttime));
		assertEquals("06月02日 09:00-06月02日 09:30", text(a, R.id.tv_arrivetime));
		assertEquals("北京南站", text(a, R.id.tv_startaddress));
		assertEquals("天津梅江会展中心", text(a, R.id.tv_endaddress));
		assertEquals("2", text(a, R.id.tv_routePeopleNum));
		assertEquals("无", text(a, R.id.tv_routeIsCat));
		assertEquals("出差", text(a, R.id.tv_routetype));
		// The contact line joins the owner's name, phone and, in parentheses, the extension.
		assertEquals("张伟:13800000001(6601)", text(a, R.id.tv_routePhone));
		tap(a, R.id.img_routePhone);
		assertEquals("tel:13800000001", shadowOf(a).getNextStartedActivity().getDataString());
		// The message icon starts ChatActivity with the owner's phone as userId.
		tap(a, R.id.img_title_xinxi);
		Intent chat = shadowOf(a).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(ZHANG, chat.getStringExtra("userId"));

		tap(a, R.id.btn_addRoute);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A route with no car asks the joiner whether they can provide one before joining.
		assertEquals("该拼车没有车辆,是否提供车辆?行程完成以后可以获得贡献值哦", text(dialog.getWindow().getDecorView(), R.id.tv_dialog));
		// Choosing rb_haveCat and then confirming sends a join that offers a car; the button turns
		// into the exit label once the server accepts.
		dialog.findViewById(R.id.rb_haveCat).performClick();
		dialog.findViewById(R.id.tv_yes).performClick();
		await(() -> text(a, R.id.btn_addRoute).equals("退出"));
		assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王强", text(row(a, 1), R.id.tv_addlinepeopleNmae));

		// Signed in as the owner, the join arrives as the newest message, carrying the joiner's
		// name and phone.
		signIn(ZHANG);
		NewsInfoActivity news = Robolectric.buildActivity(NewsInfoActivity.class).setup().get();
		ListView list = news.findViewById(R.id.list_newsNotice);
		await(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// getView builds the row straight from the adapter, so the check does not depend on the
		// ListView having laid it out.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals("有同事加入您的行程", text(first, R.id.tv_newsTitle));
		assertEquals("申请人：王强\n电话：13800000003", text(first, R.id.tv_infoContent));

		RouteDetailActivity owner = open("2");
		// To the owner the same button shows the finish label, and the joined member is listed
		// with phone, extension, a car icon and a remove icon.
		assertEquals("点击完成", text(owner, R.id.btn_addRoute));
		View member = row(owner, 1);
		assertEquals("13800000003(6603)", text(member, R.id.tv_addlinepeoplePhone));
		assertEquals(View.VISIBLE, member.findViewById(R.id.img_addlineIsCat).getVisibility());
		member.findViewById(R.id.img_lineremove).performClick();
		await(() -> rows(owner) == 1);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsFallbacksAndEndedStates() throws Exception {
		signIn(ZHANG);
		// On route 1 the owner ZHANG sees a remove icon on row 0; on route 12, owned by a user
		// whose contact line has no extension, that icon is hidden.
		RouteDetailActivity a = open("1");
		assertEquals("公司总部", text(a, R.id.tv_startaddress));
		assertEquals("国家会议中心", text(a, R.id.tv_endaddress));
		assertEquals("会议", text(a, R.id.tv_routetype));
		assertEquals("有", text(a, R.id.tv_routeIsCat));
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.img_lineremove).getVisibility());
		RouteDetailActivity other = open("12");
		assertEquals("李娜:13800000002", text(other, R.id.tv_routePhone));
		assertEquals(View.GONE, row(other, 0).findViewById(R.id.img_lineremove).getVisibility());
		// Routes 15, 16 and 17 are cancelled, completed and expired; each leaves the button
		// showing its state and not clickable.
		String[][] ended = { { "15", "行程已取消" }, { "16", "行程已完成" }, { "17", "行程已过期" } };
		for (String[] e : ended) {
			RouteDetailActivity r = open(e[0]);
			assertEquals(e[1], text(r, R.id.btn_addRoute));
			assertFalse(r.findViewById(R.id.btn_addRoute).isClickable());
		}
		// An unknown id leaves the list empty, so open returns on the not-found toast instead.
		open("99");
		assertEquals("行程不存在", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void joinRulesFullRouteCarRouteDialogCancelAndExit() throws Exception {
		signIn(ZHAO);
		RouteDetailActivity full = open("13");
		// Joining the full route 13 turns the button into the full label, disables it and leaves
		// the member count at 2.
		tap(full, R.id.btn_addRoute);
		assertEquals("人数已满", text(full, R.id.btn_addRoute));
		assertFalse(full.findViewById(R.id.btn_addRoute).isClickable());
		assertEquals(2, rows(full));

		RouteDetailActivity noCar = open("4");
		tap(noCar, R.id.btn_addRoute);
		// Cancelling the car dialog closes it without joining, and the button keeps its join
		// label.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_no).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("加入", text(noCar, R.id.btn_addRoute));

		RouteDetailActivity car = open("3");
		// Route 3 already has a car, so no dialog should appear; resetting ShadowDialog first lets
		// the null check show that none was opened.
		ShadowDialog.reset();
		tap(car, R.id.btn_addRoute);
		await(() -> text(car, R.id.btn_addRoute).equals("退出"));
		assertNull(ShadowDialog.getLatestDialog());
		// The new member brought no car, so that member's car icon is hidden.
		assertEquals(View.GONE, row(car, 1).findViewById(R.id.img_addlineIsCat).getVisibility());
		tap(car, R.id.btn_addRoute);
		await(() -> text(car, R.id.btn_addRoute).equals("加入"));
		assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows(car));
		// A freshly opened route 3 also shows one member, so the exit reached the server.
		assertEquals(1, rows(open("3")));
	}

	@Test
	public void ownerFinishesOnlyWithAColleagueAndCannotRemoveHimself() throws Exception {
		signIn(ZHANG);
		RouteDetailActivity empty = open("4");
		// The owner cannot finish a route that no colleague has joined, and the button keeps its
		// finish label.
		tap(empty, R.id.btn_addRoute);
		assertEquals("没有加入同事是不能完成的哦", ShadowToast.getTextOfLatestToast());
		assertEquals("点击完成", text(empty, R.id.btn_addRoute));

		RouteDetailActivity a = open("5");
		// Removing the owner's own row is refused, and both rows stay.
		row(a, 0).findViewById(R.id.img_lineremove).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("不能将自己移除", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows(a));
		tap(a, R.id.btn_addRoute);
		await(() -> text(a, R.id.btn_addRoute).equals("该行程已完成"));
		assertEquals("行程已完成", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.btn_addRoute).isClickable());
		// Reopening route 5 shows the completed label as reported by the server, which differs in
		// wording from the label set right after finishing.
		assertEquals("行程已完成", text(open("5"), R.id.btn_addRoute));
	}

	static RouteDetailActivity open(String id) throws Exception {
		// The toast count is taken before the screen is built, so a toast from an earlier screen
		// cannot satisfy the wait.
		int toasts = ShadowToast.shownToastCount();
		RouteDetailActivity a = Robolectric.buildActivity(RouteDetailActivity.class, new Intent().putExtra("id", id)).setup().get();
		await(() -> rows(a) > 0 || ShadowToast.shownToastCount() > toasts);
		return a;
	}

	static int rows(RouteDetailActivity a) {
		ListView list = a.findViewById(R.id.list_routeAddPeople);
		// Until data arrives the adapter is null, which counts as zero rows.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	static View row(RouteDetailActivity a, int i) {
		ListView list = a.findViewById(R.id.list_routeAddPeople);
		return list.getAdapter().getView(i, null, list);
	}

	static void tap(RouteDetailActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
