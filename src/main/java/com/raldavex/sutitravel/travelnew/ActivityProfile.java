/*
 * Builds the signed-in user's profile screen. It reads the access token from the "UserInfo"
 * preferences and cached profile fields from "MyPrefs", shows them, and wires the collapsible
 * wallet, password, cards and rating sections. Two requests go out through NetworkConnectivity, a
 * profile fetch and a password change, with this activity set as `_currentActivity`.
 * networkConnectionCompleted tells the replies apart by whether the JSON has a "firstName" key. A
 * profile reply rewrites "MyPrefs" and refreshes the header, counts and wallet balance, while a
 * password reply clears the three password fields.
 */
package com.raldavex.sutitravel.travelnew;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.MyProfile;
import com.raldavex.sutitravel.NetworkConnectionCompleted;
import com.raldavex.sutitravel.NetworkConnectivity;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.WebViewActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkConnectionCompleted so that the same instance can serve as the
 * `_currentActivity` of each request it builds, and both kinds of reply are handled in
 * networkConnectionCompleted.
 */
public class ActivityProfile extends AppCompatActivity implements NetworkConnectionCompleted {
    ImageButton backbutton;
    ImageView cards_arrow_down, cards_arrow_up, editprofileicon, rate_arrow_down, rate_arrow_up,
            resetpass_arrow_down, resetpass_arrow_up, wallet_arrow_down, wallet_arrow_up;
    /**
     * Raised to true just before the change-password request is dispatched.
     */
    public boolean passwordUpdateServiceCall = false;
    RelativeLayout editprofileiconlayout, mysavedcards, mywallet, rateus, resetpassword;
    LinearLayout fbookedview, mysavedcardslayout, rateuslayout, resetpasswordlayout, walletbalance;
    EditText confirmpassword, newpassword, oldpassword;
    /**
     * Trimmed copies of the three password fields, filled by the submit click before
     * validatePasswordBlock reads them.
     */
    String conformNewPassword, newPassword, oldPassword;
    TextView no_of_flights_booked, privacy,  terms, username1, usermobilenumber, upcomingcount, walletBalance;
    RatingBar ratingbar;
    /**
     * Progress views; networkConnectionCompleted hides whichever of them is visible before it
     * looks at the reply.
     */
    View pdia, resetpassprogress;
    private ProgressDialog _progressDlg;
    /**
     * Preference file holding the cached profile fields (names, mobile, image path, counts,
     * balance), rewritten after every profile reply.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    Button logout, ratingsubmit, resetpass_submit;
    public boolean _uploadPicToServer = false;
    CircleImageView profileimage;
    /**
     * Preference file holding the access token, read in onCreate, and the "firstName" and
     * "cardType" entries written after a profile reply.
     */
    public static String _preferenceName = "UserInfo";
    String agenturl;
    /**
     * Encodes the UTF-8 bytes with the URL-safe alphabet on a single line, keeping '=' padding;
     * for example "hi" becomes "aGk=". Any exception, such as a null input, yields an empty string
     * instead.
     */
    public String getBase64EncodedValue(String input) {
        try {
            byte[] bytes = input.getBytes(StandardCharsets.UTF_8);
            return android.util.Base64.encodeToString(bytes, android.util.Base64.URL_SAFE | android.util.Base64.NO_WRAP);
        }
        catch (Exception e) {
            return "";
        }
    }
    /**
     * Encrypts the value with AES/CBC and returns it Base64 encoded.
     * @param value
     * @return
     */
    public static String encryptAES(String value) {
        // Key and IV are the same 16 UTF-8 bytes, which gives an AES-128 key, so a given plaintext
        // always produces the same ciphertext.
        try{
            byte[] clean = value.getBytes(StandardCharsets.UTF_8);
            byte[] ivBytes = "AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8);
            byte[] saltBytes = "AES_KEY_16_CHARS".getBytes(StandardCharsets.UTF_8);
            // Generate the key
            SecretKeySpec keySpec = new SecretKeySpec(saltBytes, "AES");

            // Create the AES cipher instance with padding options
            Cipher cipher;
            // PKCS5 padding rounds up to whole 16-byte blocks: an 8-character password gives 16
            // cipher bytes (24 Base64 chars), and a 16-character one gives 32 bytes (44 chars).
            cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");

            //Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, new IvParameterSpec(ivBytes));

            // Encrypt the plain text bytes
            byte[] encrypted = cipher.doFinal(clean);
            // Commons Codec's encodeBase64 uses the standard alphabet without line breaks, unlike
            // the URL-safe form in getBase64EncodedValue.
            byte[] withBase =  org.apache.commons.codec.binary.Base64.encodeBase64(encrypted);
            return new String(withBase);
        }catch (Exception e){
            e.printStackTrace();
        }
        // Reached only after an exception. The null then goes into the request JSON, where
        // org.json's put with a null value drops that key.
        return null;
    }

