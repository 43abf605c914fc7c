/*
 * Shows a route search page in a WebView for the name passed in the "sreachname" intent extra, and
 * appends the saved login token to the URL. If that extra is missing, the WebView is never set up
 * or loaded. Links matching a mobile-number "tel" pattern are passed to IntentPhone, and other
 * links load in the same view. Back always returns to IvdsActivity.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitec.util.IntentPhone;

/**
 * 搜索站点的界面
 */
public class SreachStorkActivity extends Activity {

	private WebView web_sreach;
	
	String url = "http://carpool.example/weixin#!/route/search/";
	String sreachname = "";
	private String token;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sreachstork);
		web_sreach = (WebView) findViewById(R.id.web_sreach);
		if (getIntent().getStringExtra("sreachname")!=null) {
			sreachname = getIntent().getStringExtra("sreachname");
			webview();
		}
	}
	
	private void webview() {
		SharedPreferences sp = getSharedPreferences("spLogin",Context.MODE_PRIVATE);
		// Token saved at login; if none is stored, the URL is sent with nothing after "token=".
		token = sp.getString("token", "");
		WebSettings webSettings = web_sreach.getSettings();
		webSettings.setJavaScriptEnabled(true);//启用js脚本
		webSettings.setAllowFileAccess(true);//允许访问文件
		webSettings.setBuiltInZoomControls(true);//显示放大缩小的按钮
		
		webSettings.setDatabaseEnabled(true);
		String dir = getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setGeolocationEnabled(true);
		
		web_sreach.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String phoneUrl = url;
				// A match is "tel:" followed by 11 digits beginning with 1: 4 + 11 = 15
				// characters, with index 4 being the first digit.
				if (phoneUrl.length()==15&&phoneUrl.substring(4,5).equals("1")&&phoneUrl.substring(0, 3).equals("tel")) {
					IntentPhone ip = new IntentPhone(phoneUrl,getApplicationContext());
					ip.phone();
				}else {
					view.loadUrl(url);
				}
				// Returning true means the app handles every link itself, either by dialling or by
				// calling loadUrl explicitly.
				return true;
			}
		});
		//加载  
		web_sreach.loadUrl(url+sreachname+"/?token="+token+"&menu=0");
	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(getApplicationContext(),IvdsActivity.class);
		startActivity(intent);
		finish();
	}
}
