package com.core.network;

import com.core.common.SdkLog;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A GET request run on a worker: onSuccess gets the open connection of a 200 answer, onFailure
 * gets the response code (-1 when no answer came) and message.
 */
public abstract class Request implements Runnable {
	public String url;

	/** Connect and read timeout in milliseconds; 0 or less keeps the connection's default */
	public int timeOut;

	public Request(String url) {
		this.url = url;
	}

	public Request setUrl(String url) {
		this.url = url;
		return this;
	}

	public Request setTimeOut(int timeOut) {
		this.timeOut = timeOut;
		return this;
	}

	public abstract void onSuccess(HttpURLConnection conn);

	public void onFailure(int responseCode, String responseMessage) {
		SdkLog.log("Request#fails " + url + " " + responseCode + " " + responseMessage);
	}

	/**
	 * Any exception goes to onFailure with -1: a bad URL, a timeout, or a throw inside onSuccess.
	 * The connection is disconnected right after the callback, so onSuccess must read the body
	 * before it returns.
	 */
	@Override
	public void run() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			if (timeOut > 0) {
				conn.setConnectTimeout(timeOut);
				conn.setReadTimeout(timeOut);
			}
			// Every code but 200 goes to onFailure, 201 and 204 included.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				onSuccess(conn);
			} else {
				onFailure(code, conn.getResponseMessage());
			}
		} catch (Exception e) {
			onFailure(-1, e.toString());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
