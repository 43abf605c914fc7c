// Stands in for the Baidu map SDK's geocoder: finds a place of stubs/places.txt by name (those in the asked
// city first) and answers on the main thread.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.Place;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {
	private OnGetGeoCoderResultListener listener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public void geocode(GeoCodeOption option) {
		GeoCodeResult found = new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
		for (Place p : Place.all(option.city)) {
			if (p.name.equals(option.address)) {
				found = new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, p.location);
				break;
			}
		}
		final GeoCodeResult result = found;
		new Handler(Looper.getMainLooper()).post(() -> {
			if (listener != null) {
				listener.onGetGeoCodeResult(result);
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
