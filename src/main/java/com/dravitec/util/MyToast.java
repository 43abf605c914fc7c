/*
 * Static helper that shows a short toast centered on screen; the method carries the annotation
 * used to expose methods to WebView JavaScript.
 */
package com.dravitec.util;

import android.content.Context;
import android.view.Gravity;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class MyToast{
	  Context context;
	  
	 @JavascriptInterface
	   public static  void toast(Context context,String message){
		    
		    Toast toastCustom = Toast.makeText(context,message,Toast.LENGTH_SHORT); 
		    toastCustom.setGravity(Gravity.CENTER, 0, 0);
		  
		    toastCustom.show();
		}
	   
   }
