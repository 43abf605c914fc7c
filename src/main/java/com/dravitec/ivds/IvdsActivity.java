/*
 * Main screen, whose frame switches among home, meeting, commute and "my" fragments through four
 * bottom radio buttons. BUTTON_CURRENT_LOCATION (1 to 4) records the tab on show, so clicking the
 * current tab does nothing. The static mHandler lets other code switch tabs by message. onCreate
 * shows the home fragment, enables push and aliases the device with the login token, wires the
 * buttons, then logs in to the chat server with credentials from "spchatLogin". While the activity
 * is started, a runnable polls the unread chat count every second, toggling a badge and opening a
 * dialog that can lead to the chat MainActivity.
 */
package com.dravitec.ivds;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.dravitec.DemoApplication;
import com.dravitec.DemoHXSDKHelper;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.fragmnetactivit.CommuteFragment;
import com.dravitec.fragmnetactivit.HomeFragment;
import com.dravitec.fragmnetactivit.MeetingFragment;
import com.dravitec.fragmnetactivit.MyFragment;
import com.dravitec.util.CommonUtils;
import com.dravitec.util.MyToast;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.message.proguard.k;

import org.json.JSONException;

/**
 * @Description 主界面，通过底部按钮切换Fragment
 * */
public class IvdsActivity extends FragmentActivity {

