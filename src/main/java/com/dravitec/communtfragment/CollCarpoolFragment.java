/*
 * Inflates a WebView layout and, once the view exists, hands it with the path line/other?token= to
 * WebViewUtle, which does the page loading.
 */
package com.dravitec.communtfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.dravitec.ivds.R;
import com.dravitec.util.WebViewUtle;

public class CollCarpoolFragment extends Fragment{
	private static WebView web_webview;
	private String token;
	String valurl = "line/other?token=";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null parent ignores the layout params of the XML root.
		View view = inflater.inflate(R.layout.frangment_webview, null);
		return view;

	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs after onCreateView, so getView() returns the inflated layout here.
		WebViewUtle webViewUtle = new WebViewUtle(getActivity(), valurl,getView());
		webViewUtle.webview();
	}
	
}