    /**
     * The two password fields hold encryptAES output for the change-password body; token is the
     * access token appended to both request URLs.
     */
    String mBase64Oldpass, mBase64Newpass, token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding the layout must happen before any findViewById below, or every lookup returns
        // null.
        setContentView(R.layout.activity_activity_profile);
        Window window = ActivityProfile.this.getWindow();
        // Drawing system bar backgrounds and clearing translucency are both required for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));
        // Without a token the login screen is started and this activity finishes. finish() does
        // not return early, so the rest of onCreate still runs and the logout button is disabled
        // further down.
        SharedPreferences _prefs = getSharedPreferences(_preferenceName, Activity.MODE_PRIVATE);
        token = _prefs.getString("token", "");
        if (token =="") {
                Intent la = new Intent(this,LoginView.class);
                startActivity(la);
                finish();
            }
        backbutton =(ImageButton)findViewById(R.id.backbutton);
        mywallet=(RelativeLayout)findViewById(R.id.my_wallet);
        resetpassword=(RelativeLayout)findViewById(R.id.resetpassword);
        rateus=(RelativeLayout)findViewById(R.id.rateus);
        mysavedcards=(RelativeLayout)findViewById(R.id.mysavedcards);

        pdia = findViewById(R.id.pdia);

        editprofileiconlayout=(RelativeLayout)findViewById(R.id.editprofileiconlayout);

        resetpassprogress =findViewById(R.id.resetprogress);
        agenturl = getResources().getString(R.string.userAgentURL);

        profileimage = (CircleImageView) findViewById(R.id.profile_image1);

        walletbalance=(LinearLayout)findViewById(R.id.wallent_balance);
        resetpasswordlayout=(LinearLayout)findViewById(R.id.resetpasswordlayout);
        fbookedview=(LinearLayout)findViewById(R.id.fbookedview);
        rateuslayout=(LinearLayout)findViewById(R.id.rateuslayout);
        mysavedcardslayout=(LinearLayout)findViewById(R.id.mysavedcardslayout);

        wallet_arrow_down=(ImageView)findViewById(R.id.wallet_arrow_down);
        wallet_arrow_up=(ImageView)findViewById(R.id.wallet_arrow_up);
        cards_arrow_down=(ImageView)findViewById(R.id.cards_arrow_down);
        cards_arrow_up=(ImageView)findViewById(R.id.cards_arrow_up);
        resetpass_arrow_down=(ImageView)findViewById(R.id.resetpass_arrow_down);
        resetpass_arrow_up=(ImageView)findViewById(R.id.resetpass_arrow_up);
        rate_arrow_down=(ImageView)findViewById(R.id.rate_arrow_down);
        rate_arrow_up=(ImageView)findViewById(R.id.rate_arrow_up);
        editprofileicon=(ImageView)findViewById(R.id.editprofileicon);

        resetpass_submit =(Button)findViewById(R.id.resetpass_submit);
        ratingsubmit=(Button)findViewById(R.id.ratingsubmit);
        logout=(Button)findViewById(R.id.logoutbutton);

