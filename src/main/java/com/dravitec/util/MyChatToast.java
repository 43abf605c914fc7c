/*
 * Shows chat notices in a toast inflated from a custom layout, placed bottom-center and 160 pixels
 * up. A single static toast is built on first use and then reused. Later calls only rewrite its
 * text view and duration before showing it again, so a new notice replaces the one on screen
 * instead of queueing behind it.
 */
package com.dravitec.util;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.dravitec.ivds.R;

public class MyChatToast {
	private static Toast mToast = null;

	private static Toast showCustomerToast(Context c, String msg, int value) {
		LayoutInflater inflate = LayoutInflater.from(c);
		View layout = inflate.inflate(R.layout.dilog, null);

		TextView txt_msg = (TextView) layout.findViewById(R.id.txt_msg);
		txt_msg.setText(msg);

		// Built on the application context, so the cached static toast does not hold on to the
		// caller's context.
		Toast toast = new Toast(c.getApplicationContext());
		toast.setDuration(value);
		toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 160);
		toast.setView(layout);

		return toast;
	}

	public static void showCustomerToastLong(Context c, String msg) {
		msg = "一个联系人发来一条消息";
		if (mToast == null) {

			mToast = showCustomerToast(c, msg, Toast.LENGTH_LONG);
		} else {

			TextView txt_msg = (TextView) mToast.getView().findViewById(
					R.id.txt_msg);

			txt_msg.setText(msg);
			mToast.setDuration(Toast.LENGTH_LONG);
		}
		mToast.show();
	}

	public static void showCustomerToastShot(Context c, String msg) {

		if (mToast == null) {

			mToast = showCustomerToast(c, msg, Toast.LENGTH_SHORT);
		} else {

			TextView txt_msg = (TextView) mToast.getView().findViewById(
					R.id.txt_msg);

			txt_msg.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
