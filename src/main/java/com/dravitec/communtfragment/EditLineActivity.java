/*
 * Shows the server's edit page for one line in a WebView and goes to MyCarpoolActivity on back.
 * The page URL is built from the line id passed in the intent and the token saved at login.
 */
package com.dravitec.communtfragment;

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
import com.dravitec.myactivity.MyCarpoolActivity;
import com.dravitec.util.NewsIsreadCount;

public class EditLineActivity extends Activity{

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
		tv_title.setText("编辑拼车");
		img_title_back.setOnClickListener(backOnclick);
		// If the intent has no id extra this is null, and string concatenation then puts the text
		// null into the URL path.
		id = getIntent().getStringExtra("id");
		setWebView();
	}

     private void setWebView(){
    	 SharedPreferences sp = getSharedPreferences("spLogin", MODE_PRIVATE);
	     String token = sp.getString("token", "");
		 WebSettings webSettings = web_myCarInfoH5.getSettings();    
		 webSettings.setJavaScriptEnabled(true);  
		 webSettings.setAllowFileAccess(true);  
		 webSettings.setBuiltInZoomControls(true);  
		 // 开启database storage API功能    
		 webSettings.setDatabaseEnabled(true);    
	     
		 // getDir creates the app-private directory if it does not exist yet.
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
		            // Returning true for every URL keeps the WebView from loading it, and nothing
		            // else opens it, so in-page links go nowhere while the initial loadUrl still
		            // works.
		            return true;  
		      }  
		 });  
       
		web_myCarInfoH5.loadUrl(NewsIsreadCount.serverUrl+"line/edit/"+id+"?token="+token+"&header=0");
	}
	
	private View.OnClickListener backOnclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Starts a new MyCarpoolActivity and finishes this screen instead of only finishing,
			// so back lands on a freshly created instance.
			Intent intent = new Intent(EditLineActivity.this, MyCarpoolActivity.class);
			startActivity(intent);
			finish();
		}
	};
}
