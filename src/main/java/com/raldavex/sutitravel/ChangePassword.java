/*
 * Lets a signed-in user change their password. When the save menu item is pressed, three fields
 * are checked locally, and then a JSON request for the wsUser/changePassword path is handed to
 * NetworkConnectivity. The session token comes from the LoginView shared preferences, and an empty
 * token stops everything before any field is checked. sendDataToServer opens a progress dialog,
 * and networkConnectionCompleted closes it and reads statusCode from the reply. It then shows
 * either a success dialog that closes the screen or a failure dialog that clears the typed
 * passwords.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.raldavex.sutitravel.travelnew.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity implements NetworkConnectionCompleted {
    EditText _oldPassword, _newPassword, _confirmPassword;

    // dialog
    private ProgressDialog _progressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changepassword);

        FontChangeCrawler fontChanger =  new FontChangeCrawler(getAssets(), "MyriadPro-Bold.otf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        getActionBar().setTitle("Change Password");

        // Takes the framework home icon view and gives it 10-pixel side margins and padding. The
        // cast assumes its parent uses FrameLayout params and fails otherwise.
        ImageView imageView = (ImageView) findViewById(android.R.id.home);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imageView.getLayoutParams();
        params.bottomMargin = 0;
        params.topMargin = 0;
        params.rightMargin = 10;
        params.leftMargin = 10;
        imageView.setPadding(10, 10, 10,10);
        imageView.setLayoutParams(params);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        _oldPassword   = (EditText) findViewById(R.id.oldpwd);
        _newPassword  = (EditText) findViewById(R.id.newpwd);
        _confirmPassword = (EditText) findViewById(R.id.confirmpwd);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.save:

                // An empty token, which is also the default when the key is missing, is treated as
                // not logged in.
                SharedPreferences preferences = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
                String token = preferences.getString("token", "");

                if(token.equalsIgnoreCase("")) {
                    showAlert("Please login to change the password");
                } else
                if(_oldPassword.getText().toString().equalsIgnoreCase("")) {
                    showAlert("Old password is required");
                } else if(_newPassword.getText().toString().equalsIgnoreCase("")) {
                    showAlert("New password is required");
                }  else if(_confirmPassword.getText().toString().equalsIgnoreCase("")) {
                    showAlert("Confirm password is required");
                } else if(!_confirmPassword.getText().toString().equals(_newPassword.getText().toString())) {
                    showAlert("New password and confirm password must be same");
                } else {
                    sendDataToServer();
                }

                break;

            // The up button just finishes the screen.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void sendDataToServer() {

        // The dialog is shown before the request starts, so it covers the whole wait.
        _progressDlg = SignUp.ShowCusotmDialog("Waiting...", ChangePassword.this);
        _progressDlg.show();

        NetworkConnectivity networkConn = new NetworkConnectivity(ChangePassword.this);
        // The activity, the path and the JSON body are all set on the connection object before
        // execute is called.
        networkConn._currentActivity = ChangePassword.this;
        networkConn._url = "wsUser/changePassword";

        JSONObject jObj = new JSONObject();

        try {
            jObj.put("oldPassword", _oldPassword.getText().toString());
            jObj.put("password", _newPassword.getText().toString());
            jObj.put("deviceType", getString(R.string.deviceType));
            // The token is read from preferences again here instead of being passed from the save
            // check.
            jObj.put("token", getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).getString("token", ""));
            jObj.put("url", getResources().getString(R.string.userAgentURL));

            networkConn._sendingJson = jObj;

            networkConn.execute();

        } catch (JSONException e) {
            // If building the JSON fails, execute is never reached and no request is sent.
            e.printStackTrace();
        }
    }

    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject result, boolean asynchronous) {
        // Closes the dialog that sendDataToServer opened; it must be non-null at this point.
        _progressDlg.dismiss();
        _progressDlg = null;

        if(result != null) {
            Log.v("CHANGE PASSWORD", "RESPONSE : " + result);

            try {
                // There are three outcomes. statusCode 200 means success, any other code shows the
                // server's failure message, and a reply without statusCode gets a generic alert
                // with no title.
                if(result.has("statusCode")) {
                    if(result.getInt("statusCode") == 200) {

                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
                        builder.setTitle("Success");
                        builder.setMessage("Password changed successfully");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // After a success, acknowledging the dialog closes the screen.
                                ChangePassword.this.finish();
                            }
                        });
                        builder.create().show();

                    } else { // show error message to user

                        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
                        builder.setTitle("Fail");
                        // A failure reply without errorMessage gets the general message.
                        builder.setMessage(result.optString("errorMessage", "Unable to process the request. Please try again later."));
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A failure clears the old and new password fields so they can be
                                // typed again.
                                _oldPassword.setText("");
                                _newPassword.setText("");

                                _oldPassword.clearFocus();
                                _newPassword.clearFocus();
                            }
                        });
                        builder.create().show();
                    }
                } else {
                    // alert to user
                    AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
                    builder.setMessage("Unable to process the request. Please try again later.");
                    builder.setPositiveButton("OK", null);
                    builder.create().show();
                }
            } catch (JSONException e) {
                // If statusCode cannot be read as a number, getInt throws, the exception is
                // printed and no dialog appears.
                e.printStackTrace();
            }

        } else {
            // A null result gets the titled "Fail" alert.
            showAlertWithTitle("Fail", "Unable to process the request. Please try again later.");
        }

        return null;
    }

    /**
     * One-button alert with a title. OK has no listener, so it only dismisses the dialog.
     */
    private void showAlertWithTitle(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }

    /**
     * Same alert without a title, used for the local validation messages.
     */
    private void showAlert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ChangePassword.this);
        builder.setMessage(message);
        builder.setPositiveButton("OK", null);
        builder.create().show();
    }
}
