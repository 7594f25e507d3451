/*
 * Shows the result of a flight booking and lets the user save the ticket as a PDF. On creation it
 * does one of two things. It either displays a booking handed over from My Trips, or it posts
 * passenger, contact and search references to the booking service. For travel type 1 it books the
 * departure leg first, and the reply callback then books the return leg with travelType 2.
 * networkConnectionCompleted turns each reply into a success screen, a failure screen or an alert,
 * and every alert's OK button leads to ActivityDashboard. The ticket button runs DownloadFile,
 * which posts the encrypted PNR and writes the reply into Downloads; for two legs onPostExecute
 * chains the return ticket after the departure one, using the shared fields pnr, _deptPNR,
 * filename, roundtripdownload and progressDialog.
 */
package com.raldavex.sutitravel;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.LoginView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements NetworkConnectionCompleted so booking replies can be delivered to
 * networkConnectionCompleted; each NetworkConnectivity task gets this activity both as its context
 * and as _currentActivity.
 */
public class Booking extends Activity implements NetworkConnectionCompleted {

    /**
     * Size of the copy buffer in DownloadFile: 1024 × 1024 bytes, so each read moves at most 1 MiB
     * of the PDF.
     */
    private static final int MEGABYTE = 1048576;

    LinearLayout confirmationLayout;
    ImageView statusImageView, typeImage;
    TextView satusHeadingTextView;
    TextView bookedTimeTextView;
    TextView startStationTextView;
    TextView destinationTextView;
    LinearLayout routeDetailsLayout;
    Button printTicketButton;
    Animation dialogBounceAnimation;
    TextView pnrText;

    /**
     * SharedPreferences file read in onCreate only for the access token; the contact names in the
     * booking come from a different file, MyPrefs.
     */
    public static String _preferenceName = "UserInfo";
    /**
     * Access token appended to both the booking URL and the ticket download URL; it is the empty
     * string when none is stored.
     */
    String token;
    String cityfrom, cityto, bookeddate, tripType;
    /**
     * PNR of the departure leg, set only when a travel-type-1 departure booking succeeds; while it
     * is null the ticket button downloads pnr alone.
     */
    String _deptPNR;
    /**
     * PNR of the final booking, which is the return leg for travel type 1, or the PNR passed in
     * from My Trips.
     */
    String pnr;
    boolean fileCreated;

