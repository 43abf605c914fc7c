/*
 * Opens the server's route-edit page for the route id passed as the "id" intent extra, in a
 * WebView titled with the edit-carpool string. The URL takes the route id as a path segment and
 * the token saved under "spLogin" as a query parameter. Navigation inside the page is blocked.
 * Leaving through the title back arrow opens MyStorkActivity rather than just closing this screen.
 */
package com.dravitec.meetingfragment.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.dravitec.myactivity.MyStorkActivity;
import com.dravitec.util.NewsIsreadCount;

/**
 * 修改行程的界面
 */
public class EditRouteActivity extends Activity {
	
	private ImageView img_title_back;
	private TextView tv_title;
	private WebView web_myCarInfoH5;
	String id;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myinfoh5);
		initRes();
	}
	
	private void initRes() {
		
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		web_myCarInfoH5 = (WebView) findViewById(R.id.web_myCarInfoH5);
		
		img_title_back.setVisibility(View.VISIBLE);
		tv_title.setText(getResources().getString(R.string.editcarpool));
		
		img_title_back.setOnClickListener(backOnclick);
		// Read before setWebView() because the id goes into the URL; if the extra is absent, Java
		// string concatenation puts the text "null" in the path.
		id = getIntent().getStringExtra("id");
		setWebView();
	}
	
	private void setWebView() {

		SharedPreferences sp = getSharedPreferences("spLogin",Context.MODE_PRIVATE);
		String token = sp.getString("token", "");
		WebSettings webSettings = web_myCarInfoH5.getSettings();
		webSettings.setJavaScriptEnabled(true);//启用js脚本
		webSettings.setAllowFileAccess(true);//允许访问文件
		webSettings.setBuiltInZoomControls(true);//显示放大缩小的按钮
		//缓存
		webSettings.setDatabaseEnabled(true);
		String dir = getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setGeolocationEnabled(true);
		
		// 页面内的链接一律不跳转
		web_myCarInfoH5.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true without loading drops every link tap, so the page can't leave the
				// edit form.
				return	true;
			}
		});
		//加载  
		web_myCarInfoH5.loadUrl(NewsIsreadCount.serverUrl+"route/edit/"+id+"?token="+token+"&header=0");
	}
	
	//返回
	private View.OnClickListener backOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Starts MyStorkActivity explicitly and finishes, so the route list is reopened
			// instead of relying on the back stack.
			Intent intent = new Intent(EditRouteActivity.this,MyStorkActivity.class);
			startActivity(intent);
			finish();
		}
	};

}
