/*
 * Stand-in for the UC pay SDK (a billing service: not rebuilt here). It keeps the app that registers,
 * refuses a pay before that, and answers every pay unpaid; only a test's own call to setPaid(true)
 * makes it answer paid, with an order made from the intent and the clock.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKCore {
	public static final int ERROR_NOT_REGISTERED = -1;
	public static final int ERROR_UNPAID = -2;

	private static Application environment = null;
	private static boolean paid = false;

	public static void registerEnvironment(Application app) {
		environment = app;
	}

	/** For tests only: whether the stand-in answers a pay as paid. */
	public static void setPaid(boolean answerPaid) {
		paid = answerPaid;
	}

	public static void pay(Activity activity, Intent intent, SDKCallbackListener listener) {
		String payCode = intent.getStringExtra("pay_code");
		if (environment == null) {
			listener.onErrorResponse(new SDKError(ERROR_NOT_REGISTERED, "pay SDK environment not registered"));
		} else if (!paid) {
			listener.onErrorResponse(new SDKError(ERROR_UNPAID, "not paid, pay_code " + payCode));
		} else {
			long now = System.currentTimeMillis();
			JSONObject data = new JSONObject();
			try {
				data.put("CP_ORDER_ID", payCode + "-" + now);
				data.put("TRADE_ID", "T" + now);
				data.put("PAY_TYPE", "stand-in");
				data.put("ORDER_STATUS", "S");
				data.put("ORDER_FINISH_TIME", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(now)));
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			listener.onSuccessful(0, new Response(101, data.toString()));
		}
	}
}
