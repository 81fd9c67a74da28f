/*
 * Wraps one shared static AsyncHttpClient for GET calls to the API path. doRequest sets a
 * 45-second timeout, attaches a persistent cookie store on first use, logs the parameters and
 * sends the request asynchronously, so results reach the caller through the supplied handler.
 * cancel stops the requests tied to one Context, or every request when given null.
 */
package com.aldelin.mobile.utils;

import android.content.Context;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class RequestHandler
{
	public static String MP_URL = "https://203.0.113.10";
	public static String API_URL = "/fastkai/index.php";
	public static String STRUCK_URL = "/fastkai/viewStruk.php?book_code=";

	public static String API_PATH = API_URL;
	public static String STRUCK_PATH = STRUCK_URL;

	/**
	 * The client is built to use port 80 for http and 44333 for https.
	 */
	private static AsyncHttpClient client = new AsyncHttpClient(false, 80, 44333);
	private static PersistentCookieStore cookieStore = null;
	private static JSONObject response = null;

	public static JSONObject doRequest(Context context, RequestParams request, JsonHttpResponseHandler responseHandlerCustom)
	{

		client.setTimeout(45 * 1000);

		// The cookie store is created once and kept for all later requests, so cookies persist
		// between calls.
		if (cookieStore == null)
		{
			/* Enable Cookie Storage */
			cookieStore = new PersistentCookieStore(context);
			client.setCookieStore(cookieStore);
		}

		// prepare request
		Log.i(Tag.INFO, request.toString());
		get(API_URL, request, responseHandlerCustom);

		return response;
	}

	public static void get(String url, RequestParams params, JsonHttpResponseHandler responseHandler)
	{
		client.get(url, params, responseHandler);
	}

	public static void cancel(Context context)
	{
		if (context == null)
			client.cancelAllRequests(true);
		else
			client.cancelRequests(context, true);
	}
}
