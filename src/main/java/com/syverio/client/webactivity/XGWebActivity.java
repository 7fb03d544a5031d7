/*
 * Shows a web page in a layout that is found by resource name at runtime, with a back button that
 * closes the activity. Role, zone and server ids come from the launching Intent and are joined
 * with channel and app ids from XGInfo into a query string. For the "GIFT" type the page is the
 * base activity URL plus "/gift.html" and that query; any other type loads the base URL unchanged.
 * The back key moves through the page history before it leaves the activity.
 */
package com.syverio.client.webactivity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.text.MessageFormat;

public class XGWebActivity extends Activity {
	
	private Button backButton;
	private TextView titleText;
	private ProgressWebView webView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Resources are looked up by name and type through getIdentifier, which returns 0 when no
		// resource has that name.
		setContentView(getResId(this, "xg_web_activity", "layout"));
		
		backButton = (Button)findViewById(getResId(this, "ad_web_back", "id"));
		webView = (ProgressWebView)findViewById(getResId(this, "ad_web_view", "id"));
        titleText = (TextView)findViewById(getResId(this, "ad_web_title", "id"));
                
        webView.setTitleView(titleText);
        
	    String activityType = getIntent().getStringExtra("activityType");
	    String roleId = getIntent().getStringExtra("roleId");
	    String zoneId = getIntent().getStringExtra("zoneId");
	    String serverId = getIntent().getStringExtra("serverId");
	    String uid = getIntent().getStringExtra("uid");
	    
	    // MessageFormat writes a missing extra as the text "null" in its slot.
	    String paramUrl = MessageFormat.format("?roleId={0}&zoneId={1}&serverId={2}&channelId={3}&xgAppId={4}", 
	    		roleId, zoneId, serverId, XGInfo.getChannelId(), XGInfo.getXGAppId());
        
	    String url = XGInfo.getXgActivityUrl();
	    XGLog.i("Activity: " + activityType + ", Params: " + paramUrl);
	    
	    // Only this type appends a page path and the query string; every other type keeps the bare
	    // base URL.
	    if ("GIFT".equals(activityType)) {
	    	url = url + "/gift.html" + paramUrl;
	    } else if ("MOBILE_BIND".equals(activityType)) {
	    	
	    }
	    
	    startWebView(url);
	}
	
	private int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
	
	private void startWebView(String url) {
		backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });	    
		
		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode makes the page start zoomed out to fit the
		// screen width.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(false);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.loadUrl(url);
	}
	
	@Override
	public void onBackPressed() {
	    // Steps back through the page history first and leaves the activity only when no earlier
	    // page remains.
	    if(webView.canGoBack()) {
	    	webView.goBack();
	    } else {
	        super.onBackPressed();
	    }
	}

}
