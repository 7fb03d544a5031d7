package com.fenredor.questionnaire.client;

import android.app.Activity;

/**
 * The questionnaire as the game uses it; QuestionnaireServiceImpl.instance implements it.
 */
public interface QuestionnaireService {
	void freshQuestionnaireAsync();

	void setHandler(QuestionnaireHandler handler);

	QuestionnaireInfo getQuestionnaireInfo();

	QRoleInfo getRole();

	void showQuestionnaireDialog(Activity fromActivity, int widthPercent, int heightPercent);

	String getVersion();
}
