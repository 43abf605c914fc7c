package com.dravitec.communtfragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.dravitec.ivds.R;
import com.dravitec.util.MyToast;

/**
 * 查看地图: a marker at the line's place, from the "lat"/"lot" extras that LineDetailActivity
 * passes, with the map centred there.
 */
public class LookAddressActivity extends Activity {

	private ImageView img_title_back;
	private TextView tv_title;
	private MapView mMapView;
	private BaiduMap mBaiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK must be initialised before the layout with the MapView is inflated.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_homeaddress);
		initRes();
	}

	private void initRes() {
		img_title_back = (ImageView) findViewById(R.id.img_title_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		mMapView = (MapView) findViewById(R.id.bmapView_address);
		mBaiduMap = mMapView.getMap();

		img_title_back.setVisibility(View.VISIBLE);
		tv_title.setText("查看地图");
		img_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String lat = getIntent().getStringExtra("lat");
		String lot = getIntent().getStringExtra("lot");
		// A line without coordinates passes null (detail not loaded) or the text "null" (JSON null).
		if (lat != null && !lat.equals("null") && lot != null && !lot.equals("null")) {
			LatLng latLng = new LatLng(Double.parseDouble(lat), Double.parseDouble(lot));
			mBaiduMap.addOverlay(new MarkerOptions().position(latLng).icon(
					BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(latLng));
		} else {
			MyToast.toast(this, "该上下班没有地址坐标");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
}
