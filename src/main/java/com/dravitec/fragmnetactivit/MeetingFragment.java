/*
 * Pull-to-refresh list of colleagues' Stork entries, or of entries matching a searched address.
 * collStork picks collStork or sreachStork on ToolModel depending on whether address is empty,
 * passing the token from spLogin and page and offset as strings. JsonCollStork appends each
 * returned item to collstorklist and sets a new adapter. Pulling down or pressing search resets
 * offset and clears the list; pulling up sets offset to the number of items held, to fetch the
 * next ones. Fragment arguments can preset the address from the home search, or open
 * MyStorkEditActivity for a given entry id.
 */
package com.dravitec.fragmnetactivit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravitec.adapter.ColleagueStorkAdapter;
import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.MyStorkEditActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类描述：会议拼车，同事行程列表；输入地址时列出搜索到的行程
 */
public class MeetingFragment extends Fragment {
	private TextView tv_title;
	private EditText ed_meetAddress;
	private Button btn_meetAddress;
	private PullToRefreshListView list_collstork;
	private TextView tv_noStork;
	private Button btn_addStork;

	ToolModel toolModel = null;
	/**
	 * Grows across loads and is cleared only by a pull-down or a search.
	 */
	private ArrayList<ColleagueStorkBean> collstorklist;
	/**
	 * Empty string when no token has been stored.
	 */
	private String token;
	/**
	 * Sent unchanged with every request; only offset moves between requests.
	 */
	int page = 10;
	/**
	 * Index of the first item to fetch: 0 for a fresh load, or the number of items already held
	 * for the next load.
	 */
	int offset = 0;
	// 搜索的地址，为空时列出同事行程
	String address = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_meeting, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The views are found through getView(), which is only available after onCreateView has
		// returned.
		initRes();
	}

	private void initRes() {
		tv_title = (TextView) getView().findViewById(R.id.tv_title);
		ed_meetAddress = (EditText) getView().findViewById(R.id.ed_meetAddress);
		btn_meetAddress = (Button) getView().findViewById(R.id.btn_meetAddress);
		list_collstork = (PullToRefreshListView) getView().findViewById(R.id.list_collstork);
		tv_noStork = (TextView) getView().findViewById(R.id.tv_noStork);
		btn_addStork = (Button) getView().findViewById(R.id.btn_addStork);
		tv_title.setText("拼车");
		token = getActivity().getSharedPreferences("spLogin",
				Activity.MODE_PRIVATE).getString("token", "");
		collstorklist = new ArrayList<ColleagueStorkBean>();
		toolModel = new ToolModel(getActivity());
		// Both ends are enabled: pulling down reloads from the start, and pulling up loads more.
		list_collstork.setMode(Mode.BOTH);
		list_collstork.setOnRefreshListener(onrefresh);
		btn_meetAddress.setOnClickListener(new MeetOnClick());
		btn_addStork.setOnClickListener(new MeetOnClick());
		Bundle bundle = getArguments();
		if (bundle != null) {
			// 主页搜索进入：搜索主页输入的地址
			if ("home".equals(bundle.getString("intertType"))) {
				// Also put into the input box, so a later search click keeps this address unless
				// the user edits it.
				address = bundle.getString("address");
				ed_meetAddress.setText(address);
			}
			// IvdsActivity带行程id进入：打开该行程
			if ("ColleagueStorkAdapter".equals(bundle.getString("collstork"))) {
				// collStork still runs after this, so the list loads behind the screen that opens
				// here.
				Intent intent = new Intent(getActivity(), MyStorkEditActivity.class);
				intent.putExtra("id", bundle.getString("collstorkId"));
				intent.putExtra("intentactivity", "ColleagueStorkAdapter");
				startActivity(intent);
			}
		}
		collStork();
	}

	/**
	 * 同事行程，或搜索地址的行程
	 */
	private void collStork() {
		if ("".equals(address)) {
			// Both numbers go as decimal strings; for example, offset 20 is sent as "20".
			toolModel.collStork(token, page + "", offset + "", new JsonCollStork());
		} else {
			toolModel.sreachStork(token, address, page + "", offset + "", new JsonCollStork());
		}
	}

	private class MeetOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_meetAddress:
				// 地址为空时重新列出同事行程
				address = ed_meetAddress.getText().toString().trim();
				// A new search starts from the first item and drops the old results, so results
				// from two different queries never mix.
				offset = 0;
				collstorklist.clear();
				collStork();
				break;
			case R.id.btn_addStork:
				Intent intent = new Intent(getActivity(), AddStorkActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	// 上下拉刷新
	private OnRefreshListener2<ListView> onrefresh = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			offset = 0;
			collstorklist.clear();
			collStork();
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// For example, with 10 items held, the next request asks for items starting at offset
			// 10.
			offset = collstorklist.size();
			collStork();
		}
	};

	private class JsonCollStork extends JsonHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("lh", "collStork---" + response.toString());
			if (getActivity() == null) {
				return; // the meeting tab has been left: the answer is dropped
			}
			try {
				boolean code = response.getBoolean("code");
				if (code) {
					JSONArray array = response.getJSONArray("data");
					// Items are appended to what is already held. A missing key throws
					// JSONException, which is caught below, and items added before it stay in the
					// list.
					for (int i = 0; i < array.length(); i++) {
						JSONObject json = array.getJSONObject(i);
						collstorklist.add(new ColleagueStorkBean(json.getString("id"),
								json.getString("userid"), json.getString("uname"),
								json.getString("name"), json.getString("early_start"),
								json.getString("late_start"), json.getString("early_arrive"),
								json.getString("late_arrive"), json.getString("start_address"),
								json.getString("arrive_address"), json.getString("s_address"),
								json.getString("a_address"), json.getString("time"),
								json.getString("start_addressid"), json.getString("arrive_addressid"),
								json.getString("content"), json.getString("sum"),
								json.getString("iscar"), json.getString("del"),
								json.getString("amount")));
					}
					// The list is empty only when no load so far has returned items; removing the
					// adapter then keeps old rows from showing.
					if (collstorklist.size() == 0) {
						tv_noStork.setVisibility(View.VISIBLE);
						list_collstork.setAdapter(null);
					} else {
						tv_noStork.setVisibility(View.GONE);
						// A fresh adapter is set over the same growing list. setSelection(offset)
						// scrolls to the first newly loaded row, for example row 10 after the
						// second load.
						ColleagueStorkAdapter adapter = new ColleagueStorkAdapter(
								getActivity(), collstorklist);
						list_collstork.setAdapter(adapter);
						list_collstork.getRefreshableView().setSelection(offset);
					}
				} else {
					// When code is false, the server's msg text is shown instead of loading any
					// items.
					MyToast.toast(getActivity(), response.getString("msg"));
				}
				// Ends the pull animation whether code was true or false.
				list_collstork.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// On a failed request, the refresh indicator stops and the list keeps the items it
			// already had.
			list_collstork.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			// Same handling when the failure body arrives as a string instead of JSON.
			list_collstork.onRefreshComplete();
		}
	}
}
