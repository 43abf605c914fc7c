/*
 * Shows the signed-in user's own ride routes in a pull-to-refresh list that loads more rows from
 * both ends. A first page is requested once the host activity exists, and each later pull sends
 * the same request with a new offset. Every response handler appends parsed rows to one shared
 * list, rebuilds the adapter over it and ends the refresh animation. Tapping a row opens its
 * detail screen by id.
 */
package com.dravitec.meetingfragment.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravitec.adapter.CollStorkAdapter;
import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：我的顺风车
 */
public class MyStorkFragment extends Fragment {

	private PullToRefreshListView list_mystork;
	/**
	 * Single backing list for the adapter, the click handler and the offset; it is cleared only on
	 * pull-down.
	 */
	private ArrayList<ColleagueStorkBean> mystorklist;
	private String token;
	ToolModel toolModel = null;
	/**
	 * Page size sent with each request; a pull-up's offset is the count of rows held.
	 */
	int page = 10;
	/**
	 * Start index of the requested page; after a load it is also the row scrolled to.
	 */
	int offset = 0;
	private TextView tv_xingcheng;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root params are dropped; views are looked up
		// later in initRes.
		return inflater.inflate(R.layout.fragment_stork, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs here rather than in onCreateView because initRes needs getView() to be non-null.
		initRes();
	}

	private void initRes() {
		list_mystork = ((PullToRefreshListView) getView().findViewById(
				R.id.list_stork));
		tv_xingcheng = ((TextView) getView().findViewById(R.id.tv_xingcheng));
		mystorklist = new ArrayList<ColleagueStorkBean>();
		// Must run before the listeners fire, since it creates toolModel, which both pull handlers
		// dereference.
		otherstork();
		list_mystork.setMode(Mode.BOTH);
		list_mystork.setOnRefreshListener(onrefresh);
		list_mystork.setOnItemClickListener(itemclicke);
	}
	
	// 点击跳转顺风车详情
	private OnItemClickListener itemclicke = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), RouteDetailActivity.class);
			// The list position is one ahead of the data index, so position 1 maps to the first
			// route.
			intent.putExtra("id", mystorklist.get(position-1).getId());
			startActivity(intent);
		}
		
	};
	// 上下拉刷新
	private OnRefreshListener2<ListView> onrefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			offset = 0;
			// Clearing before the request means a failed reload leaves the list empty, not
			// duplicated.
			mystorklist.clear();
			toolModel.myStork(token, page + "", offset + "", new JsonMyStork());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next request fetches the rows after those already held, so a cancelled row or a
			// failed page skips no route.
			offset = mystorklist.size();
			toolModel.myStork(token, page + "", offset + "", new JsonMyStork());
		}
	};

	/**
	 * 我的顺风车
	 */
	private void otherstork() {
		// The token is re-read on each first load, so a new login takes effect when the fragment
		// is recreated.
		token = getActivity().getSharedPreferences("spLogin",
				Activity.MODE_PRIVATE).getString("token", "");
		// Created lazily and reused by every later pull and by the adapter.
		if (toolModel == null) {
			toolModel = new ToolModel(getActivity());
		}
		toolModel.myStork(token, page + "", offset + "", new JsonMyStork());
		
	}
	private class JsonMyStork extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("lh", "stork1---" + response.toString());
			try {
				// A false code skips parsing and shows the server's msg instead.
				boolean code = response.getBoolean("code");
				if (code) {

					JSONArray array = response.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {

						JSONObject json = array.getJSONObject(i);
						// getString throws when a key is missing, jumping to the catch; rows added
						// before that object stay in the list.
						String id = json.getString("id");
						String userid = json.getString("userid");
						String uname = json.getString("uname");
						String name = json.getString("name");

						String early_start = json.getString("early_start");
						String late_start = json.getString("late_start");
						String early_arrive = json.getString("early_arrive");
						String late_arrive = json.getString("late_arrive");

						String start_addressid = json.getString("start_addressid");
						String start_address = json.getString("start_address");
						String arrive_addressid = json.getString("arrive_addressid");
						String arrive_address = json.getString("arrive_address");
						String content = json.getString("content");
						String sum = json.getString("sum");
						String iscar = json.getString("iscar");
						String time = json.getString("time");
						String del = json.getString("del");
						String amount = json.getString("amount");
						String s_address = json.getString("s_address");
						String a_address = json.getString("a_address");

							// Arguments are reordered: time and the s_/a_ addresses come before
							// the address ids.
							mystorklist
							.add(new ColleagueStorkBean(id, userid, uname,
									name, early_start, late_start,
									early_arrive, late_arrive, start_address,
									arrive_address, s_address, a_address,time,
									start_addressid, arrive_addressid, content,
									sum, iscar, del, amount));
						}
					
					// An empty list shows the empty hint and keeps the old adapter.
					if (mystorklist.size() == 0) {
					     tv_xingcheng.setVisibility(View.VISIBLE);
					}else{
					    tv_xingcheng.setVisibility(View.GONE);
						// A fresh adapter over the whole list is built on every load, not only on
						// the first.
						CollStorkAdapter adapter = new CollStorkAdapter(
								getActivity(), mystorklist, 1, toolModel, token);
						list_mystork.setAdapter(adapter);
						// Jumps to the first new row, e.g. offset 10 after a pull-up with ten rows
						// held; pull-down uses 0, so it returns to the top.
						list_mystork.getRefreshableView().setSelection(offset);
					}

				} 
				else {
					String msg = response.getString("msg");
					MyToast.toast(getActivity(), msg);
				}
				// Reached on both branches so the refresh indicator always stops after a parsed
				// reply.
				list_mystork.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_mystork.onRefreshComplete();
			}
		};
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Network or HTTP failures leave the list unchanged and only end the refresh.
			list_mystork.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_mystork.onRefreshComplete();
		}
	}
	
}
