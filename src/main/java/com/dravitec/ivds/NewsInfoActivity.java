/*
 * Lists the user's messages fetched with the stored token and marks a message read when its row is
 * tapped. MynewsInfo sends the request, and MyNewsInfoJson fills newsInfoList and attaches a
 * NewsInfoAdapter. ListOnItenClick updates the same list, reports the read to the server and
 * recomputes the shared NewsIsreadCount.IS_READ flag: 1 when no message is unread, 0 otherwise.
 * The title back button returns to IvdsActivity.
 */
package com.dravitec.ivds;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitec.adapter.NewsInfoAdapter;
import com.dravitec.bean.NewsInfoBean;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.util.NewsIsreadCount;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 
 * @功能简介：我的消息页面
 */
public class NewsInfoActivity extends Activity {
	private ImageView img_title_back;
	private ListView list_newsNotice;
	/**
	 * Backing list shared by the adapter and the click handler; row positions index straight into
	 * it.
	 */
	private ArrayList<NewsInfoBean> newsInfoList;
	NewsInfoAdapter adapter;
	private TextView tv_title;
	View itemview;
	/**
	 * Read once from "spLogin" in initRes, where LoginActivity saved it, and sent with both
	 * requests.
	 */
	String token;
	RelativeLayout rl_newsNoticeInfo;
	ToolModel toolModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		PushAgent.getInstance(this).onAppStart();
		initRes();

	}

	/*
	初始化控件
	*/
	private void initRes() {
		SharedPreferences spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
		token = spLogin.getString("token", "");

		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		img_title_back.setVisibility(View.VISIBLE);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getResources().getString(R.string.news));
		list_newsNotice = (ListView) findViewById(R.id.list_newsNotice);
		rl_newsNoticeInfo = (RelativeLayout) findViewById(R.id.rl_newsNoticeInfo);
		// The request is asynchronous, so the list fills only when MyNewsInfoJson attaches its own
		// adapter.
		MynewsInfo();
		list_newsNotice.setAdapter(adapter);
		itemview = LayoutInflater.from(NewsInfoActivity.this).inflate(R.layout.item_listview_newsnotice, null);
		list_newsNotice.setOnItemClickListener(new ListOnItenClick());
		// Multiple choice mode lets several rows stay checked at once.
		list_newsNotice.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		
		img_title_back.setOnClickListener(new NewsOnClick());
	}

	/**
	 * 点击事件
	 */
	private class ListOnItenClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int isselete = 0;
			// Toggles selection: 0 becomes 1, and any other value becomes 0.
			if (newsInfoList.get(position).getIsselete() == 0) {
				isselete = 1;
			}
			// The read state changes locally before the server replies, and JsonMyNewsIsread does
			// not act on the reply, so a failed request does not undo it.
			newsInfoList.get(position).setIsread("1");
			newsInfoList.get(position).setIsselete(isselete);
			toolModel = new ToolModel(getApplicationContext());
			toolModel.myNewsIsread(newsInfoList.get(position).getId(), token, new JsonMyNewsIsread());
			// Example: after the tap, if the rows hold isread "1", "0", "1", the middle row resets
			// the flag to 0; if every row is "1", it stays 1.
			NewsIsreadCount.IS_READ=1;
			for(int i=0;i<newsInfoList.size();i++){
				if(newsInfoList.get(i).getIsread().equals("0")){
					NewsIsreadCount.IS_READ=0;
				}
 				
			}
			// Redraws the rows so the read and selection changes show.
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击事件
	 */
	private class NewsOnClick implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_title_back:
				// The system back key uses the default behaviour, while this button opens
				// IvdsActivity and finishes this screen.
				Intent intent = new Intent(NewsInfoActivity.this, IvdsActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
	}

	/*
	我的消息接口
	*/
	private void MynewsInfo() {
		// Each call starts a fresh list, so results replace any earlier ones rather than adding to
		// them.
		newsInfoList = new ArrayList<NewsInfoBean>();
		if (toolModel == null) {
			toolModel = new ToolModel(getApplicationContext());
		}
		// Passes the token with the fixed arguments 10 and 0; the reply goes to MyNewsInfoJson.
		toolModel.myNewsInfo(token, 10, 0, new MyNewsInfoJson());
	}

	/**
	 * 我的消息
	 */
	private class MyNewsInfoJson extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// getBoolean accepts a JSON boolean or the strings "true" and "false"; a missing
				// or other value throws, so no rows are added.
				boolean code = response.getBoolean("code");
				String msg = response.getString("msg");

				if (code) {
					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);

						String id = object.getString("id");
						String title = object.getString("title");
						String name = object.getString("name");
						String phone = object.getString("phone");
						String content = object.getString("content");
						String routeid = object.getString("routeid");
						String isread = object.getString("isread");
						String time = object.getString("time");
						String type = object.getString("type");
						String uname = object.getString("uname");
						// New rows start unselected.
						int isselete = 0;
						
						newsInfoList.add(new NewsInfoBean(id, title, name, phone, content, routeid, isread, time, type,
								uname, isselete));
						
						// Only unread rows change the flag, and this handler never sets it back to
						// 1.
						if(isread.equals("0")){
							NewsIsreadCount.IS_READ=0;
						}
						// A new adapter is built and attached after each row, so an empty data
						// array attaches none.
						adapter = new NewsInfoAdapter(NewsInfoActivity.this, newsInfoList);
						list_newsNotice.setAdapter(adapter);
					}
				} else {
					MyToast.toast(getApplicationContext(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * 新闻是否读取
	 */
	private class JsonMyNewsIsread extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// Reads "code" without using it; only a missing key has an effect, which is to
				// print a stack trace.
				response.getBoolean("code");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

}
