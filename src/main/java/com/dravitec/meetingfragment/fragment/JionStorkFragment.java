/*
 * Lists the routes the user has joined, in a pull-to-refresh list that loads in pages through
 * ToolModel.joinStork. Each reply is parsed into ColleagueStorkBean rows that are appended to
 * joinstorklist, and a new CollStorkAdapter is built over the whole list. Pulling down reloads
 * from the start, and pulling up asks for rows after those already held. Tapping a row opens
 * RouteDetailActivity with that route's id. An empty result shows the tv_xingcheng label instead.
 */
package com.dravitec.meetingfragment.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class JionStorkFragment extends Fragment {
	
	private PullToRefreshListView list_jointork;
	/**
	 * The rows loaded so far; pull-down clears it and pull-up appends to it, so its size is the
	 * next page's offset.
	 */
	private ArrayList<ColleagueStorkBean> joinstorklist;
	private TextView tv_xingcheng;
	ToolModel toolModel = null;
	private String token;
	/**
	 * Passed as the first paging argument with offset; the value 10 is sent on every request.
	 */
	int page = 10;
	/**
	 * Index of the first row requested; also used to scroll the list to the newly added rows.
	 */
	int offset = 0;
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_stork, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRes();
	}
	
	private void initRes() {
		list_jointork = (PullToRefreshListView) getView().findViewById(R.id.list_stork);
		tv_xingcheng = (TextView) getView().findViewById(R.id.tv_xingcheng);
		
		joinstorklist = new ArrayList<ColleagueStorkBean>();
		// The first load runs before the refresh listener is set, and it creates toolModel, which
		// the listener later uses without a null check.
		joinStork();
		list_jointork.setMode(PullToRefreshBase.Mode.BOTH);
		list_jointork.setOnRefreshListener(onrefresh);
		list_jointork.setOnItemClickListener(itemclicke);
	}
	
	private void joinStork() {
		SharedPreferences sp = getActivity().getSharedPreferences("spLogin",Context.MODE_PRIVATE);
		// The token is kept in the field because the refresh listener sends it again without
		// rereading the preferences.
		token = sp.getString("token", "");
		if (toolModel==null) {
			toolModel = new ToolModel(getActivity());
		}
		toolModel.joinStork(token, page+"", offset+"", new JsonJoinStork());
	}
	
	private class JsonJoinStork extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("lh", "stork---"+response.toString());
			try {
				boolean code = response.getBoolean("code");
				if (code) {
					// A missing key in any item throws JSONException and stops the loop; rows
					// added before it stay in the list, but no adapter is set for that reply.
					JSONArray array = response.getJSONArray("data");
					for(int i = 0;i<array.length();i++){
						JSONObject object = array.getJSONObject(i);
						String id = object.getString("id");
						String userid = object.getString("userid");
						String uname = object.getString("uname");
						String name = object.getString("name");
						String early_start = object.getString("early_start");
						String late_start = object.getString("late_start");
						String early_arrive = object.getString("early_arrive");
						String late_arrive = object.getString("late_arrive");
						String start_addressid = object.getString("start_addressid");
						String start_address = object.getString("start_address");
						String arrive_addressid = object.getString("arrive_addressid");
						String arrive_address = object.getString("arrive_address");
						String content = object.getString("content");
						String sum = object.getString("sum");
						String iscar = object.getString("iscar");
						String time = object.getString("time");
						String del = object.getString("del");
						String amount = object.getString("amount");
						String s_address = object.getString("s_address");
						String a_address = object.getString("a_address");
						
						joinstorklist.add(new ColleagueStorkBean(id, userid, uname, name, early_start, late_start,
								early_arrive, late_arrive, start_address, arrive_address,s_address,a_address, time, 
								start_addressid, arrive_addressid, content, sum, iscar, del,amount));
					}
					// The emptiness check covers the whole list, not just this page, so an empty
					// later page keeps the existing rows.
					if (joinstorklist.size()==0) {
						tv_xingcheng.setVisibility(View.VISIBLE);
					}else {
						tv_xingcheng.setVisibility(View.GONE);
						// A new adapter over the full list replaces the old one on every reply.
						CollStorkAdapter adapter = new CollStorkAdapter(getActivity(),joinstorklist,3,toolModel,token);
						list_jointork.setAdapter(adapter);
						// Example: with 10 rows held, a pull-up sends offset 10; after 5 more
						// arrive the list is rebuilt with 15 rows and scrolled to row 10, the
						// first new one.
						list_jointork.getRefreshableView().setSelection(offset);
					}
				}else {
					String msg = response.getString("msg");
					MyToast.toast(getActivity(), msg);
				}
				// Called on every path, including the catch below, so the refresh indicator always
				// stops after a reply.
				list_jointork.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_jointork.onRefreshComplete();
			}
			
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Both failure overloads end the refresh; otherwise the spinner would stay up after a
			// network or parse error.
			list_jointork.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_jointork.onRefreshComplete();
		}
	}
	
	//点击后进入行程详情
	private AdapterView.OnItemClickListener itemclicke = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(),RouteDetailActivity.class);
			// The pull-to-refresh list puts its own header row at position 0, so the data index is
			// position minus 1.
			intent.putExtra("id", joinstorklist.get(position-1).getId());
			startActivity(intent);
		}
	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onrefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Resetting offset and clearing the list before the request makes the reply rebuild
			// the list from the first row.
			offset = 0;
			joinstorklist.clear();
			toolModel.joinStork(token, page+"", offset+"", new JsonJoinStork());
		}
		
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Example: 20 rows held gives offset 20, so the next page follows the last loaded row.
			offset = joinstorklist.size();
			toolModel.joinStork(token, page+"", offset+"", new JsonJoinStork());
		}
	};
	
}
