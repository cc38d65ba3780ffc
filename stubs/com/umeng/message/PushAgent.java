/*
 * Stand-in for the Umeng push agent: there is no push server here, so it registers nothing and sends nothing.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setMessageChannel(String channel) {
	}

	public void enable() {
	}

	public void onAppStart() {
	}
}
