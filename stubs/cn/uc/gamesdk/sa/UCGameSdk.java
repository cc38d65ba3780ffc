/*
 * Stand-in for the UC game SDK (the channel's service is not rebuilt here): it keeps the listener
 * given for each callback type, answers init at once as done (0 to the type-0 listener), and on exit
 * shows a confirmation dialog: confirming answers 10, refusing answers -1.
 */
package cn.uc.gamesdk.sa;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;

import java.util.HashMap;
import java.util.Map;

public class UCGameSdk {
	private static final UCGameSdk sdk = new UCGameSdk();

	private final Map<Integer, Object> callbacks = new HashMap<Integer, Object>();

	public static UCGameSdk defaultSdk() {
		return sdk;
	}

	public void setCallback(int type, Object listener) {
		callbacks.put(type, listener);
	}

	@SuppressWarnings("unchecked")
	public void init(Activity activity, Bundle bundle) {
		((UCCallbackListener<String>) callbacks.get(0)).callback(0, "init finished");
	}

	public void exit(Activity activity, final UCCallbackListener<String> listener) {
		new AlertDialog.Builder(activity)
			.setMessage("Exit the game?")
			.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.callback(10, "exit");
				}
			})
			.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					listener.callback(-1, "cancel");
				}
			})
			.show();
	}
}
