package com.dravitec.chatdemo;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Chat users as the app makes them: LoginActivity leaves the chat account in spchatLogin, IvdsActivity
 * signs in with it, and a chat is opened by Intent with "userId". The chat server's messages live for
 * the process, so each test uses phone numbers of its own.
 */
public class ChatUsers {

	public static IvdsActivity signIn(String phone) {
		RuntimeEnvironment.getApplication().getSharedPreferences("spchatLogin", 0).edit()
				.putString("username", phone).putString("password", "123456").commit();
		IvdsActivity ivds = Robolectric.buildActivity(IvdsActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return ivds;
	}

	public static ChatActivity openChat(String userId) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("userId", userId);
		return Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
	}

	/** Types each text into the open chat and taps send. */
	public static void send(ChatActivity chat, String... texts) {
		for (String text : texts) {
			((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
			chat.findViewById(R.id.btn_send).performClick();
		}
		shadowOf(Looper.getMainLooper()).idle();   // lays the list out again
	}
}
