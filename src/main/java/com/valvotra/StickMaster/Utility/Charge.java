/*
 * Forwards the game's billing start-up to FyPay with the activity.
 */
package com.valvotra.StickMaster.Utility;

import android.app.Activity;

import com.valvotra.fypay.FyPay;

/**
 * 游戏计费接口, 启动 FyPay
 */
public class Charge {
	public static void onInit(Activity activity)
	{
		FyPay.onInit(activity);
	}
}
