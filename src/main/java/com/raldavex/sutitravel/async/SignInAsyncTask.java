/*
 * Logs the user in on a background thread and reports the parsed server reply to an
 * INetworkCompleted callback. onPreExecute shows the supplied progress dialog. doInBackground
 * checks connectivity, then posts the user name and password with the connectionUrl string
 * resource through CustomHttpClient.executeHttpPostLogin, or sets networkUnavilable when offline.
 * onPostExecute calls networkConnectionFinished with the parsed JSON, or with null after showing
 * the offline alert.
 */
package com.raldavex.sutitravel.async;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.AsyncTask;

import com.raldavex.sutitravel.CustomHttpClient;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;

import org.json.JSONObject;

public class SignInAsyncTask extends AsyncTask<Void , Void , String > {
		private Activity 		mActivity;
		ProgressDialog mProgressDialog;
		private String 		mUserName;
		private String 		mPassword;
		private JSONObject	mResponse;
		private Boolean networkUnavilable = false;
		
		static AlertDialog alertDialog;
		
		INetworkCompleted mINetworkConnectionFinished;
		
		public static String _preferenceName="UserInfo";
		
		/**
		 * Unlike the booking tasks, this takes any INetworkCompleted as the callback, and the
		 * activity supplies both the dialog context and the resources.
		 */
		public SignInAsyncTask(ProgressDialog mProgressDialog,String mUserName,String mPassword,Activity mActivity, INetworkCompleted mINetworkConnectionFinished) {
			this.mProgressDialog = mProgressDialog;
			this.mUserName = mUserName;
			this.mPassword = mPassword;
			this.mActivity = mActivity;
			this.mINetworkConnectionFinished = mINetworkConnectionFinished;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(!networkUnavilable){
			try{
			// An unparseable or empty result leaves mResponse null, so networkConnectionFinished
			// receives null just as in the offline case.
			mResponse = new JSONObject(result);
			} catch(Exception E){
				
			}
			mINetworkConnectionFinished.networkConnectionFinished(mResponse);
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
				// alertDialog is static and shared by all sign-in tasks, so a second offline alert
				// cannot stack; its dismissal clears it.
				if(alertDialog == null){
					alertDialog = builder.create();
					alertDialog.show();
				}
				mINetworkConnectionFinished.networkConnectionFinished(null);

			}
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// onPreExecute runs on the UI thread before doInBackground starts, so the dialog is
			// visible while the login request runs.
			mProgressDialog.setMessage(
					"Please wait...LoggingIn");
			mProgressDialog.show();
		}
		@Override
		protected String doInBackground(Void... arg0) {
			String response="";
			try{
				if(isNetworkConnectionAvailable()){
					response = CustomHttpClient.executeHttpPostLogin(mUserName, mPassword, 
							mActivity.getResources().getString(R.string.connectionUrl));
				} else {
					networkUnavilable = true;
				}
			} catch (Exception e){
				// A thrown exception leaves response empty and networkUnavilable false, so a
				// failed login request reaches the callback as null, not as the offline alert.
				e.getMessage();
			}
			return response;
		}
		private void getDataFromSuccess() {
			// Opens the _preferenceName preferences in private mode, commits its editor, then
			// starts ActivityDashboard from mActivity.
			mActivity.getApplicationContext().getSharedPreferences(_preferenceName, Context.MODE_PRIVATE).edit().commit(); 
			
			mActivity.startActivity(new Intent(mActivity, ActivityDashboard.class));
		}
	
		boolean isNetworkConnectionAvailable(){

			ConnectivityManager connectivityManager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();

			if(activeNetworkInfo == null) return false;

			State state = activeNetworkInfo.getState();
			// CONNECTED and CONNECTING both count as available; a null active network means none.
			boolean isNetworkAvailable=(state==State.CONNECTED || state==State.CONNECTING);
			return isNetworkAvailable;
		}
	}
