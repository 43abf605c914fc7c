/*
 * Tests of the My tab: the profile name, phone and route counts, the screen each row opens,
 * sign-out to LoginActivity, and the name read again from the spLogin preferences on resume. myTab
 * returns the ActivityController instead of the activity, so a test can drive pause and resume.
 */
package com.dravitec.fragmnetactivit;

import static com.dravitec.UserActions.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import com.dravitec.DemoHXSDKHelper;
import com.dravitec.TestBackend;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.LoginActivity;
import com.dravitec.ivds.R;
import com.dravitec.myactivity.MyCarpoolActivity;
import com.dravitec.myactivity.MySetInfoActivity;
import com.dravitec.myactivity.MyStorkActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends TestBackend {

	/** Opens the main screen signed in (chat too, as LoginActivity leaves it) and taps the My tab. */
	static ActivityController<IvdsActivity> myTab() throws Exception {
		signIn(ZHANG);
		ActivityController<IvdsActivity> ivds = Robolectric.buildActivity(IvdsActivity.class).setup();
		// Lets the startup work posted by setup finish before the tab is switched.
		shadowOf(Looper.getMainLooper()).idle();
		ivds.get().findViewById(R.id.rb_My).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ivds;
	}

	@Test
	public void myTabShowsTheProfileOpensEachRowAndExitsToLogin() throws Exception {
		IvdsActivity a = myTab().get();
		assertEquals("张伟", text(a, R.id.tv_myName));
		assertEquals(ZHANG, text(a, R.id.tv_myPhone));
		// seed: 张伟 started 13 routes and 2 lines, and joined 4 routes and 3 lines
		assertEquals("15", text(a, R.id.tv_carpoolNum));
		// 7 is the 4 joined routes plus 3 joined lines.
		assertEquals("7", text(a, R.id.tv_passiveNum));
		// Parallel arrays: tapping rows[i] must start opens[i].
		int[] rows = { R.id.rl_mySet, R.id.rl_myStork, R.id.rl_carpool, R.id.rl_chat };
		Class<?>[] opens = { MySetInfoActivity.class, MyStorkActivity.class, MyCarpoolActivity.class, MainActivity.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(opens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The chat login is checked before the exit, so the assertFalse after it shows that the
		// exit signed out of chat.
		assertTrue(DemoHXSDKHelper.getInstance().isLogined());
		a.findViewById(R.id.rl_tuichu).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertFalse(DemoHXSDKHelper.getInstance().isLogined());
	}

	@Test
	public void aStoredNullNameShowsEmptyAndComingBackShowsWhatWasSaved() throws Exception {
		ActivityController<IvdsActivity> ivds = myTab();
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("spLogin", 0);
		// The stored value is the four-letter text "null", not a Java null, and the tab shows it
		// as an empty name.
		sp.edit().putString("name", "null").commit();
		// Pause and resume make the tab read the stored name again. The second write shows that it
		// reads the preferences anew each time, not a cached value.
		ivds.pause().resume();
		assertEquals("", text(ivds.get(), R.id.tv_myName));
		sp.edit().putString("name", "张伟伟").commit();
		ivds.pause().resume();
		assertEquals("张伟伟", text(ivds.get(), R.id.tv_myName));
	}
}
