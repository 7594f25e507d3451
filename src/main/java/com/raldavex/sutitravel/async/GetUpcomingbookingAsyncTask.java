/*
 * Loads the upcoming booking data in the background and hands the parsed JSON to the HomeFragment
 * callback. doInBackground checks connectivity. It then sends the token and the connectionUrl
 * string resource through CustomHttpClient.executeHttpPostUpcomingTrips, and with no connection it
 * only sets networkUnavilable. onPostExecute branches on that flag: it either parses the response
 * and calls networkConnectioncompleted, or shows the offline alert and calls it with null. As with
 * any AsyncTask, each instance runs once, so a new task is needed per request.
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
import com.raldavex.sutitravel.fragment.HomeFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUpcomingbookingAsyncTask extends AsyncTask<Void, Void, String> {

	private HomeFragment mFragment;
	ProgressDialog mProgressDialog;
	private String mtoken;
	private JSONObject mResponse;
	private Boolean networkUnavilable = false;

	static AlertDialog alertDialog;

	INetworkCompleted mINetworkConnectioncompleted;

	public static String _preferenceName = "UserInfo";

	/**
	 * The callback parameter is typed as HomeFragment and assigned to an INetworkCompleted field,
	 * which compiles only because HomeFragment implements that interface.
	 */
	public GetUpcomingbookingAsyncTask(ProgressDialog mProgressDialog,
			String mtoken, HomeFragment mFragment,
			HomeFragment mINetworkConnectioncompleted) {
		this.mProgressDialog = mProgressDialog;
		this.mtoken = mtoken;
		this.mFragment = mFragment;
		this.mINetworkConnectioncompleted = mINetworkConnectioncompleted;

	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (!networkUnavilable) {
			try {
				// Parsing failures are ignored: with an empty or non-JSON result, mResponse
				// remains null, and that null is what the callback gets.
				mResponse = new JSONObject(result);
			} catch (Exception e) {

			}
			try {
				mINetworkConnectioncompleted.networkConnectioncompleted(mResponse);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {

			AlertDialog.Builder builder = new AlertDialog.Builder(
					mFragment.getActivity());
			builder.setMessage(
					"You must connect to a wifi or cellular data network")

					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									alertDialog = null;
								}

							})
					// Dismissed by OK or by back, the alert clears the static dialog.
					.setOnDismissListener(
							new DialogInterface.OnDismissListener() {

								public void onDismiss(DialogInterface dialog) {
									alertDialog = null;
								}

							});
			// The static alertDialog keeps repeated offline results from stacking alerts;
			// dismissing it resets it so the next one can show.
			if (alertDialog == null) {
				alertDialog = builder.create();
				alertDialog.show();
			}
			try {
				// Calling back with null in the offline branch means the fragment gets one
				// networkConnectioncompleted call per task either way.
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
		String response = "";
		try {
			if (isNetworkConnectionAvailable()) {
				response = CustomHttpClient.executeHttpPostUpcomingTrips(
						mtoken, mFragment.getResources().getString(
								R.string.connectionUrl));
			} else {
				networkUnavilable = true;
			}
		} catch (Exception e) {
			// Exceptions are dropped, so a failed request returns the empty string and follows the
			// online branch rather than the offline alert.
			e.getMessage();
		}
		return response;
	}

	boolean isNetworkConnectionAvailable() {

		// This runs on the background thread and needs the fragment still attached, since
		// getActivity() returns null otherwise and the resulting exception is caught in
		// doInBackground.
		ConnectivityManager connectivityManager = (ConnectivityManager) mFragment
				.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = connectivityManager
				.getActiveNetworkInfo();

		if (activeNetworkInfo == null)
			return false;

		State state = activeNetworkInfo.getState();
		boolean isNetworkAvailable = (state == State.CONNECTED || state == State.CONNECTING);
		return isNetworkAvailable;
	}
}
