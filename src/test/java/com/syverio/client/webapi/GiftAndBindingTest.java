/*
 * Exercises the gift code and mobile binding web APIs against the test ActivityServer. Each call
 * answers through a callback; the Recorder turns every callback into a "method code msg" line in
 * one blocking queue. The next helper waits up to 15 s for that line, so each assertion reads the
 * answer to the call just made. Code 0 means success; failures carry ActivityServer or
 * ResponseInfoBuilder constants.
 */
package com.syverio.client.webapi;

import static org.junit.Assert.assertEquals;
import static support.TestSupport.next;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.utils.ResponseInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.webapi.util.ResponseInfoBuilder;

import activityserver.ActivityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class GiftAndBindingTest {
	/**
	 * Kept so tests can read the captcha the server issued for a mobile number.
	 */
	private ActivityServer server;
	private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

	/** Records each callback as "method code msg". */
	private class Recorder implements ActivityCallBack, QueryMobileInfoCallBack {
		/**
		 * For example, code 0 with its message gives "gift 0 gift code WELCOME2026 exchanged for
		 * role r1".
		 */
		private void put(String method, ResponseInfo info) {
			answers.add(method + " " + info.getCode() + " " + info.getMsg());
		}

		public void onExchangeGiftCodeFinish(ResponseInfo info) {
			put("gift", info);
		}

		public void onSendCaptchaFinish(ResponseInfo info) {
			put("captcha", info);
		}

		public void onBindMobileFinish(ResponseInfo info) {
			put("bind", info);
		}

		public void onGetBindInfoByUid(ResponseInfo info) {
			put("byUid", info);
		}

		public void onGetBindInfoByMobile(ResponseInfo info) {
			put("byMobile", info);
		}

		public void onGetBindInfo(ResponseInfo info) {
			put("bound", info);
		}
	}

	private final Recorder recorder = new Recorder();

	@Before
	public void startServer() {
		server = TestSupport.server();
	}

	/**
	 * Role id and name follow from the uid: u3 gives r-u3 and "Hero u3", on server s1 and zone z1.
	 */
	private static BindMobileInfo role(String uid, String mobile) {
		BindMobileInfo info = new BindMobileInfo();
		info.setUid(uid);
		info.setMobile(mobile);
		info.setServerId("s1");
		info.setZoneId("z1");
		info.setRoleId("r-" + uid);
		info.setRoleName("Hero " + uid);
		return info;
	}

	@Test
	public void exchangesAGiftCode() throws Exception {
		new XGGiftService().exchangeGiftCode("u1", "r1", "z1", "s1", "WELCOME2026", recorder);
		assertEquals("gift 0 gift code WELCOME2026 exchanged for role r1", next(answers));
	}

	@Test
	public void aCodeExchangedTwiceOrUnknownFails() throws Exception {
		XGGiftService gifts = new XGGiftService();
		gifts.exchangeGiftCode("u2", "r2", "z1", "s1", "SPRING-GIFT", recorder);
		// Only "gift 0", the first 6 characters, is compared, so the success message text does not
		// matter here.
		assertEquals("gift 0", next(answers).substring(0, 6));
		gifts.exchangeGiftCode("u2", "r2", "z1", "s1", "SPRING-GIFT", recorder);
		// A second exchange of the same code by the same role must fail with GIFT_CODE_USED, and a
		// code the server does not know must fail with UNKNOWN_GIFT_CODE.
		assertEquals("gift " + ActivityServer.GIFT_CODE_USED, next(answers).substring(0, 9));
		gifts.exchangeGiftCode("u2", "r2", "z1", "s1", "NO-SUCH-CODE", recorder);
		assertEquals("gift " + ActivityServer.UNKNOWN_GIFT_CODE, next(answers).substring(0, 9));
	}

	@Test
	public void sendsACaptchaBindsTheMobileAndAnswersTheQueries() throws Exception {
		XGBindMobile binding = new XGBindMobile();
		binding.sendCaptcha(role("u3", "13800000003"), recorder);
		assertEquals("captcha 0 captcha sent", next(answers));

		// Hands back the captcha the server recorded as sent, so the bind succeeds.
		binding.bindMobile(role("u3", "13800000003"), server.sentCaptcha("13800000003"), recorder);
		assertEquals("bind 0 uid u3 bound to 13800000003", next(answers));

		// Each query looks the binding up a different way (by uid, by mobile, or by a JSON of
		// serverId and uid), and its message is the other side of the binding.
		binding.getBindInfoByUid("10001", "u3", recorder);
		assertEquals("byUid 0 13800000003", next(answers));
		binding.getBindInfoByMobile("10001", "13800000003", recorder);
		assertEquals("byMobile 0 u3", next(answers));
		binding.getBindInfo("10001", "{\"serverId\": \"s1\", \"uid\": \"u3\"}", recorder);
		assertEquals("bound 0 13800000003", next(answers));
	}

	@Test
	public void aWrongCaptchaDoesNotBind() throws Exception {
		XGBindMobile binding = new XGBindMobile();
		binding.sendCaptcha(role("u4", "13800000004"), recorder);
		next(answers);
		// Chooses a code certain to differ from the one sent, so the failure cannot come from a
		// chance match.
		String wrong = server.sentCaptcha("13800000004").equals("000000") ? "111111" : "000000";
		binding.bindMobile(role("u4", "13800000004"), wrong, recorder);
		assertEquals("bind " + ActivityServer.WRONG_CAPTCHA + " wrong captcha", next(answers));
		// A failed bind leaves the uid unbound.
		binding.getBindInfoByUid("10001", "u4", recorder);
		assertEquals("byUid " + ActivityServer.NOT_BOUND + " not bound", next(answers));
	}

	@Test
	public void aRequestSignedWithAnotherKeyIsRefused() throws Exception {
		// Changes the app key in the manifest settings for this test only; the request is signed
		// with it, and the server answers BAD_SIGN.
		TestSupport.setSetting(XGInfo.APP_KEY, "another-key");
		new XGBindMobile().sendCaptcha(role("u5", "13800000005"), recorder);
		assertEquals("captcha " + ActivityServer.BAD_SIGN + " bad sign", next(answers));
	}

	@Test
	public void withNoServerTheCallbackGetsANetworkError() throws Exception {
		// Nothing listens on port 1 of localhost, so the connection fails and the callback gets
		// NETWORK_ERROR with its fixed message.
		TestSupport.setSetting(XGInfo.ACTIVITY_URL, "http://127.0.0.1:1");
		new XGGiftService().exchangeGiftCode("u6", "r6", "z1", "s1", "SUMMER-GIFT", recorder);
		assertEquals("gift " + ResponseInfoBuilder.NETWORK_ERROR + " 发生未知网络错误", next(answers));
	}

	@Test
	public void anAnswerThatIsNotJsonIsASystemError() {
		ResponseInfo info = new ResponseInfo();
		// A 200 status whose body is not JSON becomes SYSTEM_ERROR rather than an exception; no
		// network is involved.
		ResponseInfoBuilder.handleHttpResponse(info, 200, "<html>busy</html>");
		assertEquals(ResponseInfoBuilder.SYSTEM_ERROR, info.getCode());
	}
}
