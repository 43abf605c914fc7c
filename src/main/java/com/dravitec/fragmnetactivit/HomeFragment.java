/*
 * Runs the home tab: a pull-to-refresh list of colleague trips fetched ten rows at a time through
 * ToolModel, a title icon whose image is set from the isReadNews answer, a search box with a
 * type-picker popup, and a radio group of shortcuts. initRes runs once the activity exists; it
 * binds the views, reads the saved login token and fires both requests. The JSON handlers then
 * fill cStorkList and rebuild the list adapter. cStorkList, offest and token are shared by the
 * first load, the refresh listener and the handlers. Some shortcuts open activities, others post a
 * numbered Message to IvdsActivity, and a search swaps MeetingFragment into the activity's frame.
 */
package com.dravitec.fragmnetactivit;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dravitec.adapter.CollStorkAdapter;
import com.dravitec.adapter.HomeSreachTypePpAdapter;
import com.dravitec.bean.ColleagueStorkBean;
import com.dravitec.ivds.IvdsActivity;
import com.dravitec.ivds.NewsInfoActivity;
import com.dravitec.ivds.R;
import com.dravitec.meetingfragment.fragment.AddStorkActivity;
import com.dravitec.model.ToolModel;
import com.dravitec.myactivity.MyStorkActivity;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment {
	private ImageView img_title_file;
	private TextView tv_searchType;
	private EditText et_homeSreach;
	private TextView tv_homeStorkSearch;
	private RadioGroup rg_homeStork;
	private RadioButton rb_add_stork;
	private RadioButton rb_meeting_carpool;
	private RadioButton rb_commute_carpool;
	private RadioButton rb_my_stork;
	private PullToRefreshListView list_collStork;
	private TextView tv_pinche;
	private Button btn_pinche;

	// 接口Model
	ToolModel toolModel = null;
	Handler handler = new Handler();

	// 查询类型pupwindow
	private PopupWindow searchTypePopup;
	ArrayList<String> typelist;
	boolean isGall = false;
	// 同行数据
	int offest = 0;
	/**
	 * Holds every trip row loaded since the last pull-down; its size is the offset for the next
	 * pull-up page.
	 */
	private ArrayList<ColleagueStorkBean> cStorkList;
	/**
	 * Login token read from the "spLogin" preferences in initRes and sent with every request.
	 */
	private String token;
	ListView list_pupop = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_home2, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are looked up here rather than in onCreateView, because getView() and
		// getActivity() are both available by this point.
		initRes();
	}

	private void initRes() {
		img_title_file = (ImageView) getView().findViewById(R.id.img_title_file);
		img_title_file.setVisibility(View.VISIBLE);
		tv_searchType = (TextView) getView().findViewById(R.id.tv_searchType);
		et_homeSreach = (EditText) getView().findViewById(R.id.et_homeSreach);
		tv_homeStorkSearch = (TextView) getView().findViewById(R.id.tv_homeStorkSearch);
		rg_homeStork = (RadioGroup) getView().findViewById(R.id.rg_homeStork);
		rb_add_stork = (RadioButton) getView().findViewById(R.id.rb_add_stork);
		rb_meeting_carpool = (RadioButton) getView().findViewById(R.id.rb_meeting_carpool);
		rb_commute_carpool = (RadioButton) getView().findViewById(R.id.rb_commute_carpool);
		rb_my_stork = (RadioButton) getView().findViewById(R.id.rb_my_stork);
		list_collStork = (PullToRefreshListView) getView().findViewById(R.id.list_collStork);
		tv_pinche = (TextView) getView().findViewById(R.id.tv_pinche);
		btn_pinche = (Button) getView().findViewById(R.id.btn_pinche);
		// BOTH enables pull-down and pull-up; both gestures are handled by onrefresh.
		list_collStork.setMode(Mode.BOTH);
		list_collStork.setOnRefreshListener(onrefresh);
		list_collStork.setOnScrollListener(new OnScrollList());
		SharedPreferences sp = getActivity().getSharedPreferences("spLogin",
				Activity.MODE_PRIVATE);
		token = sp.getString("token", "");
		// collStork creates toolModel and cStorkList before any pull gesture can fire, so the
		// refresh listener can use them without null checks.
		collStork();
		MynewsInfo();
		img_title_file.setOnClickListener(new HomeOnClick());
		rb_add_stork.setOnClickListener(new HomeOnClick());
		rb_meeting_carpool.setOnClickListener(new HomeOnClick());
		rb_commute_carpool.setOnClickListener(new HomeOnClick());
		rb_my_stork.setOnClickListener(new HomeOnClick());
		tv_homeStorkSearch.setOnClickListener(new HomeOnClick());
		tv_searchType.setOnClickListener(new HomeOnClick());
	}

	/**
	 * 加载同事行程数据
	 */
	private void collStork() {
		// A fresh list is created, so rows from an earlier load are not carried into this one.
		cStorkList = new ArrayList<ColleagueStorkBean>();
		if (toolModel == null) {
			toolModel = new ToolModel(getActivity());
		}
		// "10" is the page size and offest the first row to return; both are sent as strings.
		toolModel.myStork(token, "10", offest + "", new CollStorkJson());
	}

	private void MynewsInfo() {
		if (toolModel == null) {
			toolModel = new ToolModel(getActivity());
		}
		toolModel.isReadNews(token, new JsonIsReadNews());
	}

	private class HomeOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// rb_meeting_carpool posts what=1, rb_commute_carpool posts what=2, and a non-empty
			// search posts what=3; the other cases start activities or open the popup.
			switch (v.getId()) {
			case R.id.img_title_file:
				Intent newsIntent = new Intent(getActivity(),
						NewsInfoActivity.class);
				startActivity(newsIntent);
				break;
			case R.id.rb_add_stork:
				Intent addIntent = new Intent(getActivity(),
						AddStorkActivity.class);
				startActivity(addIntent);
				break;
			case R.id.rb_meeting_carpool:
				Meg(1);
				break;
			case R.id.rb_commute_carpool:
				Meg(2);
				break;
			case R.id.rb_my_stork:
				Intent myStorkIntent = new Intent(getActivity(),
						MyStorkActivity.class);
				startActivity(myStorkIntent);
				break;
			case R.id.tv_searchType:
				showPopwindow(tv_searchType);
				break;
			case R.id.tv_homeStorkSearch:
				String address = et_homeSreach.getText().toString().trim();
				// A search goes ahead only when the trimmed text is non-empty; the address and the
				// "home" origin are passed to MeetingFragment as arguments.
				if(!"".equals(address) && address != null){
					MeetingFragment meetingFragment = new MeetingFragment();
					Bundle bundle = new Bundle();
					bundle.putString("address", address);
					bundle.putString("intertType", "home");
					replceFragment(meetingFragment, bundle);
					Meg(3);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 显示popupwindow
	 * 
	 * @param vi
	 */
	@SuppressWarnings("deprecation")
	public void showPopwindow(View vi) {
		// The popup takes the width of the type label when it is first built.
		int with = tv_searchType.getWidth();
		if (searchTypePopup == null) {
			View ppview = LayoutInflater.from(getActivity()).inflate(
					R.layout.pupop_edittext, null);
			list_pupop = (ListView) ppview.findViewById(R.id.list_pupop);
			// The popup is built once and reused; its height is one sixth of the display, e.g. 320
			// px on a 1920 px tall screen.
			searchTypePopup = new PopupWindow(ppview, with, getActivity()
					.getWindowManager().getDefaultDisplay().getHeight() / 6);
		}
		// The type list and its adapter are rebuilt on every show, so typelist always holds the
		// two entries that the click handler reads.
		typelist = new ArrayList<String>();
		typelist.add("拼车");
		typelist.add("上下班");
		HomeSreachTypePpAdapter adapter = new HomeSreachTypePpAdapter(typelist,
				getActivity());
		list_pupop.setAdapter(adapter);
		// A background drawable together with setFocusable(true) lets a touch outside the popup or
		// the back key dismiss it.
		searchTypePopup.setBackgroundDrawable(new BitmapDrawable());
		searchTypePopup.setFocusable(true);
		searchTypePopup.showAsDropDown(vi);
		list_pupop.setOnItemClickListener(new PpOnitentClick());
	}

	
	private class PpOnitentClick implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			switch (view.getId()) {
			case R.id.tv_searchType:
				tv_searchType.setText(typelist.get(position));
				searchTypePopup.dismiss();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Parses one page of trips, appends it to cStorkList and rebinds the list; each path ends the
	 * pull-to-refresh indicator.
	 */
	private  class  CollStorkJson extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			Log.e("lh", "myStork---" + response.toString());
			if (getActivity() == null) {
				return; // the home tab has been left: the answer is dropped
			}
			try {
				boolean code = response.getBoolean("code");
				if (code) {
					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						// getString throws JSONException when a key is missing. Rows parsed before
						// the bad entry stay in cStorkList, but the adapter is not rebuilt for
						// that page.
						JSONObject object = data.getJSONObject(i);
						String id = object.getString("id");
						String userid = object.getString("userid");
						String uname = object.getString("uname");
						String name = object.getString("name");
						String early_start = object.getString("early_start");
						String late_start = object.getString("late_start");
						String early_arrive = object.getString("early_arrive");
						String late_arrive = object.getString("late_arrive");
						String start_addressid = object
								.getString("start_addressid");
						String start_address = object
								.getString("start_address");
						String arrive_addressid = object
								.getString("arrive_addressid");
						String arrive_address = object
								.getString("arrive_address");
						String content = object.getString("content");
						String sum = object.getString("sum");
						String iscar = object.getString("iscar");
						String time = object.getString("time");
						String del = object.getString("del");
						String amount = object.getString("amount");
						String s_address = object.getString("s_address");
						String a_address = object.getString("a_address");
						cStorkList.add(new ColleagueStorkBean(id, userid,
								uname, name, early_start, late_start,
								early_arrive, late_arrive, start_address,
								arrive_address, s_address, a_address, time,
								start_addressid, arrive_addressid, content,
								sum, iscar, del, amount));
					}
					Log.e("lh", "length---" + data.length());
					//没有同行
					if(cStorkList.size() == 0){
						tv_pinche.setVisibility(View.VISIBLE);
						btn_pinche.setVisibility(View.VISIBLE);
						btn_pinche.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent intentadd = new Intent(getActivity(), AddStorkActivity.class);
								startActivity(intentadd);
							}
						});
					}else{
						tv_pinche.setVisibility(View.GONE);
						btn_pinche.setVisibility(View.GONE);
						// A new adapter is built over the whole list for every page, rather than
						// notifying the existing one.
						CollStorkAdapter adapter = new CollStorkAdapter(
								getActivity(), cStorkList, 1,toolModel,token);
						list_collStork.setAdapter(adapter);
						// After a pull-up from 10 held rows, offest is 10, so the list jumps to
						// index 10, the first new row; after a pull-down it is 0 and the list
						// returns to the top.
						list_collStork.getRefreshableView().setSelection(offest);
					}
				} else {
					MyToast.toast(getActivity(), "同事行程解析失败");
				}
				// This runs whether code is true or false; a JSONException ends the refresh below.
				list_collStork.onRefreshComplete();
			} catch (JSONException e) {
				e.printStackTrace();
				list_collStork.onRefreshComplete();
			}
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				Throwable throwable, JSONObject errorResponse) {
			super.onFailure(statusCode, headers, throwable, errorResponse);
			// Without this call the refresh header would keep spinning after a network error.
			list_collStork.onRefreshComplete();
		}
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
			super.onFailure(statusCode, headers, responseString, throwable);
			list_collStork.onRefreshComplete();
		}
	}
	
	/**
	 * Swaps the title icon between two drawables by the boolean code in the answer. No failure
	 * override exists, so on a network error the icon keeps its current image.
	 */
	private class JsonIsReadNews extends JsonHttpResponseHandler{
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			try {
				boolean code = response.getBoolean("code");
				if(code){
					img_title_file.setImageResource(R.drawable.cuntom_title_befile);
				}else{
					img_title_file.setImageResource(R.drawable.title_file);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Arguments must be set before the commit. The fragment replaces whatever sits in
	 * fl_ivdsFrame, and the transaction is not added to the back stack.
	 */
	private void replceFragment(Fragment fragment, Bundle bundle) {
		FragmentManager fManager = getFragmentManager();
		FragmentTransaction fTransaction = fManager.beginTransaction();

		fragment.setArguments(bundle);
		fTransaction.replace(R.id.fl_ivdsFrame, fragment);
		fTransaction.commit();
	}
	
	/**
	 * 向IvdsActivity发送Msg
	 * 
	 * @param i
	 *            发送的what事件
	 */
	public void Meg(int i) {
		// Message.obtain takes a message from the shared pool. Delivery depends on
		// IvdsActivity.mHandler being set.
		Message message = Message.obtain();
		message.what = i;
		IvdsActivity.mHandler.sendMessage(message);
	}

	/**
	 * 下拉刷新 / 上拉加载更多
	 */
	private OnRefreshListener2<ListView> onrefresh = new OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Resetting the offset and clearing the held rows makes the first page replace the
			// list rather than append to it.
			offest = 0;
			cStorkList.clear();
			toolModel.myStork(token, "10", offest + "", new CollStorkJson());
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The next page starts after the rows held, so a cancelled row or a failed page
			// skips no route.
			offest = cStorkList.size();
			// For example, with 20 rows held the request asks for rows starting at 20.
			toolModel.myStork(token, "10", offest + "", new CollStorkJson());
		}
	};
	
	/**
	 * The last visible position is saved when a touch scroll starts and compared when scrolling
	 * stops.
	 */
	private class OnScrollList implements OnScrollListener{
		/**
		 * Last visible position recorded when a touch scroll begins.
		 */
		int lvIndext = 0;
		int scrolled = 0;
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// Example: a scroll that starts with row 5 last visible and stops at row 9 moves
				// 4, which is more than 2, so the radio group is hidden; stopping at row 7 moves
				// only 2 and changes nothing.
				scrolled =view.getLastVisiblePosition();
				if(scrolled > lvIndext){
					if(scrolled - lvIndext > 2){
						rg_homeStork.setVisibility(View.GONE);
					}
				}else{
					// On a scroll that did not move further down, the group is shown again only
					// when the last visible position is 0.
					if(scrolled == 0){
						rg_homeStork.setVisibility(View.VISIBLE);
					}
				}
				break;
            case SCROLL_STATE_TOUCH_SCROLL:
            	lvIndext = view.getLastVisiblePosition();
            	break;
			}
		}
		
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Reaching the top of the list always shows the shortcut group again, even while the
			// list is still moving.
			if(firstVisibleItem == 0){
				rg_homeStork.setVisibility(View.VISIBLE);
			}
		}
	}

}
