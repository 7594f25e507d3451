/*
 * Hosts a payment gateway page in a WebView and turns the page's script callback into the next
 * booking step. onCreate gathers the traveller's contact details from shared preferences and the
 * fare and search keys from the launching intent. It then posts a form either to the app's own
 * redirection endpoint (provider ATOM) or to a URL and body the intent supplies.
 * networkConnectionCompleted can post a second form built from a server reply. The gateway page
 * ends the flow by calling closeActivity, which starts Booking with the collected details on
 * success and otherwise just closes the page. The back key asks for confirmation before closing.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldavex.sutitravel.travelnew.LoginView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentPage extends Activity implements NetworkConnectionCompleted {

	WebView mWebView;
	/**
	 * Passenger list received from the caller and handed on unchanged to Booking.
	 */
	ArrayList<StorePassengerInformation> passengers;

	private static final String ALPHABET = "abcdefghijklmnopqrstuvwxyz0123456789";

	String cardType, email, token, name, state, address, amount, cardrequest_type, city,
			country, postalcode, payment_provider;
	public static final String MyPREFERENCES = "MyPrefs";
	public static String _preferenceName = "UserInfo";
	/**
	 * Set by closeActivity from the gateway's callback and forwarded to Booking as the payment id.
	 */
	String _transactionId;
	String phone;

	/**
	 * Form body and target URL for the gateway post; onCreate or networkConnectionCompleted
	 * replace these empty defaults before posting.
	 */
	String postingString = "";
	String postingurl = "";
	/**
	 * Convenience fee from the intent, 0 when absent; it is sent in the form and forwarded to
	 * Booking.
	 */
	int convfee = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.paymentpage);

		Log.v("PAYMENT PAGE",
				"PAYMENT PAGE" + getIntent().getSerializableExtra("arraylist")
						+ getIntent().getStringExtra("mobile") + getIntent().getStringExtra("email")
						+ getIntent().getStringExtra("city") + getIntent().getStringExtra("address")
						+ getIntent().getStringExtra("country")
						+ getIntent().getStringExtra("zipcode"));

		passengers = (ArrayList<StorePassengerInformation>) getIntent().getSerializableExtra("arraylist");
		cardType = getIntent().getStringExtra("cardtype");

		SharedPreferences userDetails = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		SharedPreferences loginDetails = getSharedPreferences(_preferenceName, Context.MODE_PRIVATE);
		token = loginDetails.getString("token", "");

		Log.v("PAYMENT PAGE", userDetails.getString("firstName", "") + " : "
				+ userDetails.getString("lastName", "") + ":" + userDetails.getString("mobile", "")
				+ ":" + userDetails.getString("zipcode", "") + ":"
				+ userDetails.getString("address", "") + " : " + userDetails.getString("city", "")
				+ ":" + userDetails.getString("country", ""));

		address = userDetails.getString("address", "");
		phone = userDetails.getString("mobile", "");
		city = userDetails.getString("city", "");
		country = userDetails.getString("country", "");

		// The stored country becomes a two-letter ISO code. A value containing '-' keeps its
		// second dash-separated part, e.g. "India-IN" gives "IN". Otherwise the English country
		// name is matched ignoring case, e.g. "india" gives "IN", and an unmatched name is left as
		// stored.
		if (!userDetails.getString("country", "").contains("-")) {
			for (String cnty : Locale.getISOCountries()) {
				Locale cntryLocale =
						new Locale("en", cnty);// here “en” means English, so the string matching
												// with this value other locale will be retrieved

				if (cntryLocale.getDisplayCountry(Locale.ENGLISH).equalsIgnoreCase(country)) {
					country = cntryLocale.getCountry();
					break;
				}
			}
		} else {
			country = userDetails.getString("country", "").split("-")[1];
		}
		postalcode = userDetails.getString("zipcode", "");
		email = getIntent().getStringExtra("email");
		state = getIntent().getStringExtra("state");
		amount = getIntent().getStringExtra("amount");

		convfee = getIntent().getIntExtra("convfee", 0);
		cardrequest_type = getIntent().getStringExtra("cardrequesttype");
		payment_provider = getIntent().getStringExtra("paymentprovider");
		// First and last name are joined with no separator, e.g. "Ann" and "Lee" give "AnnLee".
		name = userDetails.getString("firstName", "") + userDetails.getString("lastName", "");
		mWebView = (WebView) findViewById(R.id.webView1);
		// The gateway's page reports its result by calling Android.closeActivity from script.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.addJavascriptInterface(this, "Android");
		final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar1);

		// Five random characters, then TRVL@, then the amount, e.g. "k3x9a", "TRVL@" and "1500"
		// give "k3x9aTRVL@1500"; this string is encrypted and sent as encryptedTotalAmount.
		String orderID = generateString(5) + "TRVL@" + amount;
		String encryptedAmount = LoginView.encryptAES(orderID);

		// A form body: each value is URL-encoded, so spaces, '&' and the '+' of the encrypted
		// amount reach the gateway as typed.
		postingString =
				"encryptedTotalAmount=" + Uri.encode(encryptedAmount) + "&requestFrom=B2C&serviceType="
						+ "Air" + "&subModule=" + "Ticket" + "&deviceCategory=MOBILE&ConvFee="
						+ convfee + "&providerName=" + Uri.encode(payment_provider) + "&pgType=post&token="
						+ Uri.encode(token) + "&" + cardType + "&name=" + Uri.encode(name) + "&address=" + Uri.encode(address)
						+ "&city=" + Uri.encode(city) + "&state=" + Uri.encode(state) + "&postal_code=" + Uri.encode(postalcode)
						+ "&country=" + Uri.encode(country) + "&email=" + Uri.encode(email) + "&url="
						+ Uri.encode(getResources().getString(R.string.userAgentURL)) + "&phone=" + Uri.encode(phone)
						+ "&searchKeyIndexRefs="
						+ Uri.encode(getIntent().getStringExtra("searchKeyIndexRefs") + ":"
						+ getIntent().getIntExtra("index", 0));

		// The same request as a JSON object. With travel type 1 it carries departure and return
		// search keys and indexes separately; other types carry one searchKeyIndexRefs value of
		// the form key:index, e.g. "abc" and 2 give "abc:2". A repeated put of name or email
		// replaces the earlier value.
		JSONObject OBJ = new JSONObject();
		try {
			OBJ.put("encryptedTotalAmount", encryptedAmount);
			OBJ.put("requestFrom", "B2C");
			OBJ.put("serviceType", "Air");
			OBJ.put("subModule", "Ticket");
			OBJ.put("deviceCategory", "MOBILE");
			OBJ.put("ConvFee", convfee);
			OBJ.put("name", name);
			OBJ.put("providerName", payment_provider);
			OBJ.put("pgType", "post");
			OBJ.put("token", token);
			OBJ.put("paymentType", cardType);
			OBJ.put("address", address);
			OBJ.put("city", city);
			OBJ.put("state", state);
			OBJ.put("postal_code", postalcode);
			OBJ.put("country", country);
			OBJ.put("email", email);
			OBJ.put("phone", phone);
			OBJ.put("name", name);
			OBJ.put("email", email);
			OBJ.put("url", getResources().getString(R.string.userAgentURL));

			if (((Application) getApplication()).getTravelType() == 1) {
				OBJ.put("deptSearchKey", getIntent().getStringExtra("deptSearchKey"));
				OBJ.put("deptIndex", getIntent().getIntExtra("deptIndex", 0));
				OBJ.put("returnSearchKey", getIntent().getStringExtra("returnSearchKey"));
				OBJ.put("returnindex", getIntent().getIntExtra("returnindex", 0));
			} else {
				OBJ.put("searchKeyIndexRefs",
						getIntent().getStringExtra("searchKeyIndexRefs") + ":"
								+ getIntent().getIntExtra("index", 0));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// equals is called on payment_provider, so the intent must carry "paymentprovider". For
		// any other provider the body built above is discarded, and the intent's own postingurl
		// and postingString are posted as given.
		if (payment_provider.equals("ATOM")) {
			// ATOM posts to the app's redirection endpoint, with the login token also in the query
			// string.
			mWebView.postUrl(getResources().getString(R.string.connectionUrl)
					+ "b2b/pg/paymentRedirection?access_token=" + token,
					EncodingUtils.getBytes(postingString, "UTF-8"));
		} else {
			postingurl = getIntent().getStringExtra("postingurl");
			postingString = getIntent().getStringExtra("postingString");
			Log.d("ccAvenue_data", "onCreate: " + postingurl + ".." + postingString);
			mWebView.postUrl(postingurl, EncodingUtils.getBytes(postingString, "UTF-8"));
		}

		// Hides the spinner on the first finished page load; later loads find it already gone and
		// do nothing.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null) {
					if (progressBar.isShown()) {
						progressBar.setVisibility(View.GONE);
					}
				}
			}
		});

	}

	/**
	 * Builds length characters, each drawn independently from the 36-symbol ALPHABET; length 0
	 * gives an empty string.
	 */
	public String generateString(int length) {
		Random rng = new Random();

		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(ALPHABET.charAt(rng.nextInt(ALPHABET.length())));
		}
		return sb.toString();
	}

	@Override
	public void onBackPressed() {

		// Asks before leaving instead of going back at once. The dialog is not cancelable, so the
		// back key cannot dismiss it and one of its buttons must be chosen.
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.alertlayout);
		Button yes_button = (Button) dialog.findViewById(R.id.yesbutton);
		Button no_button = (Button) dialog.findViewById(R.id.nobutton);
		TextView title_txtView = (TextView) dialog.findViewById(R.id.title);
		title_txtView.setText("Alert !");
		TextView message_txtView = (TextView) dialog.findViewById(R.id.message);
		message_txtView.setText("Do you want to cancel the Transaction");
		yes_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Yes closes the payment page without starting Booking.
				finish();
			}
		});

		no_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
		// Sized after show so the dialog spans the screen width and wraps its content height.
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Called by the gateway page's script on a WebView background thread. Only status "0" with a
	 * non-empty transaction ID leads to Booking; any other status, or an empty ID, just closes the
	 * page. Both arguments must be non-null, since equals is called on them.
	 */
	@JavascriptInterface
	public void closeActivity(String status, String transactionID) {
		// close the activity
		_transactionId = transactionID;
		Log.v("PAYMENT PAGE",
				"CLOSE ACTION CALLED STATUS : " + status + " TRANSACTION ID : " + transactionID);
		if (status.equals("0")) {
			if (!transactionID.equals("")) {
				Intent intent = new Intent(this, Booking.class);
				intent.putExtra("mobile", phone);
				intent.putExtra("paymentid", _transactionId);
				intent.putExtra("email", email);
				intent.putExtra("city", city);
				intent.putExtra("address", address);
				intent.putExtra("country", country);
				intent.putExtra("zipcode", postalcode);
				intent.putExtra("arraylist", passengers);
				intent.putExtra("state", state);
				intent.putExtra("amount", amount);
				intent.putExtra("convfee", convfee);
				intent.putExtra("name", name);
				// Travel type 1 forwards both search keys, both indexes and both travel type
				// names; other types forward the single key, index and name.
				if (((Application) getApplication()).getTravelType() == 1) {
					intent.putExtra("deptSearchKey", getIntent().getStringExtra("deptSearchKey"));
					intent.putExtra("deptIndex", getIntent().getIntExtra("deptIndex", 0));
					intent.putExtra("returnSearchKey", getIntent().getStringExtra("returnSearchKey"));
					intent.putExtra("returnindex", getIntent().getIntExtra("returnindex", 0));
					Log.v("PAYMENT PAGE",
							" dept TRAVEL TYPE " + getIntent().getStringExtra("deptTravelTypeName"));
					Log.v("PAYMENT PAGE ",
							"return TRAVEL TYPE "
									+ getIntent().getStringExtra("returnTravelTypeName"));
					intent.putExtra("deptTravelTypeName",
							getIntent().getStringExtra("deptTravelTypeName"));
					intent.putExtra("returnTravelTypeName",
							getIntent().getStringExtra("returnTravelTypeName"));
				} else {
					intent.putExtra("searchKeyIndexRefs",
							getIntent().getStringExtra("searchKeyIndexRefs"));
					intent.putExtra("index", getIntent().getIntExtra("index", 0));
					intent.putExtra("travelTypeName",
							getIntent().getStringExtra("travelTypeName"));
				}
				startActivity(intent);
				// Finishing here removes the payment page, so going back from Booking does not
				// return to it.
				finish();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Handles a server reply naming a gateway. domainUrl is the target, and urlMap's access_code
	 * and encRequest form the body posted in this WebView. A null reply, or one without domainUrl,
	 * shows an error dialog; a malformed urlMap is only logged. The method always returns null.
	 */
	@Override
	public NetworkConnectionCompleted networkConnectionCompleted(JSONObject json_object,
			boolean isDataupdated) {

		if (json_object != null) {
			if (json_object.has("domainUrl")) {
				try {
					postingurl = json_object.getString("domainUrl");
					// Values go into the body as received, without URL-encoding.
					postingString = "access_code=" + json_object.getJSONObject("urlMap").getString("access_code") + "&encRequest=" + json_object.getJSONObject("urlMap").getString("encRequest");

					mWebView.postUrl(postingurl, EncodingUtils.getBytes(postingString, "UTF-8"));
				} catch (JSONException e) {
					e.printStackTrace();
				}


			} else {
				LoginView.ShowCusotmDialog("Unable to procces the request. Please try again later and go back", PaymentPage.this);

			}
		} else {
			LoginView.ShowCusotmDialog("Unable to procces the request. Please try again later and go back", PaymentPage.this);

		}

		return null;
	}


}
