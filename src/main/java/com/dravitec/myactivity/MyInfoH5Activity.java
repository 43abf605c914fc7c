/*
 * Configures a WebView with JavaScript, DOM storage, database, file access, zoom and geolocation
 * enabled, under the myStork title. It reads the login token from preferences into a field. It
 * keeps navigation inside the view, except that 11-digit tel: links starting with 1 go to
 * IntentPhone. The back arrow steps back through the WebView's history before closing the screen.
 */
package com.dravitec.myactivity;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.dravitec.util.IntentPhone;
import com.umeng.message.PushAgent;

public class MyInfoH5Activity extends Activity {
	private TextView tv_title;
	private ImageView img_title_back;
	
	private WebView web_myCarInfoH5;
	
	String token;
	String currentUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfoh5);
		
		
		PushAgent.getInstance(this).onAppStart();
		
		initRes();
	}
	/**
	 * 初始化控件
	 */
	private void initRes() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(this.getResources().getString(R.string.myStork));
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		img_title_back.setVisibility(View.VISIBLE);
		img_title_back.setOnClickListener(backOnClick);
		
		web_myCarInfoH5 = (WebView) findViewById(R.id.web_myCarInfoH5);
		
		getWeb();
	}
	private void getWeb() {
		SharedPreferences sp_login = getSharedPreferences("spLogin", MODE_PRIVATE);
		token = sp_login.getString("token", "");
		
		WebSettings webSettings = web_myCarInfoH5.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDatabaseEnabled(true);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setGeolocationEnabled(true);
		
		web_myCarInfoH5.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				String phoneUrl = url;
				
				// 形如 tel:1xxxxxxxxxx 的链接交给拨号处理
				if(phoneUrl.length() == 15 && phoneUrl.substring(4, 5).equals("1") && phoneUrl.substring(0, 3).equals("tel")){
					IntentPhone ip = new IntentPhone(phoneUrl, MyInfoH5Activity.this);
					ip.phone();
				}else{
					view.loadUrl(url);
				}
				
				
				// Returning true for every URL stops the WebView from loading anything itself, so
				// non-phone links load only through the explicit loadUrl above.
				return true;
			}
		});
	}
	//回退控制
	 private View.OnClickListener backOnClick = new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				// The back arrow walks the page history first and closes the screen only when no
				// history is left.
				if(web_myCarInfoH5.canGoBack()){
					web_myCarInfoH5.goBack();
				}else{
					finish();
				}
			}
		};
	
}
