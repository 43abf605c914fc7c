/*
 * Shows a commute map tab that puts the user's saved lines on a Baidu map as markers and lets the
 * user search for a place. When the activity is created, it wires the title and search button,
 * builds the location client and requests the lines; the reply becomes markers, and clicking one
 * opens that line's detail screen. Location fixes update the "my location" layer and the city
 * field, which then scopes suggestion searches. The search button requests suggestions, the
 * results fill a popup list, and picking an entry geocodes it and drops a plain marker there.
 * Location tracking starts in onStart and stops in onStop and onDestroy.
 */
package com.dravitec.fragmnetactivit;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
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
import com.dravitec.bean.LinesBean;
import com.dravitec.bean.PoiBackBean;
import com.dravitec.communtfragment.CollLineActivity;
import com.dravitec.communtfragment.LineDetailActivity;
import com.dravitec.ivds.R;
import com.dravitec.model.ToolModel;
import com.dravitec.util.MyToast;
import com.dravitec.vids.baidu.ClusterItem;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommuteFragment extends Fragment {

	/**
	 * Cleared by the first location fix, so only that fix moves and zooms the camera; later fixes
	 * move just the location dot.
	 */
	private boolean isFirstIn = true;

	
	private TextView tv_title_addto, tv_title;// 点击进入路线的

	private AutoCompleteTextView ed_poiAddress;
	private Button btn_poiAddress;
	// 百度地图的使用
	BitmapDescriptor mCurrentMarker;
	private MapView mMapView;
	private BaiduMap mBaiduMap;
	private LocationClient mLocationClient;
	private MyLocationListener mLocationListener;
	/**
	 * Coordinates of the latest fix, written by MyLocationListener and read there to centre the
	 * map on the first fix.
	 */
	private double mLatitude;
	private double mLongtitude;

	// poi的POPUP
	PopupWindow mPopupWindow;
	String poicat;
	/**
	 * A new instance is built for each accepted search press and destroyed once its result is
	 * handled, either in the listener or in showPopwindow.
	 */
	SuggestionSearch mSuggestionSearch = null;

	// 正向编码value
	GeoCoder geoCoder = null;
	/**
	 * Scope for suggestion searches and fallback geocodes; each location fix overwrites it with
	 * that fix's city.
	 */
	String city = "杭州";

	/**
	 * Replaced by every suggestion result; PpOnItemClick indexes into it by list position, so it
	 * must stay the list the popup adapter was built from.
	 */
	private ArrayList<PoiBackBean> poilist = null;

	ListView list_pupop = null;
	View ppview = null;
	/**
	 * Key of the last picked suggestion; a search press while the box still holds exactly this
	 * text starts no new search.
	 */
	private String setAddress = "";
	private long edTime = 0;

	/**
	 * One marker layout shared by all lines; each marker takes a bitmap snapshot of it, so later
	 * text and icon changes do not alter earlier markers.
	 */
	private View makerview = null;

	/**
	 * Filled by JsonGetLines and read by Maker by index, so marker y always stands for lineslist
	 * entry y.
	 */
	private ArrayList<LinesBean> lineslist; // 信息list

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The map SDK is initialised with the application context before the layout holding the
		// MapView is inflated.
		SDKInitializer.initialize(getActivity().getApplicationContext());
		View view = inflater.inflate(R.layout.fragment_commute, null);

		btn_poiAddress = (Button) view.findViewById(R.id.btn_poiAddress);
		ed_poiAddress = (AutoCompleteTextView) view.findViewById(R.id.ed_poiAddress);

		tv_title_addto = (TextView) view.findViewById(R.id.tv_title_addto);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		tv_title_addto.setVisibility(View.VISIBLE);
		tv_title_addto.setText("列表");
		tv_title.setText("上下班");
		// 获取百度地图
		mMapView = (MapView) view.findViewById(R.id.bmapView);
		return view;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Wiring waits until here because it needs both the host activity and the views found in
		// onCreateView.
		initRes();
	}

	/**
	 * BdLocate must run first: it assigns mBaiduMap, which the marker-click registration below and
	 * the later Maker call both use; getLines only starts a request, so the markers appear once
	 * the reply arrives.
	 */
	private void initRes() {
		tv_title_addto.setOnClickListener(new Onclick());
		btn_poiAddress.setOnClickListener(new Onclick());

		// 定位
		BdLocate();
		// 加载数据
		getLines();
		mBaiduMap.setOnMarkerClickListener(onmarkerclick);

	}

	/**
	 * poi搜索监听
	 */
	private OnGetSuggestionResultListener listener = new OnGetSuggestionResultListener() {

		@Override
		public void onGetSuggestionResult(SuggestionResult res) {

			// Each result replaces the list the popup and item clicks read from.
			poilist = new ArrayList<PoiBackBean>();
			// A search with no suggestions frees the search object, shows a toast and leaves
			// poilist empty.
			if (res.getAllSuggestions() == null) {
				mSuggestionSearch.destroy();
				MyToast.toast(getActivity(), "没有搜索到你想找的地方");
				return;
			}
			for (int i = 0; i < res.getAllSuggestions().size(); i++) {
				String city = res.getAllSuggestions().get(i).city;
				String district = res.getAllSuggestions().get(i).district;
				String key = res.getAllSuggestions().get(i).key;
				String uid = res.getAllSuggestions().get(i).uid;

				poilist.add(new PoiBackBean(city, district, key, uid, res));

			}

			// The popup only opens while the box still holds text; if the user cleared it
			// meanwhile, the search object is destroyed and a toast shown instead.
			if (poilist != null && !"".equals(ed_poiAddress.getText().toString().trim())) {
				// 搜索地址建议
				showPopwindow(ed_poiAddress, poilist);
			} else {
				mSuggestionSearch.destroy();
				MyToast.toast(getActivity(), "没有搜索到你想找的地方");
			}

		}

	};

	/**
	 * 百度定位使用
	 */
	private void BdLocate() {
		// Turns on the location layer and builds a client that, once started in onStart, reports
		// high-accuracy fixes in bd09ll coordinates with address and nearby-place data.
		mBaiduMap = mMapView.getMap();
		mBaiduMap.setMyLocationEnabled(true); // 开启定位图层

		mLocationClient = new LocationClient(getActivity()); // 初始化定位类
		mLocationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(mLocationListener); // 注册监听函数

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置精度模式
		option.setCoorType("bd09ll"); // 坐标格式
		option.setIsNeedAddress(true);// 设置定位结果是否包含地址信息
		option.setOpenGps(true); // 打开GPS
		// Asks for a new fix every 5000 ms while the client runs.
		option.setScanSpan(5000);// 设置扫描时间
		option.setIsNeedLocationDescribe(true); // 获取当前位置描述
		option.setIsNeedLocationPoiList(true); // 获取当前周边的信息
		option.setIgnoreKillProcess(false);// 退出后停止定位
		option.SetIgnoreCacheException(false); // 不忽略缓存异常
		mLocationClient.setLocOption(option);
	}

	/**
	 * 自定义Marker
	 */
	@SuppressWarnings("null")
	private void Maker() {
		// For each line, index y sets the shared layout's text to the content, cut to six
		// characters plus "..." (e.g. "abcdefgh" shows as "abcdef..."), picks the green icon when
		// iscar is "1", snapshots the layout and adds the marker.
		makerview = LayoutInflater.from(getActivity()).inflate(R.layout.custom_baidumark, null);
		TextView tv_name = (TextView) makerview.findViewById(R.id.tv_name);
		ImageView iv_img = (ImageView) makerview.findViewById(R.id.iv_img);
		List<MyItem> items = new ArrayList<MyItem>();
		LatLng latLng = null;

		for (int i = 0; i < lineslist.size(); i++) {
			latLng = new LatLng(lineslist.get(i).getLat(), lineslist.get(i).getLot());
			items.add(new MyItem(latLng));
		}
		for (int y = 0; y < items.size(); y++) {
			// With null content, the text and icon set for the previous line stay in the layout
			// and go into this marker's snapshot.
			if (lineslist.get(y).getContent() != null) {
				String textconten = lineslist.get(y).getContent();
				if (textconten.length() > 6) {
					textconten = textconten.substring(0, 6) + "...";
				}
				tv_name.setText(textconten);
				if (lineslist.get(y).getIscar().equals("1")) {
					iv_img.setBackgroundResource(R.drawable.icon_gcodinggreen);
				} else {
					iv_img.setBackgroundResource(R.drawable.icon_gcoding); // 替换Marker的bitmap
				}

			}
			BitmapDescriptor bitmap = BitmapDescriptorFactory.fromView(makerview);

			// zIndex y draws later lines above earlier ones where markers overlap.
			OverlayOptions option = new MarkerOptions().position(items.get(y).mPosition).icon(bitmap).zIndex(y)
					.title("内容" + y);
			Marker marker = (Marker) mBaiduMap.addOverlay(option);
			Bundle bundle = new Bundle();
			// The whole LinesBean rides on the marker under "info", which onmarkerclick reads
			// back.
			bundle.putSerializable("info", lineslist.get(y));
			marker.setExtraInfo(bundle); // 为标记添加Bundle信息，点击事件时候的数据传递
		}
		// After the loop latLng holds the last line's position, so the map centres on that line.
		// With no line it is null and the map stays where it is.
		if (latLng != null) {
			MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(latLng);
			mBaiduMap.setMapStatus(msu);
		}
	}

	/**
	 * MarkerClick监听
	 */
	public BaiduMap.OnMarkerClickListener onmarkerclick = new BaiduMap.OnMarkerClickListener() {

		@Override
		public boolean onMarkerClick(Marker marker) {

			boolean boolbar = false;
			// Markers added by GetGeoCode carry no bundle, so they land here; returning false
			// leaves the click to the map's default handling.
			Bundle bundle = marker.getExtraInfo();
			if (bundle == null) {
				MyToast.toast(getActivity(), "抱歉您点的是定位坐标，没有详细信息");
				return false;

			} else {
				LinesBean linesinfo = (LinesBean) bundle.getSerializable("info");
				Intent intent = new Intent(getActivity(), LineDetailActivity.class);
				// The detail screen gets only the line id plus a tag naming this fragment as the
				// caller.
				intent.putExtra("id", linesinfo.getId());
				intent.putExtra("intentactivity", "commutefragment");
				getActivity().startActivity(intent);
				boolbar = true;
			}

			return boolbar;
		}
	};

	/**
	 * 获取数据
	 */
	private void getLines() {
		lineslist = new ArrayList<LinesBean>();
		// The token is read from the "spLogin" preferences; if none was saved, an empty string is
		// sent.
		String token = getActivity().getSharedPreferences("spLogin", Context.MODE_PRIVATE).getString("token", "");
		ToolModel toolModel = new ToolModel(getActivity());
		// The handler passed here receives the JSON reply.
		toolModel.getLines(token, new JsonGetLines());

	}

	private class JsonGetLines extends JsonHttpResponseHandler {

		@Override
		public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
			super.onSuccess(statusCode, headers, response);
			if (getActivity() == null) {
				return; // the commute tab has been left: the answer is dropped
			}
			try {
				// A missing or non-boolean "code" throws JSONException, which is only printed, so
				// no markers are drawn; a false code shows the server's "msg" instead.
				boolean code = response.getBoolean("code");
				if (code == true) {

					JSONArray data = response.getJSONArray("data");
					for (int i = 0; i < data.length(); i++) {
						JSONObject object = data.getJSONObject(i);
						String id = object.getString("id");
						String lot = object.getString("lot");
						String iscar = object.getString("iscar");
						String lat = object.getString("lat");
						String userid = object.getString("userid");
						String content = object.getString("content");
						// org.json's getString turns a JSON null into the text "null", so rows
						// without usable coordinates are skipped rather than placed.
						if (lat != null && !lat.equals("null") && lot != null && !lot.equals("null")) {
							// LinesBean takes longitude before latitude; Maker builds LatLng from
							// getLat and getLot in that order.
							lineslist.add(new LinesBean(id, Double.parseDouble(lot), Double.parseDouble(lat), content,
									userid, iscar));
						}
					}
					// Maker runs once the whole list is built; with an empty list it adds nothing
					// and leaves the camera where it is.
					Maker();
				} else {
					String msg = response.getString("msg");
					MyToast.toast(getActivity(), msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};

	private class Onclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Intent intet = null;

			switch (v.getId()) {
			case R.id.tv_title_addto:
				intet = new Intent(getActivity(), CollLineActivity.class);
				startActivity(intet);
				break;
			case R.id.btn_poiAddress:
				String poistr = ed_poiAddress.getText().toString();
				// Pressing search again right after picking a suggestion, with the text unchanged,
				// starts no new request.
				if (!poistr.equals(setAddress)) {
					mSuggestionSearch = SuggestionSearch.newInstance(); // 检索对象
					mSuggestionSearch.setOnGetSuggestionResultListener(listener); // 设置事件
					mSuggestionSearch
							.requestSuggestion(new SuggestionSearchOption().keyword(poistr).city(city));
				}

				break;
			default:
				break;
			}
		}

	}

	/**
	 * 显示地址自动补全并设置地址数据
	 */
	public void showPopwindow(View vi, ArrayList<PoiBackBean> poilist) {

		// The popup matches the box's width; its height, a third of the display height, is fixed
		// when it is first created, and later calls reuse it with a fresh adapter.
		int with = ed_poiAddress.getWidth();
		mSuggestionSearch.destroy();
		if (mPopupWindow == null) {
			ppview = LayoutInflater.from(getActivity()).inflate(R.layout.pupop_edittext, null);
			list_pupop = (ListView) ppview.findViewById(R.id.list_pupop);

			mPopupWindow = new PopupWindow(ppview, with, getActivity().getWindowManager().getDefaultDisplay()
					.getHeight() / 3);
		}
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		CommutPoiPopupAdapter adapter = new CommutPoiPopupAdapter(getActivity(), poilist);
		list_pupop.setAdapter(adapter);

		// 以下设置点击其他地方消失，和返回键消失
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setFocusable(true);
		mPopupWindow.showAsDropDown(vi);
		// The click listener is set after the popup is shown, but before any item can be tapped.
		list_pupop.setOnItemClickListener(new PpOnItemClick());
	}

	/**
	 * 地址下的点击事件 并返回坐标
	 */
	private class PpOnItemClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Recording the key makes the next search press with this text a no-op.
			setAddress = poilist.get(position).getKey();
			ed_poiAddress.setText(poilist.get(position).getKey());
			// The location layer stays off until onStart turns it on again.
			mBaiduMap.setMyLocationEnabled(false); // 关闭自身位置展示
			// Only one geocoder is alive at a time: the previous one is freed before a new one is
			// made, and onDestroy frees the last.
			if (geoCoder != null) {
				geoCoder.destroy();
			}
			geoCoder = GeoCoder.newInstance(); // 编码搜素
			geoCoder.setOnGetGeoCodeResultListener(new GetGeoCode());
			String listcity = poilist.get(position).getCity(); // 选择的列表
			String listaddress = poilist.get(position).getKey();

			String edaddress = ed_poiAddress.getText().toString().trim();

			// The string "null" counts as missing. Both city and key present: geocode the key in
			// that city. City only: geocode the box text in that city. Key only: geocode the key
			// in the current city field. Neither: geocode the box text in the current city field.
			if ((listcity != null && !listcity.equals("null")) || (listaddress != null && !listaddress.equals("null"))) {
				if (listcity != null && !listcity.equals("null")) {
					if (listaddress != null && !listaddress.equals("null")) {
						geoCoder.geocode(new GeoCodeOption().city(listcity).address(listaddress)); // 编码
					} else {
						geoCoder.geocode(new GeoCodeOption().city(listcity).address(edaddress)); // 编码
					}
				} else {
					geoCoder.geocode(new GeoCodeOption().city(city).address(listaddress)); // 编码
				}
			} else {
				geoCoder.geocode(new GeoCodeOption().city(city).address(edaddress)); // 编码
			}

			// The popup closes after the geocode request is sent; its result arrives later in
			// GetGeoCode.
			if (mPopupWindow != null) {
				mPopupWindow.dismiss();
			}
		}
	}

	/**
	 * 地址搜索编码处理
	 */

	private class GetGeoCode implements OnGetGeoCoderResultListener {

		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// 地址编码
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				// The searched place gets a plain marker with no bundle, and the camera centres on
				// it; markers from earlier searches remain.
				mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			} else {
				Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
			// 地址解码
			if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR) {
				mBaiduMap.addOverlay(new MarkerOptions().position(result.getLocation()).icon(
						BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(result.getLocation()));
			} else {
				Toast.makeText(getActivity(), "抱歉，未能找到结果", Toast.LENGTH_LONG).show();
			}

		}
	}

	/**
	 * 使用定位
	 */
	private class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// Each fix feeds the location layer, using the reported radius as accuracy and a fixed
			// direction of 100.
			if (location != null && mMapView != null) {
				MyLocationData locData = new MyLocationData.Builder().accuracy(location.getRadius())// 设置定位数据的精度信息，单位：米
						.direction(100)// 此处设置开发者获取到的方向信息，顺时针0-360
						.latitude(location.getLatitude()).longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData);// 设置定位数据
				mLatitude = location.getLatitude();
				mLongtitude = location.getLongitude();
				// Later suggestion searches and fallback geocodes use this city.
				city = location.getCity();
				if (isFirstIn) {
					isFirstIn = false;
					LatLng latLng = new LatLng(mLatitude, mLongtitude);
					MapStatusUpdate msu = MapStatusUpdateFactory.newLatLngZoom(latLng,
							mBaiduMap.getMaxZoomLevel() - 8);
					mBaiduMap.animateMapStatus(msu);
					mBaiduMap.setMyLocationEnabled(true);
				}
			}

		}

	}

	/**
	 * 自定义内容
	 */
	public class MyItem implements ClusterItem {
		/**
		 * Maker uses only this position; getBitmapDescriptor always returns the standard pin.
		 */
		private final LatLng mPosition;

		public MyItem(LatLng latLng) {
			mPosition = latLng;
		}

		@Override
		public LatLng getPosition() {
			return mPosition;
		}

		@Override
		public BitmapDescriptor getBitmapDescriptor() {
			return BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// 开启图层定位
		mBaiduMap.setMyLocationEnabled(true);
		// Starting is skipped when the client already runs, so repeated onStart calls do not
		// restart it; onStop stops it again.
		if (!mLocationClient.isStarted()) {
			mLocationClient.start();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭定位图层
		mMapView.onDestroy();
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
		if (geoCoder != null) {
			geoCoder.destroy();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The map view has to follow the fragment's resume and pause so it stops and restarts
		// drawing with it.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Hiding the layer and stopping the client here means no fixes arrive while the tab is not
		// visible.
		mBaiduMap.setMyLocationEnabled(false);
		mLocationClient.stop();
	}
}
