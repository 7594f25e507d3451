/*
 * Submits a sign-up request built from a caller-supplied JSONObject and reports the server's JSON
 * reply through networkConnectionFinished. Unlike the other tasks, it makes the HTTP call itself.
 * doInBackground posts the object as a JSON body with a DefaultHttpClient, parses the reply into
 * _responseJson and returns it. When the network was available, onPostExecute passes _responseJson
 * to the callback; otherwise it shows the shared offline alert and passes null.
 */
package com.raldavex.sutitravel.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;
import android.util.Log;

import com.raldavex.sutitravel.R;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class SignUpAsyncTask extends AsyncTask<JSONObject, Void, JSONObject>{
	
	Activity mActivity;
	private JSONObject _responseJson;
	INetworkCompleted mINetworkConnectionFinished;
	
	static AlertDialog alertDialog;

	private boolean networkUnavailable = false;
	
	public SignUpAsyncTask( Activity mActivity, INetworkCompleted mINetworkConnectionFinished){
		this.mActivity = mActivity;
		this.mINetworkConnectionFinished = mINetworkConnectionFinished;
	}
	@Override
	protected JSONObject doInBackground(JSONObject... params) {
		try{
			if(isNetworkConnectionAvailable()) {
				HttpClient httpClient = new DefaultHttpClient();
				// Plain concatenation adds no separator, so the connectionUrl resource must end
				// with a slash for the signup path to join correctly.
				String url = mActivity.getResources().getString(R.string.connectionUrl) + "b2c/user/signup";
				if(params.length > 0){
					JSONObject jsonObj = params[0];
					HttpPost post = new HttpPost(url);
					StringEntity se = null;
					if(jsonObj != null)
						se = new StringEntity( jsonObj.toString());
					se.setContentEncoding("UTF-8");
					se.setContentType("application/json");
					post.setEntity(se);
					// 200000 ms is 200 seconds, applied below both to connecting and to waiting
					// for data on the socket.
					int TIMEOUT_MILLISEC = 200000;

					HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), TIMEOUT_MILLISEC);
					HttpConnectionParams.setSoTimeout(httpClient.getParams(), TIMEOUT_MILLISEC);
					HttpResponse response = httpClient.execute(post);
					String resp = EntityUtils.toString( response.getEntity() );
					Log.v("NETWORK","response "+ resp);
					// A reply that is not valid JSON throws here; the catch logs it and
					// _responseJson stays null, which the callback then receives.
					_responseJson = new JSONObject(resp);
				}
			} else {
				networkUnavailable = true;
			}
		} catch(Exception e){
			Log.v("error is ", ":: "+e.getMessage());
		}
		return _responseJson;
	}
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	@Override
	protected void onPostExecute(JSONObject result) {
		super.onPostExecute(result);
		if(!networkUnavailable){
			// _responseJson is the same object doInBackground returned as result, so either could
			// be passed here.
			mINetworkConnectionFinished.networkConnectionFinished(_responseJson);
		} else{

			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setMessage("You must connect to a wifi or cellular data network")

			.setPositiveButton("OK", new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int id) {
					alertDialog=null;
				}

			})
			.setOnDismissListener(new DialogInterface.OnDismissListener() {

				public void onDismiss(DialogInterface dialog) {
					alertDialog=null;
				}

			});
			// The static alertDialog lets only one offline alert show per class until it is
			// dismissed.
			if(alertDialog == null){
				alertDialog = builder.create();
				alertDialog.show();
			}
			mINetworkConnectionFinished.networkConnectionFinished(null);

		}
	}
	private void setSuccessReponse(JSONObject responseJson){
		
	}
	boolean isNetworkConnectionAvailable(){

		// Connectivity is checked on the background thread through the activity, and a CONNECTING
		// network counts as available.
		ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

		if(activeNetworkInfo == null) return false;

		State state = activeNetworkInfo.getState();
		boolean isNetworkAvailable=(state==State.CONNECTED || state==State.CONNECTING);
		return isNetworkAvailable;
	} 
	
	
}
