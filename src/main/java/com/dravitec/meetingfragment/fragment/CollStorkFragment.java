/*
 * A fragment showing the "other routes" web page. Its view is inflated from frangment_webview, and
 * once the activity exists WebViewUtle is given the relative path and the view to load the page.
 * The class also has its own webview() setup, which loads the same path with the saved token and
 * dials matching "tel" links through IntentPhone. backWebView wires an image to step back in that
 * WebView's history.
 */
package com.dravitec.meetingfragment.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.dravitec.ivds.R;
import com.dravitec.util.IntentPhone;
import com.dravitec.util.NewsIsreadCount;
import com.dravitec.util.WebViewUtle;

/**
 * 招车
 */
public class CollStorkFragment extends Fragment {
	/**
	 * Ends with "token=" so the token can be appended directly, as webview() does.
	 */
	String valurl = "route/other?token=";
	private WebView web_webview;
	private String token;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {
		// Inflated without a parent; the fragment manager attaches the returned view.
		return inflater.inflate(R.layout.frangment_webview, null);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		WebViewUtle webViewUtle = new WebViewUtle(getActivity(),valurl,getView());
		webViewUtle.webview();
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	@SuppressLint("JavascriptInterface") public void webview() {
		SharedPreferences sp = getActivity().getSharedPreferences("spLogin",Context.MODE_PRIVATE);
		token = sp.getString("token", "");
		web_webview = (WebView) getView().findViewById(R.id.web_webview);
		
		WebSettings webSettings = web_webview.getSettings();
		webSettings.setJavaScriptEnabled(true);//启用js脚本
		webSettings.setAllowFileAccess(true);//允许访问文件
		webSettings.setBuiltInZoomControls(true);//显示放大缩小的按钮
		
		webSettings.setDatabaseEnabled(true);
		String dir = getActivity().getDir("database", Context.MODE_PRIVATE).getPath();
		webSettings.setDatabasePath(dir);
		
		webSettings.setDomStorageEnabled(true);
		
		webSettings.setGeolocationEnabled(true);
		
		web_webview.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				String phoneUrl = url;
				// Example: "tel:" plus an 11-digit number starting with 1 is 15 characters, with
				// "1" at index 4; anything else is loaded in this WebView.
				if (phoneUrl.length()==15&&phoneUrl.substring(4,5).equals("1")&&phoneUrl.substring(0, 3).equals("tel")) {
					IntentPhone ip = new IntentPhone(phoneUrl,getActivity());
					ip.phone();
				}else {
					view.loadUrl(url);
				}
				return true;
			}
		});
		//加载  
		web_webview.loadUrl(NewsIsreadCount.serverUrl+valurl+token+"&header=0");
	}
	

	/**
	 * Relies on web_webview, which only webview() assigns, so webview() has to run before the
	 * image is tapped.
	 */
	public void backWebView(final ImageView img) {
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (web_webview.canGoBack()) {
					web_webview.goBack();
				}else {
					// callOnClick returns true only if the WebView has a click listener attached;
					// in that case a back step is tried again, otherwise the image is shown.
					if (web_webview.callOnClick()) {
						web_webview.goBack();
					}else {
						img.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}
}
