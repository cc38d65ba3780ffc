/*
 * Drives FyPay end to end under Robolectric: each test launches MainActivity with a chosen SIM
 * subscriber ID, then checks what the caller's callbacks hear. SDKCore answers pays unpaid unless
 * setPaid(true) is in force, so most pays end in FYPAY_RET_FAILED carrying the SDK message and pay
 * code. Exit tests click dialog buttons after idling the main looper, and report tests run a local
 * HTTP server for the stats reports.
 */
package com.valvotra.fypay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.telephony.TelephonyManager;

import cn.uc.paysdk.SDKCore;

import com.sun.net.httpserver.HttpServer;
import com.valvotra.StickMaster.Activity.MainActivity;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FyPayTest {
	/**
	 * User ID given to every pay made through pay(); the report test expects it back as
	 * userId=user1.
	 */
	private static final String USER = "user1";

	/** What a FyPay caller hears. */
	static class Heard implements FyPay.FyPayCallback, FyPay.FyExitCallback {
		/**
		 * Null until a pay callback fires, so an assertion can tell no answer from a failure.
		 */
		Integer code;
		String message;
		boolean exited, cancelled;

		public void onPayFailed(int index, int retErrCode, String msg) { code = retErrCode; message = msg; }
		public void onPaySuccessd(int index, String msg) { code = FyPay.FYPAY_RET_SUCCESS; message = msg; }
		public void onExit() { exited = true; }
		public void onCancel() { cancelled = true; }
	}

	private static MainActivity launch(String subscriberId) {
		TelephonyManager tm = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
		// The subscriber ID must be set before the activity is built, since the expected pay code
		// follows it: null and 46000 give leading digit 0, 46001 gives 1, 46003 gives 2, and any
		// other prefix falls back to 0.
		shadowOf(tm).setSubscriberId(subscriberId);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static Heard pay(MainActivity activity, int money, int index) {
		Heard heard = new Heard();
		FyPay.pay(activity, money, index, USER, heard);
		return heard;
	}

	@Test
	public void gameStartRegistersAndInitsThePaySdksWithTheSimsFeeCodes() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof FyApplication);
		Heard heard = pay(launch(null), 600, 0);
		assertEquals(Integer.valueOf(FyPay.FYPAY_RET_FAILED), heard.code);
		assertTrue(heard.message, heard.message.contains("retCode:" + SDKCore.ERROR_UNPAID));
		// Index 0 with no subscriber ID expects pay code 001: leading digit 0, then the index plus
		// one in two digits.
		assertTrue(heard.message, heard.message.endsWith("pay_code 001"));
	}

	@Test
	public void operatorFollowsTheSubscriberIdPrefix() {
		String[][] cases = { { "460001234567890", "002" }, { "460011234567890", "102" },
				{ "460031234567890", "202" }, { "310260000000000", "002" } };
		for (String[] c : cases) {
			Heard heard = pay(launch(c[0]), 200, 1);
			assertTrue(c[0] + ": " + heard.message, heard.message.endsWith("pay_code " + c[1]));
		}
	}

	@Test
	public void paidPayAnswersTheOrderDetails() throws Exception {
		MainActivity activity = launch(null);
		// setPaid is static, so the finally block resets it to keep later tests getting unpaid
		// answers.
		SDKCore.setPaid(true);
		try {
			Heard heard = pay(activity, 400, 2);
			assertEquals(Integer.valueOf(FyPay.FYPAY_RET_SUCCESS), heard.code);
			// The order ID is pay code 003 for index 2, a dash and the epoch millis; the finish
			// time is in yyyyMMddHHmmss form.
			assertTrue(heard.message, heard.message.matches(
					"Success! Index:2 orderId:003-\\d+ tradeId:T\\d+ payType:stand-in orderStatus:S orderFinishTime:\\d{14}"));
		} finally {
			SDKCore.setPaid(false);
		}
	}

	private static AlertDialog exitDialog(MainActivity activity, Heard heard) {
		FyPay.onExit(activity, heard);
		// Runs the main looper so the exit dialog is shown before the latest one is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void refusedExitCancels() {
		MainActivity activity = launch(null);
		Heard heard = new Heard();
		exitDialog(activity, heard).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(heard.cancelled);
		assertFalse(heard.exited || activity.isFinishing());
	}

	@Test
	@SuppressWarnings("removal")
	public void confirmedExitFinishesTheActivityAndEndsTheProcess() {
		MainActivity activity = launch(null);
		Heard heard = new Heard();
		AlertDialog dialog = exitDialog(activity, heard);
		SecurityManager before = System.getSecurityManager();
		// Turns System.exit into a SecurityException carrying the status so the test survives the
		// process end; checkPermission allows everything else, including putting the old manager
		// back.
		System.setSecurityManager(new SecurityManager() {
			@Override public void checkPermission(Permission perm) { }
			@Override public void checkExit(int status) { throw new SecurityException("exit " + status); }
		});
		boolean processEnded = false;
		try {
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException e) {
			processEnded = e.getMessage().equals("exit 0");
		} finally {
			System.setSecurityManager(before);
		}
		assertTrue(processEnded);
		assertTrue(heard.exited && activity.isFinishing());
		assertFalse(heard.cancelled);
	}

	/** The stats server: answers every report with the given status and body, keeps what it heard. */
	private static List<String> statsServer(int status, String body, Runnable whileUp) throws Exception {
		// Synchronized because the server's handler thread adds entries while the test thread
		// later copies them.
		final List<String> queries = Collections.synchronizedList(new ArrayList<String>());
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8091), 0);
		server.createContext("/gameoss/user_recharge.jsp", exchange -> {
			queries.add(URLDecoder.decode(exchange.getRequestURI().getRawQuery(), "utf-8"));
			byte[] answer = body.getBytes("utf-8");
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		server.start();
		try {
			whileUp.run();
			// Gives the background report and any resends time to arrive before the server stops;
			// the result is a copy taken after stop.
			Thread.sleep(1500);
		} finally {
			server.stop(0);
		}
		return new ArrayList<String>(queries);
	}

	@Test
	public void payResultIsReportedToTheStatsServer() throws Exception {
		MainActivity activity = launch(null);
		List<String> heard = statsServer(200, "{\"code\":0}", () -> pay(activity, 105, 3));
		assertEquals(1, heard.size());
		// Money 105 is expected as rechargeAmount=1.05, and the failed pay is reported with
		// result=-1 and its full failure message.
		assertEquals("userId=user1&checkpointId=0&rechargeAmount=1.05&count=0&countType=0&rechargeType=21"
				+ "&isReward=0&invitee=&msg=Pay failed! index:3 retCode:-2 msg:not paid, pay_code 004"
				+ "&result=-1&chargeindex=3&version=1", heard.get(0));
	}

	@Test
	public void failedReportIsSentFiveTimesInAll() throws Exception {
		MainActivity activity = launch(null);
		// Three kinds of rejected report, code 1, a body that is not JSON and HTTP 500; each
		// expects the first send plus four resends.
		String[][] answers = { { "200", "{\"code\":1}" }, { "200", "not json" }, { "500", "{\"code\":0}" } };
		for (String[] answer : answers) {
			List<String> heard = statsServer(Integer.parseInt(answer[0]), answer[1], () -> pay(activity, 300, 0));
			assertEquals(answer[1], 5, heard.size());
		}
	}

	@Test
	public void restOfThePublicCallsAnswerAfterStart() throws Exception {
		MainActivity activity = launch(null);
		Heard heard = new Heard();
		// The pay without a user ID expects success as soon as the call returns, unlike the
		// SDKCore pays above.
		FyPay.pay(activity, 100, 0, heard);
		assertEquals(Integer.valueOf(FyPay.FYPAY_RET_SUCCESS), heard.code);
		assertEquals(4, new JSONObject(FyPay.getJsonString(activity)).getJSONArray("feeName").length());
		assertTrue(FyPay.isMusicEnable());
		assertEquals("", FyPay.getUserID(activity));
		FyPay.setTipFlag(false);
		// The remaining calls only need to return without throwing after start.
		FyPay.onResume(activity);
		FyPay.onPause(activity);
		FyPay.enterMoreGames(activity);
	}
}
