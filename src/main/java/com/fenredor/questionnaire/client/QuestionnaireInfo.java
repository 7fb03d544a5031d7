/*
 * A plain record of one questionnaire's id, name, page url, callbackUrl, gift text and finished
 * flag, which toJsonString turns into JSON text.
 */
package com.fenredor.questionnaire.client;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A questionnaire the server offers, and whether this player has finished it.
 */
public class QuestionnaireInfo {
	private String id;
	private String name;
	private String url;
	/**
	 * showQuestionnaire treats any page whose URL starts with this value as the questionnaire's
	 * end.
	 */
	private String callbackUrl;
	private String giftInfo;
	private boolean questionnaireFinished;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCallbackUrl() {
		return callbackUrl;
	}

	public void setCallbackUrl(String callbackUrl) {
		this.callbackUrl = callbackUrl;
	}

	public String getGiftInfo() {
		return giftInfo;
	}

	public void setGiftInfo(String giftInfo) {
		this.giftInfo = giftInfo;
	}

	public boolean isQuestionnaireFinished() {
		return questionnaireFinished;
	}

	public void setQuestionnaireFinished(boolean questionnaireFinished) {
		this.questionnaireFinished = questionnaireFinished;
	}

	public String toJsonString() {
		try {
			// JSONObject.put drops a key whose value is null, so unset fields are absent from the
			// text. id is written under qnId.
			return new JSONObject().put("qnId", id).put("name", name).put("url", url)
					.put("callbackUrl", callbackUrl).put("giftInfo", giftInfo)
					.put("finished", questionnaireFinished).toString();
		} catch (JSONException e) {
			// On a JSONException the exception's text comes back in place of JSON, so a caller
			// still gets a string.
			return String.valueOf(e);
		}
	}
}
