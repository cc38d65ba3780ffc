/*
 * Fetches a URL with an HTTP GET on its own thread, reads the body as UTF-8 and parses it as one
 * JSON object. The callback hears onSuccess with that object, or onFailed when connecting, reading
 * (an error status included) or parsing throws; both run on this worker thread.
 */
package com.valvotra.fypay;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送 GET 请求, 应答按 JSON 解析后交给回调
 */
public class NetworkThread extends Thread
{
	public interface NetworkCallback {
		public void onSuccess(JSONObject result);
		public void onFailed();
	}

	private String url;
	private NetworkCallback callback;

	public NetworkThread(String url, NetworkCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	@Override
	public void run() {
		JSONObject result;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "utf-8"));
				StringBuilder body = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null) {
					body.append(line);
				}
				br.close();
				result = new JSONObject(body.toString());
			} finally {
				conn.disconnect();
			}
		} catch (IOException | JSONException e) {
			callback.onFailed();
			return;
		}
		// Called outside the try, so an exception thrown by onSuccess is not turned into an
		// onFailed call.
		callback.onSuccess(result);
	}
}
