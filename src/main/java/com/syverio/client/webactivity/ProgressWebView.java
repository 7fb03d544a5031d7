/*
 * The constructor adds a horizontal ProgressBar as a child view and installs a default
 * WebViewClient. It also installs a WebChromeClient that drives both the bar and the title.
 * Calling setWebChromeClient again replaces that client, and the bar and title then stop updating.
 */
package com.syverio.client.webactivity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A WebView that shows a thin progress bar along its top while a page loads, and each page's
 * title in the view given to setTitleView.
 */
public class ProgressWebView extends WebView {
	private final ProgressBar progressBar;
	private TextView titleView;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// AbsoluteLayout params place the bar at x 0, y 0, full width and 6 pixels tall, over the
		// page's top edge.
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT, 6, 0, 0));
		progressBar.setVisibility(View.GONE);
		addView(progressBar);
		setWebViewClient(new WebViewClient());
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progressBar.setProgress(newProgress);
				// The bar shows only while progress is below 100: at 37 it is visible, and at 100
				// it hides.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A title that arrives before setTitleView has been called is dropped, not stored.
				if (titleView != null)
					titleView.setText(title);
			}
		});
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}
}
