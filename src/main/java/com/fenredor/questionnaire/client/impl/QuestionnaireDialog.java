/*
 * Shows the questionnaire page in a Dialog by reusing QuestionnaireActivity.showQuestionnaire.
 * dismiss is the close action for both the close button and reaching the callback URL.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.syverio.xgshare.util.Util;

/**
 * The questionnaire in a dialog over the game; the service sizes it after show().
 */
public class QuestionnaireDialog extends Dialog {

	public QuestionnaireDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout and view ids are resolved by name, so a missing resource gives id 0 and
		// findViewById returns null.
		setContentView(Util.getResid(getContext(), "dialog_ssquestionnaire", "layout"));
		QuestionnaireActivity.showQuestionnaire((WebView) findViewById(Util.getResid(getContext(), "questionnaireDialogWebView", "id")),
				findViewById(Util.getResid(getContext(), "questionnaireDialogCloseButton", "id")), new Runnable() {
					public void run() {
						dismiss();
					}
				});
	}
}
