/*
 * Lets the user search for an address, pick one of the suggestions, see it marked on a Baidu map
 * and save it to the server with its coordinates. The search button shows the map and sends the
 * typed text as a suggestion query limited to the field city. The reply fills poilist and opens a
 * drop-down list under the input. Picking an item stores its key in setAddress, clears the
 * coordinates and geocodes it, and a successful geocode moves the map and fills latitude and
 * longitude. The save button posts these with the stored token only when both coordinates are
 * non-zero and setAddress is non-empty. On success it caches the address in preferences and
 * returns to the info screen.
 */
package com.dravitec.myactivity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.baidu.mapapi.search.sug.SuggestionSearch;
import com.baidu.mapapi.search.sug.SuggestionSearchOption;
import com.dravitec.adapter.CommutPoiPopupAdapter;
import com.dravitec.bean.PoiBackBean;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAddressActivity extends Activity {
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private TextView tv_title;
	private EditText ed_chaAddress;
	private Button btn_chaAddress;
	private Button btn_changeAddress;
	private ImageView img_title_back;
	
	private TextView tv_hint;
	SharedPreferences spLogin;
	//设备号
	boolean flag_get_deviceid = false;
	
	String pendingAddress = null;
	
	//百度地图查询
	SuggestionSearch mSuggestionSearch = null;
	//建议提示消息类
	private ArrayList<PoiBackBean> poilist = null;
	//popupwindow继承listview
	PopupWindow mPopupWindow;
	ListView list_pupop = null;
	View ppview = null;
	
	/**
	 * Zero means no usable location: both are cleared on each pick and set only by a successful
	 * geocode, so the save button stays refused until then.
	 */
	double longitude;
	double latitude;
	String setAddress;
	GeoCoder geoCoder = null;
	
	/**
	 * Default city for the suggestion query, and the fallback city for a geocode when the picked
	 * item has no usable city.
	 */
	String city = "杭州";
	
	@Override
	@JavascriptInterface
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The Baidu SDK must be initialized before setContentView inflates the layout that holds
		// the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_myaddress);
		
		PushAgent.getInstance(this).onAppStart();
		initRes();
	}
	/**
	 * 初始化控件
	 */
	private void initRes() {
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("编辑地址");
	
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		
		ed_chaAddress = (EditText) findViewById(R.id.ed_chaAddress);
		btn_chaAddress = (Button) findViewById(R.id.btn_chaAddress);
		
		mMapView = (MapView) findViewById(R.id.bmapView);
		
		btn_changeAddress = (Button) findViewById(R.id.btn_changeAddress);
		
		tv_hint = (TextView) findViewById(R.id.tv_hint);
		
		img_title_back.setVisibility(View.VISIBLE);
		img_title_back.setOnClickListener(new BackOnclick());
		// Each view gets its own listener instance, but all of them dispatch on the clicked view's
		// id.
		btn_chaAddress.setOnClickListener(new BackOnclick());
		btn_changeAddress.setOnClickListener(new BackOnclick());
	}

	/**
	 * 	所有控件的监听
	 */
	private class BackOnclick implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_chaAddress:
				tv_hint.setVisibility(View.GONE);
				mMapView.setVisibility(View.VISIBLE);
				// mBaiduMap is first assigned here, and the geocode callback draws on it. The
				// popup only appears after a search, so a pick always follows this assignment.
				mBaiduMap = mMapView.getMap();
				String poistr = ed_chaAddress.getText().toString();
				// Empty text sends no query. Whitespace is not trimmed here, but the reply handler
				// checks the trimmed text before showing the popup.
				if(!"".equals(poistr)){
					//初始化查询类
					mSuggestionSearch = SuggestionSearch.newInstance();
					//设置建议的监听
					mSuggestionSearch.setOnGetSuggestionResultListener(listener);
					//获得地址的位置
					mSuggestionSearch.requestSuggestion((new SuggestionSearchOption()).keyword(poistr)
							.city(city)
							);
				}
				break;
			case R.id.btn_changeAddress:
				// setAddress is set when an item is clicked, which also clears latitude and
				// longitude until its geocode succeeds. A coordinate of exactly 0.0 counts as no
				// location.
				if(latitude != 0.0 && longitude != 0.0 && setAddress != null && !"".equals(setAddress)){
					// spLogin is assigned here, before the save request goes out, and
					// JsonSavaAddress later writes the address through this same instance.
					spLogin = getSharedPreferences("spLogin", MODE_PRIVATE);
					String token = spLogin.getString("token", "");
					
					ToolModel toolModel = new ToolModel(MyAddressActivity.this);
					// Coordinates are sent as decimal strings made by string concatenation.
					toolModel.saveAddress(token, setAddress, longitude+"", latitude+"", new JsonSavaAddress());
				}else{
					MyToast.toast(MyAddressActivity.this, "请选择地址");
				}
				
				break;
			case R.id.img_title_back:
				// Back returns to MySetInfoActivity explicitly, then closes this screen.
				Intent intent = new Intent(getApplicationContext(), MySetInfoActivity.class);
				startActivity(intent);
				finish();
				break;
			}
		}
		
		//查询快速提示的监听
		private OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {
			
			@Override
			public void onGetSuggestionResult(SuggestionResult res) {
					if(res == null
							|| res.getAllSuggestions() == null){
						MyToast.toast(MyAddressActivity.this, "没有找到你想找的地方");
					}else{
						// Each reply replaces the list with a new one, and every entry keeps a
						// reference to the whole result res.
						poilist = new ArrayList<PoiBackBean>();
						for(int i=0;i<res.getAllSuggestions().size();i++){
							String city =  res.getAllSuggestions().get(i).city;
							String district = res.getAllSuggestions().get(i).district;
							String key = res.getAllSuggestions().get(i).key;
							String uid = res.getAllSuggestions().get(i).uid;
							poilist.add(new PoiBackBean(city, district, key, uid, res));
							
						}
						if(poilist != null){
							// The popup is shown only if the field is still non-blank after
							// trimming, so clearing it before the reply arrives suppresses the
							// list.
							if(!"".equals(ed_chaAddress.getText().toString().trim())){
								showPopwindow(ed_chaAddress, poilist);
							}
						}
						
					}
			}
		};
			
		private class JsonSavaAddress extends JsonHttpResponseHandler{
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					JSONObject response) {
				super.onSuccess(statusCode, headers, response);
				
				Log.e("lh", "JsonSavaAddress---"+response.toString());
				
				try {
					// The reply must carry a boolean "code" and a string "msg". If either is
					// missing, a JSONException is thrown and only printed, so no toast is shown
					// and the screen stays.
					boolean code = response.getBoolean("code");
					String msg = response.getString("msg");
					if(code){
						MyToast.toast(MyAddressActivity.this, msg);
						
						SharedPreferences.Editor editor = spLogin.edit();
						// The address is cached under "address" in the same "spLogin" file that
						// holds the token.
						editor.putString("address", setAddress);
						editor.commit();
						
						Intent intent = new Intent(getApplicationContext(), MySetInfoActivity.class);
						startActivity(intent);
						
						finish();
					}else {
						MyToast.toast(MyAddressActivity.this, msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}
	}
	
	/**
	 * 	显示popupwindow
	 * @param vi
	 * @param poilist
	 */
	public void showPopwindow(View vi, ArrayList<PoiBackBean> poilist){
		// The width is measured from the input at call time, but it is used only when the popup is
		// first created, so later calls keep the first size.
		int with = ed_chaAddress.getWidth();
		//关闭查询
		mSuggestionSearch.destroy();
		if(mPopupWindow == null){
			ppview = LayoutInflater
					.from(getApplicationContext()).inflate(
							R.layout.pupop_edittext, null);
			list_pupop = (ListView) ppview
					.findViewById(R.id.list_pupop);
			// Height is one third of the display, so a 1920 px tall screen gives a 640 px list.
			mPopupWindow = new PopupWindow(ppview,
					with,
					getWindowManager().getDefaultDisplay().getHeight() / 3
					);
		}
		
		//获取焦点，不允许外部触摸
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// 生成适配器，传入地址的数组
		CommutPoiPopupAdapter adapter = new CommutPoiPopupAdapter(getApplicationContext(),
				poilist);
		// 设置显示内容
		list_pupop.setAdapter(adapter);
		// 一定要设置，要不获取不了焦点
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());

		mPopupWindow.setFocusable(true);
		// The list drops down below vi, which here is always the address field.
		mPopupWindow.showAsDropDown(vi);
		//为popupwindow里面的listview绑定监听
		list_pupop.setOnItemClickListener(new PpOnItemClick());
	}
	
	/**
	 * 	弹出列表的监听
	 */
	private class PpOnItemClick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// position indexes poilist, the same list handed to the adapter in showPopwindow, so
			// rows and entries line up.
			setAddress = poilist.get(position).getKey();
			ed_chaAddress.setText(poilist.get(position).getKey());
			// Clearing the coordinates stops the previous pick's location from being saved with
			// this new address until its own geocode returns.
			latitude = 0.0;
			longitude = 0.0;
			
			//通过地址取到地图上的点
			if(geoCoder != null){
				// The previous geocoder is released before a new one is made, so only the latest
				// geocoder and listener stay alive.
				geoCoder.destroy();
			}
			geoCoder = GeoCoder.newInstance();
			geoCoder.setOnGetGeoCodeResultListener(new GetGeoCode());
			// The first request uses the item's city and key as given.
			geoCoder.geocode(new GeoCodeOption().city(
					poilist.get(position).getCity())
					.address(poilist.get(position).getKey()));
			
			String listcity = poilist.get(position).getCity();
			String listaddress = poilist.get(position).getKey();
			String edaddress = ed_chaAddress.getText().toString().trim();
			
			// A second request is chosen by which fields are present, and the literal text "null"
			// counts as absent. Both present gives the item's city and key. City only gives that
			// city with the trimmed field text, which by now equals the key. Key only gives the
			// default city with the key. Neither gives the default city with the field text.
			if((listcity != null && !listcity.equals("null"))
					|| (listaddress != null && !listaddress.equals("null"))){
				if(listcity != null && !listcity.equals("null")){
					if(listaddress != null && !listaddress.equals("null")){
						//定位到地图的位置
						geoCoder.geocode(new GeoCodeOption().city(listcity).address(listaddress));
					}else{
						geoCoder.geocode(new GeoCodeOption().city(listcity).address(edaddress));
					}
				}else{
					geoCoder.geocode(new GeoCodeOption().city(city).address(listaddress));
				}
			}else{
				geoCoder.geocode(new GeoCodeOption().city(city).address(edaddress));
			}
			
			//关闭推荐地址
			if(mPopupWindow != null){
				// The list closes once a choice is made.
				mPopupWindow.dismiss();
			}
			
		}
		
	}
	
	//定位到地图的中心
	private class GetGeoCode implements OnGetGeoCoderResultListener{
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// On failure latitude and longitude stay cleared by the pick.
			if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
				Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			// Each success adds a marker and removes none, so several picks leave several markers
			// on the map.
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));

			//经纬度
			latitude = result.getLocation().latitude;
			longitude = result.getLocation().longitude;
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			if ((result == null) || (result.error != SearchResult.ERRORNO.NO_ERROR)) {
				Toast.makeText(getApplicationContext(), "抱歉，未能找到结果", Toast.LENGTH_LONG)
						.show();
				return;
			}
			mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation())
					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，实现地图生命周期管理
		mMapView.onDestroy();
		// The geocoder is released here, while the suggestion search is released in showPopwindow
		// instead.
		if(geoCoder != null){
			geoCoder.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 在activity执行onResume时执行mMapView. onResume ()，实现地图生命周期管理
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView. onPause ()，实现地图生命周期管理
		mMapView.onPause();
	}
}