    /**
     * Base name of the PDF being written. downloadPdfFromServer sets it before each DownloadFile
     * starts and doInBackground reads it, so the two round-trip downloads must run one after the
     * other, as onPostExecute arranges.
     */
    String filename = "";
    /**
     * Request code sent with the storage permission request.
     */
    int PERMISSION_ALL = 1;
    String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * True while the departure ticket of a two-leg download is in progress, so onPostExecute knows
     * to fetch the return ticket next; onClick sets it on every press.
     */
    boolean roundtripdownload = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.booking);

        Window window = getWindow();

        // setStatusBarColor only takes effect when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set and
        // the translucent status flag is cleared.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));

        SharedPreferences _prefs = getSharedPreferences(_preferenceName, Context.MODE_PRIVATE);
        token = _prefs.getString("token", "");

        // Storage permissions are requested up front because DownloadFile writes into the public
        // Downloads folder; the request is asynchronous and does not hold back the booking below.
        if (!hasPermissions(this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }
        // Views and the bounce animation must be ready before any branch below writes to the views
        // or changeUiByBookingStatus animates the card.
        dialogBounceAnimation = AnimationUtils.loadAnimation(
                getApplicationContext(), R.anim.like_dislike_review);
        initializeUI();
        uiOnclicks();

        // Opened from My Trips with fromMyTrips set to true: the booking already exists, so its
        // stored details are shown and nothing is sent to the server.
        if (getIntent() != null && getIntent().hasExtra("fromMyTrips") && getIntent().getBooleanExtra("fromMyTrips", false)) {

            pnr = getIntent().getStringExtra("pnr");
            cityfrom = getIntent().getStringExtra("fromcity");
            cityto = getIntent().getStringExtra("tocity");
            bookeddate = getIntent().getStringExtra("bookeddate");
            tripType = getIntent().getStringExtra("tripType");

            confirmationLayout.setVisibility(View.VISIBLE);
            satusHeadingTextView.setText("Booked!");

            pnrText.setVisibility(View.VISIBLE);

            // Calling equals on the constant is null-safe, so a missing tripType shows the one-way
            // icon.
            if ("Roundtrip".equals(tripType))
                typeImage.setImageResource(R.drawable.two_wayflight);
            else
                typeImage.setImageResource(R.drawable.flightdetails);
            bookedTimeTextView.setText("Confirmed , " + bookeddate);
            pnrText.setText("PNR : " + pnr);
            startStationTextView.setText(cityfrom);
            destinationTextView.setText(cityto);
            routeDetailsLayout.setVisibility(View.VISIBLE);

            statusImageView.setImageResource(R.drawable.ic_success);
            printTicketButton.setText("SAVE AS PDF");
            printTicketButton.setBackgroundColor(getResources().getColor(R.color.booking_success));

        } else if (((Application) getApplication()).getTravelType() == 1) {
            sendDataToServer(null, null, 1);
        } else
            sendDataToServer(null, null, 0);
    }


    /**
     * Returns true below Android 6.0, where permissions are granted at install, and also when
     * context or permissions is null. Otherwise it returns false as soon as one permission is not
     * granted; for example, READ granted with WRITE denied gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Binds the view fields; it must run before uiOnclicks and before any code that sets text or
     * visibility on these views.
     */
    public void initializeUI() {
        satusHeadingTextView = (TextView) findViewById(R.id.satusHeadingTextView);

        bookedTimeTextView = (TextView) findViewById(R.id.bookedTimeTextView);
        startStationTextView = (TextView) findViewById(R.id.startStationTextView);
        destinationTextView = (TextView) findViewById(R.id.destinationTextView);
        pnrText = (TextView) findViewById(R.id.pnrtext);
        routeDetailsLayout = (LinearLayout) findViewById(R.id.routeDetailsLayout);

        statusImageView = (ImageView) findViewById(R.id.statusImageView);
        typeImage = (ImageView) findViewById(R.id.typeimage);

        confirmationLayout = (LinearLayout) findViewById(R.id.confirmationLayout);

        printTicketButton = (Button) findViewById(R.id.printTicketButton);
    }

    public void uiOnclicks() {
        printTicketButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Round trips download the departure ticket first; the return ticket follows after it.
                // A booking opened from My Trips has no departure PNR and saves its own ticket.
                if (((Application) getApplication()).getTravelType() == 1 && _deptPNR != null) {
                    downloadPdfFromServer(_deptPNR);
                    // Setting the flag after starting the task is still in time: onPostExecute
                    // runs later on this same main thread, after this handler has returned.
                    roundtripdownload = true;
                } else {
                    downloadPdfFromServer(pnr);
                    roundtripdownload = false;

                }

            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.bookins_menu, menu);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The home option returns to FlightSearch, clearing the activities above it, and closes
        // this screen; the up arrow only closes the screen.
        if (item.getItemId() == R.id.homeOption) {
            Intent intent = new Intent(this, FlightSearch.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Builds the ticket request for one PNR and starts DownloadFile with it. The PNR is sent
     * encrypted through LoginView.encryptAES, while the plain PNR becomes the file name, so PNR
     * AB12CD is saved as AB12CD.pdf. If building the JSON fails, the error is printed and neither
     * a download nor a progress dialog starts.
     */
    private void downloadPdfFromServer(String PNR) {
        filename = PNR;
        JSONObject jsonObjSend = new JSONObject();

        try {
            Log.v("BOOKING", "PNR : " + PNR);
            jsonObjSend.put("pnrNumber", LoginView.encryptAES(PNR));
            jsonObjSend.put("deviceType", getString(R.string.deviceType));
            jsonObjSend.put("url", getResources().getString(R.string.userAgentURL));
            Log.v("BOOKING", "download request object: " + jsonObjSend.toString());
            new DownloadFile().execute(jsonObjSend.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Assembles the book-ticket request from intent extras and preferences and starts a
     * NetworkConnectivity task for it. travelType selects the leg: 1 for the departure of a
     * two-leg trip, 2 for its return, and 0 for a single booking. The value is also passed to the
     * task as its parameter, and the reply arrives in networkConnectionCompleted.
     */
    private void sendDataToServer(String _deptSearchKey, String _reutnSearchKey, int travelType) {

        // The return leg reuses an existing dialog. When this call comes from the callback, the
        // field has already been cleared, so a fresh Booking... dialog is created.
        if (travelType == 2 && progressDialog != null)
            progressDialog.show();
        else {
            progressDialog = SignUp.ShowCusotmDialog("Booking...", this);
            progressDialog.show();
        }

        NetworkConnectivity taskGetResponse = new NetworkConnectivity(this);
        taskGetResponse._currentActivity = this;
        // Relative path; the token travels both in the query string and in the request body below.
        taskGetResponse._url = "b2c/authUser/flight/book-ticket?access_token=" + token;

        JSONObject jsonObjSend = new JSONObject();

        try {

            SharedPreferences userDetails;
            userDetails = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
            // A missing paymentid extra is sent as "-1", and a missing convfee extra as 0.
            jsonObjSend.put("paymentId", getIntent().getStringExtra("paymentid") == null ? "-1" : getIntent().getStringExtra("paymentid"));
            jsonObjSend.put("deviceType", getString(R.string.deviceType));
            jsonObjSend.put("convenienceFee", getIntent().getIntExtra("convfee", 0));
            jsonObjSend.put("token", token);
            jsonObjSend.put("url", getResources().getString(R.string.userAgentURL));

            JSONArray jsonArray = new JSONArray();
            // The passenger list arrives as a serializable ArrayList under the arraylist extra,
            // and each entry becomes one object in passengerInfo.
            ArrayList<StorePassengerInformation> passengers = (ArrayList<StorePassengerInformation>) getIntent().getSerializableExtra("arraylist");

            for (int i = 0; i < passengers.size(); i++) {

                JSONObject memberObj = new JSONObject();
                // Titles are upper-cased, so mr is sent as MR.
                memberObj.put("passengerTitle", passengers.get(i).title.toUpperCase());
                memberObj.put("firstName", passengers.get(i).fname);
                memberObj.put("lastName", passengers.get(i).lname);

                // Any gender other than male, ignoring case, is sent as F.
                if (passengers.get(i).gender.equalsIgnoreCase("male"))
                    memberObj.put("gender", "M");
                else
                    memberObj.put("gender", "F");

                memberObj.put("dateOfBirth", passengers.get(i).dob);
                memberObj.put("passengerType", passengers.get(i).passengerType);

                Log.v("BOOKING ", "DEPT TRAVEL TYPE " + getIntent().hasExtra("deptTravelTypeName"));
                Log.v("BOOKING ", "TRAVEL TYPE " + getIntent().hasExtra("travelTypeName"));

                // Passport details are added only for international trips. When deptTravelTypeName
                // is present it decides on its own, and travelTypeName is not consulted.
                if (getIntent().hasExtra("deptTravelTypeName")) {
                    if (getIntent().getStringExtra("deptTravelTypeName").equalsIgnoreCase("International")) {
                        memberObj.put("passportNumber", passengers.get(i).passportNumber);
                        memberObj.put("passportExpiry", passengers.get(i).passportExpiry);
                        // Nationality reads "Name - CC": the code after the last hyphen is sent, so
                        // "Guinea-Bissau - GW" gives "GW".
                        memberObj.put("nationality", passengers.get(i).nationality.substring(passengers.get(i).nationality.lastIndexOf("-") + 1).trim());
                    }
                } else if (getIntent().hasExtra("travelTypeName")) {
                    if (getIntent().getStringExtra("travelTypeName").equalsIgnoreCase("International")) {
                        memberObj.put("passportNumber", passengers.get(i).passportNumber);
                        memberObj.put("passportExpiry", passengers.get(i).passportExpiry);
                        memberObj.put("nationality", passengers.get(i).nationality.substring(passengers.get(i).nationality.lastIndexOf("-") + 1).trim());
                    }
                }
                jsonArray.put(memberObj);
            }
            jsonObjSend.put("passengerInfo", jsonArray);

            JSONObject jsonObjContactPerson = new JSONObject();
            // Contact names come from MyPrefs and default to empty strings; mobile and email come
            // from the intent.
            jsonObjContactPerson.put("firstName", userDetails.getString("firstName", ""));
            jsonObjContactPerson.put("lastName", userDetails.getString("lastName", ""));
            jsonObjContactPerson.put("mobile", getIntent().getStringExtra("mobile"));
            jsonObjContactPerson.put("email", getIntent().getStringExtra("email"));
            jsonObjSend.put("contactPerson", jsonObjContactPerson);

            JSONObject searchKeyIndexRefs = new JSONObject();

            // For travel type 1 the departure search key and index are written first. On the
            // return call, travelType 2, the return values overwrite the same searchKey and index
            // keys. For example, deptIndex 3 with returnindex 5 sends index 5 on the second call,
            // while a missing returnindex leaves 3 in place.
            if (((Application) getApplication()).getTravelType() == 1) {

                if (getIntent().hasExtra("deptSearchKey"))
                    searchKeyIndexRefs.put("searchKey", getIntent().getStringExtra("deptSearchKey"));
                if (getIntent().hasExtra("deptIndex"))
                    searchKeyIndexRefs.put("index", getIntent().getIntExtra("deptIndex", 0));

                if (travelType == 2) {

                    if (getIntent().hasExtra("returnSearchKey"))
                        searchKeyIndexRefs.put("searchKey", getIntent().getStringExtra("returnSearchKey"));
                    if (getIntent().hasExtra("returnindex"))
                        searchKeyIndexRefs.put("index", getIntent().getIntExtra("returnindex", 0));
                }

            } else {
                // A single booking reads its search key from the extra named searchKeyIndexRefs
                // and its index from the extra named index.
                if (getIntent().hasExtra("searchKeyIndexRefs"))
                    searchKeyIndexRefs.put("searchKey", getIntent().getStringExtra("searchKeyIndexRefs"));
                if (getIntent().hasExtra("index"))
                    searchKeyIndexRefs.put("index", getIntent().getIntExtra("index", 0));

            }
            jsonObjSend.put("searchKeyIndexRefs", searchKeyIndexRefs);

            // Later puts replace earlier ones, so deptTravelTypeName wins over
            // returnTravelTypeName, which wins over travelTypeName; with all three set, the
            // departure type is sent.
            if (getIntent().hasExtra("travelTypeName"))
                jsonObjSend.put("travelType", getIntent().getStringExtra("travelTypeName"));

            if (getIntent().hasExtra("returnTravelTypeName"))
                jsonObjSend.put("travelType", getIntent().getStringExtra("returnTravelTypeName"));

            if (getIntent().hasExtra("deptTravelTypeName"))
                jsonObjSend.put("travelType", getIntent().getStringExtra("deptTravelTypeName"));
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // A JSONException above is only printed, and any fields added before it are still sent.
        taskGetResponse._sendingJson = jsonObjSend;

        // Flags 1 and 2 run on the shared thread pool with the flag as their parameter; a single
        // booking uses plain execute, which runs on the serial executor with no parameter.
        if (travelType == 2) {
            taskGetResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
        } else if (travelType == 1)
            taskGetResponse.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
        else
            taskGetResponse.execute();

    }

    /**
     * Handles each booking reply. With result true the reply is treated as the departure leg: on
     * success its PNR is kept and the return leg is booked. With result false it is the final
     * booking: on success pnr is stored and the success screen is shown. Status codes 200, 2001
     * and 2002 count as success, other codes show the failure screen, and replies without
     * statusCode show an alert. The return value is always null.
     */
    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject json, boolean result) {
        if (json != null) {
            try {
                if (result) {
                    // The dialog is dismissed and cleared first, so the follow-up sendDataToServer
                    // call creates its own dialog.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (json.has("statusCode")) {

                        if (json.getInt("statusCode") == 200 || json.getInt("statusCode") == 2001 || json.getInt("statusCode") == 2002) {
                            // departure leg booked; now book the return leg
                            _deptPNR = json.getString("pnr");
                            sendDataToServer(null, null, 2);

                        } else {

                            // failure
                            confirmationLayout.setVisibility(View.VISIBLE);
                            changeUiByBookingStatus(false);

                        }
                    } else if (json.has("status")) {

                        // Whatever the status value, the server's message is shown.
                        if (json.getInt("status") == 5000) {

                            showAlert("Sorry", json.getString("message"));
                        } else {

                            showAlert("Sorry", json.getString("message"));
                        }

                    } else if (json.has("message")) {

                        showAlert("Sorry", json.getString("message"));

                    } else {
                        // Reached when the reply carries none of statusCode, status or message.
                        showAlert("Sorry", "Unable process the request please try again later");

                    }
                } else {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    if (json.has("statusCode")) {
                        if (json.getInt("statusCode") == 200 || json.getInt("statusCode") == 2001 || json.getInt("statusCode") == 2002) {
                            // getting the pnr
                            pnr = json.getString("pnr");

                            confirmationLayout.setVisibility(View.VISIBLE);
                            changeUiByBookingStatus(true);
                        } else {

                            // failure
                            confirmationLayout.setVisibility(View.VISIBLE);
                            changeUiByBookingStatus(false);


                        }


                    } else if (json.has("status")) {

                        if (json.getInt("status") == 5000) {

                            showAlert("Sorry", json.getString("message"));
                        } else {

                            showAlert("Sorry", json.getString("message"));
                        }

                    } else if (json.has("message")) {

                        showAlert("Sorry", json.getString("message"));

                    } else {
                        showAlert("Sorry", "Unable process the request please try again later");

                    }

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            // No reply at all: the failure screen is shown under an alert, and the alert's OK
            // still leads to the dashboard.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            changeUiByBookingStatus(false);
            showAlert("Sorry", "Unable process the request please try again later");
        }

        return null;
    }


    /**
     * The single progress dialog in use, shared by the booking and download flows. Every dismissal
     * also sets it to null, and the null checks elsewhere rely on that.
     */
    public ProgressDialog progressDialog;

    /**
     * Builds a full-screen translucent dialog without a title from custom_progressdialog, with its
     * background at alpha 150 of 255 and white message text. The user cannot cancel it, so code
     * must dismiss it.
     */
    public Dialog ShowCusotmDialog(String message, Context context) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_progressdialog);

        RelativeLayout relativeLayout = (RelativeLayout) dialog.findViewById(R.id.progres);
        relativeLayout.getBackground().setAlpha(150);

        TextView msgtextView = (TextView) dialog.findViewById(R.id.progress_text);
        msgtextView.setText(message);
        msgtextView.setTextColor(Color.WHITE);

        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Switches the confirmation card between success and failure. On success, travel types 1 and 2
     * show the two-way icon and a from–to date range, type 1 lists both PNRs, and other types show
     * one date and one PNR; the cities come from Application. On failure the route details, PNR
     * and ticket button are hidden. Both paths dismiss the progress dialog and replay the bounce
     * animation on the card.
     */
    public void changeUiByBookingStatus(Boolean booked) {

        if (booked) {
            satusHeadingTextView.setText("Success!");
            satusHeadingTextView.setBackgroundColor(getResources().getColor(R.color.booking_success));
            pnrText.setVisibility(View.VISIBLE);

            if (((Application) getApplication()).getTravelType() == 1 || ((Application) getApplication()).getTravelType() == 2) {

                typeImage.setImageResource(R.drawable.two_wayflight);
                bookedTimeTextView.setText("Confirmed , " + ((Application) getApplication()).getFromDate() + " - " + ((Application) getApplication()).getToDate());

                // For type 1 this reads, for example, DEPT PNR : AB12CD , RETURN PNR : EF34GH.
                if (((Application) getApplication()).getTravelType() == 1)
                    pnrText.setText("DEPT PNR : " + _deptPNR + " , RETURN PNR : " + pnr);
                else
                    pnrText.setText("PNR : " + pnr);

            } else {
                typeImage.setImageResource(R.drawable.flightdetails);
                bookedTimeTextView.setText("Confirmed , " + ((Application) getApplication()).getFromDate());
                pnrText.setText("PNR : " + pnr);
            }
            startStationTextView.setText(((Application) getApplication()).getFromCity());
            destinationTextView.setText(((Application) getApplication()).getToCity());
            routeDetailsLayout.setVisibility(View.VISIBLE);

            statusImageView.setImageResource(R.drawable.ic_success);
            printTicketButton.setText("SAVE AS PDF");
            printTicketButton.setBackgroundColor(getResources().getColor(R.color.booking_success));

        } else {
            satusHeadingTextView.setText("Sorry...!");
            satusHeadingTextView.setBackgroundColor(getResources().getColor(R.color.booking_fail));
            pnrText.setVisibility(View.GONE);
            bookedTimeTextView.setText("Something went wrong.");
            routeDetailsLayout.setVisibility(View.GONE);
            statusImageView.setImageResource(R.drawable.ic_failure);
            printTicketButton.setVisibility(View.GONE);
            printTicketButton.setText("BOOK AGAIN");
            printTicketButton.setBackgroundColor(getResources().getColor(R.color.booking_fail));
        }
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        confirmationLayout.startAnimation(dialogBounceAnimation);
    }

    /**
     * Shows a titled message whose OK button opens ActivityDashboard and finishes this screen, so
     * every path that ends in showAlert leaves the booking screen once the user presses OK.
     */
    private void showAlert(String title, String message) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);

        // add a button
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Booking.this, ActivityDashboard.class);
                startActivity(intent);
                finish();

            }
        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Returns true only when an active network exists and is both connected and available; no
     * active network gives false. DownloadFile calls it from its background thread before sending
     * the request.
     */
    public boolean checkNetworkAtStart() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null)
            return false;
        else if (networkInfo.isConnected() == false)
            return false;
        else if (networkInfo.isAvailable() == false)
            return false;
        else
            return true;
    }

    /**
     * Posts the ticket request on a background thread and saves the PDF reply. doInBackground
     * reports its outcome as Success, Sorry, No Network or Unavailable, and onPostExecute on the
     * main thread turns each outcome into an alert or, for Success, into the next step.
     */
    private class DownloadFile extends AsyncTask<String, Void, String> {

        InputStream inputStream;

        @Override
        protected String doInBackground(String... strings) {
            HttpClient httpClient;
            HttpPost request;
            httpClient = new DefaultHttpClient();
            // Here the full base URL comes from connectionUrl, with the token in the query string.
            String strURL = getResources().getString(R.string.connectionUrl) + "b2c/authUser/flight/downloadTicket?access_token=" + token;
            request = new HttpPost(strURL);

            try {
                StringEntity se = new StringEntity("");
                // The body defaults to empty and is replaced by the JSON string passed to execute.
                if (strings[0] != null)
                    se = new StringEntity(strings[0]);
                se.setContentEncoding("UTF-8");
                se.setContentType("application/json");
                request.setEntity(se);
                // The connect and read timeouts are 200000 ms each, which is 200 seconds.
                HttpConnectionParams.setConnectionTimeout(httpClient.getParams(),
                        200000);
                HttpConnectionParams.setSoTimeout(httpClient.getParams(), 200000);
                // Without a usable network no request is sent, and No Network is returned.
                if (Booking.this.checkNetworkAtStart()) {
                    HttpResponse response = httpClient.execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    // Any status other than 200 returns Sorry, which onPostExecute reports as an
                    // invalid PNR.
                    if (statusCode == HttpURLConnection.HTTP_OK) {
                        inputStream = response.getEntity().getContent();
                        System.out.println("testing url........ " + inputStream.toString());
                        // The PDF goes to the shared Downloads folder, named as the PNR plus .pdf;
                        // writing there needs the storage permissions requested in onCreate.
                        File file = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS), filename + ".pdf");
                        try {
                            fileCreated = file.createNewFile();
                            if (fileCreated) {
                                System.out.println("Successfully created " + file.getCanonicalPath());
                            } else {
                                System.out.println("Filed creating " + file.getCanonicalPath());
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // With append false the file is truncated, so an existing PDF with the
                        // same PNR is overwritten. The createNewFile result above is only logged
                        // and does not stop the write. Both streams close, on error too.
                        try (InputStream content = inputStream;
                             FileOutputStream outputStream = new FileOutputStream(file, false)) {
                            int bufferLength;
                            byte[] buffer = new byte[MEGABYTE];

                            // read returns -1 at the end of the stream, which stops the loop; each
                            // pass copies at most one MEGABYTE buffer.
                            while ((bufferLength = inputStream.read(buffer)) > 0) {
                                outputStream.write(buffer, 0, bufferLength);
                            }

                            return "Success";
                        } catch (FileNotFoundException e1) {
                            e1.printStackTrace();
                            return "Unavailable";
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            return "Unavailable";
                        }
                    } else
                        return "Sorry";
                } else {
                    return "No Network";
                }
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached only after one of the exceptions above was caught: the request failed, and
            // onPostExecute says the service is unavailable.
            return "Unavailable";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Shows Downloading... before the background work starts; onPostExecute dismisses it.
            progressDialog = SignUp.ShowCusotmDialog("Downloading...", Booking.this);
            progressDialog.show();

        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
            System.out.println("downloadresult ; " + s);
            // Sorry, Unavailable and No Network each show an alert that leads to the dashboard,
            // while Success either chains the next ticket or finishes.
            if (s != null && s.equalsIgnoreCase("Sorry"))
                showAlert("Alert !", "Invalid PNR");
            else if (s != null && s.equalsIgnoreCase("Success")) {

                // After the departure PDF, the return leg's PNR is downloaded and the flag is
                // cleared, so the second success reaches the branch below; a single ticket arrives
                // here with the flag already false.
                if (roundtripdownload) {
                    downloadPdfFromServer(pnr);
                    roundtripdownload = false;
                } else {
                    Toast.makeText(getApplicationContext(), "Downloaded ticket successfully." +
                            "Please check in Downloads folder", Toast.LENGTH_LONG).show();

                    Intent intent = new Intent(getApplicationContext(), ActivityDashboard.class);
                    // NEW_TASK together with CLEAR_TASK starts the dashboard in a fresh task,
                    // removing this screen and everything below it from the back stack.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            } else if (s != null && s.equalsIgnoreCase("Unavailable"))
                showAlert("Sorry !", "Service Temporarily Unavailable");
            else if (s != null && s.equalsIgnoreCase("No Network"))
                showAlert("No Network", "You must connect to Wi-Fi or cellular data network to perform this operation");
        }
    }

    /**
     * Back lets the superclass finish the screen and then opens ActivityDashboard in its place.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityDashboard.class);
        startActivity(intent);
        finish();
    }

}
