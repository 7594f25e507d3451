/*
 * A sign-up screen that checks the user's input, sends a sign-up request and routes the user by
 * the server's reply. onCreate styles the window, adds input filters and a chain of validation
 * checks on the submit button, and builds a consent line with two tappable phrases. When every
 * check passes, sendSignUpRequest shows a spinner dialog, stores it in _progressDlg and runs
 * SignUpAsyncTask with a JSON body, passing this activity as the listener.
 * networkConnectionFinished later dismisses that same dialog, then either opens SendOTPActivity or
 * shows an alert, so it relies on the request having been sent first.
 */
package com.raldavex.sutitravel.travelnew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavex.sutitravel.Filter;
import com.raldavex.sutitravel.FontChangeCrawler;
import com.raldavex.sutitravel.NetworkConnectivity;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.SendOTPActivity;
import com.raldavex.sutitravel.WebViewActivity;
import com.raldavex.sutitravel.async.INetworkCompleted;
import com.raldavex.sutitravel.async.SignUpAsyncTask;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements INetworkCompleted so that this instance can be handed to SignUpAsyncTask as the
 * receiver of its result.
 */
public class SignUp1 extends Activity implements INetworkCompleted {

    private EditText _firstName;
    private EditText _lastName;
    private EditText _mobileNumber;
    private EditText _email;

    private EditText _addressEditText;
    Spinner _countryEditText;
    private EditText _cityEditText;
    private EditText _pincodeEditText;

    private ProgressDialog _progressDlg;

