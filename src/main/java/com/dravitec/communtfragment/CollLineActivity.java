/*
 * Lists commute lines fetched page by page through ToolModel: a pull-down reloads from the first
 * row and a pull-up appends the next page. Each request carries the saved token, the page size and
 * the current offset. JsonOtherLine turns the JSON data array into ColleagueStorkBean rows in
 * linelist, then rebuilds the adapter over the whole list. Tapping a row opens its detail screen
 * by id; the add button opens the add page and closes this screen.
 */
package com.dravitec.communtfragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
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

public class CollLineActivity extends Activity{

	private ImageView img_title_back;
	private TextView tv_title;
	private TextView tv_title_addto;
	
	private ArrayList<ColleagueStorkBean> linelist;
	private PullToRefreshListView list_collLine;
	
	private TextView tv_liebiao;
	
	/**
	 * Created on the first load and reused by the refresh listeners, which assume it already
	 * exists.
	 */
	ToolModel toolModel = null;
	/**
	 * page is the page size sent with each request, and offset is the number of rows already
	 * held: a pull-up asks for the rows after them.
	 */
	int page = 10;
	int offset = 0;
	String token = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commute);
		initRes();
	}
	

	private void initRes() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title_addto = (TextView) findViewById(R.id.tv_title_addto);
		list_collLine = (PullToRefreshListView) findViewById(R.id.list_collLine);
		tv_liebiao = (TextView) findViewById(R.id.tv_liebiao);
		
		img_title_back.setVisibility(View.VISIBLE);
		tv_title_addto.setVisibility(View.VISIBLE);
		tv_title.setText("上下班列表");
		
		// Must exist before otherLine runs, since the response handler appends to it.
		linelist = new ArrayList<ColleagueStorkBean>();
		// BOTH enables pull-down and pull-up, which are routed to the two callbacks of onrefresh.
		list_collLine.setMode(PullToRefreshBase.Mode.BOTH);
		list_collLine.setOnRefreshListener(onrefresh);
		list_collLine.setOnItemClickListener(itemclicke);
		otherLine();
		img_title_back.setOnClickListener(new Onclick());
		tv_title_addto.setOnClickListener(new Onclick());
	}

	private void otherLine() {
		SharedPreferences sp = getSharedPreferences("spLogin", MODE_PRIVATE);
        token = sp.getString("token", "");
		if (toolModel == null) {
			toolModel = new ToolModel(CollLineActivity.this);
		}
		// Also stores the token read here in the field, which later refreshes and the adapter
		// reuse.
		toolModel.otherLine(token,page+"",offset+"", new JsonOtherLine());
	}
	
	private AdapterView.OnItemClickListener itemclicke = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent(CollLineActivity.this,LineDetailActivity.class);
			// 列表带有下拉刷新的头部，位置需减一
			intent.putExtra("id", linelist.get(position-1).getId());
			startActivity(intent);
		}

	};
	
	private PullToRefreshBase.OnRefreshListener2<ListView> onrefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(
				PullToRefreshBase<ListView> refreshView) {
			// Because the list is cleared before the request, the rows are gone even if it fails;
			// the new response then fills the list from row zero.
			offset = 0;
			linelist.clear();
			toolModel.otherLine(token,page+"",offset+"", new JsonOtherLine());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, with 10 rows held the request asks for 10 rows from offset 10, and the
			// reply is appended after them.
			offset = linelist.size();
			toolModel.otherLine(token,page+"",offset+"", new JsonOtherLine());
		}
	};

	
	
	private class JsonOtherLine extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				// A missing or non-boolean code throws JSONException, which the catch below
				// handles.
				boolean code = response.getBoolean("code");
				if (code == true) {
					JSONArray dataArr = response.getJSONArray("data");
					// Any missing key makes getString throw JSONException. That skips the
					// remaining items and the list update; the catch still completes the refresh.
					for (int i = 0; i < dataArr.length(); i++) {
						JSONObject item = dataArr.getJSONObject(i);
						String id = item.getString("id");
						String userid = item.getString("userid");
						String name = item.getString("name");
						item.getString("phone");
						String address = item.getString("address");
						item.getString("ruleid");
						item.getString("rname");
						String start = item.getString("start");
						String start2 = item.getString("start2");
						String end = item.getString("end");
						String end2 = item.getString("end2");
						String content = item.getString("content");
						String sum = item.getString("sum");
						String iscar = item.getString("iscar");
						String time = item.getString("time");
						String del = item.getString("del");
						String amount = item.getString("amount");

						// Uses the fourteen-argument constructor, so the start address and address
						// id fields stay null.
						ColleagueStorkBean bean = new ColleagueStorkBean(id,
								userid,name,start,start2,end,end2,address,time,content,sum,iscar,del,amount);
						linelist.add(bean);
						}
					// Empty only when nothing has been loaded; a pull-up that returns no rows on a
					// non-empty list still takes the else branch and rebuilds the adapter.
					if (linelist.size() == 0) {
						tv_liebiao.setVisibility(View.VISIBLE);
					}else {
						tv_liebiao.setVisibility(View.GONE);
						// A new adapter over the full list is set on every successful load, which
						// resets the scroll position, hence the setSelection after it.
						CollLineAdapter adapter = new CollLineAdapter(linelist,CollLineActivity.this,2,toolModel,token);
						list_collLine.setAdapter(adapter);
						list_collLine.getRefreshableView().setSelection(offset);
					}
				} else {
					// When code is false the server message is shown, and this response leaves the
					// list unchanged.
					String msg = response.getString("msg");
					MyToast.toast(CollLineActivity.this, msg);
				}
				// Without onRefreshComplete the pull indicator stays shown, so every path through
				// this handler and both failure handlers calls it.
				list_collLine.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_collLine.onRefreshComplete();
			}
		}

		// A request that fails (offline, or an HTTP error) completes the refresh too.
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			list_collLine.onRefreshComplete();
		}

		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_collLine.onRefreshComplete();
		}
	} 
	
	/**
	 * One listener class for both title buttons, dispatching on the clicked view's id.
	 */
	private class Onclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img_title_back:
				CollLineActivity.this.finish();
				break;
            case R.id.tv_title_addto:
            	Intent intent = new Intent(CollLineActivity.this.getApplicationContext(),AddCarpoolkActivity.class);
    			startActivity(intent);
    			// Finishing here pairs with the add page's back handler, which starts a fresh list
    			// screen.
    			CollLineActivity.this.finish();
				break;
			default:
				break;
			}
		}
		
	}
}
