/*
 * Shows the fare rules for one fare: onCreate reads the "fareCode" and "serviceProvider" intent
 * extras and posts them through NetworkConnectivity, and the reply callback writes the rules into
 * a text view. The progress dialog opened by the request is dismissed in the callback, so the
 * request must come first.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FareRules extends Activity implements NetworkConnectionCompleted {
	private ProgressDialog _progressDlg;
	TextView fareRules;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.farerules);
		this.fareRules = (TextView)findViewById(R.id.farerulestext);
		String fareCode = getIntent().getStringExtra("fareCode");
		String serviceProvider = getIntent().getStringExtra("serviceProvider");
		sendDataToServer(fareCode,serviceProvider);
	}

	@Override
	public NetworkConnectionCompleted networkConnectionCompleted(JSONObject responseObject, boolean timeoutOccured) {
		_progressDlg.dismiss();
		_progressDlg = null;
		try {
			StringBuilder sb = new StringBuilder();
			// Each entry of the "fareRules" object becomes "key : value" followed by two HTML line
			// breaks; a key whose value cannot be read is skipped, and a reply without "fareRules"
			// leaves the text unchanged.
			Iterator<?> keys = responseObject.getJSONObject("fareRules").keys();
			while (keys.hasNext()) {
				String key = (String) keys.next();
				try {
					sb.append(key + " : " + responseObject.getJSONObject("fareRules").getString(key) +"<br>");
					sb.append("<br>");
				} catch (JSONException e) {
				}
			}
			// Html.fromHtml turns the br tags into line breaks and also renders any markup inside
			// the values.
			fareRules.setText(Html.fromHtml(sb.toString()));
		}  catch (JSONException e) {
			e.printStackTrace();
		}
		Log.v("FARE RULES", "response :" + responseObject);
			return null;		
	}
	
	private void sendDataToServer(String fareCode, String serviceProvider){
		// The dialog opens before the request, and networkConnectionCompleted dismisses it, so it
		// must be assigned here first.
		_progressDlg = SignUp.ShowCusotmDialog("Loading...",FareRules.this);
		_progressDlg.show();
		NetworkConnectivity network = new NetworkConnectivity(FareRules.this);
		network._currentActivity = FareRules.this;
		network._url = "b2c/flight/fare-rule";
		
		JSONObject requestObj = new JSONObject();
		// If any put fails, the request still goes out with the fields added so far.
		try {
			requestObj.put("fareCode", fareCode);
			requestObj.put("serviceProvider", serviceProvider);
			requestObj.put("url", getResources().getString(R.string.userAgentURL));
			requestObj.put("deviceType", getString(R.string.deviceType));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		network._sendingJson = requestObj;
		network.execute();	
	}
}
