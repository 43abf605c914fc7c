// Stands in for the Baidu map SDK's overlay options: what BaiduMap.addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
