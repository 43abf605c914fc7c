/*
 * Static helper that places a call straight away via ACTION_CALL to the given number, prefixed
 * with the tel: scheme.
 */
package com.dravitec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class CallPhone {
	public static void phone(Context cxt, String phonenum) {

		Intent phoneIntent = new Intent(Intent.ACTION_CALL);
		Uri data = Uri.parse("tel:" + phonenum);
		phoneIntent.setData(data);
		cxt.startActivity(phoneIntent);

	}
}
