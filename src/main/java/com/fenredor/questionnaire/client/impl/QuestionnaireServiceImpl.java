/*
 * Fetches a questionnaire from a server and shows it as a full-screen activity or as a dialog
 * sized as a share of the screen. A refresh builds role JSON (game id, channel, role), encrypts it
 * with a key derived from the game id, Base64-encodes it and posts it in an envelope with a 5000
 * ms timeout. The response is decrypted and parsed, and the questionnaire is kept only if it has
 * both an id and a url; the handler is then told. The stored questionnaire is the shared state
 * that the show methods and buildQuestionnaireUrl read, so nothing is shown until a refresh has
 * stored an unfinished one. Finishing marks it done and refreshes again so the server learns the
 * finished id.
 */
package com.fenredor.questionnaire.client.impl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.HttpUtil;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.QuestionnaireService;

import org.json.JSONException;
import org.json.JSONObject;

public class QuestionnaireServiceImpl implements QuestionnaireService {
	public static final String VERSION = "1.2.0";

	private static String ENCODING = "UTF-8";
	/**
	 * Created eagerly when the class loads; the constructor is private, so this field holds the
	 * only instance.
	 */
	public static QuestionnaireService instance = new QuestionnaireServiceImpl();
	
	private QRoleInfo role = null;
	private QuestionnaireInfo questionnaireInfo = null;
	private QuestionnaireHandler handler = null;
	
	
	private QuestionnaireServiceImpl() {
		// The role is the shared QRoleInfo.instance, so each refresh sends whatever callers have
		// put into that object at that moment.
		role = QRoleInfo.instance;
	}
	
