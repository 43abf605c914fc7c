/*
 * Drives MyCarpoolActivity under Robolectric. It checks the mine and joined tabs' rows, swiping
 * and tapping between the tabs, opening a line's detail and edit pages, cancelling lines, and
 * pulls that fail. Each test signs a user in and then calls open(). open() builds the activity and
 * stores it and its pager in the fields that every helper reads.
 */
package com.dravitec.myactivity;

import static com.dravitec.UserActions.pullsEndWhileTheServerIsDown;
import static com.dravitec.UserActions.rowCount;
import static com.dravitec.UserActions.tap;
import static com.dravitec.UserActions.tapRow;
import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.TestBackend;
import com.dravitec.UserActions;
import com.dravitec.communtfragment.EditLineActivity;
import com.dravitec.communtfragment.LineDetailActivity;
import com.dravitec.ivds.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** My lines (MyCarpoolActivity): the mine and joined tabs. */
@RunWith(RobolectricTestRunner.class)
public class MyCarpoolActivityTest extends TestBackend {
	/**
	 * The activity under test and its tab pager. Each open() replaces both, and they stay null
	 * until open() has run.
	 */
	private MyCarpoolActivity a;
	private ViewPager pager;

	private void open() throws Exception {
		a = Robolectric.buildActivity(MyCarpoolActivity.class).setup().get();
		pager = (ViewPager) a.findViewById(R.id.vp_myMeetStork);
		// Waits until both tabs' lists have adapters, then idles the main looper so that work
		// posted while loading has run before any rows are read.
		await(() -> list(0).getAdapter() != null && list(1).getAdapter() != null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PullToRefreshListView pull(int page) {
		// Treats the pager child at the given index as that tab's page, so 0 is the mine tab and 1
		// the joined tab.
		return (PullToRefreshListView) pager.getChildAt(page).findViewById(R.id.list_stork);
	}

	private ListView list(int page) {
		return pull(page).getRefreshableView();
	}

	/** What the tab's rows show: content, and the status label or the cancel/edit buttons. */
	private List<String> rows(int page) {
		ListView view = list(page);
		List<String> rows = new ArrayList<String>();
		// Header and footer views are skipped, so the first string is the first line. A null
		// convertView makes the adapter bind each row afresh, including rows out of sight.
		for (int i = view.getHeaderViewsCount(); i < view.getCount() - view.getFooterViewsCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			String shown = text(row, R.id.tv_colllineContent);
			// A hidden label adds nothing. A mine row reads like "中关村到望京上下班 取消 编辑" (cancel and
			// edit, no status), and a joined row like "丰台到公司 上下班已取消" (status only).
			for (int id : new int[] { R.id.tv_lineDel, R.id.tv_linequxiao, R.id.tv_linebianji }) {
				TextView t = (TextView) row.findViewById(id);
				shown += t.getVisibility() == View.VISIBLE ? " " + t.getText() : "";
			}
			rows.add(shown);
		}
		return rows;
	}

	private int underline() {
		// The underline's left margin is 0 on the mine tab and one underline width on the joined
		// tab. It lies in between while a swipe is under way.
		return ((RelativeLayout.LayoutParams) a.findViewById(R.id.img_meetline).getLayoutParams()).leftMargin;
	}

	/** Lets the pager's scrolling run its frames, as the screen draws them. */
	private void frames() {
		// Drawing the decor view is what steps the pager's scroller. Each of the 40 rounds
		// advances the clock 16 ms and draws once onto a 1×1 bitmap, about 640 ms in all.
		Canvas canvas = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			a.getWindow().getDecorView().draw(canvas);
		}
	}

	@Test
	public void mineAndJoinedTabsOpenTheirLines() throws Exception {
		// 赵敏 cancels the line 张伟 joined, so every status shows
		String zhao = login(ZHAO).getString("token");
		ask((tm, h) -> tm.deleteLine(zhao, "5", h));
		signIn(ZHANG);
		open();
		assertEquals("[中关村到望京上下班 取消 编辑]", rows(0).toString());
		assertEquals("[丰台到公司 上下班已取消, 西直门晚班 上下班已完成, 望京周末班 上下班已过期]", rows(1).toString());

		// swipe to the joined tab: the tab is checked and the underline slides along
		int width = a.findViewById(R.id.img_meetline).getWidth();
		float y = pager.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px from the right edge and moves left 25 px every 10 ms for ten
		// moves, 250 px in 100 ms. The up event lands at width - 270, where the last move ended.
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, pager.getWidth() - 20, y, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, pager.getWidth() - 20 - i * 25, y, 0));
		}
		// Mid-drag the margin must be strictly between the two tab positions, so the underline
		// follows the scroll and not only the final page.
		assertTrue(underline() > 0 && underline() < width);
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, pager.getWidth() - 270, y, 0));
		// Lets the fling settle before the page, radio button and underline are checked.
		frames();
		assertEquals(1, pager.getCurrentItem());
		assertTrue(((RadioButton) a.findViewById(R.id.rb_myAddStork)).isChecked());
		assertEquals(width, underline());

		// rows() starts past the one header, so position 2 is the second joined line, 西直门晚班, whose
		// id is 6.
		tapRow(list(1), 2);
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(LineDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("6", detail.getStringExtra("id"));

		// the mine tab by its tab
		a.findViewById(R.id.rb_myStork).performClick();
		frames();
		assertEquals(0, pager.getCurrentItem());
		assertEquals(0, underline());
		// Waits again for the mine list's adapter before tapping its only line, which has id 1.
		await(() -> list(0).getAdapter() != null);
		tapRow(list(0), 1);
		assertEquals("1", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void aFailedPullEndsOnBothTabs() throws Exception {
		signIn(ZHANG);
		open();
		pullsEndWhileTheServerIsDown(pull(0), pull(1));
	}

	@Test
	public void editOpensTheLinePageAndCancelRemovesTheRowOnlyWhenTheServerAgrees() throws Exception {
		String token = signIn(ZHANG).getString("token", "");
		open();
		// Child 0 is the list's header, so child 1 is the first line's row; its edit button starts
		// EditLineActivity.
		list(0).getChildAt(1).findViewById(R.id.tv_linebianji).performClick();
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditLineActivity.class.getName(), edit.getComponent().getClassName());
		EditLineActivity page = Robolectric.buildActivity(EditLineActivity.class, edit).setup().get();
		String url = shadowOf((WebView) page.findViewById(R.id.web_myCarInfoH5)).getLastLoadedUrl();
		assertTrue(url, url.endsWith("line/edit/1?token=" + token + "&header=0"));
		// Back returns by starting MyCarpoolActivity and finishing the edit page.
		page.findViewById(R.id.img_title_back).performClick();
		assertEquals(MyCarpoolActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		assertTrue(page.isFinishing());

		// the line was cancelled elsewhere meanwhile: the server refuses, the row stays
		JSONObject other = login(ZHANG);
		ask((tm, h) -> tm.deleteLine(other.optString("token"), "1", h));
		assertEquals("该上下班已结束", tap(list(0).getChildAt(1).findViewById(R.id.tv_linequxiao)));
		// The row count is still 1: a refused cancel leaves the list as it was.
		assertEquals(1, rowCount(pull(0)));

		// 李娜 cancels hers: the row goes, and a pull down finds nothing left
		signIn(LI);
		open();
		assertEquals("上下班已取消", tap(list(0).getChildAt(1).findViewById(R.id.tv_linequxiao)));
		// The success answer removes the row at once. The later pull down reloads an empty list
		// and shows the empty hint tv_xingcheng.
		assertEquals(0, rowCount(pull(0)));
		UserActions.pull(pull(0), true);
		assertEquals(View.VISIBLE, pager.getChildAt(0).findViewById(R.id.tv_xingcheng).getVisibility());

		// 王强 (joined to one) cancels both his lines before the first answer: each answer removes its own row
		String wang = signIn(WANG).getString("token", "");
		ask((tm, h) -> tm.jionLine(wang, "5", "0", h));
		open();
		// The count of toasts shown so far lets the wait below see both cancel answers arrive.
		int shown = ShadowToast.shownToastCount();
		for (int i = 1; i <= 2; i++) {   // the second row lies below the fold: bound as a scroll would
			// Both cancels go out before either answer is handled. Ending with no rows shows that
			// each answer removed the row it was for.
			list(0).getAdapter().getView(i, null, list(0)).findViewById(R.id.tv_linequxiao).performClick();
		}
		await(() -> ShadowToast.shownToastCount() == shown + 2);
		assertEquals(0, rowCount(pull(0)));
	}
}
