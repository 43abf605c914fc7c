/*
 * Runs the password-reset screen: the user enters a phone number, requests a verification code,
 * then submits that code with a new password. getCode checks the number, asks ToolModel to send a
 * code and sets isGetCodes. changePwd checks the code and password, requires that flag, and calls
 * ToolModel.updatePassword. Both server replies are JSON with a boolean "code" and a "msg" that is
 * shown as a toast. On success the new password is saved in "spLogin" and the screen returns to
 * LoginActivity.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description  忘记密码页面 
 * */
public class ForgetPwdActivity extends Activity {

	private TextView tv_title;         // 标头"忘记密码"；
	private ImageView img_forBack;	// 标头箭头；
	private EditText et_forPhone;		// 手机号码输入框；输入手机号码；
	private EditText et_forCodes;    // 验证码输入框；输入验证码；
	private Button btn_getForCodes; // 获取验证码按钮；获取验证码；
	private EditText et_forNewPwd;	// 输入新密码输入框；输入新密码；
	 private Button btn_confirmChange;// 确认修改密码按钮；确认修改密码，更改成功后，返回登录页面；
	private TextView tv_forUserName;    // 用户名；点击"用户名"，返回登录页面；
	
	String phone;                  //接受手机号码；
	ToolModel toolModel;
	/**
	 * Set by getCode as soon as the number passes its checks, before any reply arrives, so it
	 * stays true whatever the server answers. changePwd refuses to submit while it is false.
	 */
	boolean isGetCodes = false;   // 是否请求过验证码；

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpwd);
		
		PushAgent.getInstance(this).onAppStart(); // 友盟统计；
		
		initRes();
	}
	
	/**
	 * Time of the last Back press that only showed the hint. It starts at 0, so the first press
	 * always shows the hint. Presses at 0 ms and 1500 ms go back; presses at 0 ms and 2500 ms show
	 * the hint again.
	 */
	long time = 0;
	@Override
	public void onBackPressed() {
	    if (System.currentTimeMillis() - time > 2000) {
	    	MyToast.toast(ForgetPwdActivity.this, "再点击返回退出");
	        time = System.currentTimeMillis();
	    } else {    	
	    	super.onBackPressed();
	    } 
	}
	
	/**
	 * @Description  初始化UI的设置 
	 * */
	private void initRes() {
		
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("忘记密码");
		img_forBack = (ImageView) findViewById(R.id.img_title_back);
		img_forBack.setVisibility(View.VISIBLE);
		et_forPhone = (EditText) findViewById(R.id.et_forPhone);
		et_forCodes = (EditText) findViewById(R.id.et_forCodes);
		btn_getForCodes = (Button) findViewById(R.id.btn_getForCodes);
		et_forNewPwd = (EditText) findViewById(R.id.et_forNewPwd);
		btn_confirmChange = (Button) findViewById(R.id.btn_confirmChange);
		tv_forUserName = (TextView) findViewById(R.id.tv_forUserName);
		
		//设置各个组件的监听；
		btn_getForCodes.setOnClickListener(new ForOnClick());
		btn_confirmChange.setOnClickListener(new ForOnClick());
		tv_forUserName.setOnClickListener(new ForOnClick());
		img_forBack.setOnClickListener(new ForOnClick());
	}
	
	/**
	 * @Description  各个按钮的监听器 
	 * */
	private class ForOnClick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// One listener class serves all four views by switching on the clicked view id. The
			// user-name link and the title arrow both open LoginActivity and finish this screen.
			switch (v.getId()) {
			case R.id.btn_getForCodes : //获取验证码按钮；	
				getCode();             //获取验证码；
				break;
			case R.id.btn_confirmChange :   //确认修改按钮；
				changePwd();
				break;
			case R.id.tv_forUserName :      //查看用户名，跳转到登录页面进行登录；
				Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class); 
				startActivity(intent);  
				finish();
				break;
			case R.id.img_title_back :      //标头箭头，返回登录页面；
				Intent banckintent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
				startActivity(banckintent);
				finish();
				break;
			}
		}		
	}	
	
	/**
	 * @Description  获取验证码 
	 * */
	private void getCode() {
		// 获取手机号码；
		phone = et_forPhone.getText().toString();
		// 对手机号码进行验证；
		if (phone.length() != 11) {  //号码长度是否正确；
			// Only the length is checked here, not that every character is a digit; the next
			// branch requires just a leading 1.
			MyToast.toast(getApplicationContext(), "请输入手机号码");
			return;
		}else if (!phone.substring(0, 1).equals("1")) {  //号码首位是否为1；
			MyToast.toast(getApplicationContext(), "请输入正确的手机号码");
			return;
		}else {   //请求发送验证码；
			isGetCodes = true;     //记录已请求过验证码；
			toolModel = new ToolModel(ForgetPwdActivity.this);
			toolModel.forgetPwdCode(phone, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						JSONObject response) {
					super.onSuccess(statusCode, headers, response);
					try {
						// getBoolean and getString throw JSONException if a key is missing. That
						// lands in the catch below, and no toast is shown.
						boolean code = response.getBoolean("code");       // 获取验证码的请求，将成功返回的code（true，false）赋给code；
						String msg = response.getString("msg");           // 获取验证码的请求，将返回的提示信息赋给msg；
						if (code) {
							MyToast.toast(getApplicationContext(), msg);
							
						}else {
							// 返回Toast错误原因；
							MyToast.toast(getApplicationContext(), msg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
			});
		}	
		
	}
	
	/**
	 * @Description  修改密码 
	 * */
	public void changePwd() {
		//获取用户输入的手机号码、验证码和要重新设置的密码；
		phone = et_forPhone.getText().toString();
		// The phone is read again from the field, so the reset uses whatever number is there now,
		// not necessarily the one the code was sent to.
		final String code = et_forCodes.getText().toString();
		final String pwd = et_forNewPwd.getText().toString();
		if ("".equals(code)) {
			MyToast.toast(getApplicationContext(), "请输入验证码");
			return;
		} 
		// Checks run in order and stop at the first failure: empty code, code not exactly 6
		// characters, empty password, password shorter than 6, and no code requested yet.
		if (code.length() != 6) {
			MyToast.toast(getApplicationContext(), "请输入正确的验证码");
			return;
		} 
		if ("".equals(pwd)) {
			MyToast.toast(getApplicationContext(), "请输入密码");
			return;
		} 
		if (pwd.length() < 6) {
			MyToast.toast(getApplicationContext(), "请输入6~20位的密码");
			return;
		}			 
		if (!isGetCodes) {
			MyToast.toast(getApplicationContext(), "请重新获取验证码");
			return;
		} 
		if (toolModel == null) {
			toolModel = new ToolModel(ForgetPwdActivity.this);  //再次获取toolModel；
		}
		toolModel.updatePassword(code, phone, pwd, new JsonHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean code = response.getBoolean("code");        // 修改密码的请求，将成功返回的code（true，false）赋给code；
					String msg = response.getString("msg");           // 修改密码的请求，将返回的提示信息赋给msg；
					if (code) {
						// 将修改后的密码保存在sp，进行对密码的"记住密码"操作；
						SharedPreferences spLogin = getSharedPreferences("spLogin", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = spLogin.edit();
						// Overwrites the "password" entry in "spLogin" with the new password.
						// commit writes synchronously, before the screen switches.
						editor.putString("password", pwd);
						editor.commit();
						
						MyToast.toast(getApplicationContext(), msg);
						// 更改成功后，返回登录页面；
						Intent intent = new Intent(ForgetPwdActivity.this,LoginActivity.class);
						startActivity(intent);
						finish();
					}else {
						// 返回Toast错误原因；
						MyToast.toast(getApplicationContext(), msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}						
		});		
	}
}
