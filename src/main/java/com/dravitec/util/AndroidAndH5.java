/*
 * Keeps a context; begin() shows a centered short toast, then starts MySetInfoActivity from that
 * same context.
 */
package com.dravitec.util;

import android.content.Context;
import android.content.Intent;

import com.dravitec.myactivity.MySetInfoActivity;

public class AndroidAndH5 {
	 Context context;

	public AndroidAndH5(Context context) {
		this.context=context;
	}
	 
	 public void begin(){
		 MyToast.toast(context, "测试跳转");
		 Intent intent=new Intent(context,MySetInfoActivity.class);
		 context.startActivity(intent);
	 }
	 
}
