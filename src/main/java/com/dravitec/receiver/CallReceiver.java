/*
 * Broadcast receiver for incoming calls that acts only while the helper reports a logged-in user;
 * it then reads the "from" and "type" extras and logs the call.
 */
package com.dravitec.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.easemob.util.EMLog;
import com.dravitec.DemoHXSDKHelper;

public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (DemoHXSDKHelper.getInstance().isLogined()) {
        	String from = intent.getStringExtra("from");
        	String type = intent.getStringExtra("type");
        	EMLog.d("CallReceiver", "app received a incoming call");
        	
        }
    }
	
}
