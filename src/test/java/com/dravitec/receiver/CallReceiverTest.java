/*
 * Checks that the app logs an INCOMING_CALL broadcast only while a chat user is signed in.
 * callsLogged sends one such broadcast to the app's own package, idles to deliver it, and counts
 * the log entries tagged CallReceiver.
 */
package com.dravitec.receiver;

import static com.dravitec.UserActions.chatSignIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dravitec.DemoHXSDKHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The host's incoming-call broadcast. */
@RunWith(RobolectricTestRunner.class)
public class CallReceiverTest {

	private static int callsLogged() {
		Intent call = new Intent("com.dravitec.ivds.INCOMING_CALL").setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("from", "13500000002").putExtra("type", "voice");
		RuntimeEnvironment.getApplication().sendBroadcast(call);
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowLog.getLogsForTag("CallReceiver").size();
	}

	@Test
	public void loggedOnlyWhileSignedInToChat() {
		DemoHXSDKHelper.getInstance().logout(true, null);
		assertEquals(0, callsLogged());
		chatSignIn("13500000001");
		assertEquals(1, callsLogged());
		DemoHXSDKHelper.getInstance().logout(true, null);
		// The log keeps earlier entries, so a count still at 1 means the call after logout added
		// none.
		assertEquals(1, callsLogged());
	}
}
