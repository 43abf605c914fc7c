/*
 * Opens the dialer, prefilled but not calling, for the number in a stored tel: URL.
 */
package com.dravitec.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class IntentPhone {
	String phoneurl;
	Context context;

	public IntentPhone(String phoneurl, Context context) {
		this.phoneurl = phoneurl;
		this.context = context;
	}

	public void phone() {
		// Drops the four-character scheme, so tel:13800000000 yields 13800000000.
		String phone = phoneurl.substring(4);
		Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
		Uri data = Uri.parse("tel:" + phone);
		phoneIntent.setData(data);
		// Required when the context is not an activity.
		phoneIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(phoneIntent);
	}

}
