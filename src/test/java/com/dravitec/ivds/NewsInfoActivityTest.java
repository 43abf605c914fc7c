/*
 * Drives the news screen of the ZHANG account against the test backend. messages() signs in,
 * builds NewsInfoActivity and waits until both messages are rows. Each test then taps rows and
 * their delete icons and idles the main looper. icon() reads which drawable resource a row's image
 * was built from, unread() asks the server directly with the saved token, and homeNewsIcon()
 * builds the home screen to read its news icon. The three tests cover reading then deleting, a
 * delete refused after the server forgets the session, and two deletes sent back to back.
 */
package com.dravitec.ivds;

import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.dravitec.TestBackend;

import backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsInfoActivityTest extends TestBackend {

	/** Opens 张伟's messages and waits for both of the seed's to show. */
	static ListView messages() throws Exception {
		signIn(ZHANG);
		NewsInfoActivity a = Robolectric.buildActivity(NewsInfoActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.list_newsNotice);
		await(() -> list.getChildCount() == 2);
		return list;
	}

	/**
	 * Returns the resource id the row's ImageView drawable was created from, so tests can compare
	 * it with R.drawable constants; it throws if the view is missing or holds no drawable.
	 */
	static int icon(View row, int id) {
		return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Whether the server still has an unread message for the signed-in user. */
	static boolean unread() throws Exception {
		// Reads the token saved at sign-in from the spLogin preferences; the empty default means
		// the query is still sent, with an empty token, instead of failing here.
		String token = RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0).getString("token", "");
		// optBoolean gives false when the answer has no code field, and a false result ends the
		// polling loop in the first test.
		return ask((tm, h) -> tm.isReadNews(token, h)).optBoolean("code");
	}

	/** The home screen's news icon once the server has answered (the stand-in answers nothing while its lock is held). */
	static int homeNewsIcon() throws Exception {
		ImageView news;
		// The icon is cleared inside the lock, so any drawable seen after the await was set by the
		// server's answer and not by the layout's default.
		synchronized (BackendServer.class) {
			news = (ImageView) Robolectric.buildActivity(IvdsActivity.class).setup().get().findViewById(R.id.img_title_file);
			news.setImageDrawable(null);
		}
		await(() -> news.getDrawable() != null);
		return shadowOf(news.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void messagesShowNewestFirstATapReadsOneAndDeleteRemovesIt() throws Exception {
		ListView list = messages();
		assertEquals("有同事加入您的行程", text(list.getChildAt(0), R.id.tv_newsTitle)); // 2026-05-21, unread
		assertEquals(R.drawable.img_benewsnotice, icon(list.getChildAt(0), R.id.img_newsfile));
		assertEquals(R.drawable.img_newsnotice, icon(list.getChildAt(1), R.id.img_newsfile));
		assertEquals(R.drawable.cuntom_title_befile, homeNewsIcon());
		// One tap both expands the first row and marks it read; idling the main looper runs the
		// posted click work before the icon and visibility asserts.
		list.performItemClick(list.getChildAt(0), 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(R.drawable.img_newsnotice, icon(list.getChildAt(0), R.id.img_newsfile));
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.rl_newsNoticeInfo).getVisibility());
		assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.rl_newsNoticeInfo).getVisibility());
		assertEquals("申请人：李娜\n电话：13800000002", text(list.getChildAt(0), R.id.tv_infoContent));
		// once the server has stored the read, the home screen shows nothing unread
		for (int i = 0; unread(); i++) {
			assertTrue("the server never stored the read", i < 50);
		}
		// With nothing unread, the home icon switches from cuntom_title_befile to title_file.
		assertEquals(R.drawable.title_file, homeNewsIcon());

		// Deleting the top row leaves only the older message, which moves up to position 0.
		list.getChildAt(0).findViewById(R.id.img_infoDetele).performClick();
		await(() -> list.getChildCount() == 1);
		assertEquals("有同事加入您的上下班", text(list.getChildAt(0), R.id.tv_newsTitle));
	}

	@Test
	public void aRefusedDeleteKeepsTheRow() throws Exception {
		ListView list = messages();
		// The second row is opened before its delete icon is tapped, the same order of click then
		// delete as in the first test.
		list.performItemClick(list.getChildAt(1), 1, 0);
		shadowOf(Looper.getMainLooper()).idle();
		BackendServer.reset(); // the session ends: the token is no longer known
		list.getChildAt(1).findViewById(R.id.img_infoDetele).performClick();
		// The row count is checked only after the toast appears, so the refused delete has had its
		// answer before the list is judged unchanged.
		await(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, list.getChildCount());
	}

	@Test
	public void twoDeletesTappedBeforeTheFirstAnswerRemoveBothRows() throws Exception {
		ListView list = messages();
		// Both rows are opened first, and the two deletes are tapped with no idling between them,
		// so the second request leaves before the first answer returns; the list must still end
		// empty.
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getChildAt(i), i, 0);
		}
		shadowOf(Looper.getMainLooper()).idle();
		list.getChildAt(0).findViewById(R.id.img_infoDetele).performClick();
		list.getChildAt(1).findViewById(R.id.img_infoDetele).performClick();
		await(() -> list.getChildCount() == 0);
	}
}
