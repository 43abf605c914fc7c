/*
 * Shows a phone-and-password login form prefilled from the "spLogin" preferences, sends valid
 * input through ToolModel.login and handles the JSON reply in LoginJson. On a true "code", the
 * reply's user fields go to "spLogin" and the chat credentials go to "spchatLogin", which
 * MyStorkEditActivity later reads for its chat login; then IvdsActivity opens and this screen
 * finishes. The register and forgotten-password links replace this screen with their own
 * activities. Leaving with the back key takes two presses within two seconds.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能简介:登陆界面
 */
public class LoginActivity extends Activity {
	private EditText et_name, et_pwd;
	private Button btn_login;
	private TextView btn_registered;
	TextView tv_forgetPwd;
	TextView tv_noAccountNumber;
	/**
	 * Time of the last back press that showed the exit hint; starting at 0 means the first press
	 * always shows the hint.
	 */
	long time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Reports this start to the push agent before the views are set up.
		PushAgent.getInstance(this).onAppStart();
		initRes();
	}

	@Override
	public void onBackPressed() {
		// Example: a press at t shows the hint and stores t; a second press at t+1500 ms exits,
		// but one at t+2500 ms shows the hint again and restarts the window.
		if (System.currentTimeMillis() - time > 2 * 1000) {
			MyToast.toast(LoginActivity.this, "再点击返回退出");
			time = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}

	

	/*
	初始化控件
	*/
	private void initRes() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_registered = (TextView) findViewById(R.id.btn_registered);

		tv_forgetPwd = (TextView) findViewById(R.id.tv_forgetPwd);

		//自动填充输入框内容
		SharedPreferences spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
		if (!"".equals(spLogin)) {
			// Missing keys fall back to empty strings, so a first launch shows blank fields; after
			// a successful login, the phone from the reply and the password as typed are restored.
			et_name.setText(spLogin.getString("phone", ""));
			et_pwd.setText(spLogin.getString("password", ""));
		}

		// One listener type serves all three views and tells them apart by view id.
		btn_login.setOnClickListener(new LoginOnClick());
		btn_registered.setOnClickListener(new LoginOnClick());
		tv_forgetPwd.setOnClickListener(new LoginOnClick()); // 忘记密码点击转向忘记密码界面
	}

	/*
	登陆界面点击事件
	*/
	private class LoginOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_login: // 登陆
				String name = et_name.getText().toString();
				String pwd = et_pwd.getText().toString();
				// Only the phone is checked; an empty password is still sent to the server.
				if ("".equals(name)) {
					MyToast.toast(getApplicationContext(), "请输入你的手机号码");
				} else {
					
					// Requires exactly 11 characters; a 10-character entry shows the error toast
					// and sends nothing.
					if (name.length() != 11) {
						MyToast.toast(getApplicationContext(), "请输入正确的手机号码");
					} else {
						ToolModel toolModel = new ToolModel(LoginActivity.this);
						// The request runs asynchronously and its reply arrives in LoginJson.
						toolModel.login(name, pwd, new LoginJson());
					}
				}

				break;
			case R.id.btn_registered: // 注册  点击转向注册界面
				Intent intent = new Intent(LoginActivity.this, RegisteredActivity.class);
				startActivity(intent);
				// Finishing removes the login screen from the back stack, so back from the next
				// screen does not return here.
				finish();
				break;

			case R.id.tv_forgetPwd: // 忘记密码 点击转向忘记密码界面
				Intent forgetIntent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
				startActivity(forgetIntent);
				finish();
				break;

			default:
				break;
			}
		}

	}

	/*
	登陆接口json获取json返回数据
	*/
	private class LoginJson extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// "code" is read as a string and parsed, so only text equal to "true", ignoring
				// case, counts as success; any other value goes to the failure toast.
				boolean code = Boolean.valueOf(response.getString("code"));
				String msg = response.getString("msg");
				if (code) {
					// Disabled only on success; a failed reply leaves the button usable for
					// another try.
					btn_login.setEnabled(false); // 防止重复点击
					JSONObject data = response.getJSONObject("data");

					// Each getString throws JSONException if its key is missing, which skips all
					// saving and navigation and only prints the stack trace.
					String id = data.getString("id");
					String netphone = data.getString("netphone");
					String telephone1 = data.getString("telephone1");
					String telephone2 = data.getString("telephone2");
					String departmentid = data.getString("departmentid");
					String phone = data.getString("phone");
					String password = data.getString("password");
					String regist_time = data.getString("regist_time");
					String name = data.getString("name");
					String address = data.getString("address");
					String wechat = data.getString("wechat");
					String qq = data.getString("qq");
					String token = data.getString("token");
					String num1 = data.getString("num1");
					String num2 = data.getString("num2");

					SharedPreferences spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
					SharedPreferences.Editor editor = spLogin.edit();
					editor.putString("id", id);
					editor.putString("netphone", netphone);
					editor.putString("telephone1", telephone1);
					editor.putString("telephone2", telephone2);
					editor.putString("departmentid", departmentid);
					editor.putString("phone", phone);
					editor.putString("address", address);
					// Stores the password as typed rather than the reply's password field, which
					// goes only to the chat preferences below.
					editor.putString("password", et_pwd.getText().toString());
					editor.putString("regist_time", regist_time);
					editor.putString("name", name);
					editor.putString("wechat", wechat);
					editor.putString("qq", qq);
					editor.putString("token", token);
					editor.putString("num1", num1);
					editor.putString("num2", num2);
					// commit writes synchronously, so the values are saved before the next
					// activity reads them.
					editor.commit();
					
					//储存环信账户的用户名和密码
					SharedPreferences spchatLogin = getSharedPreferences("spchatLogin", MODE_PRIVATE);
					SharedPreferences.Editor chatEditor = spchatLogin.edit();
					// The phone number becomes the chat username and the reply's password the chat
					// password; MyStorkEditActivity.login reads both keys.
					chatEditor.putString("username", phone);
					chatEditor.putString("password", password);
					chatEditor.commit();
					
					MyToast.toast(getApplicationContext(), msg);
					Intent intent = new Intent(LoginActivity.this, IvdsActivity.class);
					startActivity(intent);
					LoginActivity.this.finish();

				} else {
					MyToast.toast(getApplicationContext(), msg);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

}
