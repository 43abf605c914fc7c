/*
 * Configures a WebView for the portal pages and loads one of them, adding a login token read from
 * preferences. webview() enables JavaScript, file access, zoom, database, DOM storage and
 * geolocation. It sends tel: links carrying an 11-digit number that starts with 1 to the dialer
 * and loads every other link in the same view. The view is held in a static field, so backWebView
 * acts on whichever WebView was configured or passed last.
 */
package com.dravitec.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravitec.ivds.R;

public class WebViewUtle {
	Context context;
	private static WebView web_webview;
	String valurl;
	private String token;
	View view;

	
	public WebViewUtle(Context context,String valurl,View view) {
		this.context=context;
		this.valurl=valurl;
		this.view=view;
	}

	public WebViewUtle(WebView web_webview, Context context, String valurl) {
		WebViewUtle.web_webview = web_webview;
		this.context = context;
		this.valurl = valurl;
	}

	@SuppressLint("JavascriptInterface")
	public void webview() {
		SharedPreferences sp = context.getSharedPreferences("spLogin",Context.MODE_PRIVATE);
	    token = sp.getString("token", "");
		
		// Accepts either the WebView itself or a layout that contains one with id web_webview.
		web_webview=view instanceof WebView?(WebView) view:(WebView) view.findViewById(R.id.web_webview);
		WebSettings webSettings = web_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDatabaseEnabled(true);
		String dbPath = context.getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dbPath);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		
		web_webview.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(
							android.webkit.WebView view, String url) {
						
						String phoneUrl=url;
						// "tel:" followed by an 11-digit number starting with 1 opens the dialer with it
						if (phoneUrl.length()==15) {
							
							if (phoneUrl.substring(4,5).equals("1")&&phoneUrl.substring(0,3).equals("tel")) {							
								IntentPhone ip=new IntentPhone(phoneUrl,context);
								ip.phone();
								
							}else {
								
								view.loadUrl(url);
							}

						}else {
							view.loadUrl(url);
						}
						
						// Returning true stops the WebView from loading the URL a second time,
						// because each branch above has already dealt with it.
						return true;
					}
				});
		
		web_webview.loadUrl(NewsIsreadCount.serverUrl+valurl+token+"&header=0"+"&menu=0");
	}
			private class Back {
			}

	public static void backWebView(final ImageView img) {
		img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (web_webview.canGoBack()||web_webview.callOnClick()) {
					web_webview.goBack();
				} else {
					img.setVisibility(View.VISIBLE);
				}
			}
		});
	}
}