	@Override
	public void freshQuestionnaireAsync() {
		// The post runs on a new named thread so the caller does not block on the network; this
		// catch only covers creating and starting the thread, because errors inside
		// freshQuestionnaire are caught there.
		try {
			new Thread(new Runnable() {
				public void run() {
					freshQuestionnaire();
				}
			}, "QUESTIONNAIRE_THREAD").start();
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e); 
		}
	}
	
	/**
	 * Synchronized on the singleton, so concurrent refreshes run one after another and never
	 * interleave with the show or finish methods.
	 */
	public synchronized void freshQuestionnaire() {
		try {
			String data = buildFreshRequestData();
			Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire request data:" + data);
			String url = QuestionnaireConfig.getUrl();
			String responseString = null;
			try {
				// A network failure is only logged and leaves responseString null, so the steps
				// below clear the questionnaire.
				responseString = HttpUtil.httpPost(data.getBytes(), url, 5000);
			} catch (Throwable t) {
				Log.e(QuestionnaireServiceImpl.class.getName(), "error", t);
			}
			QuestionnaireInfo newQInfo = null;
			if (!TextUtils.isEmpty(responseString)) {
				// A JSON parse error thrown here skips the assignment and the handler call,
				// leaving the previous questionnaire in place.
				newQInfo = jsonStr2QuestionnaireInfo(responseString);
			}
			// Assigned even when null, so an empty, failed or incomplete response replaces any
			// previous questionnaire and the show methods then do nothing.
			this.questionnaireInfo = newQInfo;
			if (questionnaireInfo != null)
				Log.i(QuestionnaireServiceImpl.class.getName(), "freshQuestionnaire response data:" + questionnaireInfo.toJsonString());
			
			doQuestionnaireFreshed();
		} catch (Throwable e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when freshQuestionnaire()", e); 
		}
	}

	private synchronized void showByActivity(Activity fromActivity) {
		// Returns silently when there is no questionnaire yet or it is already finished.
		if (fromActivity == null || questionnaireInfo == null || questionnaireInfo.isQuestionnaireFinished())
			return;
		
		Intent intent = new Intent(fromActivity, QuestionnaireActivity.class);
		fromActivity.startActivity(intent);
		
		if (handler != null)
			handler.doQuestionnaireOpened();
	}
	
	@Override
	public void setHandler(QuestionnaireHandler handler) {
		this.handler = handler;
	}

	@Override
	public QuestionnaireInfo getQuestionnaireInfo() {
		return this.questionnaireInfo;
	}

	@Override
	public QRoleInfo getRole() {
		return this.role;
	}
	
	/**
	 * The finished flag makes this act only once. It is set before the refresh so that
	 * buildFreshRequestData includes finishedQnId. This expects a questionnaire to have been
	 * loaded. Synchronized like freshQuestionnaire, so a refresh under way ends first and the flag
	 * is set on the questionnaire that it leaves.
	 */
	public synchronized void doQuestionnaireFinish() {
		if (!questionnaireInfo.isQuestionnaireFinished()) {
			questionnaireInfo.setQuestionnaireFinished(true);
			if (handler != null)
				handler.doQuestionnaireFinished();
			// The nested call is allowed because Java monitors are reentrant: this thread already
			// holds the lock that freshQuestionnaire needs.
			this.freshQuestionnaire(); // 告诉服务器问卷已完成，以刷新问卷对应的状态
		}
	}
	
	private void doQuestionnaireFreshed() {
		if (handler != null)
			handler.doQuestionnaireFreshed();
	}

	/**
	 * If decode fails it returns null, and the JSONObject constructor then throws, which ends in
	 * freshQuestionnaire's catch.
	 */
	private QuestionnaireInfo jsonStr2QuestionnaireInfo(String responseString) throws JSONException {
		QuestionnaireInfo result = null;
		String decodeResponseString = decode(responseString);
		JSONObject responseJson = new JSONObject(decodeResponseString);
		QuestionnaireInfo qInfo = new QuestionnaireInfo();
		if (responseJson.has("giftInfo"))
			qInfo.setGiftInfo(responseJson.getString("giftInfo"));
		
		if (responseJson.has("url"))
			qInfo.setUrl(responseJson.getString("url"));
		
		if (responseJson.has("qnId"))
			qInfo.setId(responseJson.getString("qnId"));
		
		if (responseJson.has("name"))
			qInfo.setName(responseJson.getString("name"));
		
		if (responseJson.has("callbackUrl"))
			qInfo.setCallbackUrl(responseJson.getString("callbackUrl"));

		
		// Only qnId and url are required; for example {"qnId":"7"} with no url yields null, while
		// giftInfo, name and callbackUrl are optional.
		if (!TextUtils.isEmpty(qInfo.getId()) && !TextUtils.isEmpty(qInfo.getUrl())) {
			result = qInfo;
		}
		
		return result;
	}

	private String buildFreshRequestData() {
		JSONObject jsonData = buildRoleInfoJsonData();
		// finishedQnId appears only after doQuestionnaireFinish has set the flag on the stored
		// questionnaire.
		if (this.questionnaireInfo != null && this.questionnaireInfo.isQuestionnaireFinished()) {
			JSONUtil.buildJSONObject(jsonData, "finishedQnId", questionnaireInfo.getId());
		}
		
		String jsonString = jsonData.toString();
		String scryptString = encode(jsonString);
		
		JSONObject requestJson = new JSONObject();
		// Only userInfo is encrypted; appId and cryptType are sent as plain fields of the outer
		// JSON.
		JSONUtil.buildJSONObject(requestJson, "userInfo", scryptString, "appId", QuestionnaireConfig.getGameId(), "cryptType", "1");
		return requestJson.toString();
	}

    public String buildQuestionnaireUrl() {
    	String questionnaireUrl = null;
    	QuestionnaireInfo qInfo = getQuestionnaireInfo();
    	if (qInfo != null) {
    		String url = qInfo.getUrl();
    		if (url != null) {
    			int extPos = url.indexOf("?ext");
    			if (extPos > 0)
    				url = url.substring(0, extPos);
    			questionnaireUrl = new StringBuilder(url)
							    	   .append("?ext=")
							    	   .append(encode(buildRoleInfoString()))
							    	   .toString();
    			
    		}
    	}
    	return questionnaireUrl;
    }
    
    private JSONObject buildRoleInfoJsonData() {
    	return JSONUtil.buildJSONObject("gameId", QuestionnaireConfig.getGameId(), 
				"channel", QuestionnaireConfig.getChannel(), 
				"roleInfo", role);
    }
	
    private String buildRoleInfoString() {
    	String result = null;
    	JSONObject jsonData = buildRoleInfoJsonData();
		if (jsonData != null)
			result = jsonData.toString();
		return result;
    }
    
	/**
	 * Returns null if encryption or UTF-8 conversion throws.
	 */
	private String encode(String data) {
		String key = getKey();
		byte[] bs = null;
		try {
			bs = EncryptUtil.encrypt(data.getBytes(ENCODING), key);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
			return null;
		}
		// URL-safe and without line breaks, so the text fits in a query string. decode must use the
		// same flags.
		return Base64.encodeToString(bs, Base64.URL_SAFE | Base64.NO_WRAP);
	}

	/**
	 * Reverses encode with the same key and Base64 flags; any failure is logged and null is
	 * returned.
	 */
	private String decode(String data) {
		String result = null;
		try {
			String key = getKey();
			byte[] bytes = Base64.decode(data, Base64.URL_SAFE | Base64.NO_WRAP);
			bytes = EncryptUtil.decrypt(bytes, key);
			result = new String(bytes, ENCODING);
		} catch (Exception e) {
			Log.w(QuestionnaireServiceImpl.class.getName(), "Exception when encode()", e);
		}
		return result;
	}
	
    private String getKey(){
        String appId = QuestionnaireConfig.getGameId();
        // The key is the lowercase MD5 hex of the game id joined with a fixed suffix, so encode
        // and decode agree only while the game id stays the same.
        return MD5Util.md5(appId + "YOUR_KEY_SALT").toLowerCase();
    }
    
    @Override
	public void showQuestionnaireDialog(Activity fromActivity, int widthPercent, int heightPercent) {
    	// Only exactly 100 by 100 uses the activity; any other pair, e.g. 100 by 90, opens a
    	// dialog.
    	if (widthPercent == 100 && heightPercent == 100) {
    		showByActivity(fromActivity);
    	} else {
    		showByDialog(fromActivity, widthPercent, heightPercent);
    	}
    }
    
    private synchronized void showByDialog(Activity fromActivity, int widthPercent, int heightPercent) {
		Dialog qDialog = null;
		try {
			if (fromActivity == null || questionnaireInfo == null || questionnaireInfo.isQuestionnaireFinished())
				return;
			
			// This exception is caught below and only logged, so callers never see it.
			if (widthPercent > 100 || heightPercent > 100)
				throw new RuntimeException("widthPercent or heightPercent larger than 100.");
			
			qDialog = new QuestionnaireDialog(fromActivity);
			qDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			qDialog.show();
			
			// The params are built after show() and copied from the shown window's attributes, so
			// only width and height change.
			WindowManager.LayoutParams lp = createLayoutParams(qDialog, fromActivity, widthPercent, heightPercent);
			
			qDialog.getWindow().setAttributes(lp);
			
			if (handler != null)
				handler.doQuestionnaireOpened();
		} catch (Throwable e) {
			Log.e(QuestionnaireServiceImpl.class.getName(), "Exception when showQuestionnaireDialog()", e);
			// Closes a dialog that was created before the failure so it does not stay on screen
			// half set up.
			if (qDialog != null)
				qDialog.dismiss();
		}
	}
    
    private WindowManager.LayoutParams createLayoutParams(Dialog dialog, Context context, int widthPercent, int heightPercent) {
    	// The multiplication comes before the division, so precision is kept until the truncating
    	// integer division, e.g. 1080 px at 80 gives 1080 * 80 / 100 = 864.
    	int width = context.getResources().getDisplayMetrics().widthPixels * widthPercent / 100;
    	int height = context.getResources().getDisplayMetrics().heightPixels * heightPercent / 100;
    	
    	WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
    	lp.copyFrom(dialog.getWindow().getAttributes());
    	lp.width = width;
    	lp.height = height;
    	
    	return lp;
    }
    
	@Override
	public String getVersion() {
		return VERSION;
	}
	
}
