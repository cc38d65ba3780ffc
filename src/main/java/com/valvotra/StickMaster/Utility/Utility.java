/*
 * Keeps the game's main activity in a static field for later calls.
 */
package com.valvotra.StickMaster.Utility;

import android.app.Activity;

public class Utility {
	public static Activity mActivity = null;	//游戏主界面, 供游戏之后的调用

	public static void init(Activity activity)
	{
		mActivity = activity;
	}
}
