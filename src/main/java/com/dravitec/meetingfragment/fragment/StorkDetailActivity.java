/*
 * Shows a web page, given as the "url" intent extra, inside the WebView of the activity_myinfoh5
 * layout under a fixed detail title. initRes binds the views, then hands the application context,
 * the URL and the WebView to WebViewUtle, whose webview() call does the loading. The back image is
 * made visible and is the only view wired to the listener.
 */
package com.dravitec.meetingfragment.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravitec.ivds.R;
import com.dravitec.util.WebViewUtle;

public class StorkDetailActivity extends Activity {
    private TextView tv_title;
    private ImageView img_title_back;
    private WebView web_storkdetal;
    /**
     * Ignores which view was clicked, since only the back image uses it, and simply finishes the
     * activity.
     */
    private OnClickListener onclik=new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myinfoh5);
        initRes();
    }
    private void initRes() {
        img_title_back=(ImageView) findViewById(R.id.img_title_back);
        tv_title=(TextView) findViewById(R.id.tv_title);
        web_storkdetal=(WebView) findViewById(R.id.web_myCarInfoH5);
        img_title_back.setVisibility(View.VISIBLE);
        tv_title.setText("详情");
        String valurl=getIntent().getStringExtra("url");
        new WebViewUtle(getApplicationContext(),valurl,web_storkdetal).webview();
        img_title_back.setOnClickListener(onclik);
    }
}
