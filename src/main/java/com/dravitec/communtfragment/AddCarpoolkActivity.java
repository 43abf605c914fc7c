/*
 * Shows the server's add-line page in a WebView, passing the token saved at login in the query
 * string, and returns to the line list when back is tapped.
 */
package com.dravitec.communtfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import com.dravitec.util.NewsIsreadCount;

@SuppressLint("SetJavaScriptEnabled") public class AddCarpoolkActivity extends Activity{

	private ImageView img_title_back;
	private TextView tv_title;
	private WebView web_myCarInfoH5;
	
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
		tv_title.setText(getResources().getString(R.string.addcommute));
		img_title_back.setOnClickListener(backOnclick);
		setWebView();
	}
	

     private void setWebView(){
		// With no saved login the token is an empty string, and the page is still requested with
		// an empty token.
		SharedPreferences sp = getSharedPreferences("spLogin", MODE_PRIVATE);
		String token = sp.getString("token", "");
		WebSettings webSettings = web_myCarInfoH5.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		webSettings.setAllowFileAccess(true);  
		webSettings.setBuiltInZoomControls(true);  
		// 开启database storage API功能    
		webSettings.setDatabaseEnabled(true);    
		    
		// getDir creates the app-private directory if it is absent and returns it, giving the
		// WebView database a stable per-app location.
		String cacheDirPath = getDir("database", MODE_PRIVATE).getPath();   
		//    设置数据库缓存路径    
		webSettings.setDatabasePath(cacheDirPath);    
		// 开启DOM storage API功能    
		webSettings.setDomStorageEnabled(true);  
		webSettings.setGeolocationEnabled(true);                              //启用地理定位       
		// 拦截页面内的跳转
		web_myCarInfoH5.setWebViewClient(new WebViewClient(){  	
		      @Override  
		      public boolean shouldOverrideUrlLoading(WebView view, String url) {  
		            // Returning true for every URL tells the WebView not to load it, and nothing
		            // else opens it, so links clicked in the page go nowhere; the loadUrl call
		            // below is not affected.
		            return true;  
		      }  
		});  
		 
		web_myCarInfoH5.loadUrl(NewsIsreadCount.serverUrl+"line/add?token="+token+"&header=0");
		
	}
	
	private View.OnClickListener backOnclick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Opens a new list screen and finishes this one, since the list screen finished itself
			// when it opened this page, so the list is loaded again from the start.
			Intent intent = new Intent(getApplicationContext(), CollLineActivity.class);
			startActivity(intent);
			finish();
		}
	};
}
