/*
 * Sends each request as one POST of URL-encoded form fields to Constant.SERVER_URL plus the action
 * name, on a new thread per call. The outcome goes back through the WebServiceResponse on the
 * activity's main thread. The four public methods only choose the action and build the fields;
 * request opens the connection, and read drains a stream to a UTF-8 string. A 200 reply's body
 * goes to onSuccess along with the action, so one receiver can tell replies apart; any other
 * status, or an IOException, goes to onFailure as a message.
 */
package com.evvolin.sche.service;

import android.app.Activity;

import com.evvolin.sche.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Asks the app's server by action name: each request is a POST of form fields to
 * Constant.SERVER_URL + action, sent off the main thread. The reply's body reaches onSuccess with
 * the action name, or its error reaches onFailure, on the main thread.
 */
public class WebService {

	private Activity mActivity;
	private WebServiceResponse mResponse;
	
	public WebService(Activity activity, WebServiceResponse response) {
		mActivity = activity;
		mResponse = response;
	}
	
	public void requestCurrentVersion() {
		request("getCurrentVersion", "");
	}
	
	public void requestGetMyCoins(String userId) {
		request("getMyCoins", "user_id=" + encode(userId));
	}
	
	public void requestSetPurchased(String adsType, String userName, int reward) {
		request("setPurchasedFromAdvert", "type=" + encode(adsType) + "&user_name=" + encode(userName) + "&reward=" + reward);
	}
	
	public void requestLogin(String userName) {
		request("login", "user_name=" + encode(userName));
	}
	
	/**
	 * Encoding each value keeps an '&' or '=' inside a name from splitting a field; UTF-8 is
	 * always supported, so the catch only meets the checked exception.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (IOException e) { throw new IllegalStateException(e); }
	}
	
	private void request(final String action, final String params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				String errorMsg = null;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(Constant.SERVER_URL + action).openConnection();
					connection.setDoOutput(true);
					connection.getOutputStream().write(params.getBytes("UTF-8"));
					// getResponseCode sends the request and waits for the reply; a 404, for
					// example, becomes "Server error 404: " followed by the error body.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						response = read(connection.getInputStream());
					else
						errorMsg = "Server error " + connection.getResponseCode() + ": " + read(connection.getErrorStream());
				} catch (IOException e) {
					errorMsg = "Network error: " + e.getMessage();
				}
				final String result = response;
				final String error = errorMsg;
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// error stays null only after a 200, so result is then the body.
						if (error == null)
							mResponse.onSuccess(result, action);
						else
							mResponse.onFailure(error);
					}
				});
			}
		}).start();
	}
	
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; )
			out.write(buffer, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