        terms=(TextView)findViewById(R.id.terms);
        privacy=(TextView)findViewById(R.id.policy);
        username1=(TextView)findViewById(R.id.username1);
        usermobilenumber=(TextView)findViewById(R.id.usermobile);
        no_of_flights_booked =(TextView)findViewById(R.id.no_of_flights);
        upcomingcount =(TextView)findViewById(R.id.upcomingcount);
        walletBalance = (TextView)findViewById(R.id.walletBalance);

        oldpassword=(EditText)findViewById(R.id.oldpassword);
        newpassword=(EditText)findViewById(R.id.newpassword);
        confirmpassword=(EditText)findViewById(R.id.confirmpassword);
        ratingbar=(RatingBar)findViewById(R.id.ratingbar);

        backbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Launched with "from" = 1, the activity only fires a profile refresh and closes at once;
        // the request is dispatched before finish().
        if(getIntent().getIntExtra("from",0)==1){
            setprofileRequestObject(); // making service request
            finish();
        }


        mywallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the wallet section and swaps its arrow icons. Only the expanding branch
                // fetches the profile, whose reply fills walletBalance.
                if(walletbalance.getVisibility()==View.VISIBLE){
                    walletbalance.setVisibility(View.GONE);
                    wallet_arrow_up.setVisibility(View.GONE);
                    wallet_arrow_down.setVisibility(View.VISIBLE);
                }else{
                    walletbalance.setVisibility(View.VISIBLE);
                    wallet_arrow_up.setVisibility(View.VISIBLE);
                    wallet_arrow_down.setVisibility(View.GONE);
                    setprofileRequestObject();
                }
            }
        });

        resetpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    // Plain show/hide toggle for the password form; no request happens until
                    // resetpass_submit is pressed.
                    if(resetpasswordlayout.getVisibility()==View.VISIBLE){
                        resetpasswordlayout.setVisibility(View.GONE);
                        resetpass_arrow_up.setVisibility(View.GONE);
                        resetpass_arrow_down.setVisibility(View.VISIBLE);
                    }else{
                        resetpasswordlayout.setVisibility(View.VISIBLE);
                        resetpass_arrow_up.setVisibility(View.VISIBLE);
                        resetpass_arrow_down.setVisibility(View.GONE);
                    }
            }
        });

        rateus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tries the store app through the market scheme first, and falls back to the
                // store's web page when no activity can handle that scheme. The flags open the
                // store as a separate document task that is kept out of history.
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                }
                catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        mysavedcards.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same expand/collapse pattern as the wallet section, but it fetches nothing.
                if(mysavedcardslayout.getVisibility()==View.VISIBLE){
                    mysavedcardslayout.setVisibility(View.GONE);
                    cards_arrow_up.setVisibility(View.GONE);
                    cards_arrow_down.setVisibility(View.VISIBLE);
                }else{
                    mysavedcardslayout.setVisibility(View.VISIBLE);
                    cards_arrow_up.setVisibility(View.VISIBLE);
                    cards_arrow_down.setVisibility(View.GONE);
                }
            }
        });

        editprofileiconlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After MyProfile closes, onResume re-reads "MyPrefs", so the edited name and
                // photo show up here.
                Intent intent = new Intent(ActivityProfile.this, MyProfile.class);
                startActivity(intent);
            }
        });
        ratingsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows a thank-you toast and collapses the rating section without reading
                // ratingbar.
                Toast.makeText(ActivityProfile.this," Thank You",Toast.LENGTH_LONG).show();
                rateuslayout.setVisibility(View.GONE);
                rate_arrow_up.setVisibility(View.GONE);
                rate_arrow_down.setVisibility(View.VISIBLE);
            }
        });

        /**
         * Reads the password fields and validates them
         */
        resetpass_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming means a field of only spaces counts as empty in validatePasswordBlock.
                oldPassword = oldpassword.getText().toString().trim();
                newPassword = newpassword.getText().toString().trim();
                conformNewPassword = confirmpassword.getText().toString().trim();
                validatePasswordBlock();
            }
        });

        //get user data from sharedprefrences and set into view
        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        // Missing keys default to "", so a fresh install shows a single space as the name.
        String userfirstname = prefs.getString("firstName", "");
        String userlastname = prefs.getString("lastName", "");
        String usermobile = prefs.getString("mobile", "");
        username1.setText(userfirstname + " " + userlastname);
        usermobilenumber.setText(usermobile);
        if (prefs.getString("imageencoder", "") != "") {
            // The stored "imageencoder" path is appended to the connectionUrl resource after
            // removing doubled single quotes. Both NO_CACHE policies force a fresh download, so a
            // newly uploaded photo is not hidden by Picasso's cache.
            Picasso.with(this)
                    .load(getResources().getString(R.string.connectionUrl) + prefs.getString("imageencoder", "").replace("''", ""))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.userimage)
                    .into(profileimage);
        }
        Log.d("TAG", "onCreate: "+((Application)getApplication()).getimageurl());

        profileimage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a full-screen translucent dialog that reloads the same image, with
                // userimage as both placeholder and error fallback; its own back button (shadowing
                // the field) only dismisses the dialog.
                final Dialog ad = new Dialog(ActivityProfile.this, android.R.style.Theme_Translucent_NoTitleBar);
                ad.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ad.setCancelable(true);
                ad.setContentView(R.layout.imageviewdailog);
                Window window = ad.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                layoutParams.gravity = Gravity.CENTER;
                // Clears the blur-behind flag so the activity beneath is not blurred.
                layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
                window.setAttributes(layoutParams);
                ad.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);

                ImageView imageshow = (ImageView) ad.findViewById(R.id.dialogimage);
                ImageView backbutton = (ImageView) ad.findViewById(R.id.backbutton);

                Picasso.with(ActivityProfile.this)
                        .load(getResources().getString(R.string.connectionUrl) + prefs.getString("imageencoder", "").replace("''", ""))
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .placeholder(R.drawable.userimage)
                        .error(R.drawable.userimage)
                        .into(imageshow);

                backbutton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ad.dismiss();
                    }
                });
                ad.show();
            }
        });

        // The counts are strings cached from the last profile reply and default to "0" when no
        // reply has been stored yet.
        no_of_flights_booked.setText(prefs.getString("bookedflightscount", "0"));
        upcomingcount.setText(prefs.getString("upcomingcount", "0"));

        fbookedview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the dashboard with "from" = 5 only when the cached count is not the string
                // "0". For example, "3" navigates, while a missing key (defaulting to "0") shows
                // the toast.
                if (!prefs.getString("bookedflightscount", "0").equals("0")) {
                    Intent bookedReview = new Intent(ActivityProfile.this, ActivityDashboard.class);
                    bookedReview.putExtra("from", 5);
                    startActivity(bookedReview);
                    finish();

                } else {
                    Toast.makeText(ActivityProfile.this, "Sorry, You don't have any bookings", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // if current user loged in we aloow him to do logout
        if(token.equalsIgnoreCase("")){
            logout.setEnabled(false);
        }
        else{
            logout.setEnabled(true);
        }
    // The logout confirmation dialog is not cancelable, so the user must press yes or no.
    logout.setOnClickListener(new View.OnClickListener() {
                                  @Override
                                  public void onClick(View v) {
                                      final Dialog dialog = new Dialog(ActivityProfile.this);
                                      dialog.setCancelable(false);
                                      dialog.setContentView(R.layout.alertlayout);
                                      Button yes = dialog.findViewById(R.id.yesbutton);
                                      Button no = dialog.findViewById(R.id.nobutton);
                                      TextView title = dialog.findViewById(R.id.title);
                                      TextView message = dialog.findViewById(R.id.message);
                                      title.setText("Alert !");
                                      message.setText("Do you want to logout ?");
                                      yes.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, MODE_PRIVATE);
                                              // commit() writes synchronously. All three stores
                                              // ("MyPrefs", "UserInfo" and the default
                                              // preferences) are emptied before the dashboard
                                              // starts, so it finds no token.
                                              preferences.edit().clear().commit();

                                              SharedPreferences prefs = getSharedPreferences(_preferenceName, MODE_PRIVATE);
                                              prefs.edit().clear().commit();

                                              SharedPreferences preferencesManager = PreferenceManager.getDefaultSharedPreferences(ActivityProfile.this);
                                              preferencesManager.edit().clear().commit();

                                              Intent i = new Intent(ActivityProfile.this, ActivityDashboard.class);
                                              startActivity(i);
                                              Toast.makeText(ActivityProfile.this, "Logout Successful", Toast.LENGTH_SHORT).show();
                                              finish();
                                          }
                                      });
                                      no.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              dialog.dismiss();
                                          }
                                      });
                                      dialog.show();
                                      // The window size is set after show() so the dialog spans
                                      // the screen width and wraps its height.
                                      final Window window = dialog.getWindow();
                                      window.setLayout(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                  }
                              });
        /*
            Terms and conditions
         */
        terms.setOnClickListener(new View.OnClickListener() {
                                     @Override
                                     public void onClick(View view) {
                                      // WebViewActivity receives "opentermsandconditions" as its
                                      // "click" extra here, while the privacy link below sends
                                      // "1".
                                      Intent learnmore=new Intent(ActivityProfile.this,WebViewActivity.class);
                                         learnmore.putExtra("click","opentermsandconditions");
                                         startActivity(learnmore);
                                     }
                                 }
        );
        /*
            Privacy Policy
         */

        privacy.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View view) {
                                           Intent learnmore=new Intent(ActivityProfile.this,WebViewActivity.class);
                                           learnmore.putExtra("click","1");
                                           startActivity(learnmore);
                                       }
                                   }
        );
    }
    /**
     * Refreshes the user details shown from the stored preferences
     */
    @Override
    protected void onResume() {
        // Repeats the header setup from onCreate so that changes saved to "MyPrefs" elsewhere
        // appear when the user returns to this screen.
        super.onResume();

        SharedPreferences pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        String userfirstname = pref.getString("firstName", "");
        String userlastname = pref.getString("lastName", "");
        String usermobile = pref.getString("mobile", "");
        username1.setText(userfirstname + " " + userlastname);
        usermobilenumber.setText(usermobile);
        if (pref.getString("imageencoder", "") != "") {
            Picasso.with(this)
                    .load(getResources().getString(R.string.connectionUrl) + pref.getString("imageencoder", "").replace("''", ""))
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .placeholder(R.drawable.userimage)
                    .into(profileimage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity_profile, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The settings item is consumed without any action; other items go to the default
        // handling.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is used to validate the entered passwords
     */
    private void validatePasswordBlock() {
        // Check for a valid oldPassword.
        if (oldPassword.length() <= 0) {
            // Checks run in order: each field empty, then confirm equal to new, then each length.
            // The first failure focuses that field, sets its error and returns, so only one error
            // shows at a time.
            oldpassword.requestFocus();
            oldpassword.setError("Old Password cannot be empty");
            return;
        }
        // Check for a valid newPassword.
        else if (newPassword.length() <= 0) {
            newpassword.requestFocus();
            newpassword.setError("New Password cannot be empty");
            return;
        }
        // Check for a valid conformNewPassword.
        else if (conformNewPassword.length() <= 0) {
            confirmpassword.requestFocus();
            confirmpassword.setError("Confirm Password cannot be empty");
            return;
        }
        else if (!conformNewPassword.equals(newPassword)) {
            confirmpassword.requestFocus();
            confirmpassword.setError("New Password and Confirm Password must be same");
            return;
        }
        else if (oldPassword.length() < 6 || oldPassword.length() > 16) {
            oldpassword.requestFocus();
            oldpassword.setError("Old Password must be in between 6 to 15 characters");
            return;
        }
        else if (newPassword.length() < 6 || newPassword.length() > 16) {
            newpassword.requestFocus();
            newpassword.setError("New Password must be in between 6 to 15 characters");
            return;
        }
        else if (conformNewPassword.length() < 6 || conformNewPassword.length() > 16) {
            confirmpassword.requestFocus();
            confirmpassword.setError("Confirm Password must be in between 6 to 15 characters");
            return;
        }
        else {
            // Only input that passes every check gets encrypted and sent.
            setPasswordResetRequestObject();
        }
    }
    /**
     * This method is used to make request params for change password POST request
     */
    private void setPasswordResetRequestObject(){
        // Both passwords are encrypted with the fixed key and IV, so an old and a new password
        // that are equal produce identical fields.
        mBase64Oldpass =encryptAES(oldPassword);
        mBase64Newpass =encryptAES(newPassword);
        sendChangePasswordDataToServer();
    }
    /**
     * This method will send the json string to server for changing password
     */
    private void sendChangePasswordDataToServer() {
        // The progress view shown here is hidden again in networkConnectionCompleted, whatever the
        // outcome.
        resetpassprogress.setVisibility(View.VISIBLE);
        NetworkConnectivity con = new NetworkConnectivity(this);
        con._currentActivity = this;
        passwordUpdateServiceCall = true;
        // The token travels as a query parameter, while the credentials go in the JSON body set
        // below.
        con._url = "b2c/authUser/changePassword?access_token=" + token;
        JSONObject _myReq = new JSONObject();
        try {
            _myReq.put("oldPassword", mBase64Oldpass);
            _myReq.put("password", mBase64Newpass);
            _myReq.put("url", getResources().getString(R.string.userAgentURL));
            _myReq.put("deviceType", getString(R.string.deviceType));
            con._sendingJson = _myReq;
            // Runs only if every put succeeded; a JSONException skips execute, and the progress
            // view then stays visible.
            con.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is used to make profile service request.
     */
    public void setprofileRequestObject(){
        // Unlike the password request, this shows no progress view and does not raise
        // passwordUpdateServiceCall.
        NetworkConnectivity con = new NetworkConnectivity(this);
        con._currentActivity = this;
        con._url = "b2c/authUser/getUserProfile?access_token=" + token;
        JSONObject _myReq = new JSONObject();
        try {
            SharedPreferences pref = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
            // The email comes from the cached "MyPrefs", so after a logout clears it the request
            // carries an empty email.
            String useremail = pref.getString("email", "");
            _myReq.put("email", useremail);
            _myReq.put("url", getResources().getString(R.string.userAgentURL));
            _myReq.put("deviceType", getString(R.string.deviceType));
            con._sendingJson = _myReq;
            con.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * This method is used to handle responce of the service request
     * @param json, status
     */
    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject json, boolean status) {
        // Both progress views are hidden first, so neither stays on screen whichever request this
        // reply belongs to.
        if(pdia.getVisibility()==View.VISIBLE){
            pdia.setVisibility(View.GONE);
        }
        if(resetpassprogress.getVisibility()==View.VISIBLE){
            resetpassprogress.setVisibility(View.GONE);
        }
        if (json != null) {
            try {

                // The branch is chosen by statusCode. A missing statusCode gives a generic
                // failure; 200 without "firstName" counts as a password change; 200 with
                // "firstName" is a profile; any other code shows the server's "errorMessage".
                if (!json.has("statusCode")) {
                    showAlert("Fail!", "Unable to process the request. Please try again later.");
                } else if (json.getInt("statusCode") == 200) {
                    if(!json.has("firstName")){
                        // Rebuilds the options menu and clears the password form after a
                        // successful change.
                        invalidateOptionsMenu();
                        Toast.makeText(getApplicationContext(),"Password changed successfully",Toast.LENGTH_LONG).show();
                        oldpassword.setText("");
                        oldpassword.clearFocus();
                        newpassword.setText("");
                        newpassword.clearFocus();
                        confirmpassword.setText("");
                        confirmpassword.clearFocus();
                    }
                    else {
                        Log.d("TAG", "networkConnectioncompleted: " + json.toString());
                        ProfileModel profile = new ProfileModel(json);
                        SharedPreferences prefs = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                        // "MyPrefs" is cleared and committed before rewriting, so keys absent from
                        // this reply do not survive from an earlier profile.
                        prefs.edit().clear().commit();

                        SharedPreferences.Editor edit = prefs.edit();
                        // Two serializations are kept: the model's toString() under "userData"
                        // here, and the Gson JSON form, stored later under "cardType" in
                        // "UserInfo".
                        edit.putString("userData", profile.toString());
                        Gson gson = new Gson();
                        String profileJson = gson.toJson(profile);

                        edit.putString("firstName", profile.getfirstName());
                        edit.putString("lastName", profile.getlastName());
                        edit.putString("email", profile.getemail());
                        edit.putString("mobile", profile.getmobile());
                        edit.putString("zipcode", profile.getzipcode());
                        edit.putString("dob", profile.getdob());
                        edit.putString("passportexpiry", profile.getpassportExpiry());
                        edit.putString("passportnumber", profile.getpassportNumber());
                        edit.putString("airlinename", profile.getairlineName());
                        edit.putString("airlinenumber", profile.getairlineNumber());
                        edit.putString("address", profile.getaddress());
                        edit.putString("city", profile.getcity());
                        edit.putString("country", profile.getcountry());
                        edit.putString("gender", profile.getgender());
                        edit.putString("imageencoder", profile.getimageEncoder());
                        edit.putString("state", profile.getstate());
                        edit.putString("bookedflightscount", profile.getbookedflightscount());
                        edit.putString("upcomingcount", profile.getupcomingcount());
                        edit.putString("walletBalance", String.valueOf(profile.getwalletBalance()));
                        // A synchronous commit, so onResume and the click handlers read the new
                        // values right away.
                        edit.commit();


                        no_of_flights_booked.setText(profile.getbookedflightscount());
                        upcomingcount.setText(profile.getupcomingcount());

                        ((Application) getApplication()).setimageurl(profile.getimageEncoder());

                        // This load leaves caching at Picasso's defaults, unlike the loads in
                        // onCreate and onResume.
                        if (profile.getimageEncoder() != null) {
                            Picasso.with(this)
                                    .load(getResources().getString(R.string.connectionUrl) + profile.getimageEncoder().replace("''", ""))
                                    .placeholder(R.drawable.userimage)
                                    .error(R.drawable.userimage)
                                    .into(profileimage);
                        }
                        // Making the balance text visible here is what fills the wallet section
                        // when it is expanded.
                        walletBalance.setVisibility(View.VISIBLE);
                        if (profile.getwalletBalance() == "") {
                            walletBalance.setText("Current Balance : Rs. 00");

                        } else
                            walletBalance.setText("Current Balance : Rs. "+profile.getwalletBalance());

                        if (profile.getError() != "" && profile.getfirstName() == "") {
                            showAlert("Fail", " try again later");
                        } else {
                            // Copies firstName and the Gson profile JSON into "UserInfo". A
                            // failure in this block is only logged and leaves "MyPrefs" already
                            // updated.
                            try {
                                Log.e("profile*******", "Got response " + profile.toString());
                                SharedPreferences mySharedPreferencesUpdate = getSharedPreferences(_preferenceName, Activity.MODE_PRIVATE);
                                SharedPreferences.Editor editor = mySharedPreferencesUpdate.edit();
                                editor.putString("firstName", profile.getfirstName());
                                editor.putString("cardType",profileJson);
                                Log.v("first and last name", profile.getfirstName()+profile.getlastName());
                                editor.commit();
                            } catch (Exception e) {
                                Log.v("LOGINVIEW", "" + e.getMessage());
                                Log.v("LOGINVIEW", "" + e.getMessage());
                            }
                        }
                    }
                }
                else {
                    // Any status other than 200. A missing "errorMessage" makes getString throw;
                    // the catch below only prints the stack trace, so no alert appears.
                    showAlert("Fail!", json.getString("errorMessage"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else {
            // A null reply, as when the request yields no JSON, gets the same generic failure
            // alert.
            showAlert("Fail", "Unable to process the request. Please try again later.");
        }
        // Always returns null; the reply is fully handled above.
        return null;
    }
    /**
     * This method is used to show Alert
     * @param title, message
     */
    private void showAlert(String title, String message) {
        // The OK button has a null listener, so pressing it just dismisses the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(title);
        alert.setMessage(message);
        alert.setPositiveButton("OK", null);
        alert.create().show();
    }
}
