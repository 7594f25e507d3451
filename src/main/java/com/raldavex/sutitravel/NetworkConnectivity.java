/*
 * Sends one JSON POST request to the server off the UI thread and hands the parsed reply to a
 * callback. Before calling execute, the caller sets _url, one of _sendingJson or _sendingArray,
 * and _currentActivity, and may pass a round-trip type as the first argument. doInBackground
 * checks connectivity, posts the body and stores the reply in _responseJson. onPostExecute then
 * runs on the UI thread and passes that reply to the callback. With no network, it instead shows a
 * single shared alert and calls back with null and true.
 */
package com.raldavex.sutitravel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NetworkConnectivity extends AsyncTask{

	/**
	 * Path appended to the connectionUrl string resource to build the request URL.
	 */
	public String _url="";
	protected Context context;
	/**
	 * Taken from the first execute argument; 1 makes the callback flag true, and any other value
	 * makes it false.
	 */
	protected int roundTripType = 0;
	/**
	 * Sent in preference to _sendingArray when both are set.
	 */
	public JSONObject _sendingJson;
	protected JSONObject _responseJson;
	protected JSONArray _sendingArray;
	/**
	 * Set in the background when no network is found; onPostExecute reads it to choose the alert
	 * path.
	 */
	protected boolean networkUnavailable = false;
	public NetworkConnectionCompleted _currentActivity;
	/**
	 * Static so that every task shares it, which lets only one alert show at a time.
	 */
	static AlertDialog alertDialog;

	public NetworkConnectivity(Context c) {
		this.context = c;
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			if (isNetworkConnectionAvailable()) {
				HttpClient httpClient = new DefaultHttpClient();
				String URLString = context.getResources().getString(R.string.connectionUrl) + _url;
				// The argument is converted through toString, so both the Integer 1 and the String
				// "1" give type 1.
				if (params.length > 0)
					roundTripType = Integer.valueOf(params[0].toString());
				Log.v("NETWORK CONNECTIVITY ", "URL : " + URLString + " : " + _url);
				HttpPost httpPost = new HttpPost(URLString);
				// Defaults to an empty body when neither JSON field is set.
				StringEntity postEntity = new StringEntity("");
				if (_sendingJson != null) {
					postEntity = new StringEntity(_sendingJson.toString());
					Log.v("NETWORK", "request" + _sendingJson.toString());
				} else if (_sendingArray != null) {
					postEntity = new StringEntity(_sendingArray.toString());
				}
				postEntity.setContentEncoding("UTF-8");
				postEntity.setContentType("application/json");
				httpPost.setEntity(postEntity);
				// 200000 ms, about 200 seconds, for both the connection and each socket read.
				HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), 200000);
				HttpConnectionParams.setSoTimeout(httpClient.getParams(), 200000);
				HttpResponse response = httpClient.execute(httpPost);
				String responseString = EntityUtils.toString(response.getEntity());

				Log.v("NETWORK", "response " + responseString);
				// The reply must be a JSON object; a top-level array throws JSONException and
				// leaves _responseJson null.
				_responseJson = new JSONObject(responseString);
			} else {
				networkUnavailable = true;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		Log.v("NETWORK CONNECTIVITY", "ON POST EXECUTE");
		if (networkUnavailable == false) {
			if (roundTripType == 0) {
				_currentActivity.networkConnectionCompleted(_responseJson, false);
			}else if(roundTripType == 1){
				_currentActivity.networkConnectionCompleted(_responseJson, true);
			}else{
				_currentActivity.networkConnectionCompleted(_responseJson, false);
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("You must connect to a wifi or cellular data network");
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					alertDialog = null;

				}
			});
			// Dismissed by OK or by back, the alert clears the static dialog.
			builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					alertDialog = null;
				}
			});
			// The static dialog keeps one alert across all tasks; another shows only after this
			// one is dismissed.
			if (alertDialog == null) {
				alertDialog = builder.create();
				alertDialog.show();
			}
			_currentActivity.networkConnectionCompleted(null, true);
		}
	}

	/**
	 * Counts CONNECTING as available as well as CONNECTED. It logs _currentActivity's class, so
	 * _currentActivity must be set before execute.
	 */
	boolean isNetworkConnectionAvailable() {
		Log.v("NETWORK CONNECTIVITY", "CURRENT ACTIVITY : " + _currentActivity.getClass());
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		NetworkInfo.State network = info.getState();
		return (network == NetworkInfo.State.CONNECTED || network == NetworkInfo.State.CONNECTING);
	}
}
