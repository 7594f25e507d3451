/*
 * Registers a user: it collects name, email and mobile number, checks them locally and posts them
 * as JSON to the signup endpoint. A successful reply opens SendOTPActivity with the trimmed
 * number, where the one-time code and the password are entered; other replies show a custom alert.
 * The terms and privacy phrases in the policy text become clickable links to WebViewActivity.
 * SendOTPActivity also uses ShowCusotmDialog, and each request's dialog is dismissed in
 * networkConnectionCompleted.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUp extends Activity implements NetworkConnectionCompleted {
	private EditText _firstName, _lastName, _email, _mobileNumber, _cityEditText, _addressEditText, _pincodeEditText;
	Spinner _countryEditText;
	ArrayList<String> countries;
	private ProgressDialog _progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.signup);

		FontChangeCrawler fontAppliier = new FontChangeCrawler(getAssets(),
				"dinmedium.ttf");
		fontAppliier.replaceFonts((ViewGroup) this
				.findViewById(android.R.id.content));

		_firstName = (EditText) findViewById(R.id.firstName);
		// Filters run in array order; the length caps are 50 characters for names, 100 for email
		// and 20 for the mobile number.
		_firstName.setFilters(new InputFilter[] {
				new Filter(true, false, false),
				new InputFilter.LengthFilter(50) });

		_lastName = (EditText) findViewById(R.id.lastName);
		_lastName.setFilters(new InputFilter[] { new Filter(true, false, false),new InputFilter.LengthFilter(50) });
		_email = (EditText) findViewById(R.id.email);
		_email.setFilters(new InputFilter[] { new Filter(false, false, false),new InputFilter.LengthFilter(100) });
		_mobileNumber = (EditText) findViewById(R.id.mobileNumber);
		_mobileNumber.setFilters(new InputFilter[] {new InputFilter.LengthFilter(20) });
 
		Button _signupButton = (Button) findViewById(R.id.signupButton);
		_signupButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks stop at the first failure. The first name needs at least 3 characters
				// after trimming, so " ab " fails as too short, while the last name only has to be
				// non-empty.
				if (_firstName.getText().toString()
						.equalsIgnoreCase("")) {
					_firstName.requestFocus();
					_firstName.setError("First Name is required");
				}
				else if(_firstName.getText().toString().trim().length()<3){
					_firstName.requestFocus();
					_firstName.setError("First Name is too short");
				}
				else if (_lastName.getText().toString()
						.equalsIgnoreCase("")) {
					_lastName.requestFocus();
					_lastName.setError("Last Name is required");
				}
				else if (_email.getText().toString()
						.equalsIgnoreCase("")) {
					_email.requestFocus();
					_email.setError("Email is required");
				}
				else if (!isValidEmailAddress(_email.getText().toString()) || _email.getText().toString().trim().length()<6) {
					_email.requestFocus();
					_email.setError("Please enter valid email address");
				} 
				else if (_mobileNumber.getText().toString()
						.equalsIgnoreCase("")) {
					_mobileNumber.requestFocus();
					_mobileNumber.setError("Mobile number is required");
				}
				else if (_mobileNumber.getText().toString().trim().length()<10){
					_mobileNumber.requestFocus();
					_mobileNumber.setError("Please enter valid mobile number");
				}
				else
					sendDataToServer();
			}
		}); 
		TextView policy = (TextView) findViewById(R.id.policy);
		// Each phrase found gets a blue color span and a clickable span over the same range.
		SpannableString text = new SpannableString("I accept the terms & conditions and privacy policy by clicking on below SUBMIT button");
		Pattern pattern = Pattern.compile("terms & conditions");
		Matcher matcher = pattern.matcher(text);
		while(matcher.find()) {
			text.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), matcher.start(), matcher.end(), 0);
			ClickableSpan clickableSpan = new ClickableSpan() {
				@Override
				public void onClick(View widget) {
					Intent myintent = new Intent(SignUp.this, WebViewActivity.class);
					myintent.putExtra("click","opentermsandconditions");
					startActivity(myintent);
				}
				@Override
				public void updateDrawState(TextPaint ds) { // override updateDrawState
					super.updateDrawState(ds);
				}
			};
			// The clickable span does nothing until the movement method below is set on the view.
			text.setSpan(clickableSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		Pattern pattern1 = Pattern.compile("privacy policy");
		Matcher matcher1 = pattern1.matcher(text);
		while(matcher1.find()) {
			text.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), matcher1.start(), matcher1.end(), 0);
			ClickableSpan clickableSpan1 = new ClickableSpan() {

				@Override
				public void onClick(View widget) {

					Intent myintent = new Intent(SignUp.this, WebViewActivity.class);
					myintent.putExtra("click","1");
					startActivity(myintent);
				}

				public void updateDrawState(TextPaint ds) { // override updateDrawState
					super.updateDrawState(ds);
				}
			};

			text.setSpan(clickableSpan1, matcher1.start(), matcher1.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		policy.setText(text);
		// LinkMovementMethod makes the TextView pass taps on to the clickable spans.
		policy.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private void sendDataToServer() {
		_progressDlg = ShowCusotmDialog("Signingup...", SignUp.this);
		_progressDlg.show();
		NetworkConnectivity request = new NetworkConnectivity(this);
		request._currentActivity = this;
		request._url = "/b2c/user/signup";
		JSONObject json = new JSONObject();
		try {
			json.put("firstName", _firstName.getText().toString());
			json.put("lastName", _lastName.getText().toString());
			json.put("email", _email.getText().toString());
			// The number is sent untrimmed, while the reply handler passes a trimmed copy on.
			json.put("mobile", _mobileNumber.getText().toString());
			json.put("deviceType", getString(R.string.deviceType));
			json.put("url", getResources().getString(R.string.userAgentURL));
			request._sendingJson = json;
			request.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a spinner dialog without showing it; back presses and outside taps cannot dismiss it.
	 * Callers call show() and later dismiss it themselves.
	 */
	public static ProgressDialog ShowCusotmDialog(String message, Context context) {

		ProgressDialog loadingdialog = new ProgressDialog(context);
		loadingdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		loadingdialog.setCancelable(false);
		loadingdialog.setMessage(message);
		return loadingdialog;
	}

	@Override
	public NetworkConnectionCompleted networkConnectionCompleted(
			JSONObject jsonObj, boolean isPost) {
		// _progressDlg must still hold the dialog opened in sendDataToServer.
		_progressDlg.dismiss();
		_progressDlg = null;
		try {
			if (jsonObj != null) {
				Log.v("Signup", "Got response " + jsonObj.toString());
				if (jsonObj.has("statusCode")) {
					if (jsonObj.getInt("statusCode") == 200) {
						// success
						Toast.makeText(getApplicationContext(),"An OTP has been sent to your mobile number",Toast.LENGTH_SHORT).show();
						Intent intent=new Intent(SignUp.this,SendOTPActivity.class);
						// SendOTPActivity sends this trimmed number with its requests, and
						// finish() removes this screen.
						intent.putExtra("mobile", _mobileNumber.getText().toString().trim());
						startActivity(intent);
						finish();
					} else {
						// When statusMessage is absent the generic text is used, so a non-200
						// reply always shows an alert.
						showAlert("Fail",jsonObj.optString("statusMessage", "Unable to process the request. Please try again later."));
						
					}
				} else {
					showAlert("Fail","Unable to process the request. Please try again later.");
						
				}

			} else {
				showAlert("Fail","Unable to process the request. Please try again later.");
				Log.v("Signup", "Empty response");
					
			}
		} catch (JSONException e) {
			// A JSONException here is only logged; no alert appears.
			Log.v("Signup", "" + e.getMessage());
			
		}
		return null;
	}

	/**
	 * Builds a non-cancelable custom dialog that only its OK button closes. The window is sized
	 * after show(), which stretches it to the screen width.
	 */
	private void showAlert(String title, String message) {
		final Dialog dialog = new Dialog(SignUp.this);
		dialog.setCancelable(false);
		dialog.setContentView(R.layout.custom_dialog_box);

		TextView head_title = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView msg = (TextView) dialog.findViewById(R.id.dialog_message);

		head_title.setText(title);
		msg.setText(message);
		Button ok_btn = (Button) dialog.findViewById(R.id.ok_btn);
		ok_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		dialog.show();
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
	}

	public boolean isValidEmailAddress(String email) {
		String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
		java.util.regex.Matcher m = p.matcher(email);
		return m.matches();
	}

}
