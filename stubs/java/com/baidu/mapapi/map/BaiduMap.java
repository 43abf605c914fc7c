// Stands in for the Baidu map SDK's map: its markers (shown by its MapView), the marker click listener,
// the status (centre, zoom) and the my-location data.
package com.baidu.mapapi.map;

public class BaiduMap {
	private final MapView view;
	private OnMarkerClickListener markerClickListener;
	private MapStatus status = new MapStatus(null, 12);
	private boolean myLocationEnabled;
	private MyLocationData locationData;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	/**
	 * Handles only marker options here; Baidu's map also takes other overlays.
	 */
	public Marker addOverlay(OverlayOptions options) {
		Marker marker = new Marker((MarkerOptions) options);
		view.show(marker);
		return marker;
	}

	public void clear() {
		view.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	void click(Marker marker) {
		if (markerClickListener != null) {
			markerClickListener.onMarkerClick(marker);
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = new MapStatus(update.target, update.zoom != null ? update.zoom : status.zoom);
		view.requestLayout();
	}

	/**
	 * Applies the change at once, unlike Baidu's map, which animates it.
	 */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public float getMaxZoomLevel() {
		return 21;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}
}
