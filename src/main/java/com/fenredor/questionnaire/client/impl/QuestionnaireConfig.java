package com.fenredor.questionnaire.client.impl;

import com.syverio.client.api.utils.XGInfo;

/**
 * The questionnaire's settings: <meta-data> of the manifest, read as XGInfo reads its own.
 */
public class QuestionnaireConfig {
	public static final String URL = "QUESTIONNAIRE_URL";
	public static final String GAME_ID = "QUESTIONNAIRE_GAME_ID";
	public static final String CHANNEL = "QUESTIONNAIRE_CHANNEL";

	public static String getUrl() {
		return XGInfo.getMetaData(URL);
	}

	public static String getGameId() {
		return XGInfo.getMetaData(GAME_ID);
	}

	public static String getChannel() {
		return XGInfo.getMetaData(CHANNEL);
	}
}
