/*
 * Runs the questionnaire service against the test server under Robolectric. It checks what a
 * refresh loads, how showQuestionnaireDialog chooses between a full-screen activity and a sized
 * dialog, and what closing or completing a questionnaire does. Before each test, a new role is set
 * on the shared QRoleInfo and a handler is registered that pushes "opened", "finished" or
 * "freshed" into the heard queue. Tests wait on those events in order through TestSupport.next.
 * The service is one shared instance, so the questionnaire info it loads stays in place between
 * calls within a test.
 */
package com.fenredor.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;

import com.fenredor.data.client.utils.EncryptUtil;
import com.fenredor.data.client.utils.MD5Util;
import com.fenredor.questionnaire.client.QRoleInfo;
import com.fenredor.questionnaire.client.QuestionnaireHandler;
import com.fenredor.questionnaire.client.QuestionnaireInfo;
import com.fenredor.questionnaire.client.impl.QuestionnaireActivity;
import com.fenredor.questionnaire.client.impl.QuestionnaireConfig;
import com.fenredor.questionnaire.client.impl.QuestionnaireDialog;
import com.fenredor.questionnaire.client.impl.QuestionnaireServiceImpl;
import com.sun.net.httpserver.HttpServer;
import com.zaldenex.girlcafegun.uc.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetSocketAddress;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import support.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class QuestionnaireTest {
	/**
	 * Static so the count keeps rising across test instances, giving each test its own uid and
	 * role ids in run order: qu1 and qr1, then qu2 and qr2, and so on.
	 */
	private static int roles = 0;
	/**
	 * The same instance serves every test, so aNewRole calls setHandler on it again before each
	 * one.
	 */
	private final QuestionnaireServiceImpl service = (QuestionnaireServiceImpl) QuestionnaireServiceImpl.instance;
	/**
	 * Filled by the handler callbacks, which can arrive after an async refresh; the blocking queue
	 * lets a test wait for each event with a timeout.
	 */
	private final BlockingQueue<String> heard = new LinkedBlockingQueue<>();
	private Activity game;

	@Before
	public void aNewRole() {
		// Makes sure the test server is up before any request; a start failure becomes an
		// AssertionError.
		TestSupport.server();
		roles++;
		QRoleInfo.instance.setUid("qu" + roles);
		QRoleInfo.instance.setRoleId("qr" + roles);
		QRoleInfo.instance.setRoleName("Hero " + roles);
		QRoleInfo.instance.setServerId("s1");
		QRoleInfo.instance.setZoneId("z1");
		service.setHandler(new QuestionnaireHandler() {
			public void doQuestionnaireOpened() {
				heard.add("opened");
			}

			public void doQuestionnaireFinished() {
				heard.add("finished");
			}

			public void doQuestionnaireFreshed() {
				heard.add("freshed");
			}
		});
		// The host activity the questionnaire is opened from; activities it starts and dialogs it
		// shows are then read through its shadow.
		game = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * Clears older events first, so the "freshed" read is the one this refresh caused, then waits
	 * up to 15 s for it before reading the info. The result can be null, as the test without qnId
	 * shows.
	 */
	private QuestionnaireInfo refresh() throws Exception {
		heard.clear();
		service.freshQuestionnaireAsync();
		assertEquals("freshed", TestSupport.next(heard));
		return service.getQuestionnaireInfo();
	}

	/**
	 * The key the ext payload is encrypted with: the MD5 of the game id plus a fixed suffix,
	 * lower-cased. It is used both to decrypt the built url's ext and to encrypt the fake server
	 * answer.
	 */
	private static String key() {
		return MD5Util.md5(QuestionnaireConfig.getGameId() + "YOUR_KEY_SALT").toLowerCase();
	}

	@Test
	public void aRefreshLoadsTheQuestionnaireOffered() throws Exception {
		QuestionnaireInfo info = refresh();
		assertEquals("qn-1", info.getId());
		assertEquals("http://127.0.0.1:18080/questionnaire/done/qn-1", info.getCallbackUrl());
		assertEquals("100 gold", info.getGiftInfo());
	}

	@Test
	public void itOpensAsAScreenOrASizedDialogWithTheRoleInItsUrl() throws Exception {
		refresh();
		String url = service.buildQuestionnaireUrl();
		// Everything after "?ext=", which is 5 characters long, is the ext value. It is Base64
		// decoded with flags 10, decrypted with key(), and parsed as JSON whose roleInfo.roleId
		// must be this test's role.
		String ext = url.substring(url.indexOf("?ext=") + 5);
		JSONObject role = new JSONObject(new String(EncryptUtil.decrypt(Base64.decode(ext, 10), key()), "UTF-8"));
		assertEquals("qr" + roles, role.getJSONObject("roleInfo").getString("roleId"));

		// A 100 by 100 request starts QuestionnaireActivity through an intent instead of a dialog;
		// the activity is then built from that intent so its WebView's url can be compared.
		service.showQuestionnaireDialog(game, 100, 100);
		Intent open = shadowOf(game).getNextStartedActivity();
		assertEquals(QuestionnaireActivity.class.getName(), open.getComponent().getClassName());
		QuestionnaireActivity screen = Robolectric.buildActivity(QuestionnaireActivity.class, open).setup().get();
		assertEquals(url, shadowOf((WebView) screen.findViewById(R.id.questionnaireActivityWebView)).getLastLoadedUrl());
		assertEquals("opened", TestSupport.next(heard));

		// A smaller size shows a QuestionnaireDialog in place, and the handler still hears
		// "opened".
		service.showQuestionnaireDialog(game, 80, 50);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog instanceof QuestionnaireDialog && dialog.isShowing());
		assertEquals(url, shadowOf((WebView) dialog.findViewById(R.id.questionnaireDialogWebView)).getLastLoadedUrl());
		// The window width must be the screen width times 80 / 100 in integer math, e.g. 480
		// pixels on a 600-pixel-wide display.
		assertEquals(game.getResources().getDisplayMetrics().widthPixels * 80 / 100, dialog.getWindow().getAttributes().width);
		assertEquals("opened", TestSupport.next(heard));
	}

	@Test
	public void reachingTheCallbackUrlFinishesItAndItIsNotOfferedAgain() throws Exception {
		QuestionnaireInfo info = refresh();
		service.showQuestionnaireDialog(game, 100, 100);
		assertEquals("opened", TestSupport.next(heard));
		QuestionnaireActivity screen = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		WebView webView = screen.findViewById(R.id.questionnaireActivityWebView);
		// Calls the WebView client as if the page began loading the callback url with a query
		// added. The screen must finish, "finished" and then "freshed" must follow, and the next
		// questionnaire, qn-2, must then be offered.
		shadowOf(webView).getWebViewClient().onPageStarted(webView, info.getCallbackUrl() + "?result=ok", null);
		assertTrue(screen.isFinishing());
		assertEquals("finished", TestSupport.next(heard));
		assertEquals("freshed", TestSupport.next(heard));
		assertEquals("qn-2", service.getQuestionnaireInfo().getId());
	}

	@Test
	public void theCloseButtonOnlyCloses() throws Exception {
		refresh();
		service.showQuestionnaireDialog(game, 100, 100);
		QuestionnaireActivity screen = Robolectric.buildActivity(QuestionnaireActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// Closing without completing only finishes the screen, so a later refresh still offers
		// qn-1.
		screen.findViewById(R.id.questionnaireActivityCloseButton).performClick();
		assertTrue(screen.isFinishing());
		assertEquals("qn-1", refresh().getId());
	}

	@Test
	public void aFinishedOrOversizedQuestionnaireDoesNotOpen() throws Exception {
		// Marks the loaded questionnaire finished on the client side; neither the full-size call
		// nor the 80 by 80 call may then open anything.
		refresh().setQuestionnaireFinished(true);
		service.showQuestionnaireDialog(game, 100, 100);
		service.showQuestionnaireDialog(game, 80, 80);
		service.getQuestionnaireInfo().setQuestionnaireFinished(false);
		// Even with the flag cleared again, a width over 100 percent must be refused. In all three
		// calls nothing is started, no dialog is shown, and no handler event is heard.
		service.showQuestionnaireDialog(game, 120, 50);
		assertNull(shadowOf(game).getNextStartedActivity());
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(heard.isEmpty());
	}

	@Test
	public void anAnswerWithoutQnIdOrUrlGivesNoQuestionnaire() throws Exception {
		// A one-off local HTTP server on a free port, since port 0 lets the system choose. It
		// answers every request with an encrypted, Base64-encoded body that has a qnId but no url.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] sealed = Base64.encode(encrypt("{\"qnId\":\"qn-9\",\"name\":\"No url\"}"), 10);
			exchange.sendResponseHeaders(200, sealed.length);
			exchange.getResponseBody().write(sealed);
			exchange.close();
		});
		server.start();
		try {
			// Points the questionnaire URL setting at this server for this test only.
			TestSupport.setSetting(QuestionnaireConfig.URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/");
			// The refresh still reports "freshed", but the service then holds no questionnaire.
			assertNull(refresh());
		} finally {
			// In finally, so the server stops without delay even when an assertion fails.
			server.stop(0);
		}
	}

	/**
	 * Turns the checked exceptions of encoding and encryption into an AssertionError, so the
	 * server lambda can call this without a try block.
	 */
	private static byte[] encrypt(String text) {
		try {
			return EncryptUtil.encrypt(text.getBytes("UTF-8"), key());
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void buildQuestionnaireUrlReplacesAnExtTheUrlHas() throws Exception {
		// An ext query already in the page url must be replaced, not appended: the built url keeps
		// the base and "?ext=" but no longer contains "old".
		refresh().setUrl("http://127.0.0.1:18080/questionnaire/page/qn-1?ext=old");
		String url = service.buildQuestionnaireUrl();
		assertTrue(url, url.startsWith("http://127.0.0.1:18080/questionnaire/page/qn-1?ext=") && !url.contains("old"));
	}
}
