/*
 * Shows a trip page in a WebView chosen by the "intentactivity" and "id" extras. A title-bar
 * button logs into the chat service and opens the chat main screen. The chat login reads the
 * credentials LoginActivity saved in "spchatLogin" and shows a cancellable progress dialog. Its
 * callbacks check the shared progressShow flag, so any that arrive after a cancel do nothing.
 * Links in the page load in the same WebView, except phone links of a fixed shape, which go to
 * IntentPhone.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.dravitec.DemoApplication;
import com.dravitec.DemoHXSDKHelper;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.util.CommonUtils;
import com.dravitec.util.IntentPhone;
import com.dravitec.util.NewsIsreadCount;
import com.umeng.message.PushAgent;

/**
 * 
 * @功能简介：行程编辑页面
 */
public class MyStorkEditActivity extends Activity {
	private ImageView img_title_back;
	private WebView web_mystorkedit;
	/**
	 * Base address for every page URL; setWeb appends a path such as "route/detail/" plus query
	 * parameters.
	 */
	private String url = NewsIsreadCount.serverUrl;
	private TextView tv_title_addto,tv_title;
	private String currentUsername;
	private String currentPassword;
	/**
	 * Set true when a chat login starts and false when its dialog is cancelled; both login
	 * callbacks check it first.
	 */
	private boolean progressShow;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mystorkedit);
		PushAgent.getInstance(this).onAppStart();
		initRes();

	}

	private void initRes() {
		
		web_mystorkedit = (WebView) findViewById(R.id.web_mystorkedit);
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		img_title_back.setVisibility(View.VISIBLE);
		img_title_back.setOnClickListener(backOnclick);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title_addto = (TextView) findViewById(R.id.tv_title_addto);
		tv_title_addto.setVisibility(View.VISIBLE);
		// The right-hand title text is reused as the chat button.
		tv_title_addto.setText("聊天");
		tv_title_addto.setOnClickListener(chatOnclick);
		tv_title.setText("行程编辑");
		// Runs after tv_title is set, because setWeb may overwrite the title for some entry
		// points.
		setWeb();

	}
	private View.OnClickListener chatOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			login() ;
			
		}
	};
	  public void login() {
	        // Checked first, so an offline device gets a toast without reading stored credentials
	        // or showing the dialog.
	        if (!CommonUtils.isNetWorkConnected(this)) {
	            Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
	            return;
	        }
	        SharedPreferences spchatLogin = this.getSharedPreferences("spchatLogin", MODE_PRIVATE);
			// Empty defaults mean a user who never logged in successfully gets the empty-name
			// toast below.
			currentUsername = spchatLogin.getString("username", "");
			currentPassword = spchatLogin.getString("password", "");
			
	        if (TextUtils.isEmpty(currentUsername)) {
	            Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
	            return;
	        }
	        if (TextUtils.isEmpty(currentPassword)) {
	            Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
	            return;
	        }
	        
	        progressShow = true;
	        final ProgressDialog pd = new ProgressDialog(this);
	        // Only touches outside are blocked; the back key can still cancel the dialog, which
	        // clears progressShow.
	        pd.setCanceledOnTouchOutside(false);
	        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

	            @Override
	            public void onCancel(DialogInterface dialog) {
	                progressShow = false;
	            }
	        });
	        pd.setMessage(getString(R.string.Is_landing));
	        pd.show();

	        final long start = System.currentTimeMillis();
	        // 调用sdk登陆方法登陆聊天服务器
	        EMChatManager.getInstance().login(currentUsername, currentPassword, new EMCallBack() {

	            @Override
	            public void onSuccess() {
	                // After a cancel, the login may still complete, but the screen stays put and
	                // the dialog is left alone.
	                if (!progressShow) {
	                    return;
	                }
	                // 登陆成功，保存用户名密码
	                DemoApplication.getInstance().setUserName(currentUsername);
	               
	                DemoApplication.getInstance().setPassword(currentPassword);

	                try {
	                    // ** 第一次登录或者之前logout后再登录，加载所有本地群和回话
	                    // ** manually load all local groups and
	                    // conversations in case we are auto login
	                    EMGroupManager.getInstance().loadAllGroups();
	                    // Groups and conversations load before the main screen opens; a failure
	                    // here logs out of the chat service, shows a failure toast and keeps the
	                    // user on this page.
	                    EMChatManager.getInstance().loadAllConversations();
	                    
	                } catch (Exception e) {
	                    e.printStackTrace();
	                    // 取好友或者群聊失败，不让进入主页面
	                    runOnUiThread(new Runnable() {
	                        public void run() {
	                            pd.dismiss();
	                            DemoHXSDKHelper.getInstance().logout(true,null);
	                            Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG)
	                                    .show();
	                        }
	                    });
	                    return;
	                }
	                // 更新当前用户的nickname 此方法的作用是在ios离线推送时能够显示用户nick
	                boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						DemoApplication.currentUserNick.trim());
				    // The nick update result is only logged; a failure does not stop the user from
				    // entering the main screen.
				    if (!updatenick) {
				        Log.e("LoginActivity", "update current user nick fail");
				    }
				    // Dismissing is skipped when the activity is finishing or the dialog is
				    // already gone.
				    if (!MyStorkEditActivity.this.isFinishing() && pd.isShowing()) {
	                    pd.dismiss();
	                }
	                // '进入主页面'
	                Intent intent = new Intent(MyStorkEditActivity.this,
	                        MainActivity.class);
	                startActivity(intent);
	                
	                pd.dismiss();
	                // This edit page closes after the chat main screen starts.
	                MyStorkEditActivity.this.finish();
	             
	            }

	            @Override
	            public void onProgress(int progress, String status) {
	            }

	            @Override
	            public void onError(final int code, final String message) {
	                // After a cancel, errors are dropped silently; otherwise the server message is
	                // appended to the failure text.
	                if (!progressShow) {
	                    return;
	                }
	                runOnUiThread(new Runnable() {
	                    public void run() {
	                        
	                        pd.dismiss();
	                        Toast.makeText(getApplicationContext(), getString(R.string.Login_failed) + message,
	                                Toast.LENGTH_SHORT).show();
	                    }
	                });
	            }
	        });
	    }
	
	private View.OnClickListener backOnclick=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			MyStorkEditActivity.this.finish();
			
		}
	};
	/**
	 * 加载web的方法
	 */
	private void setWeb() {
		
		WebSettings webSettings = web_mystorkedit.getSettings();
		
		webSettings.setJavaScriptEnabled(true);
		// File access is turned off, while JavaScript, DOM storage, databases and geolocation are
		// turned on for the loaded pages.
		webSettings.setAllowFileAccess(false);
		webSettings.setBuiltInZoomControls(true); // 设置缩放按钮可见
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setGeolocationEnabled(true);
		
		web_mystorkedit.setWebViewClient(new WebViewClient() {
			

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				String phoneUrl = url;
				// Matches "tel" at indexes 0 to 2, any character at index 3, "1" at index 4 and a
				// total length of 15, such as "tel:" followed by 11 characters starting with 1.
				// Anything else, including shorter tel links, loads in this WebView.
				if (phoneUrl.length() == 15
						&& phoneUrl.substring(4, 5).equals("1")
						&& phoneUrl.substring(0, 3).equals("tel")) {
					IntentPhone ip = new IntentPhone(phoneUrl,
							MyStorkEditActivity.this);
					ip.phone();
				} else {
					view.loadUrl(url);
				}

				// Returning true for every URL keeps navigation inside this WebView instead of
				// handing it to another app.
				return true;
			}

		});
		SharedPreferences spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
		String token = spLogin.getString("token", "");
		
		// The extras select the page; a null or unrecognised "intentactivity" leaves the WebView
		// empty under the "行程编辑" title.
		String id = getIntent().getStringExtra("id");
		String intentactivity=getIntent().getStringExtra("intentactivity");
		if(intentactivity!=null){
			if(intentactivity.equals("MyStorkAdapter")){
				// This URL carries only the id and the header=0 parameter, with no token, and
				// keeps the default title; for example, id "7" loads serverUrl +
				// "route/detail/7?header=0".
				web_mystorkedit.loadUrl(url + "route/detail/" + id+"?header=0");
			}
			if(intentactivity.equals("homefragent")){
				tv_title.setText("添加行程");
				// Adding a trip sends only the token; the id extra is not used here.
				web_mystorkedit.loadUrl(url + "route/add?token=" + token+"&header=0");
			}
			if(intentactivity.equals("ColleagueStorkAdapter")){
				tv_title.setText("行程详情");
				web_mystorkedit.loadUrl(url + "route/detail/" + id+"?token=" + token+"&header=0");
			}
			if(intentactivity.equals("commutefragment")){
				tv_title.setText("行程详情");
				// Uses the "line/detail/" path instead of "route/detail/", together with the
				// token.
				web_mystorkedit.loadUrl(url + "line/detail/" + id+"?token=" + token+"&header=0");
			}
		}
		
	}

	@Override
	public void onBackPressed() {
		// Back simply closes this page without opening IvdsActivity.
		this.finish();
	}

	/**
	 * 意图跳转
	 */
	private void intent() {
		Intent intent = new Intent(getApplicationContext(), IvdsActivity.class);
		startActivity(intent);
		this.finish();
	}
}
