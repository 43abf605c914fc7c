/*
 * Drives the sign-up screen. It validates the phone number, SMS code and password typed by the
 * user and passes them to ToolModel. Server replies return to the JsonGetCodes and JsonRegistered
 * handlers, which show the server's "msg" text in a toast. A successful registration opens
 * LoginActivity and closes this screen. Taps are routed through RegOnClick, and the back key needs
 * two presses within two seconds to leave.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.bean.RegDepartmentBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面
 */
public class RegisteredActivity extends Activity {
	private ImageView img_regBack;	//标题栏返回键
	private EditText et_regPhone;	//手机号码
	private EditText et_regCodes;	//验证码
	private Button btn_getCodes;	//重新获得验证码
	private EditText et_regPwd;		//密码
	private EditText et_regConfirmPwd;	//确认密码
	private Button btn_registered;		//注册
	private TextView tv_regUserName;	//已有账号去登陆
	
    private TextView tv_title;
    String phone;
    ToolModel toolModel;
    ArrayList<RegDepartmentBean> spinnerList;
    ArrayList<RegDepartmentBean> mapList = null;
    ArrayList<RegDepartmentBean> keyList = null;
    HashMap<String, ArrayList<RegDepartmentBean>> departmentmap;
    ArrayList<RegDepartmentBean> departmentList;
    /**
     * Time in milliseconds of the last back press that showed the exit hint; with the start value
     * of 0 the first press shows the hint.
     */
    long time = 0;
    int index = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_registered);
		PushAgent.getInstance(this).onAppStart();
		initRes();
	}
	
	
	@Override
	public void onBackPressed() {
		// Example: a press at 10000 ms with time 0 gives a gap over 2000, so the hint shows and
		// time becomes 10000; a press at 11500 gives a gap of 1500 and exits.
		if ((System.currentTimeMillis() - time) > 2000) {
			MyToast.toast(RegisteredActivity.this, "再点击返回退出");
			time = System.currentTimeMillis();
		} else {
			super.onBackPressed();
		}
	}


	private void initRes() {
		// 标题部分
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("注册");
		img_regBack = (ImageView) findViewById(R.id.img_title_back);
		img_regBack.setVisibility(View.VISIBLE);
		
		et_regPhone = (EditText) findViewById(R.id.et_regPhone);
		et_regCodes = (EditText) findViewById(R.id.et_regCodes);
		btn_getCodes = (Button) findViewById(R.id.btn_getCodes);
		et_regPwd = (EditText) findViewById(R.id.et_regPwd);
		et_regConfirmPwd = (EditText) findViewById(R.id.et_regConfirmPwd);
		btn_registered = (Button) findViewById(R.id.btn_registered);
		tv_regUserName = (TextView) findViewById(R.id.tv_regUserName);
		//设置监听
		setOnClick();
	}


	@Override
	protected void onStart() {
		super.onStart();
	}
	

	private void setOnClick() {
		img_regBack.setOnClickListener(new RegOnClick());
		btn_getCodes.setOnClickListener(new RegOnClick());
		btn_registered.setOnClickListener(new RegOnClick());
		tv_regUserName.setOnClickListener(new RegOnClick());
	}
	
	/**
	 * 获取验证码
	 */
	private void getCodes() {
		// Kept in the field so that registered() sends the same number that was entered when it
		// runs.
		phone = et_regPhone.getText().toString();
		// Only the length is checked here, so any 11 characters are accepted.
		if (phone.length()!=11) {
			MyToast.toast(this, "请输入正确的手机号码");
		}else{
			// The model is stored so that registered() can reuse it; registered() creates one
			// itself if no code was ever requested.
			toolModel = new ToolModel(this);
			toolModel.getCodes(phone, new JsonGetCodes());
		}
	}
	
	/**
	 * 注册按钮触发事件
	 */
	private void registered() {
		phone = et_regPhone.getText().toString();//手机号码
		String codes = et_regCodes.getText().toString();//验证码
		String pwd = et_regPwd.getText().toString();//密码
		String pwd2 = et_regConfirmPwd.getText().toString();//确认密码
		
		// The empty check comes before the length check so that a blank field gets its own message
		// rather than the wrong-code one.
		if ("".equals(codes)) {
			MyToast.toast(this, "请输入验证码");
		}else if (codes.length()!=6) {
			MyToast.toast(this, "您输入的验证码有误");
		}else if (pwd.length()<6) {
			MyToast.toast(this, "密码不能少于6位数");
		}else if (!pwd.equals(pwd2)) {
			MyToast.toast(this, "两次密码不一致，请重新输入");
		}else {
			// Needed when the user types a code without pressing the get-code button in this
			// session.
			if (toolModel == null) {
				toolModel = new ToolModel(this);
			}
			toolModel.registered(codes,phone,pwd,new JsonRegistered());
		}
	}
	
	
	private class JsonGetCodes extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// Both branches show the server's message, so success and failure look the same to
				// the user; a reply missing "code" or "msg" throws JSONException, which is only
				// printed.
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				if (code) {
					MyToast.toast(RegisteredActivity.this, msg);
				}else {
					MyToast.toast(RegisteredActivity.this, msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	private class JsonRegistered extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");
				
				if (code) {
					// The application context is used because this activity finishes a few lines
					// later, while the toast should keep showing.
					MyToast.toast(getApplicationContext(), msg);
					Intent intent = new Intent(RegisteredActivity.this,LoginActivity.class);
					RegisteredActivity.this.startActivity(intent);
					RegisteredActivity.this.finish();
				}else {
					MyToast.toast(getApplicationContext(), msg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	
	/**
	 * A new instance is attached to each view, and onClick picks the action from the clicked
	 * view's id; the intent field is only used by the two navigation cases.
	 */
	private class RegOnClick implements View.OnClickListener{
		Intent intent = null;
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_registered:
				registered();
				break;
			case R.id.btn_getCodes:
				getCodes();
				break;
			// The login link and the title back arrow both open LoginActivity and finish this
			// screen, so it is removed from the back stack.
			case R.id.tv_regUserName:
				intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.img_title_back:
				intent = new Intent(getApplicationContext(),LoginActivity.class);
				startActivity(intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
	
}
