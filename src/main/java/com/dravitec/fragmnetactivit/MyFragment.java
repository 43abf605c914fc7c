/*
 * Profile tab. setInfo fills in the name, phone and two counts from the spLogin preferences, and
 * it runs on every onResume. One listener class switches on the clicked view's id to open chat,
 * settings, the Stork list or the carpool list, or to log out. initRes binds the views once in
 * onActivityCreated, before the first onResume.
 */
package com.dravitec.fragmnetactivit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.DemoHXSDKHelper;
import com.dravitec.chatdemo.MainActivity;
import com.dravitec.ivds.LoginActivity;
import com.dravitec.ivds.R;
import com.dravitec.myactivity.MyCarpoolActivity;
import com.dravitec.myactivity.MySetInfoActivity;
import com.dravitec.myactivity.MyStorkActivity;

/**
 * 我的：姓名、电话、发起和参与的拼车次数，设置、行程、上下班、聊天和退出入口
 */
public class MyFragment extends Fragment {
	private TextView tv_myName;
	private TextView tv_myPhone;
	private TextView tv_carpoolNum;
	private TextView tv_passiveNum;
	private RelativeLayout rl_chat;
	private RelativeLayout rl_mySet;
	private RelativeLayout rl_myStork;
	private RelativeLayout rl_carpool;
	private RelativeLayout rl_tuichu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_my, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRes();
	}

	@Override
	public void onResume() {
		super.onResume();
		// 每次回到本页都从spLogin重新读取，设置页保存后即显示新值
		setInfo();
	}

	/**
	 * The TextViews are bound here, before onResume first calls setInfo, because setInfo writes to
	 * them.
	 */
	private void initRes() {
		tv_myName = (TextView) getView().findViewById(R.id.tv_myName);
		tv_myPhone = (TextView) getView().findViewById(R.id.tv_myPhone);
		tv_carpoolNum = (TextView) getView().findViewById(R.id.tv_carpoolNum);
		tv_passiveNum = (TextView) getView().findViewById(R.id.tv_passiveNum);
		rl_chat = (RelativeLayout) getView().findViewById(R.id.rl_chat);
		rl_mySet = (RelativeLayout) getView().findViewById(R.id.rl_mySet);
		rl_myStork = (RelativeLayout) getView().findViewById(R.id.rl_myStork);
		rl_carpool = (RelativeLayout) getView().findViewById(R.id.rl_carpool);
		rl_tuichu = (RelativeLayout) getView().findViewById(R.id.rl_tuichu);
		// Each row gets its own MyOnClick; the listener keeps no state, and the clicked view's id
		// chooses the action.
		rl_chat.setOnClickListener(new MyOnClick());
		rl_mySet.setOnClickListener(new MyOnClick());
		rl_myStork.setOnClickListener(new MyOnClick());
		rl_carpool.setOnClickListener(new MyOnClick());
		rl_tuichu.setOnClickListener(new MyOnClick());
	}

	/**
	 * 设置个人信息
	 */
	private void setInfo() {
		SharedPreferences sp = getActivity().getSharedPreferences("spLogin",
				Activity.MODE_PRIVATE);
		String name = sp.getString("name", "");
		// A stored name that is the literal text "null" is shown as blank.
		tv_myName.setText(name.equals("null") ? "" : name);
		tv_myPhone.setText(sp.getString("phone", ""));
		// Both counts show "0" if they were never saved; otherwise the stored text is shown as is.
		tv_carpoolNum.setText(sp.getString("num1", "0"));
		tv_passiveNum.setText(sp.getString("num2", "0"));
	}

	private class MyOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.rl_chat:
				startActivity(new Intent(getActivity(), MainActivity.class));
				break;
			case R.id.rl_mySet:
				startActivity(new Intent(getActivity(), MySetInfoActivity.class));
				break;
			case R.id.rl_myStork:
				startActivity(new Intent(getActivity(), MyStorkActivity.class));
				break;
			case R.id.rl_carpool:
				startActivity(new Intent(getActivity(), MyCarpoolActivity.class));
				break;
			case R.id.rl_tuichu:
				// 退出聊天账号，回到登录页（spLogin保留，登录页仍填好手机号和密码）
				DemoHXSDKHelper.getInstance().logout(true, null);
				startActivity(new Intent(getActivity(), LoginActivity.class));
				getActivity().finish();
				break;
			default:
				break;
			}
		}
	}

}
