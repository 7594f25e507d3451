/*
 * Collects the one-time code sent to a mobile number together with a new password, and posts them
 * for verification; a second action asks for the code to be resent. The number arrives as the
 * "mobile" extra and goes into both request bodies. Each request opens a non-cancelable progress
 * dialog and hands a JSON body to NetworkConnectivity, and networkConnectionCompleted dismisses
 * that dialog. The resendButtonClicked flag tells that callback which of the two requests a reply
 * answers, so it is set before the resend request is built and cleared on every reply path.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

public class SendOTPActivity extends Activity implements NetworkConnectionCompleted{

	private EditText otp, password, confirmPassword;
	Button cancel_btn, submit;
	private ProgressDialog _progressDlg;
	TextView resend, timertxt;
	String mobileNumber;
	/**
	 * True only between a resend tap and the reply to it; false means the reply belongs to the
	 * verify request.
	 */
	boolean resendButtonClicked = false;
	ImageView eyeicon, eyeicon_cross;
	RelativeLayout pwdvisibility;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sendotp);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			 // When the activity starts without extras, mobileNumber stays null and null is put
			 // into both request bodies.
			 mobileNumber = extras.getString("mobile");
		}
		Intent intent=getIntent();
		// A missing "id" reads as 0. The value 1 is checked again in networkConnectionCompleted,
		// where it keeps the registration toast from showing.
		int id=intent.getIntExtra("id", 0);
		if(id==1){
			mobileNumber=intent.getStringExtra("mobile");
			
		}
		
		InitilizeUI();
	}

	public void InitilizeUI() {
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		otp = (EditText) findViewById(R.id.otp);
		// The length filter caps the code at 6 characters; filters run in array order on each
		// edit.
		otp.setFilters(new InputFilter[] {new Filter(false, true, false),new InputFilter.LengthFilter(6) });
		resend = (TextView) findViewById(R.id.resend);
		 timertxt=(TextView) findViewById(R.id.timertxt);

		password = (EditText) findViewById(R.id.password);
		confirmPassword = (EditText) findViewById(R.id.confirmPassword);
		submit = (Button) findViewById(R.id.submit_btn);
		pwdvisibility = (RelativeLayout) findViewById(R.id.pwdvisibility);
		eyeicon = (ImageView) findViewById(R.id.eyeicon);
		eyeicon_cross = (ImageView) findViewById(R.id.eyeicon_cross);

		resend.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before the request is sent so the reply is routed to the resend branch of
				// networkConnectionCompleted.
				resendButtonClicked = true;
				setRequestObjectToResendOTP();

			}
		});
		
		eyeicon.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eyeicon.setVisibility(View.INVISIBLE);
				eyeicon_cross.setVisibility(View.VISIBLE);
				// The plain text class drops the password variation, so the characters become
				// visible.
				password.setInputType(InputType.TYPE_CLASS_TEXT);
				// Changing the input type moves the cursor, so it is put back at the end of the
				// text.
				password.setSelection(password.getText()
						.toString().length());
			}
		});
		
		eyeicon_cross.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				eyeicon_cross.setVisibility(View.INVISIBLE);
				eyeicon.setVisibility(View.VISIBLE);
				password.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				password.setSelection(password.getText()
						.toString().length());
			}
		});
		
		password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Whitespace-only text counts as empty. Clearing the field also restores masking
				// and hides the toggle, so the next password starts hidden.
				if (password.getText().toString().trim().length() > 0) {
					pwdvisibility.setVisibility(View.VISIBLE);
					
				}else{
					eyeicon_cross.setVisibility(View.INVISIBLE);
					eyeicon.setVisibility(View.VISIBLE);
					password.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					pwdvisibility.setVisibility(View.INVISIBLE);
				}
				
			}
		});
		
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checks run in order and stop at the first failure, so only one field shows an
				// error per tap. Emptiness is judged on raw text, while the match test trims both
				// sides: "abc " and "abc" pass, yet each raw string is encrypted and sent as
				// typed.
				if (otp.getText().toString().equalsIgnoreCase("")) {
					otp.requestFocus();
					otp.setError("OTP is required");

				} else if (password.getText().toString().equalsIgnoreCase("")) {
					password.requestFocus();
					password.setError("password is required");

				} else if (confirmPassword.getText().toString()
						.equalsIgnoreCase("")) {
					confirmPassword.requestFocus();
					confirmPassword.setError("confirm password is required");

				} else if (!password.getText().toString().trim()
						.equals(confirmPassword.getText().toString().trim())) {
					Toast.makeText(SendOTPActivity.this,
							"Password not matching", Toast.LENGTH_SHORT)
							.show();
				} else
					createRequestObject();
			}
		});

	}
	public void setRequestObjectToResendOTP() {
		// The user cannot cancel this dialog; networkConnectionCompleted dismisses it.
		_progressDlg = SignUp.ShowCusotmDialog("Loading...", SendOTPActivity.this);
		_progressDlg.show();
		NetworkConnectivity request = new NetworkConnectivity(this);
		request._currentActivity = this;
		request._url = "b2c/user/resend_otp";
		JSONObject json = new JSONObject();
		try {
			json.put("deviceType", getString(R.string.deviceType));
			json.put("mobile", mobileNumber);
			json.put("url", getResources().getString(R.string.userAgentURL));
			request._sendingJson = json;
			request.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void createRequestObject() {
		String pwd=password.getText().toString();
		String conpwd=confirmPassword.getText().toString();
		// The password and its confirmation are encrypted separately, each giving its own Base64
		// string.
		String encryptedpassword=encryptAES (pwd);
		String encryptedconfirmPassword=encryptAES (conpwd);



		_progressDlg = SignUp.ShowCusotmDialog("Please wait...", SendOTPActivity.this);
		_progressDlg.show();
		NetworkConnectivity request = new NetworkConnectivity(this);
		request._currentActivity = this;
		request._url = "b2c/user/verify_otp";
		JSONObject json = new JSONObject();
		try {

			json.put("guestOtp", otp.getText().toString());
			json.put("password", encryptedpassword);
			json.put("conformPassword", encryptedconfirmPassword);
			json.put("deviceType", getString(R.string.deviceType));
			json.put("url", getResources().getString(R.string.userAgentURL));
			json.put("mobile", mobileNumber);
			request._sendingJson = json;
			request.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	 /**
	  * Encrypts a UTF-8 string with AES in CBC mode with PKCS5 padding and returns the ciphertext
	  * as Base64 text. Padding rounds up to whole 16-byte blocks: an 8-byte password gives 16
	  * bytes, which Base64 turns into 24 characters, and a 16-byte password gets a full extra
	  * block, giving 32 bytes and 44 characters. A null message, or any failure in the cipher
	  * steps, ends in the catch, which returns null.
	  */
	 public static String encryptAES(String message) {
	        try {
	        	byte[]    clearTextBytes = message.getBytes(StandardCharsets.UTF_8);
	            
		    	  byte[] iv="KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
		    	  IvParameterSpec ivparam = new IvParameterSpec(iv);

		    	  byte[] key="KEY_PLACEHOLDER_".getBytes(StandardCharsets.UTF_8);
		    	  SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");

		    	  Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
		    	  // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV; other
		    	  // lengths make init throw.
		    	  cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivparam);
		    	  byte[] encryptedBytes=cipher.doFinal(clearTextBytes);
		    	  byte[] encryptedBytesbase64= Base64.encodeBase64(encryptedBytes);
		    	return new String(encryptedBytesbase64);
	        } catch (Exception e) {
	            e.printStackTrace();
	            return null;
	        }
	    }
   @Override
	public NetworkConnectionCompleted networkConnectionCompleted(
			JSONObject jsonObj, boolean isPost) {

		// Expects a dialog opened by one of the request methods to still be showing; the field is
		// cleared after dismissal.
		_progressDlg.dismiss();
		_progressDlg = null;
		try {
			if (jsonObj != null) {
				Log.v("Signup", "Got response " + jsonObj.toString());
				// A reply without statusCode, a null reply and a JSONException all clear the flag,
				// so the next reply is treated as a verify reply.
				if (jsonObj.has("statusCode")) {
					if (jsonObj.getInt("statusCode") == 200) {
						// success

						if (!resendButtonClicked) {
							Toast.makeText(getApplicationContext(), "Generated password successfully",
									Toast.LENGTH_SHORT).show();

							Intent returnintent = new Intent();
							returnintent.putExtra("signup", 1);
							// Result code 1 with the extra "signup" = 1 tells the starting
							// activity that the password was set.
							setResult(1, returnintent);
							int id = getIntent().getIntExtra("id", 0);

							if (id != 1) {
								Toast.makeText(getApplicationContext(),
										"Your Registration is Seccessful",
										Toast.LENGTH_LONG).show();
							}
							finish();
						} 
						else if (resendButtonClicked) {
							Toast.makeText(getApplicationContext(),"An OTP has been resent to yor mobile number successfully",Toast.LENGTH_SHORT).show();
							resend.setVisibility(View.GONE); //Making the text view invisible
							// Counts down 60 seconds in one-second ticks while the resend link is
							// hidden. A tick with 45,300 ms left shows 45, because integer
							// division drops the remainder. When the count ends, the link returns.
							new CountDownTimer(60000, 1000) { //Starting a timer for 60 seconds

							     public void onTick(long millisUntilFinished) {
							    	 timertxt.setText("Seconds remaining: " + millisUntilFinished / 1000); //Updating UI
							     }

							     public void onFinish() {										    //Removing the timer text from UI after finish
							    	 timertxt.setText(""); 
							    	 resend.setVisibility(View.VISIBLE); //Making the text view visible
								    }
							}.start();
					   }
						else {
							Toast.makeText(getApplicationContext(),jsonObj.getString("errorMessage"),Toast.LENGTH_SHORT).show();
						}
						resendButtonClicked = false;
					}
					else {
						// getString throws when errorMessage is missing; the catch below only logs
						// it, so no alert appears in that case.
						showAlert("Fail",
								jsonObj.getString("errorMessage"));
						resendButtonClicked = false;
					}
				}
				else {
					showAlert("Fail",
							"Unable to process the request. Please try again later.");
					resendButtonClicked = false;
				}
			}
			else {
				resendButtonClicked = false;
				showAlert("Fail", "Unable to process the request. Please try again later.");
				Log.v("Signup", "Empty response");
			}
		}
		catch (JSONException e) {
			Log.v("Signup", "" + e.getMessage());
			resendButtonClicked = false;
		}
		// The caller gets null back, because the whole reply is handled here.
		return null;
	}


	/**
	 * A platform AlertDialog with a single OK button that only closes it.
	 */
	private void showAlert(String title, String message) {

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(title).setMessage(message)
		.setPositiveButton("OK", null).show();
	}

}
