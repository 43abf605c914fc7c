/*
 * Map point for clustering: its position and the bitmap drawn for it.
 */
package com.dravitec.vids.baidu;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.model.LatLng;

public interface ClusterItem {

	LatLng getPosition();

	BitmapDescriptor getBitmapDescriptor();

}
