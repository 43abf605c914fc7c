/*
 * Shows the logged-in user's own carpool lines in a pull-to-refresh list that loads ten rows per
 * request. myLine reads the login token, creates the shared ToolModel and sends the first request.
 * JsonMyLine appends each returned row to mylinelist and rebuilds the adapter over the whole list.
 * Pulling down clears the list and restarts at offset 0, while pulling up asks for rows after
 * those already held. Both refresh callbacks use the token and toolModel that myLine sets, so
 * myLine must run before any refresh.
 */
package com.dravitec.communtfragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.dravitec.adapter.CollLineAdapter;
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
 * 
 * @功能：我的班车
 */
public class MyCarpoolFragment extends Fragment {

	private TextView tv_xingcheng;// 行程
	private PullToRefreshListView list_myline;// 我的班车
	private String token;// 登录状态
	private ArrayList<ColleagueStorkBean> mylinelist;// 班车
	ToolModel toolModel = null;// 共用代码
	/**
	 * Rows requested per call, not a page number.
	 */
	int page = 10;// 条数
	/**
	 * Index of the first row requested: 0, then the count of rows held as more rows load.
	 */
	int offset = 0;// 起始页

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with a null root, so the layout's own root layout parameters are not applied
		// from the container.
		View view = inflater.inflate(R.layout.fragment_stork, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initRes calls getView(), which by this point returns the view built in onCreateView.
		initRes();

	}

	/*
	 * 初始化资源
	 */
	private void initRes() {
		list_myline = (PullToRefreshListView) getView().findViewById(
				R.id.list_stork);
		tv_xingcheng=(TextView) getView().findViewById(R.id.tv_xingcheng);
		mylinelist = new ArrayList<ColleagueStorkBean>();
		// Sends the first request at offset 0 and sets token and toolModel, which the refresh
		// listener below relies on.
		myLine();// 我的班车
		list_myline.setMode(Mode.BOTH);
		list_myline.setOnRefreshListener(onrefresh);
		list_myline.setOnItemClickListener(itemclicke);
	}

	/*
	 * 我的班车
	 */
	private void myLine() {
		SharedPreferences sp = getActivity().getSharedPreferences("spLogin",
				Context.MODE_PRIVATE);
		// An empty token is used when no login was stored, and it is sent unchanged.
		token = sp.getString("token", "");
		
		// Created once and then reused by every refresh request and by each adapter built below.
		if (toolModel == null) {
			toolModel = new ToolModel(getActivity());
		}
		JsonMyLine json = new JsonMyLine();
		toolModel.myLine(token, page + "", offset + "", json);
	}

	/*
	 * 我的班车
	 */
	private class JsonMyLine extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int responseCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(responseCode, headers, response);
			try {
				// The response's "code" field is a boolean success flag; when it is false, the
				// server's "msg" is shown as a toast instead.
				boolean statu = response.getBoolean("code");
				if (statu) {
					JSONArray data = response.getJSONArray("data");
					// getString throws if any key is missing, so the catch block runs with the
					// rows added so far kept in mylinelist but no new adapter set.
					for (int i = 0; i < data.length(); i++) {
						JSONObject jsonObject = data.getJSONObject(i);
						String id = jsonObject.getString("id");// 班车id
						String userid = jsonObject.getString("userid");// 用户id
						String name = jsonObject.getString("name");// 发布者
						String phone = jsonObject.getString("phone");// 手机号
						String address = jsonObject.getString("address");// 公司地址
						String ruleid = jsonObject.getString("ruleid");// 规则id
						String rname = jsonObject.getString("rname");// 规则名称
						String start = jsonObject.getString("start");// 创建
						String start2 = jsonObject.getString("start2");// 修改
						String end = jsonObject.getString("end");// 结束时间
						String end2 = jsonObject.getString("end2");
						String content = jsonObject.getString("content");// 公告
						String sum = jsonObject.getString("sum");// 总人数
						String iscar = jsonObject.getString("iscar");// 是否有车
						String time = jsonObject.getString("time");// 出发时间
						String del = jsonObject.getString("del");// 状态
						String amount = jsonObject.getString("amount");// 人数
						mylinelist.add(new ColleagueStorkBean(id, userid, name,
								start, start2, end, end2, address, time,
								content, sum, iscar, del, amount));
					}

					// Stays empty only when nothing was held and the response returned no rows, so
					// the placeholder text view is shown.
					if (mylinelist.size() == 0) {
						tv_xingcheng.setVisibility(View.VISIBLE);
					} else {
						tv_xingcheng.setVisibility(View.GONE);
						CollLineAdapter adapter = new CollLineAdapter(
								mylinelist, getActivity(), 1, toolModel, token);// 我的班车
						list_myline.setAdapter(adapter);
						// The list has a header at position 0 (see the click handler), so after a
						// pull-up with offset 10 this puts position 10, which is row 9 and the
						// last row already held, at the top.
						list_myline.getRefreshableView().setSelection(offset);
					}
				} else {
					String msg = response.getString("msg");
					MyToast.toast(getActivity(), msg);
				}
				// Called on every outcome so that the pull indicator stops.
				list_myline.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_myline.onRefreshComplete();
			}
		}

		// A request that fails (offline, or an HTTP error) completes the refresh too.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			list_myline.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_myline.onRefreshComplete();
		}
	}

	/*
	 * 列表点击
	 */
	private OnItemClickListener itemclicke = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(getActivity(), LineDetailActivity.class);
			// Subtracts one for the header at position 0, so a tap on position 1 opens row 0.
			intent.putExtra("id", mylinelist.get(position-1).getId());
			startActivity(intent);
		}
	};

	/*
	 * 刷新
	 */
	private OnRefreshListener2<ListView> onrefresh = new OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			offset = 0;
			// Cleared before the request so that the response replaces the list rather than
			// appending to old rows.
			mylinelist.clear();
			toolModel.myLine(token, page + "", offset + "", new JsonMyLine());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Starts after the rows held, so a cancelled row or a failed page skips no line.
			offset = mylinelist.size();
			toolModel.myLine(token, page + "", offset + "", new JsonMyLine());
		}
	};
}
