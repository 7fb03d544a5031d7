package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syverio.xgshare.util.Util;

/**
 * The questionnaire as a full screen: its page in a WebView and a close button. Reaching the
 * questionnaire's callbackUrl finishes it and closes the screen.
 */
public class QuestionnaireActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(Util.getResid(this, "activity_ssquestionnaire", "layout"));
		showQuestionnaire((WebView) findViewById(Util.getResid(this, "questionnaireActivityWebView", "id")),
				findViewById(Util.getResid(this, "questionnaireActivityCloseButton", "id")), new Runnable() {
					public void run() {
						finish();
					}
				});
	}

	/**
	 * Loads the questionnaire's URL into webView; the close button only runs close, while reaching
	 * the callbackUrl also tells the service, off the UI thread, that the questionnaire is finished.
	 */
	static void showQuestionnaire(WebView webView, View closeButton, final Runnable close) {
		final QuestionnaireServiceImpl service = (QuestionnaireServiceImpl) QuestionnaireServiceImpl.instance;
		final String callbackUrl = service.getQuestionnaireInfo() == null ? null : service.getQuestionnaireInfo().getCallbackUrl();
		closeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close.run();
			}
		});
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				if (callbackUrl != null && url != null && url.startsWith(callbackUrl)) {
					new Thread(new Runnable() {
						public void run() {
							service.doQuestionnaireFinish();
						}
					}, "QUESTIONNAIRE_FINISH").start();
					close.run();
				}
			}
		});
		webView.loadUrl(service.buildQuestionnaireUrl());
	}
}
