/*
 * Shows one carpool line, chosen by the "id" intent extra, and lets the user join, leave or finish
 * it. Setup reads the token and user id from shared preferences and requests the line's details.
 * JsonLineTedail then fills the text views, stores lineid, phone, lot/lat, sum and lineiscar in
 * fields, loads the joined users into detaillist, and labels the join button. The button's current
 * label is the state the click handler branches on. The join, exit and finish handlers change
 * detaillist and relabel the button after the server accepts. The chat, phone, map and button
 * actions read fields that only the details reply fills in.
 */
package com.dravitec.communtfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dravitec.adapter.LineDetailjionAdapter;
import com.dravitec.bean.LineDetailBean;
import com.dravitec.chatdemo.ChatActivity;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.CallPhone;
import com.dravitec.util.MyToast;
import com.dravitec.util.Utility;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LineDetailActivity extends Activity {
	private ImageView img_title_back;
	private TextView tv_title;
	private TextView tv_lookditu;
	private ListView list_lineAddPeople;
	private ImageView img_linephone;
	private ImageView img_title_msg;

	private TextView tv_ineHomeaddress;
	private TextView tv_worktime;
	private TextView tv_offworktime;
	private TextView tv_linedetailAddress;
	private Button btn_addLine;
	private TextView tv_linePeopleNum;
	private TextView tv_lineIsCat;
		private TextView tv_linePhone;
		/**
		 * The capacity and finish checks both leave one entry of this list out of the count.
		 */
		ArrayList<LineDetailBean> detaillist;
		ArrayList<LineDetailBean> userllist;
		String sum;
		String lineiscar;
		/**
		 * The car choice sent with a join: 0 or 1, set by the dialog's radio buttons.
		 */
		int iscar=0;
		ToolModel toolModel = null;
		String lot;
		String lat;
		String phone;
		String userid="";
		String token="";
		String lineid="";
		SharedPreferences spLogin;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_linedetail);
			initRes();
		}

		private void initRes() {
			img_title_back = (ImageView) findViewById(R.id.img_title_back);
			tv_title = (TextView) findViewById(R.id.tv_title);
			img_title_msg = (ImageView) findViewById(R.id.img_title_xinxi);
			tv_linedetailAddress = (TextView) findViewById(R.id.tv_linedetailAddress);
			tv_worktime = (TextView) findViewById(R.id.tv_worktime);
			tv_offworktime = (TextView) findViewById(R.id.tv_offworktime);
			tv_ineHomeaddress = (TextView) findViewById(R.id.tv_ineHomeaddress);
			tv_lookditu= (TextView) findViewById(R.id.tv_lookditu);
			
			tv_linePeopleNum = (TextView) findViewById(R.id.tv_linePeopleNum);
			tv_lineIsCat = (TextView) findViewById(R.id.tv_lineIsCat);
			
			tv_linePhone = (TextView) findViewById(R.id.tv_linePhone);
			img_linephone = (ImageView) findViewById(R.id.img_linephone);
			
			list_lineAddPeople = (ListView) findViewById(R.id.list_lineAddPeople);
			btn_addLine = (Button) findViewById(R.id.btn_addLine);
			toolModel = new ToolModel(this);
			
			img_title_back.setVisibility(View.VISIBLE);
			img_title_msg.setVisibility(View.VISIBLE);
			tv_title.setText("上下班详情");
	
			getLineTedail();
			addOnclick();
		}

		/*注册点击事件*/
		private void addOnclick() {
			img_title_back.setOnClickListener(onClickListener);
			tv_lookditu.setOnClickListener(onClickListener);
			img_linephone.setOnClickListener(onClickListener);
			btn_addLine.setOnClickListener(onClickListener);
			img_title_msg.setOnClickListener(onClickListener);
		}
		/**
		 * 获取上下班详情页面的数据
		 */
		private void getLineTedail() {
			detaillist = new ArrayList<LineDetailBean>();
			// Without an id no request is sent, and the screen keeps its empty views.
			String  id = getIntent().getStringExtra("id");
			 spLogin = getSharedPreferences("spLogin", Context.MODE_PRIVATE);
			token = spLogin.getString("token", "");
			userid = spLogin.getString("id", "");
			if(id!=null){
				toolModel.lineDetail(token,id,new JsonLineTedail());
			}
		}

		private View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
						// The title bar, map link, phone icon, join button and the dialog's radio
						// buttons all share this one listener.
						switch (v.getId()) {
						case R.id.img_title_xinxi:
							Intent intent = new Intent(LineDetailActivity.this, ChatActivity.class);
							// phone holds whatever the details reply put there.
							intent.putExtra("userId", phone);
							startActivity(intent);
							break;
						case R.id.img_title_back:
								finish();
							break;
						case R.id.img_linephone:
							CallPhone.phone(LineDetailActivity.this, phone);
							break;
						case R.id.tv_lookditu:
							Intent intentditu= new Intent(LineDetailActivity.this, LookAddressActivity.class);
							intentditu.putExtra("lot", lot);
							intentditu.putExtra("lat", lat);
							startActivity(intentditu);
							break;
						case R.id.btn_addLine:
							// The label set by the details reply or by a later callback chooses
							// the action: finish, join, or (for any other label) exit.
							String btnline=btn_addLine.getText().toString();
							if(btnline.equals("点击完成")){
								// A list of one entry means nobody else has joined, so finishing
								// is refused with a toast.
								if(detaillist.size()<=1){
									MyToast.toast(LineDetailActivity.this, "没有加入同事是不能完成的哦");
								}else{
									toolModel.finishLine(token,lineid,new JsonFinishLine());
								}
							}else if(btnline.equals("加入")){
								// With sum "3" and four entries in detaillist, 3 <= 3 holds, so
								// the button shows the full label and stops taking clicks without
								// a request being sent.
								int sumnum = Integer.parseInt(sum);
								if(sumnum<=detaillist.size()-1){
									btn_addLine.setText("人数已满");
									btn_addLine.setClickable(false);
								}else{
									// A line whose iscar is "1" already has a car, so the join
									// goes out with the current iscar. Otherwise the dialog asks
									// whether the user brings one.
									if(lineiscar.equals("1")){
										toolModel.jionLine(token, lineid, iscar+"", new JsonJionLine());	
									}else{
										dialog();
									}
								}
								
							}else{
								toolModel.exitLine(token, lineid, new ExitJionLine());
							}
							
							break;
						// The radio buttons only record the choice, and the join is sent from the
						// dialog's confirm button.
						case R.id.rb_noCat:
							iscar=0;
							break;
						case R.id.rb_haveCat:
							iscar=1;
							break;
						}
				}
		};

		/**
		 * The dialog view is inflated again on each call and its widgets are stored in the fields
		 * below. The radio button that matches the current iscar is pre-checked.
		 */
		private void dialog() {
			final Dialog dialog = new Dialog(this);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			iscatview = LayoutInflater.from(this).inflate(R.layout.dialog_line_iscat, null);
			rb_noCat= (RadioButton) iscatview.findViewById(R.id.rb_noCat);
			rb_haveCat = (RadioButton) iscatview.findViewById(R.id.rb_haveCat);
			tv_no= (TextView) iscatview.findViewById(R.id.tv_no);
			tv_yes= (TextView) iscatview.findViewById(R.id.tv_yes);
			tv_dialog=(TextView) iscatview.findViewById(R.id.tv_dialog);
			tv_dialog.setText("该上下班没有车辆,是否提供车辆?行程完成以后可以获得贡献值哦");
			if(iscar==0){
				rb_noCat.setChecked(true);
			}else{
				rb_haveCat.setChecked(true);
			}
			dialog.setContentView(iscatview);
			dialog.show();
			this.rb_noCat.setOnClickListener(onClickListener);
			this.rb_haveCat.setOnClickListener(onClickListener);
			
			tv_no.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
					
				}
			});
			
			tv_yes.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Sends whichever iscar value the radio buttons last set.
					toolModel.jionLine(token, lineid, iscar+"", new JsonJionLine());
					dialog.dismiss();
				}
			});
		}
		View  iscatview=null;
		RadioButton rb_noCat=null;
		RadioButton rb_haveCat=null;
		TextView tv_no=null;
		TextView tv_yes=null;
		TextView tv_dialog=null;
		/*点击完成以后的回调函数*/
		private class JsonFinishLine extends JsonHttpResponseHandler{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean code;
				try {
					code = response.getBoolean("code");
					String msg = response.getString("msg");
					if(code){
						MyToast.toast(LineDetailActivity.this, msg);
						btn_addLine.setText("行程已完成");
						btn_addLine.setClickable(false);
					}else{
						MyToast.toast(LineDetailActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		/*加入上下班的回调函数*/
		private class JsonJionLine extends JsonHttpResponseHandler{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean code;
				try {
					code = response.getBoolean("code");
					String msg = response.getString("msg");
					if(code){
						MyToast.toast(LineDetailActivity.this, msg);
						// The user is added locally from shared-preference values instead of being
						// fetched again, and is shown through the adapter the details handler
						// built.
						detaillist.add(new LineDetailBean(userid, iscar+"", spLogin.getString("name", ""),spLogin.getString("phone", ""),spLogin.getString("netphone", "")));	
						adapter.notifyDataSetChanged();
						Utility.setListViewHeightBasedOnChildren(list_lineAddPeople);
						// Relabelling makes the next click take the exit branch.
						btn_addLine.setText("退出");
					}else{
						MyToast.toast(LineDetailActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		
		/*退出上下班的回调函数*/
		private class ExitJionLine extends JsonHttpResponseHandler{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				boolean code;
				try {
					code = response.getBoolean("code");
					String msg =response.getString("msg");
				if(code){
					MyToast.toast(LineDetailActivity.this, msg);
					// Drops the entries whose id equals the logged-in user's id.
					for(int i=0;i<detaillist.size();i++){
						if(detaillist.get(i).getId().equals(userid)){
							detaillist.remove(i);
						}
					}
					adapter.notifyDataSetChanged();
					Utility.setListViewHeightBasedOnChildren(list_lineAddPeople);
					// Relabelling makes the next click take the join branch again.
					btn_addLine.setText("加入");
			}else{
				MyToast.toast(LineDetailActivity.this, msg);
			}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		LineDetailjionAdapter adapter;
		private class JsonLineTedail extends JsonHttpResponseHandler{
			@Override
			public void onSuccess(int statusCode, Header[] headers,JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				try {
					boolean code = response.getBoolean("code");
					String msg = response.getString("msg");
					if(code){
						// Any missing key throws JSONException. The catch then only logs, so the
						// views stay unfilled and the button keeps its layout label.
						JSONObject data = response.getJSONObject("data");
						lineid = data.getString("id");
						String name = data.getString("name");
						phone = data.getString("phone");
						String netphone = data.getString("netphone");
						String address = data.getString("address");
						lot = data.getString("lot");
						lat = data.getString("lat");
						String start = data.getString("start");
						String start2 = data.getString("start2");
						String end = data.getString("end");
						String end2 = data.getString("end2");
						String content = data.getString("content");
						sum = data.getString("sum");
						lineiscar = data.getString("iscar");
						String del = data.getString("del");
						// join and owner decide which label the button gets below.
						boolean join = data.getBoolean("join");
						boolean owner = data.getBoolean("owner");
						JSONArray alljoinusers = data.getJSONArray("users");
						for(int i=0;i<alljoinusers.length();i++){
							JSONObject object = alljoinusers.getJSONObject(i);
							String  addid= object.getString("id");
							String addcar = object.getString("car");
							String addname = object.getString("name");
							String addphone = object.getString("phone");
							String addnetphone = object.getString("netphone");
							// Each joined user becomes one LineDetailBean, in the order the server
							// sends them.
							detaillist.add(new LineDetailBean(addid,addcar, addname,addphone,addnetphone));
						}
				tv_linedetailAddress.setText(content);
				tv_worktime.setText(start+"~"+start2);
				tv_offworktime.setText(end+"~"+end2);
				tv_ineHomeaddress.setText(address);
				tv_linePeopleNum.setText(sum);
				// "0" shows the no-car text, and any other value shows the has-car text.
				tv_lineIsCat.setText(lineiscar.equals("0")?"无":"有");
				// org.json returns "null" for a JSON null, and then the extension is left out:
				// name A, phone 123, netphone 456 gives "A:123(456)", and a null netphone gives
				// "A:123".
				tv_linePhone.setText(netphone.equals("null")?name+":"+phone:name+":"+phone+"("+netphone+")");
				adapter = new LineDetailjionAdapter(LineDetailActivity.this, detaillist,owner,lineid,toolModel, 1);
				list_lineAddPeople.setAdapter(adapter);
				Utility.setListViewHeightBasedOnChildren(list_lineAddPeople);
				// del "0" is an open line. "1", "2" and any other value give the cancelled,
				// completed and expired labels, and the button stops taking clicks.
				if(del.equals("0")){
					if(owner){
						btn_addLine.setText("点击完成");
					}else{
						btn_addLine.setVisibility(View.VISIBLE);
						btn_addLine.setText(join?"退出":"加入");
					}
				}else{
					btn_addLine.setClickable(false);
					 if(del.equals("1")){
						 btn_addLine.setText("拼车已取消");
				 }else if(del.equals("2")){
					 btn_addLine.setText("拼车已完成");
				 }else{
					 btn_addLine.setText("拼车已过期");
				 }
			}
				}else{
					MyToast.toast(LineDetailActivity.this, msg);
				}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}