	/**
	 * Static so the static mHandler can click them. onRestart binds two of them to this activity's
	 * views again, because another IvdsActivity instance's initRes overwrites these fields.
	 */
	private static RadioButton rb_home, rb_meeting, rb_commute, rb_My; // 底部按钮，主页，会议，通勤，我的；
	/**
	 * Static and shared by every IvdsActivity instance: 1 is home, 2 meeting, 3 commute, 4 my. The
	 * click listener replaces the fragment only when the clicked tab differs from this value.
	 */
	private static int BUTTON_CURRENT_LOCATION = 1; 
	// 判断app点击底部哪个按钮，默认初始值点击主页；
	// 通过Handler接收值（点击哪个底部按钮），切换不同的Fragment；
	public static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 1 and 2 simulate a click, so the tab switches only if it is not already
			// current. what 3 only checks the meeting button and sets the position to 2, without
			// replacing the fragment.
			switch (msg.what) {
			case 1:
				rb_meeting.performClick();
				break;
			case 2:
				rb_commute.performClick();
				break;
			case 3:
				BUTTON_CURRENT_LOCATION = 2;
				rb_meeting.setChecked(true);
				break;
			}
		}
	};
	private ImageView iv_tishi;          // 环信未读消息提示标志；

	
	 /**
     *  登录进度框是否仍在显示（未被取消）
     */
    private boolean progressShow;
    /**
     * 当前环信用户名
     */
    private String currentUsername;
    private String currentPassword;
    
	View iscatview = null;
	TextView tv_no = null;                                                        // 不开启；
	TextView tv_yes = null;                                                      // 开启；
	/**
	 * Gates the unread-message dialog. dialog() clears it so the per-second poll cannot open a
	 * second dialog, and either dialog button sets it back.
	 */
	boolean kaiqi = true;
	
	private Handler handler = new Handler();
	/**
	 * Posts itself again after each run, giving a once-per-second unread-count poll. It lasts
	 * until onStop or a dialog button removes the callback.
	 */
	private Runnable runnable = new Runnable(){
	    public void run() {
	        this.update();
	        handler.postDelayed(runnable, 1000);
	    }
	    void update(){
	        updateUnreadLabel();
	    }
	};

	HomeFragment homeFragment = null; // 主页Fragment；

	int weidushu;
	String collstorkId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragmentactivity_ivds);
		homeFragment = new HomeFragment();
		BUTTON_CURRENT_LOCATION = 1;
		replceFragment(homeFragment); // 点击RadioButton，替换界面；
		
		UmengPush();     //友盟推送；
		initRes();      //初始化组件；
		login();        //环信登录；
		
	}
	 private void refreshUI() {
			runOnUiThread(new Runnable() {
	            public void run() {
	            }
	        });
	    }
	/**
	 * Reads the total unread count through a newly constructed MainActivity. At zero it hides the
	 * badge; otherwise it shows the badge and opens the dialog when kaiqi allows.
	 */
	public void updateUnreadLabel() {
		MainActivity mainActivity = new MainActivity();
			weidushu = mainActivity.getUnreadMsgCountTotal();
			Log.i("ceshi", "qqq---"+mainActivity.getUnreadMsgCountTotal());
			Log.i("ceshi", "zzz---"+weidushu);
			if (mainActivity.getUnreadMsgCountTotal() == 0) {
				iv_tishi.setVisibility(View.GONE);
			}else{
				iv_tishi.setVisibility(View.VISIBLE);
				if (kaiqi) {
					dialog();
				}
			}
	}
	@Override
	protected void onStart() {
		//每秒执行一次runnable.
		handler.postDelayed(runnable, 1000);
		
		super.onStart();
	}
	int stopLocation = 1; // 本界面停止时点击的底部按钮；
	@Override
	protected void onStop() {
		handler.removeCallbacks(runnable); // 停止后不再执行，onStart时再次开始；
		// Keeps this instance's tab, because the static position can be changed while this screen
		// is in the background.
		stopLocation = BUTTON_CURRENT_LOCATION;
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		// 回到前台：底部按钮位置和mHandler点击的按钮恢复为本界面的（其间打开的IvdsActivity会改掉它们）；
		BUTTON_CURRENT_LOCATION = stopLocation;
		rb_meeting = (RadioButton) findViewById(R.id.rb_meeting);
		rb_commute = (RadioButton) findViewById(R.id.rb_commute);
	}
	/**
	 * 登陆
	 */
	public void login() {
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(this, R.string.network_isnot_available, Toast.LENGTH_SHORT).show();
			return;
		}
		// 默认使用环信id登陆
		
		SharedPreferences spchatLogin = getSharedPreferences("spchatLogin", Context.MODE_PRIVATE);
		// The chat account comes from the "spchatLogin" file. An empty user name or password stops
		// here with a toast, and no login is attempted.
		currentUsername = spchatLogin.getString("username","");
		currentPassword = spchatLogin.getString("password", "");
		if (TextUtils.isEmpty(currentUsername)) {
			Toast.makeText(this, R.string.User_name_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		if (TextUtils.isEmpty(currentPassword)) {
			Toast.makeText(this, R.string.Password_cannot_be_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Set true before login. The cancel listener clears it, so the SDK callbacks below ignore
		// the result once the user cancels the progress dialog.
		progressShow = true;
		final ProgressDialog pd = new ProgressDialog(this);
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
				if (!progressShow) {
					return;
				}
				DemoApplication.getInstance().setUserName(currentUsername);
				DemoApplication.getInstance().setPassword(currentPassword);

				try {
					// 加载所有本地群和会话
					EMGroupManager.getInstance().loadAllGroups();
					EMChatManager.getInstance().loadAllConversations();
				    
					
				} catch (Exception e) {
					e.printStackTrace();
					// 加载失败，退出登录
					runOnUiThread(new Runnable() {
						public void run() {
							pd.dismiss();
							DemoHXSDKHelper.getInstance().logout(true,null);
							Toast.makeText(getApplicationContext(), R.string.login_failure_failed, Toast.LENGTH_LONG).show();
						}
					});
					return;
				}
				
				// 更新当前用户的nickname
				boolean updatenick = EMChatManager.getInstance().updateCurrentUserNick(
						DemoApplication.currentUserNick.trim());
				// A failed nickname update is only logged; the login still counts as done.
				if (!updatenick) {
					Log.e("LoginActivity", "update current user nick fail");
				}

				if (!IvdsActivity.this.isFinishing() && pd.isShowing()) {
					pd.dismiss();
				}
				pd.dismiss();

			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, final String message) {
				if (!progressShow) {
					return;
				}
				// Shows the failure text followed by the SDK's message, unless the progress dialog
				// was cancelled first.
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
	
	private void UmengPush() {
		//友盟推送；
		PushAgent mPushAgent = PushAgent.getInstance(IvdsActivity.this);			
		mPushAgent.enable();				
		// The push registration id is only logged. The alias below links this device to the login
		// token under the alias type "BAIDU".
		String device_token = UmengRegistrar.getRegistrationId(IvdsActivity.this);
		Log.e("lh", device_token);			
		//获取token；
		SharedPreferences spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
		final String token = spLogin.getString("token","");
		PushAgent.getInstance(this).onAppStart();         // 友盟推送统计；
		try {
			mPushAgent.addAlias(token, "BAIDU");
		} catch (k.e e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
		

	long time = 0;

	@Override
	public void onBackPressed() {
		if (System.currentTimeMillis() - time > 2000) {
			MyToast.toast(IvdsActivity.this, "再点击返回退出");
			time = System.currentTimeMillis();
		} else {
			// The second Back within 2000 ms moves the whole task to the background instead of
			// finishing, so this activity and its state stay alive.
			super.moveTaskToBack(true); // 手机返回键进入后台；

		}
	}

	/**
	 * @Description 初始化组件
	 * */
	private void initRes() {
		rb_home = (RadioButton) findViewById(R.id.rb_home);
		rb_meeting = (RadioButton) findViewById(R.id.rb_meeting);
		rb_commute = (RadioButton) findViewById(R.id.rb_commute);
		rb_My = (RadioButton) findViewById(R.id.rb_My);
		iv_tishi = (ImageView) findViewById(R.id.iv_tishi);
		rb_home.setOnClickListener(new ButtonOnClinck());
		rb_meeting.setOnClickListener(new ButtonOnClinck());
		rb_commute.setOnClickListener(new ButtonOnClinck());
		rb_My.setOnClickListener(new ButtonOnClinck());
		intent();  //接收上一个Activity传过来的用来区分是以什么方式进入的值；
	}
	
	String collstork = "";
	/**
	 * Acts only when the launching intent's "intentacitvity" extra is "ColleagueStorkAdapter". It
	 * keeps the item id and simulates a meeting click, so MeetingFragment gets both values in its
	 * arguments.
	 */
	private void intent() {
		String strint = getIntent().getStringExtra("intentacitvity");
		if (strint != null  && strint.equals("ColleagueStorkAdapter")) {
			collstorkId = getIntent().getStringExtra("id");
			collstork = "ColleagueStorkAdapter";
			rb_meeting.performClick();	
		}
	}
	
	private class ButtonOnClinck implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rb_home:
				if (BUTTON_CURRENT_LOCATION != 1) {
					BUTTON_CURRENT_LOCATION = 1;
					replceFragment(homeFragment); // 替换主页；
				}
				break;
			case R.id.rb_meeting:
				// collstork is cleared after being passed once, so later meeting clicks give the
				// fragment an empty marker, while collstorkId keeps its last value.
				if (BUTTON_CURRENT_LOCATION != 2) {
					BUTTON_CURRENT_LOCATION = 2;
					MeetingFragment meetingFragment = new MeetingFragment();
					Bundle bundle  = new Bundle();
					bundle.putString("collstork", collstork);
					bundle.putString("collstorkId",collstorkId);
					replceFragment(meetingFragment,bundle); // 替换会议；
					collstork = "";
				}
				break;
			case R.id.rb_commute:
				if (BUTTON_CURRENT_LOCATION != 3) {
					BUTTON_CURRENT_LOCATION = 3;
					CommuteFragment commuteFragment = new CommuteFragment();
					replceFragment(commuteFragment); // 替换通勤；
				}
				break;
			case R.id.rb_My:
				if (BUTTON_CURRENT_LOCATION != 4) {
					BUTTON_CURRENT_LOCATION = 4;
					MyFragment myFragment = new MyFragment();
					replceFragment(myFragment); // 替换我的；
				}
				break;
			}
		}
	}

	/**
	 * @Description Fragment的切换 参数:Fragment对象
	 * */
	private void replceFragment(Fragment fragment) {
		// replace removes whatever fragment is in the frame. commit schedules the change rather
		// than running it at once.
		FragmentManager fManager = getSupportFragmentManager(); // 实例化FragmentManager；
		FragmentTransaction fTransaction = fManager.beginTransaction(); // 开启FragmentTransaction事物；
		fTransaction.replace(R.id.fl_ivdsFrame, fragment);  // 替换Fragment；
		fTransaction.commit();
	}
	
	private void replceFragment(Fragment fragment ,Bundle bundle) {
		FragmentManager fManager = getSupportFragmentManager(); // 实例化FragmentManager；
		FragmentTransaction fTransaction = fManager.beginTransaction(); // 开启FragmentTransaction事物；
		// Arguments are attached before the transaction commits, so the fragment can read them
		// once it is created.
		fragment.setArguments(bundle);
		fTransaction.replace(R.id.fl_ivdsFrame, fragment);  // 替换Fragment；
		fTransaction.commit();
	}
	/**
	 * Clears kaiqi first so polling cannot stack dialogs. "No" stops the poll until the next
	 * onStart; "yes" also opens the chat MainActivity. Both buttons set kaiqi back and close the
	 * dialog.
	 */
	private void dialog() {
		kaiqi = false;
		final Dialog dialog =  new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		iscatview = LayoutInflater.from(this).inflate(R.layout.dialog_chat,null);
		tv_no = (TextView) iscatview.findViewById(R.id.tv_no);
		tv_yes = (TextView) iscatview.findViewById(R.id.tv_yes);
		dialog.setContentView(iscatview);
		dialog.show();		
		tv_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.removeCallbacks(runnable);
				kaiqi = true;
				dialog.dismiss();
			}
		});
		tv_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				kaiqi = true;
				Intent intent = new Intent();
				intent.setClass(IvdsActivity.this,MainActivity.class);
				startActivity(intent);
				handler.removeCallbacks(runnable);
				dialog.dismiss();
			}
		});		
	}
}
