// Stands in for the Baidu map SDK's map view: a FrameLayout showing each marker of its BaiduMap as a
// child ImageView (its icon, tagged with the Marker) placed around the map centre; a click on it runs the
// map's OnMarkerClickListener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaiduMap getMap() {
		return map;
	}

	void show(final Marker marker) {
		ImageView icon = new ImageView(getContext());
		if (marker.getIcon().bitmap != null) {
			icon.setImageBitmap(marker.getIcon().bitmap);
		} else {
			icon.setImageResource(marker.getIcon().resId);
		}
		icon.setTag(marker);
		icon.setZ(marker.getZIndex());
		icon.setOnClickListener(v -> map.click(marker));
		addView(icon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	// Web-map projection: 256 px per 360 degrees at zoom 0, doubling each level; an icon's bottom centre
	// sits on its marker's position.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LatLng centre = map.getMapStatus().target;
		double scale = 256 * Math.pow(2, map.getMapStatus().zoom) / 360;
		for (int i = 0; i < getChildCount() && centre != null; i++) {
			View icon = getChildAt(i);
			LatLng p = ((Marker) icon.getTag()).getPosition();
			int x = (int) ((right - left) / 2 + (p.longitude - centre.longitude) * scale) - icon.getMeasuredWidth() / 2;
			int y = (int) ((bottom - top) / 2 - (p.latitude - centre.latitude) * scale) - icon.getMeasuredHeight();
			icon.layout(x, y, x + icon.getMeasuredWidth(), y + icon.getMeasuredHeight());
		}
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
