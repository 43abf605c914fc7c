/*
 * Shows the carpool lines the logged-in user has joined, in a pull-to-refresh list. Setup reads
 * the login token from shared preferences, creates the ToolModel, and requests the first page.
 * Pulling down clears the list and asks again from offset 0, and pulling up asks for the rows
 * after those already held. Every request hands its reply to JsonMyJoinLine, which appends rows to
 * joinlinelist and then either shows the empty-state text or rebuilds the adapter. Tapping a row
 * opens LineDetailActivity with that row's id.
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

public class JionCarpoolFragment extends Fragment {
	private  PullToRefreshListView list_joinline;
	private TextView tv_xingcheng;
	private ArrayList<ColleagueStorkBean> joinlinelist;
	ToolModel toolModel = null;
	/**
	 * page is the page size and offset is the start index sent with each request: a pull-up
	 * starts after the rows already held.
	 */
	int page=10;
	int offset=0;
	private String token;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against
		// container.
		return inflater.inflate(R.layout.fragment_stork, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Setup runs here rather than in onCreateView because initRes looks views up through
		// getView(), which is only set once onCreateView has returned.
		initRes();
	}
	
	private void initRes() {
		list_joinline=(PullToRefreshListView) getView().findViewById(R.id.list_stork);
		tv_xingcheng=(TextView) getView().findViewById(R.id.tv_xingcheng);
		joinlinelist=new ArrayList<ColleagueStorkBean>();
		// This must run before the refresh listener is attached, because that listener reads the
		// token and toolModel set here.
		myJoinLine();
		
		// BOTH turns on pull-down and pull-up.
		list_joinline.setMode(Mode.BOTH);
		list_joinline.setOnRefreshListener(onrefresh);
		list_joinline.setOnItemClickListener(itemclicke);
		
	}
	private OnItemClickListener  itemclicke=new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent=new Intent(getActivity(), LineDetailActivity.class);
			// The click position is one more than the list index: position 1 reads
			// joinlinelist.get(0).
			intent.putExtra("id", joinlinelist.get(position-1).getId());
			startActivity(intent);
		}
	};
	
	private OnRefreshListener2<ListView> onrefresh=new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			offset=0;
			// Clearing before the request makes the reply replace the rows instead of being
			// appended after them.
			joinlinelist.clear();
			toolModel.myJoinLine(token,page+"", offset+"",new JsonMyJoinLine());
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-up starts after the rows already held; the response is appended after them.
			offset=joinlinelist.size();
			toolModel.myJoinLine(token,page+"", offset+"",new JsonMyJoinLine());
		}
	};
	
	private void myJoinLine() {
		SharedPreferences spLogin = getActivity().getSharedPreferences("spLogin", Context.MODE_PRIVATE);
		 // With no stored token this is the empty string, and the request is still sent.
		 token = spLogin.getString("token", "");
		 if(toolModel==null){
			 toolModel = new ToolModel(getActivity());
		 }
		 toolModel.myJoinLine(token,page+"", offset+"",new JsonMyJoinLine());
	}
	
	/**
	 * All three request paths use this handler, and it always appends to the shared joinlinelist.
	 */
	private class JsonMyJoinLine extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
		 	if(code){
		 		JSONArray data = response.getJSONArray("data");
		 		// getString throws JSONException when a key is absent, which stops the loop
		 		// partway and goes to the catch, so earlier rows of this page stay in the list.
		 		for(int i=0;i<data.length();i++){
		 			JSONObject object = data.getJSONObject(i);
		 			String id = object.getString("id");
		 			String userid = object.getString("userid");
		 			String name = object.getString("name");
		 			String phone = object.getString("phone");
		 			String address = object.getString("address");
		 			String ruleid= object.getString("ruleid");
		 			String rname = object.getString("rname");
		 			String start = object.getString("start");
		 			String start2 = object.getString("start2");
		 			String end = object.getString("end");
		 			String end2 = object.getString("end2");
		 			String content = object.getString("content");
		 			String sum = object.getString("sum");
		 			String iscar = object.getString("iscar");
		 			String time = object.getString("time");
		 			String del = object.getString("del");
		 			String isOwer = object.getString("amount");
		 			joinlinelist.add(new ColleagueStorkBean(id,userid,name,start,start2,end,end2,address,time,content,sum,iscar,del,isOwer));
		 			
		 		}
		 		// The size checked is the whole list, not this page, so the empty text appears
		 		// only when no rows have been loaded at all.
		 		if(joinlinelist.size()==0){
		 			tv_xingcheng.setVisibility(View.VISIBLE);
		 		}else{
		 			tv_xingcheng.setVisibility(View.GONE);
		 			// A new adapter is built over the full list on each reply.
		 			// setSelection(offset) then scrolls to the first row of this page: holding 10
		 			// rows, a pull-up sets offset 10 and the view lands on row 10.
		 			CollLineAdapter adapter = new CollLineAdapter(joinlinelist, getActivity(),3,toolModel,token);
		 			list_joinline.setAdapter(adapter);
		 			list_joinline.getRefreshableView().setSelection(offset);
		 		}
		 	}else{
		 		String msg = response.getString("msg");
		 		MyToast.toast(getActivity(), msg);
		 	}
		 	// Called on success, on a false code, and in the catch, so the pull indicator stops in
		 	// each case.
		 	list_joinline.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_joinline.onRefreshComplete();
			}
		}

		// A request that fails (offline, or an HTTP error) completes the refresh too.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			list_joinline.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_joinline.onRefreshComplete();
		}
	}
}
