/*
 * Shows one colleague work-update detail page in a WebView. onCreate reports app start to the push
 * SDK, then iniRes does the rest: it reads the login token from the "spLogin" preferences, sets up
 * the WebView, and loads a page URL built from the intent's "id" extra plus that token. Links
 * clicked inside the page stay in the same WebView. The exception is a 15-character "tel:" link
 * whose number starts with 1, which is handed to the IntentPhone helper.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravitec.util.IntentPhone;
import com.umeng.message.PushAgent;

/**
 * 同事工作动态详情
 */
public class CollStorkDetailActivity extends Activity {
	
	private WebView web_collStorkDetail;  //回显同事工作动态详情的web；
	private String token;                 //登录user的标识；	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collstorkdetail);		
		PushAgent.getInstance(this).onAppStart();           //友盟统计；
		iniRes();
	}
	private void iniRes() {
		SharedPreferences spLogin = getSharedPreferences("spLogin",MODE_PRIVATE);
		token = spLogin.getString("token", "");
		web_collStorkDetail = (WebView) findViewById(R.id.web_collStorkDetail);
		WebSettings webSettings = web_collStorkDetail.getSettings();
        webSettings.setJavaScriptEnabled(true);  //允许JavaScript；
        webSettings.setDatabaseEnabled(true);    //允许数据库存储；
        webSettings.setDatabaseEnabled(true);    //允许数据库存储；
        //给当前web设置一个处理客户端事件的监听，保证加载新页面还在当前的web上；
        web_collStorkDetail.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				
				// "tel:1xxxxxxxxxx"形式的链接打开拨号界面，其余在当前web中加载；
				String phoneUrl = url;
				// A length of 15 fits "tel:" plus an 11-digit number. For "tel:1" followed by ten
				// digits, substring(4,5) is "1" and substring(0,3) is "tel", so the dialer helper
				// runs. Every other URL falls through to loadUrl.
				if (phoneUrl.length() == 15) {
					if (phoneUrl.substring(4, 5).equals("1")) {
						if (phoneUrl.substring(0,3).equals("tel")) {
							IntentPhone ip = new IntentPhone(phoneUrl,CollStorkDetailActivity.this);
							ip.phone();		
						}else {
							view.loadUrl(url);
						}
					}else {
						view.loadUrl(url);
					}
				}else {
					view.loadUrl(url);
				}
				// Returning true means the WebView does not load the URL by itself, so pages load
				// only through the explicit loadUrl calls above.
				return true;
			}
        	
        });
        String id = getIntent().getStringExtra("id");  //接收上个界面的标识id；
		web_collStorkDetail.loadUrl("http://portal.example/weixin#!/route/detail/[id]="+id+"?token="+token);
	}
}
