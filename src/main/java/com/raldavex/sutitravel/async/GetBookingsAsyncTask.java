/*
 * Fetches the user's bookings off the UI thread and delivers the result as JSON to a callback.
 * doInBackground checks connectivity first. When online it passes the token and the connectionUrl
 * string resource to CustomHttpClient.executeHttpPostBookings; otherwise it sets
 * networkUnavilable. onPostExecute runs on the UI thread after doInBackground returns and reads
 * that flag. Online, it parses the response and calls networkConnectioncompleted; offline, it
 * shows at most one alert and calls the same callback with null.
 */
package com.raldavex.sutitravel.async;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;

import com.raldavex.sutitravel.CustomHttpClient;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.fragment.MyTripsFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetBookingsAsyncTask extends AsyncTask<Void , Void , String > {
		private MyTripsFragment 		mFragment;
		ProgressDialog mProgressDialog;
		private String 		mtoken;
		private JSONObject	mResponse;
		private Boolean networkUnavilable = false;

		static AlertDialog alertDialog;

		INetworkCompleted mINetworkConnectioncompleted;

		public static String _preferenceName="UserInfo";

		/**
		 * The fourth argument is stored as the callback, so MyTripsFragment must implement
		 * INetworkCompleted, and the same fragment can be passed for both roles.
		 */
		public GetBookingsAsyncTask(ProgressDialog mProgressDialog,String mtoken,MyTripsFragment mFragment,MyTripsFragment mINetworkConnectioncompleted) {
			this.mProgressDialog = mProgressDialog;
			this.mtoken = mtoken;
			this.mFragment = mFragment;
			this.mINetworkConnectioncompleted = mINetworkConnectioncompleted;
			
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!networkUnavilable){
			try{
			// A response that is not valid JSON, such as the empty string left by a failed
			// request, throws here and is swallowed, so mResponse stays null and the callback
			// receives null.
			mResponse = new JSONObject(result);
			}catch(Exception e){
				
			}
			try {
				mINetworkConnectioncompleted.networkConnectioncompleted(mResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			}
			else{

				AlertDialog.Builder builder = new AlertDialog.Builder(mFragment.getActivity());
				builder.setMessage("You must connect to a wifi or cellular data network")

				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int id) {
						alertDialog=null;
					}

				})
				// Dismissed by OK or by back, the alert clears the static dialog.
				.setOnDismissListener(new DialogInterface.OnDismissListener() {

					public void onDismiss(DialogInterface dialog) {
						alertDialog=null;
					}

				});
				// alertDialog is static, so only one offline alert is shown across tasks of this
				// class until it is dismissed.
				if(alertDialog == null){
					alertDialog = builder.create();
					alertDialog.show();
				}
				try {
					// The callback runs in both branches, once per task, so the fragment is
					// notified even when nothing was fetched.
					mINetworkConnectioncompleted.networkConnectioncompleted(null);
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		@Override
		protected String doInBackground(Void... arg0) {
			String response="";
			try{
				if(isNetworkConnectionAvailable()){
					response = CustomHttpClient.executeHttpPostBookings(mtoken,
							mFragment.getResources().getString(R.string.connectionUrl));
				} else {
					networkUnavilable = true;
				}
			} catch (Exception e){
				// Any exception, such as one from a detached fragment whose getActivity() is null,
				// leaves response unset and networkUnavilable false, so the callback receives
				// null.
				e.getMessage();
			}
			return response;
		}
		boolean isNetworkConnectionAvailable(){

			ConnectivityManager connectivityManager = (ConnectivityManager) mFragment.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if(activeNetworkInfo == null) return false;

			State state = activeNetworkInfo.getState();
			// A network that is still CONNECTING counts as available, so the request may be
			// attempted before the link is up.
			boolean isNetworkAvailable=(state==State.CONNECTED || state==State.CONNECTING);
			return isNetworkAvailable;
		}
	}
