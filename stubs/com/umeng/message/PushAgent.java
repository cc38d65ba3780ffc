/*
 * Stand-in for the Umeng push agent: there is no push server here and nothing is sent;
 * it keeps the channel it is given and whether push is enabled and started.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {
	private static PushAgent instance;

	private String messageChannel;
	private boolean enabled = false;
	private boolean started = false;

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	public void setMessageChannel(String channel) {
		messageChannel = channel;
	}

	public void enable() {
		enabled = true;
	}

	public void onAppStart() {
		started = true;
	}
}
