/*
 * Sends a password-reset request keyed by mobile number. onCreate styles the window and action
 * bar, shows the email section of the shared layout, and wires the send button to validate the
 * field. A valid entry is stored in mobileNumber, a non-cancelable spinner is shown, and a JSON
 * body is handed to a NetworkConnectivity task. networkConnectionCompleted dismisses that spinner.
 * On statusCode 200 it moves to SendOTPActivity with the same number; any other reply keeps the
 * user here and shows an alert.
 */
package com.raldavex.sutitravel;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity implements NetworkConnectionCompleted
{
    EditText emailid;
    /**
     * As typed, trimmed; that is what gets sent and passed on.
     */
    String mobileNumber;
    /**
     * Created and shown in sendforgotpasswordRequest, then dismissed and cleared in
     * networkConnectionCompleted, which dismisses it first and so expects it to be set.
     */
    private ProgressDialog _progressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);
        Window window = getWindow();
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The status bar color only takes effect when the window draws system bar backgrounds and
        // is not translucent, which is why both flag changes come first.
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.profilebackground));
        LayoutInflater mInflater = getLayoutInflater();
        View mCustomView = mInflater.inflate(R.layout.actionbar_titletext_layout, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        TextView mTitleTextView = (TextView) mCustomView.findViewById(
                R.id.actionbar_textview);
        mTitleTextView.setText("Reset Password");
        actionBar.setCustomView(mCustomView, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        // The inflated custom view carries the "Reset Password" title, so the default title is
        // turned off to avoid showing two titles.
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);
        // The layout has a password section and an email section. Only the email section is shown
        // here, and its emailid field takes the mobile number.
        LinearLayout llemail = (LinearLayout) findViewById(R.id.password);
        llemail.setVisibility(View.GONE);
        llemail = (LinearLayout) findViewById(R.id.email);
        llemail.setVisibility(View.VISIBLE);
        emailid = (EditText) findViewById(R.id.emailid);
        Button otpButton = (Button) findViewById(R.id.sendForgotPwdButton);
        otpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: "" gives "Mobile Number is required". "   " passes this
                // test, but it trims to length 0 and gets the second error. " 9876543210 " trims
                // to 10 characters and is sent as "9876543210".
                if (emailid.getText().toString().equalsIgnoreCase("")) {
                    emailid.requestFocus();
                    emailid.setError("Mobile Number is required");
                } else if (emailid.getText().toString().trim().length() !=10) {
                    emailid.requestFocus();
                    emailid.setError("Please enter valid Mobile number");
                } else {
                    mobileNumber = emailid.getText().toString().trim();
                    sendforgotpasswordRequest();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // finish() closes this screen, then control falls through to super, whose result
                // is returned.
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void sendforgotpasswordRequest() {
        // The non-cancelable spinner stays up until networkConnectionCompleted dismisses it, which
        // blocks further taps while the request is pending.
        _progressDlg = ShowCusotmDialog("Waiting...", this);
        _progressDlg.show();
        NetworkConnectivity connectivity = new NetworkConnectivity(this);
        // The activity is passed both to the constructor and as _currentActivity. _url and
        // _sendingJson must be set before execute() is called.
        connectivity._currentActivity = this;
        connectivity._url = "b2c/user/forgotPassword";
        JSONObject object = new JSONObject();
        try {
            object.put("mobile", mobileNumber);
            // Besides the number, the body carries a user-agent URL and a device type, both read
            // from string resources.
            object.put("url", getResources().getString(R.string.userAgentURL));
            object.put("deviceType", getString(R.string.deviceType));
            connectivity._sendingJson = object;
            connectivity.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject result, boolean urlModified) {
        _progressDlg.dismiss();
        _progressDlg = null;
        if(result !=null){
            // There are three outcomes: a reply with statusCode, a reply without it (untitled
            // alert), and no reply at all ("Fail" alert).
            if(result.has("statusCode")){
                try {
                    // Only 200 counts as success: a toast is shown, SendOTPActivity is started,
                    // and this screen finishes so Back does not return to it.
                    if(result.getInt("statusCode")==200){
                        Toast.makeText(getApplicationContext(), "An OTP has been sent to your registered mobile number", Toast.LENGTH_LONG).show();
                        Intent sendOTPIntent = new Intent(this,SendOTPActivity.class);
                        // SendOTPActivity receives id 1 and the number that was sent, trimmed.
                        sendOTPIntent.putExtra("id",1);
                        sendOTPIntent.putExtra("mobile",mobileNumber);
                        startActivity(sendOTPIntent);
                        finish();
                    }else{
                        AlertDialog.Builder builder = new AlertDialog.Builder( ForgotPassword.this);
                        builder.setTitle("Sorry !");
                        // optString falls back to the generic message when the reply has no
                        // errorMessage.
                        builder.setMessage(result.optString("errorMessage", "Unable to process the request. Please try again later."));
                        builder.setPositiveButton("OK", null);
                        AlertDialog alert = builder.create();
                        alert.show();
                    }

                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }else {
                AlertDialog.Builder builder = new AlertDialog.Builder( ForgotPassword.this);
                builder.setMessage("Unable to process the request. Please try again later.");
                builder.setPositiveButton("OK", null);
                AlertDialog alert = builder.create();
                alert.show();
            }
        }else{
            showAlert("Fail","Unable to process the request. Please try again later.");
            Log.v("up","Empty response");
        }
        // The return value is null in every branch.
        return null;
    }
    /**
     * Builds the dialog but does not show it; the caller calls show(). setCancelable(false) keeps
     * Back and outside taps from dismissing it.
     */
    public static ProgressDialog ShowCusotmDialog(String Message, Context ctx) {
        ProgressDialog dialog = new ProgressDialog(ctx);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setMessage(Message);
        return dialog;
    }
    private void showAlert(String title, String message){
        AlertDialog.Builder builder = new AlertDialog.Builder( ForgotPassword.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        AlertDialog alert = builder.create();
        alert.show();
    }
}