    ArrayList<String> countries;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.signup);
        // On API 23 and later the window resizes when the keyboard opens; on older versions the
        // layout is left unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        Window window = getWindow();
        // setStatusBarColor only shows its color when the window draws the system bar backgrounds
        // and the status bar is not translucent, so both flags are set before the color.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDarktab));
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "dinmedium.ttf");
        // This must run after setContentView, because it walks the views that setContentView
        // inflated.
        fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));



        _firstName = (EditText) findViewById(R.id.firstName);
        // The LengthFilter caps the field at 50 characters; the Filter arguments are used as they
        // stand.
        _firstName.setFilters(new InputFilter[]{new Filter(true,false,false), new InputFilter.LengthFilter(50)});

        _lastName = (EditText) findViewById(R.id.lastName);
        _lastName.setFilters(new InputFilter[]{new Filter(true,false,false), new InputFilter.LengthFilter(50)});

        _email = (EditText)findViewById(R.id.email);
        _email.setFilters(new InputFilter[]{new Filter(false,false,false), new InputFilter.LengthFilter(100)});
        _mobileNumber = (EditText)findViewById(R.id.mobileNumber);
        // In this code the mobile field gets only a 20-character cap and no character filter.
        _mobileNumber.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        findViewById(R.id.signupButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first failing check wins: it focuses its field, sets the error and sends
                // nothing. The empty checks use the untrimmed text, so a name of only spaces
                // passes the empty check but fails the trimmed length check. For example, "Al"
                // trims to length 2, which is less than 3, and gets "too short". The last name is
                // only checked for being empty.
                if ( _firstName.getText().toString().equalsIgnoreCase("")){
                    _firstName.requestFocus();
                    _firstName.setError("First Name is required");
                }
                else if ( _firstName.getText().toString().trim().length() < 3 ){
                    _firstName.requestFocus();
                    _firstName.setError("First Name is too short");
                }
                else if ( _lastName.getText().toString().equalsIgnoreCase("") ){
                    _lastName.requestFocus();
                    _lastName.setError("Last Name is required");
                }
                else if ( _email.getText().toString().equalsIgnoreCase("")){
                    _email.requestFocus();
                    _email.setError("Email is required");
                }
                else if ( !isValidEmailAddress( _email.getText().toString() )){
                    _email.requestFocus();
                    _email.setError("Please enter valid email address");
                }
                else if ( _email.getText().toString().trim().length() < 6){
                    _email.requestFocus();
                    _email.setError("Please enter valid email address");
                }
                else if ( _mobileNumber.getText().toString().equalsIgnoreCase("")){
                    _mobileNumber.requestFocus();
                    _mobileNumber.setError("Mobile number is required");
                }
                else if ( _mobileNumber.getText().toString().trim().length() < 10 ){
                    _mobileNumber.requestFocus();
                    _mobileNumber.setError("Please enter valid mobile number");
                }
                else {
                    sendSignUpRequest();
                }
            }
        });
        TextView tv;

        tv = (TextView) findViewById(R.id.policy);
        // The phrases in the two patterns below must appear verbatim in this sentence; if the
        // wording changes, no span is added and the text is not tappable.
        SpannableString ss = new SpannableString("I accept the terms & conditions and privacy policy by clicking on below SUBMIT button");

        Pattern pattern = Pattern.compile("terms & conditions");
        Matcher matcher = pattern.matcher(ss);
        while (matcher.find())
        {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")),
                    matcher.start(), matcher.end(),
                    0);
            // The ClickableSpan covers the same range as the blue color span, so the colored text
            // is also the tap target.
            ss.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent i = new Intent(SignUp1.this, WebViewActivity.class);
                    // Each link passes its own "click" extra value to WebViewActivity.
                    i.putExtra("click", "opentermsandconditions");
                    startActivity(i);
                }
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    // Calling only super keeps ClickableSpan's default drawing, which underlines
                    // the text and applies the link color.
                    super.updateDrawState(ds);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        pattern = Pattern.compile("privacy policy");
        matcher = pattern.matcher(ss);
        while (matcher.find())
        {
            ss.setSpan(new ForegroundColorSpan(Color.parseColor("#0000FF")), matcher.start(), matcher.end(), 0);
            ss.setSpan(new ClickableSpan()
            {
                @Override
                public void onClick(View widget)
                {
                    Intent i = new Intent(SignUp1.this, WebViewActivity.class);
                    i.putExtra("click", "1");
                    startActivity(i);
                }
                @Override
                public void updateDrawState(TextPaint ds)
                {
                    super.updateDrawState(ds);
                }
            }, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        tv.setText(ss);
        // Without LinkMovementMethod, taps on the TextView are not sent to the ClickableSpans.
        tv.setMovementMethod(LinkMovementMethod.getInstance());


    }

    private void sendSignUpRequest(){
        // The dialog is stored in the field before the task starts, so networkConnectionFinished
        // has a dialog to dismiss.
        _progressDlg = SignUp1.ShowCusotmDialog("SigningUp...", SignUp1.this);
        _progressDlg.show();
        SignUpAsyncTask task = new SignUpAsyncTask(this,this);
        JSONObject jsonObject = new JSONObject();
        // If any put throws, the stack trace is printed and the task still runs with whatever keys
        // were already added. All values are sent untrimmed.
        try {
            jsonObject.put("deviceType", "Android");
            jsonObject.put("email", _email.getText().toString());
            jsonObject.put("firstName", _firstName.getText().toString());
            jsonObject.put("lastName", _lastName.getText().toString());
            jsonObject.put("mobile", _mobileNumber.getText().toString());
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
        } catch (Exception e) {
            e.printStackTrace();
        }
        task.execute(jsonObject);

    }
    /**
     * Builds a body like sendSignUpRequest's but without email, takes deviceType from a string
     * resource, and sets the path and body on NetworkConnectivity before execute. If a put throws,
     * execute is never reached.
     */
    private void sendDataToServer(){

        _progressDlg = ShowCusotmDialog("Signingup...",SignUp1.this);
        _progressDlg.show();
        NetworkConnectivity networkConnectivity  = new NetworkConnectivity(SignUp1.this);
        networkConnectivity._url = "/b2c/user/signup";
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("firstName", _firstName.getText().toString());
            jsonObject.put("lastName", _lastName.getText().toString());
            jsonObject.put("mobile", _mobileNumber.getText().toString());
            jsonObject.put("deviceType",getString(R.string.deviceType));
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
            networkConnectivity._sendingJson = jsonObject;
            networkConnectivity.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the dialog but does not show it. Because it is not cancelable, back presses and
     * outside taps do not close it, so the caller must show it and later dismiss it.
     */
    public static ProgressDialog ShowCusotmDialog(String message , Context context) {

        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(message);
        return dialog;
    }

    /**
     * The dialog is not cancelable, so the OK button is the only way to close it.
     */
    private void showAlert(String title,String message){
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_box);

        // set the custom dialog components - text and button
        TextView _dialogTitle = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView _dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        _dialogTitle.setText(title);
        _dialogMessage.setText(message);
        Button _okButton = (Button) dialog.findViewById(R.id.ok_btn);
        // if button is clicked, close the custom dialog
        _okButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dialog.dismiss();

            }
        });
        dialog.show();
        // The width is set after show so that it applies to the window the dialog just displayed,
        // stretching it to full width.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

    }

    public boolean isValidEmailAddress(String email) {
        String ePattern = "^[a-zA-Z0-9.!#$%&'*+/=?^_`{|}~-]+@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\])|(([a-zA-Z\\-0-9]+\\.)+[a-zA-Z]{2,}))$";
        Pattern p = Pattern.compile(ePattern);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    @Override
    public void networkConnectioncompleted(JSONObject jsonObject) {

    }

    @Override
    public void networkConnectionFinished(JSONObject jsonObject){
        // Expects exactly one call per request, after sendSignUpRequest has shown the
        // dialog; the field is null afterwards.
        _progressDlg.dismiss();
        _progressDlg = null;
        if ( jsonObject != null){
            try {
                Log.v("Signup", "Got response " + jsonObject.toString());
                // A statusCode that is not numeric makes getInt throw; the catch below logs it and
                // no alert is shown.
                if ( jsonObject.has("statusCode")) {
                    if (jsonObject.getInt("statusCode") == 200) {

                        Toast.makeText(getApplicationContext() , "An OTP has been sent to your mobile number", Toast.LENGTH_LONG).show();
                        Intent signUpIntent = new Intent(SignUp1.this, SendOTPActivity.class);
                        // The OTP screen gets the trimmed mobile number, while the request body
                        // carried the untrimmed text.
                        signUpIntent.putExtra("mobile", _mobileNumber.getText().toString().trim());
                        startActivity(signUpIntent);
                        // finish removes the sign-up screen from the back stack, so pressing back
                        // on the OTP screen does not return here.
                        finish();
                    } else {
                        // If "message" is absent, the general message is shown.
                        showAlert("Sorry..", jsonObject.optString("message", "Unable to process the request. Please try again later."));
                    }
                }
                else if (jsonObject.has("error")){
                    showAlert("Sorry..",jsonObject.optString("message", "Unable to process the request. Please try again later."));
                }
                else {
                    showAlert("Sorry..", "Unable to process the request. Please try again later.");
                }
            }catch (JSONException e){
                Log.v("Signup",""+e.getMessage());
            }
        }
        else{
            showAlert("Sorry..", "Unable to process the request. Please try again later.");
            Log.v("Signup", "Empty response");
        }
    }

}
