/*
 * Shows the flights chosen on the search screen with their total price, and checks the fare with
 * the server before opening PassengerDetails. onCreate parses the flightsJson extra and, when
 * present, the returnflightsJson extra. It adds one row per itinerary for each leg and sums the
 * chosen fares into travellFare. Tapping a baggage or fare rules label opens a dialog and posts a
 * request through NetworkConnectivity, whose reply is read in networkConnectionCompleted. Continue
 * sends a logged-in user through FareChangeTask, and under travel type 1 that task starts
 * ReturnFareChangeTask, so the onward result is stored before the return task adds both legs.
 */
package com.raldavex.sutitravel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;
import com.raldavex.sutitravel.travelnew.LoginView;
import com.raldavex.sutitravel.travelnew.ProfileModel;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Currency;
import java.util.Iterator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps each selected leg's search key and index in fields, so the rules dialogs and fare-change
 * tasks can rebuild request bodies later without reading the intent again. The rules-dialog
 * widgets and the two farechange values are also fields, shared between the activity's callbacks
 * and the two AsyncTask inner classes.
 */
public class ReviewFlights extends AppCompatActivity implements View.OnClickListener, NetworkConnectionCompleted{
    /**
     * index, searchKey and serviceProvider identify the onward fare. They are read from the
     * flightsJson extra in onCreate and go into each onward rules and fare-change request inside
     * searchKeyIndexRef.
     */
    int index;
    String searchKey;
    String serviceProvider;
    String fareCode;
    /**
     * jsonObject is the parsed flightsJson extra. returnJsonObject stays null unless a
     * returnflightsJson extra is present. Both are serialised again into the PassengerDetails
     * intent.
     */
    JSONObject jsonObject;
    JSONObject returnJsonObject;
    String returnFareCode;
    String returnSearchKey;
    String returnServiceProvider;
    int returnIndex;
    Currency _currency;
    /**
     * travellFare is the searched price shown on screen and the baseline each fare-change response
     * is compared with. It is the lower of totalFare and discountedTotalFare for the onward
     * object; under travel types 0 and 1 the return object's lower fare is added when that object
     * has rows.
     */
    int travellFare =0;
    int changedFare=0;
    private Dialog _progressDlg;
    public boolean status;
    TextView reviewFlightsAmount;
    LinearLayout fairDetails;
    /**
     * These four widgets point at the most recently inflated rules dialog. They stay null until
     * the first dialog opens, which is why networkConnectionCompleted checks them for null before
     * use.
     */
    TextView fareRulesText,baggageRulesText;
    ProgressBar fareRulesProgress;
    ProgressBar baggageProgress;
    ProfileModel profileModel;
    /**
     * firstflightfare and secondflightfare hold each leg's searched fare on its own. They are set
     * only in the else branch of onCreate, which covers travel types 0 and 1, and stay 0 under any
     * other type.
     */
    int firstflightfare=0;
    int secondflightfare=0;
    /**
     * farechange1 and farechange2 are the per-leg fares after the server check, written by
     * FareChangeTask and ReturnFareChangeTask. They are doubles because a changed fare is parsed
     * from its text with Double.parseDouble.
     */
    double farechange1;
    double farechange2;
    public static final String MyPREFERENCES = "MyPrefs";



    /**
     * Builds the whole screen in one pass: bars, click handlers, then the itinerary rows and the
     * fare total. The handlers are attached before the JSON is parsed, but they read the leg
     * fields only when tapped, which is after onCreate has finished.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reviewflights);
        Window window = this.getWindow();

        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS must be set and FLAG_TRANSLUCENT_STATUS cleared for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().setStatusBarColor(this.getResources().getColor(R.color.colorPrimaryDarktab));

        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "dinmedium.ttf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        ActionBar actionBar = getSupportActionBar();
        Drawable drawable= getResources().getDrawable(R.drawable.profilebackground);
        actionBar.setBackgroundDrawable(drawable);

        LayoutInflater inflator = getLayoutInflater();
        View titleView = inflator.inflate(R.layout.actionbar_titletext_layout, null);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);

        TextView textView = (TextView) titleView.findViewById(R.id.actionbar_textview);
        textView.setText("Review Flights");

        actionBar.setCustomView(titleView, layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);


        // Currency.getInstance throws IllegalArgumentException when the application's currency
        // string is not a valid ISO 4217 code, and nothing here catches it. The symbol is used
        // only for the total label at the end of onCreate.
        _currency = Currency.getInstance (((Application) getApplication()).getCurrency ());

        FrameLayout returnLayout=(FrameLayout)findViewById(R.id.returnlayout);
        TextView deptRefundable=(TextView)findViewById(R.id.deptrefundable);
        TextView returnRefundable=(TextView)findViewById(R.id.returnrefundable);
        TextView flightType=(TextView)findViewById(R.id.flighttype);
        TextView deptDateStops=(TextView)findViewById(R.id.deptdate_stops);
        TextView returnDeptDate=(TextView)findViewById(R.id.returndeptdate);
        TextView returnFlightType=(TextView)findViewById(R.id.returnflighttype);
        reviewFlightsAmount=(TextView)findViewById(R.id.reviewFlightsAmount);
        fairDetails=(LinearLayout)findViewById(R.id.fairDetails);
        LinearLayout returnTypeLayout=(LinearLayout)findViewById(R.id.returntype);
        LinearLayout fareRulesLayout=(LinearLayout)findViewById(R.id.farerules);
        LinearLayout returnFareRulesLayout=(LinearLayout)findViewById(R.id.returnfarerules);
        fareRulesLayout.setOnClickListener(this);
        returnFareRulesLayout.setOnClickListener(this);
        Button continueButton=(Button)findViewById(R.id.continueButton);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An absent token and an empty one both count as logged out, because the default
                // value passed to getString is the empty string.
                String tokenId = getSharedPreferences(LoginView._preferenceName, MODE_PRIVATE).getString("token", "");
                if (tokenId.equalsIgnoreCase("")) {
                    Intent intent = new Intent(ReviewFlights.this, LoginView.class);
                    // A logged-out user goes to LoginView with from=88 and no fare check runs.
                    // This screen is not finished, so it stays on the back stack.
                    intent.putExtra("from",88);
                    startActivity(intent);
                } else{

                    // Only the onward key and index are passed here. Under travel type 1,
                    // FareChangeTask starts the return-leg check on its own.
                    checkFareChange(searchKey, index);
                }
            }
        });

        // The onward baggage label uses the onward fields under every travel type.
        deptRefundable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ReviewFlights.onClick.................................");
                showBaggageRulesDialog(fareCode, serviceProvider, searchKey, index);
            }
        });
        returnRefundable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                System.out.println("ReviewFlights.onClick.................................");
                // Travel type 2 carries both legs under the onward searchKey and index.
                if(((Application) getApplication()).getTravelType()==2)
                    showBaggageRulesDialog(fareCode, serviceProvider, searchKey, index);
                else
                    showBaggageRulesDialog(returnFareCode, returnServiceProvider, returnSearchKey, returnIndex);
            }
        });

        // Only travel type 1 shows returnLayout. Travel type 2 reveals returnTypeLayout instead,
        // while rendering its second segment below.
        if(((Application) getApplication()).getTravelType()==1)
            returnLayout.setVisibility(View.VISIBLE);



        // Builds a passenger summary such as "2 ADULTS ,1 CHILD " for Adults=2, children=1 and
        // infants=0. A count of 0 adds nothing, and a count above 1 takes the plural word.
        StringBuilder stringBuilder=new StringBuilder();
        stringBuilder.append(getIntent().getStringExtra("Adults"));
        // The Adults, children and infants extras must be numeric strings. Integer.parseInt throws
        // NumberFormatException for a missing or non-numeric value, and these calls sit outside
        // the JSON try block.
        if(Integer.parseInt(getIntent().getStringExtra("Adults"))>1)
            stringBuilder.append(" ADULTS ");
        else
            stringBuilder.append(" ADULT ");
        if(Integer.parseInt(getIntent().getStringExtra("children"))>1) {
            stringBuilder.append("," + getIntent().getStringExtra("children"));
            stringBuilder.append(" CHILDREN ");
        }
        else if(Integer.parseInt(getIntent().getStringExtra("children"))==1)
            stringBuilder.append("," + getIntent().getStringExtra("children")+" CHILD ");
        if(Integer.parseInt(getIntent().getStringExtra("infants"))>1) {
            stringBuilder.append("," + getIntent().getStringExtra("infants"));
            stringBuilder.append(" INFANTS ");
        }
        else if(Integer.parseInt(getIntent().getStringExtra("infants"))==1)
            stringBuilder.append("," + getIntent().getStringExtra("infants")+" INFANT ");


        // A JSONException from a missing key or segment stops rendering at that point. Rows
        // already added stay on screen, and travellFare keeps whatever was summed so far, which
        // decides the total label below.
        try {

            // flightsJson must be present and must parse. serviceProvider, searchKey and index are
            // required keys, and getString or getInt throws JSONException when one is absent.
            jsonObject=new JSONObject(getIntent().getStringExtra("flightsJson"));

            serviceProvider=jsonObject.getString("serviceProvider");
            searchKey=jsonObject.getString("searchKey");
            index=jsonObject.getInt("index");



            // The return-leg identifiers are filled only when returnflightsJson exists. Otherwise
            // returnSearchKey stays null and returnIndex stays 0, and those values go into any
            // return rules or fare-change request.
            if(getIntent().hasExtra("returnflightsJson")) {
                returnJsonObject=new JSONObject(getIntent().getStringExtra("returnflightsJson"));

                returnServiceProvider=returnJsonObject.getString("serviceProvider");
                returnSearchKey=returnJsonObject.getString("searchKey");
                returnIndex=returnJsonObject.getInt("index");

            }

            // Any type other than 0 and 1 reads both legs from the single flightsJson object, as
            // segments[0] and segments[1]. Types 0 and 1 read the onward leg from flightsJson
            // segments[0] and, when present, the return leg from returnflightsJson segments[0].
            if(((Application) getApplication()).getTravelType()!=1&&((Application) getApplication()).getTravelType()!=0){

                // onwardLength counts the itinerary rows of the first segment. With 0 rows no fare
                // is set in this branch, so travellFare stays 0 and the fare panel is hidden at
                // the end of onCreate.
                int onwardLength=jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length();
                if(onwardLength>0){
                    // The lower fare wins: totalFare 5000 with discountedTotalFare 4800 gives
                    // 4800, while equal fares or a higher discounted fare give totalFare.
                    // travellFare here is this one object's fare, with no second fare added.
                    if(jsonObject.getInt("totalFare")>jsonObject.getInt("discountedTotalFare")) {
                        travellFare = jsonObject.getInt("discountedTotalFare");


                    }
                    else{
                        travellFare = jsonObject.getInt("totalFare");


                    }
                    System.out.println("::3rd:::::::::::::::::::"+jsonObject.getInt("totalFare"));
                    LinearLayout onwardJourneylayout=(LinearLayout) findViewById(R.id.reviewflights);
                    // removeAllViews clears any rows the layout file already holds, before one row
                    // per itinerary is added.
                    onwardJourneylayout.removeAllViews();

                    onwardJourneylayout.setVisibility(View.VISIBLE);

                    // The route label joins the first row's departure city to the last row's
                    // arrival city; with three rows it reads rows 0 and 2.
                    flightType.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity")+
                            " - "+jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(onwardLength-1).getString("arrivalAirportCity"));

                    for(int i=0;i<onwardLength;i++){

                        View view = getLayoutInflater().inflate(R.layout.onwardjourneylayout, null);
                        TextView fromcity=(TextView)view.findViewById(R.id.fromcity);
                        TextView tocity=(TextView)view.findViewById(R.id.tocity);
                        TextView startTerminal = (TextView) view.findViewById(R.id.startTerminal);
                        TextView endTerminal = (TextView) view.findViewById(R.id.endTerminal);
                        TextView depttime=(TextView)view.findViewById(R.id.depttime);
                        TextView returntime=(TextView)view.findViewById(R.id.returntime);
                        TextView duration=(TextView)view.findViewById(R.id.duration);
                        TextView departureCity=(TextView)view.findViewById(R.id.cityname1);
                        TextView arrivalCity=(TextView)view.findViewById(R.id.cityname2);
                        TextView airlineName=(TextView)view.findViewById(R.id.airlinename);
                        TextView flightnumber=(TextView)view.findViewById(R.id.flightnumber);
                        ImageView airlineicon=(ImageView)view.findViewById(R.id.airlineicon);
                        TextView flightclasstype=(TextView)view.findViewById(R.id.flightclasstype);

                        flightclasstype.setText(((Application)getApplication()).getClassType());
                        fromcity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCode"));
                        depttime.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        // deptDateStops is overwritten on each pass, so it ends with the last
                        // row's departure date. The Application departure-time setters below also
                        // keep only the last row's values.
                        deptDateStops.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));

                        // Terminal labels are made visible only when the row has the matching key.
                        // Otherwise the visibility set in the row layout stands.
                        if (jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("departureTerminal")) {
                            startTerminal.setVisibility(View.VISIBLE);
                            startTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTerminal"));
                        }
                        if (jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("arrivalTerminal")) {
                            endTerminal.setVisibility(View.VISIBLE);
                            endTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTerminal"));
                        }



                        tocity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCode"));


                        returntime.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        ((Application) getApplication()).setDepartureFromTime(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        ((Application) getApplication()).setDepartureToTime(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        duration.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("duration"));
                        departureCity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCity"));
                        arrivalCity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCity"));
                        airlineName.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineName"));
                        flightnumber.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("flightNumber"));

                        // Either value of refundable leaves the onward label reading Baggage and
                        // enabled.
                        if(jsonObject.getBoolean("refundable")) {
                            deptRefundable.setText("Baggage");
                            deptRefundable.setEnabled(true);
                        }
                        else {
                            deptRefundable.setText("Baggage");
                            deptRefundable.setEnabled(true);
                        }

                        // The logo URL is connectionUrl +
                        // "assets/airlineImages/" + airlineCode + ".png". The no_logo drawable
                        // shows while loading and when the image fails.

                        String connectionUrl = getResources().getString(R.string.connectionUrl);
                        // Trigger the download of the URL asynchronously into the image view.
                        Picasso.with(getApplicationContext())
                                .load(connectionUrl + "assets/airlineImages/" + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineCode") + ".png")
                                .placeholder(R.drawable.no_logo)
                                .error(R.drawable.no_logo)
                                .into(airlineicon);

                        // The row is added after all its text is set. The Picasso load above
                        // finishes later, into the same ImageView.
                        onwardJourneylayout.addView(view);

                    }

                }

                // returnTypeLayout is shown before segments[1] is read, so it becomes visible even
                // when that segment is missing and the read below throws.
                returnTypeLayout.setVisibility(View.VISIBLE);


                // segments[1] must exist. If it does not, getJSONObject throws, and the catch
                // skips the rest of the return rendering.
                int returnlength=jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length();

                if(returnlength>0){
                    LinearLayout returnJourneyLayout=(LinearLayout) findViewById(R.id.reviewflights1);
                    LinearLayout returnbaggageinfo=(LinearLayout) findViewById(R.id.returnbaggageinfo);
                    // The return rows go into reviewflights1, using the same row layout as the
                    // onward leg, after its existing children are cleared.
                    returnJourneyLayout.removeAllViews();
                    returnJourneyLayout.setVisibility(View.VISIBLE);
                    returnbaggageinfo.setVisibility(View.VISIBLE);
                    returnFlightType.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity")+
                            " - "+jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(returnlength-1).getString("arrivalAirportCity"));

                    for(int i=0;i<returnlength;i++){

                        View view = getLayoutInflater().inflate(R.layout.onwardjourneylayout, null);
                        TextView fromcity=(TextView)view.findViewById(R.id.fromcity);
                        TextView tocity=(TextView)view.findViewById(R.id.tocity);
                        TextView depttime=(TextView)view.findViewById(R.id.depttime);
                        TextView returntime=(TextView)view.findViewById(R.id.returntime);
                        TextView startTerminal = (TextView) view.findViewById(R.id.startTerminal);
                        TextView endTerminal = (TextView) view.findViewById(R.id.endTerminal);
                        TextView duration=(TextView)view.findViewById(R.id.duration);
                        TextView departureCity=(TextView)view.findViewById(R.id.cityname1);
                        TextView arrivalCity=(TextView)view.findViewById(R.id.cityname2);
                        TextView airlineName=(TextView)view.findViewById(R.id.airlinename);
                        TextView flightnumber=(TextView)view.findViewById(R.id.flightnumber);
                        ImageView airlineicon=(ImageView)view.findViewById(R.id.airlineicon);
                        TextView flightclasstype=(TextView)view.findViewById(R.id.flightclasstype);

                        flightclasstype.setText(((Application)getApplication()).getClassType());

                        fromcity.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCode"));
                        tocity.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCode"));
                        returntime.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        // This call and the four Application setters that follow keep only the
                        // last return row's departure and arrival times and dates, because each
                        // pass overwrites them.
                        depttime.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        ((Application)getApplication()).setReturnFromTime(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        ((Application)getApplication()).setreturnfromdate(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));
                        ((Application)getApplication()).setReturnToTime(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        ((Application)getApplication()).setreturntodate(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalDate"));

                        if (jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).has("departureTerminal")) {
                            startTerminal.setVisibility(View.VISIBLE);
                            startTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureTerminal"));
                        }
                        if (jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).has("arrivalTerminal")) {
                            endTerminal.setVisibility(View.VISIBLE);
                            endTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTerminal"));
                        }

                        // returnDeptDate also ends up holding the last return row's departure
                        // date.
                        returnDeptDate.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));
                        duration.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("duration"));
                        departureCity.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCity"));
                        arrivalCity.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCity"));
                        airlineName.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("airlineName"));
                        flightnumber.setText(jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("flightNumber"));

                        if(jsonObject.getBoolean("refundable")) {
                            returnRefundable.setText("Baggage");
                            returnRefundable.setEnabled(true);
                        }
                        else{
                            returnRefundable.setText("Baggage");
                        }


                        String connectionUrl = getResources().getString(R.string.connectionUrl);
                        // Trigger the download of the URL asynchronously into the image view.
                        Picasso.with(getApplicationContext())
                                .load(connectionUrl + "assets/airlineImages/" + jsonObject.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(i).getString("airlineCode") + ".png")
                                .placeholder(R.drawable.no_logo)
                                .error(R.drawable.no_logo)
                                .into(airlineicon);

                        returnJourneyLayout.addView(view);
                    }

                }

            }else{
                int onwardLength=jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length();
                // The fare is read before the itinerary count is checked, so the onward leg is
                // priced even when it has no rows to show. firstflightfare keeps the onward part
                // alone for the per-leg check in FareChangeTask.
                if(jsonObject.getInt("totalFare")>jsonObject.getInt("discountedTotalFare")) {
                    travellFare = jsonObject.getInt("discountedTotalFare");
                    firstflightfare=jsonObject.getInt("discountedTotalFare");

                }
                else{
                    travellFare = jsonObject.getInt("totalFare");
                    firstflightfare=jsonObject.getInt("totalFare");
                }

                if(onwardLength>0){
                    LinearLayout onwardJourneylayout=(LinearLayout) findViewById(R.id.reviewflights);
                    onwardJourneylayout.removeAllViews();

                    onwardJourneylayout.setVisibility(View.VISIBLE);

                    flightType.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity")+
                            " - "+jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(onwardLength-1).getString("arrivalAirportCity"));

                    for(int i=0;i<onwardLength;i++){

                        View view = getLayoutInflater().inflate(R.layout.onwardjourneylayout, null);
                        TextView fromcity=(TextView)view.findViewById(R.id.fromcity);
                        TextView tocity=(TextView)view.findViewById(R.id.tocity);
                        TextView startTerminal = (TextView) view.findViewById(R.id.startTerminal);
                        TextView endTerminal = (TextView) view.findViewById(R.id.endTerminal);

                        TextView depttime=(TextView)view.findViewById(R.id.depttime);
                        TextView returntime=(TextView)view.findViewById(R.id.returntime);
                        TextView duration=(TextView)view.findViewById(R.id.duration);
                        TextView departureCity=(TextView)view.findViewById(R.id.cityname1);
                        TextView arrivalCity=(TextView)view.findViewById(R.id.cityname2);
                        TextView airlineName=(TextView)view.findViewById(R.id.airlinename);
                        TextView flightnumber=(TextView)view.findViewById(R.id.flightnumber);
                        ImageView airlineicon=(ImageView)view.findViewById(R.id.airlineicon);
                        TextView flightclasstype=(TextView)view.findViewById(R.id.flightclasstype);

                        flightclasstype.setText(((Application)getApplication()).getClassType());

                        fromcity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCode"));
                        depttime.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        if (jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("departureTerminal")) {
                            startTerminal.setVisibility(View.VISIBLE);
                            startTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTerminal"));
                        }
                        if (jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("arrivalTerminal")) {
                            endTerminal.setVisibility(View.VISIBLE);
                            endTerminal.setText("Terminal " + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTerminal"));
                        }

                        deptDateStops.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));

                        tocity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCode"));
                        returntime.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        ((Application) getApplication()).setDepartureFromTime(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                        ((Application) getApplication()).setDepartureToTime(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                        duration.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("duration"));
                        departureCity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCity"));
                        arrivalCity.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCity"));
                        airlineName.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineName"));
                        flightnumber.setText(jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("flightNumber"));

                        if(jsonObject.getBoolean("refundable")) {
                            deptRefundable.setText("Baggage");
                            deptRefundable.setEnabled(true);
                        }
                        else {
                            deptRefundable.setText("Baggage");
                            deptRefundable.setEnabled(true);
                        }


                        String connectionUrl = getResources().getString(R.string.connectionUrl);
                        // Trigger the download of the URL asynchronously into the image view.
                        Picasso.with(getApplicationContext())
                                .load(connectionUrl + "assets/airlineImages/" + jsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineCode") + ".png")
                                .placeholder(R.drawable.no_logo)
                                .error(R.drawable.no_logo)
                                .into(airlineicon);

                        onwardJourneylayout.addView(view);

                    }

                }

                // The return leg is rendered only when returnflightsJson was present. A one-leg
                // search leaves travellFare at the onward fare and secondflightfare at 0.
                if(returnJsonObject!=null) {
                    returnTypeLayout.setVisibility(View.VISIBLE);


                    // The return object keeps its legs in its own segments[0]. With zero rows,
                    // neither the return fare nor any return rows are added.
                    int returnlength = returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length();

                    if (returnlength > 0) {
                        // returnFareObject is a second parse of the same returnflightsJson extra,
                        // so it reads the same totalFare and discountedTotalFare as
                        // returnJsonObject.
                        JSONObject returnFareObject = new JSONObject(getIntent().getStringExtra("returnflightsJson"));

                        // The return leg's lower fare is added to the onward fare, e.g. 4800 +
                        // 3100 = 8100. secondflightfare keeps the return part alone for the
                        // per-leg check in ReturnFareChangeTask.
                        if(returnFareObject.getInt("totalFare")>returnFareObject.getInt("discountedTotalFare")) {
                            travellFare = travellFare+returnFareObject.getInt("discountedTotalFare");
                        }
                        else{
                            travellFare = travellFare+returnFareObject.getInt("totalFare");
                        }
                        // The same lower-fare rule applies: totalFare 3300 with
                        // discountedTotalFare 3100 gives secondflightfare 3100.
                        if(returnFareObject.getInt("totalFare")>returnFareObject.getInt("discountedTotalFare")) {
                            secondflightfare=returnFareObject.getInt("discountedTotalFare");
                        }
                        else{
                            secondflightfare=returnFareObject.getInt("totalFare");
                        }

                        LinearLayout returnJourneyLayout = (LinearLayout) findViewById(R.id.reviewflights1);
                        LinearLayout returnbaggageinfo=(LinearLayout) findViewById(R.id.returnbaggageinfo);
                        returnJourneyLayout.removeAllViews();
                        returnJourneyLayout.setVisibility(View.VISIBLE);
                        returnbaggageinfo.setVisibility(View.VISIBLE);
                        returnFlightType.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity") +
                                " - " + returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(returnlength - 1).getString("arrivalAirportCity"));

                        for (int i = 0; i < returnlength; i++) {

                            View view = getLayoutInflater().inflate(R.layout.onwardjourneylayout, null);
                            TextView fromcity = (TextView) view.findViewById(R.id.fromcity);
                            TextView tocity = (TextView) view.findViewById(R.id.tocity);
                            TextView depttime = (TextView) view.findViewById(R.id.depttime);
                            TextView returntime = (TextView) view.findViewById(R.id.returntime);
                            TextView startTerminal = (TextView) view.findViewById(R.id.startTerminal);
                            TextView endTerminal = (TextView) view.findViewById(R.id.endTerminal);

                            TextView duration = (TextView) view.findViewById(R.id.duration);
                            TextView departureCity = (TextView) view.findViewById(R.id.cityname1);
                            TextView arrivalCity = (TextView) view.findViewById(R.id.cityname2);
                            TextView airlineName = (TextView) view.findViewById(R.id.airlinename);
                            TextView flightnumber = (TextView) view.findViewById(R.id.flightnumber);
                            ImageView airlineicon = (ImageView) view.findViewById(R.id.airlineicon);
                            TextView flightclasstype = (TextView) view.findViewById(R.id.flightclasstype);

                            flightclasstype.setText(((Application) getApplication()).getClassType());

                            fromcity.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCode"));
                            tocity.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCode"));
                            returntime.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                            depttime.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                            ((Application) getApplication()).setReturnFromTime(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTime"));
                            ((Application) getApplication()).setreturnfromdate(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));
                            ((Application) getApplication()).setReturnToTime(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTime"));
                            ((Application) getApplication()).setreturntodate(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalDate"));

                            if (returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("departureTerminal")) {
                                startTerminal.setVisibility(View.VISIBLE);
                                startTerminal.setText("Terminal " + returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureTerminal"));
                            }
                            if (returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).has("arrivalTerminal")) {
                                endTerminal.setVisibility(View.VISIBLE);
                                endTerminal.setText("Terminal " + returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalTerminal"));
                            }
                            // returnDeptDate ends with the last return row's departure date, as in
                            // the other branch.
                            returnDeptDate.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureDate"));
                            duration.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("duration"));
                            departureCity.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("departureAirportCity"));
                            arrivalCity.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("arrivalAirportCity"));
                            airlineName.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineName"));
                            flightnumber.setText(returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("flightNumber"));

                            // This branch leaves returnRefundable's enabled state as the layout
                            // set it; the text reads Baggage either way.
                            if (returnJsonObject.getBoolean("refundable")) {
                                returnRefundable.setText("Baggage");
                            } else {
                                returnRefundable.setText("Baggage");
                            }


                            String connectionUrl = getResources().getString(R.string.connectionUrl);
                            // Trigger the download of the URL asynchronously into the image view.
                            Picasso.with(getApplicationContext())
                                    .load(connectionUrl + "assets/airlineImages/" + returnJsonObject.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(i).getString("airlineCode") + ".png")
                                    .placeholder(R.drawable.no_logo)
                                    .error(R.drawable.no_logo)
                                    .into(airlineicon);

                            returnJourneyLayout.addView(view);
                        }

                    }

                }


            }

        } catch (JSONException e) {
            // The printed stack trace is the only record of a parse failure. The screen keeps
            // whatever was added before it.
            e.printStackTrace();
        }

   // A positive total shows the currency symbol and the amount; symbol "$" and 8100 give "$ 8100".
   // A total of 0, from no rows or an early parse failure, hides the fare panel.
   if(travellFare>0)
     reviewFlightsAmount.setText(_currency.getSymbol()+" "+travellFare);
   else
       fairDetails.setVisibility(View.GONE);





    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action bar's up arrow closes this screen, and the item is still passed on to the
        // superclass.
        if (id == android.R.id.home)
            finish();
        return super.onOptionsItemSelected(item);

    }

    /**
     * Handles the two fare rules layouts registered in onCreate.
     */
    @Override
    public void onClick(View view) {
        System.out.println("ReviewFlights.onClick,,,,,,,,,,,,,,,,,,,,,,,,,,,,,");
        // Under travel type 2 both layouts open the onward rules, because that type keeps both
        // legs under the onward identifiers. Otherwise the tapped view's id picks the leg.
        if(((Application) getApplication()).getTravelType()==2|| view.getId()== R.id.farerules){
            showFareRulesDialog(fareCode, serviceProvider, searchKey, index);
        }else if (view.getId()== R.id.returnfarerules){
            showFareRulesDialog(returnFareCode, returnServiceProvider, returnSearchKey, returnIndex);
        }
    }

    public void showFareRulesDialog(String fareCode, String serviceProvider, String searchKey, int index) {
        View dialogView = getLayoutInflater().inflate(R.layout.farerules, null);

       fareRulesText=(TextView)dialogView.findViewById(R.id.farerulestext);
       fareRulesProgress=(ProgressBar)dialogView.findViewById(R.id.loading);
       // fareRulesText and fareRulesProgress must be assigned before this call, because requestFareRules
       // changes their visibility. Each new dialog replaces these fields, so a response that
       // arrives late fills the most recently opened dialog.
       requestFareRules(fareCode, serviceProvider, searchKey, index);

        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle("Fare Rules");
        alert.setView(dialogView);
        // With setCancelable(false), back and outside taps do not close the dialog. Only Agree
        // does, and Agree just dismisses it without recording anything.
        alert.setCancelable(false);
        alert.setPositiveButton("Agree", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }


    /**
     * Works like showFareRulesDialog, with the baggage layout and an OK button. Each tap inflates
     * a new dialog and sends a new baggage request.
     */
    public void showBaggageRulesDialog(String fareCode, String serviceProvider, String searchKey, int index) {
        View dialogView = getLayoutInflater().inflate(R.layout.baggagerules, null);

        baggageRulesText=(TextView)dialogView.findViewById(R.id.baggagerulestext);
        baggageProgress=(ProgressBar)dialogView.findViewById(R.id.loading1);
        // baggageRulesText and baggageProgress must be assigned before this call, for the same reason:
        // requestBaggageRules changes their visibility, and networkConnectionCompleted fills the
        // latest dialog.
        requestBaggageRules(fareCode, serviceProvider, searchKey, index);

        AlertDialog.Builder alert= new AlertDialog.Builder(this);
        alert.setTitle("Baggage Rules");
        alert.setView(dialogView);
        alert.setCancelable(false);
        alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alert.create();
        alertDialog.show();
    }

    /**
     * Shows the spinner and hides the text first, so the dialog opens in a loading state until
     * networkConnectionCompleted reverses both.
     */
    private void requestFareRules(String fareCode, String serviceProvider, String searchKey, int index) {
        fareRulesProgress.setVisibility(View.VISIBLE);
        fareRulesText.setVisibility(View.GONE);
        // _currentActivity is set to this activity, which implements NetworkConnectionCompleted.
        // networkConnectionCompleted below is where the fareRules key of a reply is read.
        NetworkConnectivity networkConnectivity = new NetworkConnectivity(this);
        networkConnectivity._currentActivity = this;
        // The path is relative, like the fare-change path, which FareChangeTask prefixes with the
        // connectionUrl string resource.
        networkConnectivity._url = "b2c/flight/fare-rule";
        // The request body holds fareCode, serviceProvider, a searchKeyIndexRef with searchKey and
        // index, and the url and deviceType string resources.
        JSONObject jsonObject = new JSONObject();

        JSONObject	searchKeyIndexRef	=	new	JSONObject();
        try {
            jsonObject.put("fareCode", fareCode);
            jsonObject.put("serviceProvider", serviceProvider);

            searchKeyIndexRef.put("searchKey", searchKey);
            searchKeyIndexRef.put("index", index);
            jsonObject.put("searchKeyIndexRef",	searchKeyIndexRef);
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
            jsonObject.put("deviceType", this.getString(R.string.deviceType));
            System.out.println("ReviewFlights.requestFareRules,,,,,,,,,,,,,, "+jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If a put throws, the partly filled object is still sent.
        networkConnectivity._sendingJson = jsonObject;
        networkConnectivity.execute();
    }

    private void requestBaggageRules(String fareCode, String serviceProvider, String searchKey, int index) {
        baggageProgress.setVisibility(View.VISIBLE);
        baggageRulesText.setVisibility(View.GONE);
        NetworkConnectivity networkConnectivity = new NetworkConnectivity(this);
        networkConnectivity._currentActivity = this;
        networkConnectivity._url = "b2c/flight/baggage";
        JSONObject jsonObject = new JSONObject();

        // The baggage body holds searchKeyIndexRef with searchKey and index, plus the url and
        // deviceType string resources.
        JSONObject	searchKeyIndexRef	=	new	JSONObject();
        try {
            searchKeyIndexRef.put("searchKey", searchKey);
            searchKeyIndexRef.put("index", index);
            jsonObject.put("searchKeyIndexRef",	searchKeyIndexRef);
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
            jsonObject.put("deviceType", this.getString(R.string.deviceType));
            System.out.println("ReviewFlights.requestBaggageRules,,,,,,,,,,,,,, "+jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

        networkConnectivity._sendingJson = jsonObject;
        networkConnectivity.execute();
    }

    /**
     * Posts the onward fare-change request built by checkFareChange. In onPostExecute it either
     * opens PassengerDetails, shows the fare difference, or, under travel type 1, starts the
     * return-leg check. It must be created and executed on the main thread, because the
     * constructor builds a ProgressDialog.
     */
    public class FareChangeTask extends AsyncTask {
        /**
         * _currentActivity must be set before execute, because isNetworkConnectionAvailable
         * dereferences it on the background thread. The offline branch also calls
         * networkConnectionCompleted on it.
         */
        protected ReviewFlights _currentActivity;
        protected JSONObject _responseJson;
        /**
         * _url is relative; doInBackground prefixes it with the connectionUrl resource.
         */
        protected String _url = "";
        /**
         * _sendingJson takes priority over _sendingArray. With neither set, an empty body is
         * posted.
         */
        protected JSONArray _sendingArray;
        protected JSONObject _sendingJson;
        protected boolean networkUnavailable = false;

        /**
         * alertDialog holds the error dialog this task showed. The offline branch creates one only
         * while the field is null, and that dialog's OK button resets it.
         */
        AlertDialog alertDialog;
        /**
         * roundTripType is read from the first execute argument when one is given. checkFareChange
         * passes none, so it stays 0.
         */
        protected int roundTripType = 0;
        private ProgressDialog dialog;
        protected Context context;

        /**
         * context supplies the connectivity service and the resources. checkFareChange passes this
         * activity.
         */
        protected FareChangeTask(Context activity) {

            dialog = new ProgressDialog(ReviewFlights.this);
            this.context = activity;


        }


        /**
         * Runs off the main thread and stores its results only in fields: _responseJson on
         * success, networkUnavailable when offline. Encoding, I/O and JSON failures are printed
         * and leave _responseJson null, which onPostExecute reports as "Sorry..".
         */
        protected Object doInBackground(Object[] params) {
            try {
                if (isNetworkConnectionAvailable()) {
                    HttpClient httpClient = new DefaultHttpClient();
                    String connectionUrl = context.getResources().getString(R.string.connectionUrl);
                    String targetURL = connectionUrl + _url;

                    if (params.length > 0) {
                        roundTripType = Integer.valueOf(params[0].toString());
                    }

                    Log.v("NETWORK CONNECTIVITY ", "URL : " + targetURL + " : " + _url);


                    HttpPost httpPost = new HttpPost(targetURL);


                    // The empty StringEntity is the fallback when neither body field is set.
                    StringEntity stringEntity = new StringEntity("");
                    if (_sendingJson != null) {
                        stringEntity = new StringEntity(_sendingJson.toString());
                        Log.v("NETWORK", "request" + _sendingJson.toString());
                    } else if (_sendingArray != null)
                        stringEntity = new StringEntity(_sendingArray.toString());

                    // The content type is set explicitly so the body is sent as JSON.
                    stringEntity.setContentEncoding("UTF-8");
                    stringEntity.setContentType("application/json");
                    httpPost.setEntity(stringEntity);


                    HttpParams param = httpClient.getParams();
                    // The connect and read timeouts are both 200000 ms, or 200 seconds, so a
                    // stalled server keeps the loading dialog up for up to that long in each
                    // phase.
                    HttpConnectionParams.setConnectionTimeout(param, 200000);
                    HttpConnectionParams.setSoTimeout(param, 200000);

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity responseEntity = httpResponse.getEntity();
                    String webResponse = EntityUtils.toString(responseEntity);
                    Log.v("NETWORK", "response " + webResponse);

                    // A reply that is not JSON, such as an HTML error page, makes this constructor
                    // throw JSONException, which leaves _responseJson null.
                    _responseJson = new JSONObject(webResponse);
                    System.out.println("########################" + _responseJson.toString());

                } else {
                    networkUnavailable = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The return value is not used; onPostExecute reads the fields instead.
            return null;
        }

        /**
         * Runs on the main thread before doInBackground, so the loading dialog stays up for the
         * whole request.
         */
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading..");
            dialog.show();
        }

        /**
         * CONNECTED and CONNECTING both count as available, and no active network counts as
         * unavailable. A network that is still connecting can fail in execute, which then shows up
         * as a null response.
         */
        boolean isNetworkConnectionAvailable(){
            boolean networkCheck = false;

            Log.v("NETWORK CONNECTIVITY", "CURRENT ACTIVITY : "+ String.valueOf(_currentActivity.getClass()));

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null){
                networkCheck = false;
            } else {
                NetworkInfo.State networkState = networkInfo.getState();
                if(networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING){
                    networkCheck = true;
                }
            }
            return networkCheck;
        }

        /**
         * Runs on the main thread after doInBackground. The loading dialog is dismissed first, so
         * it clears on every outcome, errors included.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.v("NETWORK CONNECTIVITY", "ON POST EXECUTE");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // There are three outcomes: offline, no parsed response, or a response whose handling
            // depends on the travel type.
            if (!networkUnavailable) {


                if (_responseJson != null) {
                    try {
                        // Travel types other than 1 treat this single response as the final price
                        // check.
                        if(((Application)getApplication()).getTravelType()!=1) {
                            // A response without isFareChange is shown as an error built from its
                            // message key. If message is also absent, getString throws and the
                            // catch ends the handler.
                            if (_responseJson.has("isFareChange")) {
                                // backToSearch set to true takes priority over isFareChange. The
                                // OK button of showAlert finishes this activity, returning to the
                                // previous screen.
                                if (_responseJson.has("backToSearch") && _responseJson.getBoolean("backToSearch")) {
                                    showAlert("Alert !", "The flight you choose is not available. Please select another flight.");
                                }else if (!_responseJson.getBoolean("isFareChange")) {

                                    // When the fare is unchanged, PassengerDetails opens straight
                                    // away with the searched total.
                                    Intent intent=new Intent(ReviewFlights.this,PassengerDetails.class);
                                    Log.d("TAG","onPostExecute: d1" );
                                    // The amount travels as the text of a double; travellFare 8100
                                    // becomes "8100.0".
                                    intent.putExtra("amount",Double.toString(travellFare));
                                    intent.putExtra("flightsJson",jsonObject.toString());
                                    // hasExtra repeats the check in onCreate that parsed
                                    // returnJsonObject, so the return leg is serialised only when
                                    // that extra was given.
                                    if(getIntent().hasExtra("returnflightsJson")) {

                                        intent.putExtra("returnflightsJson",returnJsonObject.toString());

                                    }
                                    if(((Application) getApplication()).getTravelType()==1){
                                        intent.putExtra("deptSearchKey",getIntent().getStringExtra("deptSearchKey"));
                                        intent.putExtra("deptIndex",getIntent().getIntExtra("deptIndex",0));
                                        intent.putExtra("returnSearchKey",getIntent().getStringExtra("returnSearchKey"));
                                        intent.putExtra("returnindex",getIntent().getIntExtra("returnindex",0));
                                        intent.putExtra("deptTravelTypeName",getIntent().getStringExtra("deptTravelTypeName"));
                                        intent.putExtra("returnTravelTypeName",getIntent().getStringExtra("returnTravelTypeName"));
                                    }else{
                                        intent.putExtra("searchKeyIndexRefs",getIntent().getStringExtra("searchKeyIndexRefs"));
                                        intent.putExtra("index",getIntent().getIntExtra("index",0));
                                        intent.putExtra("travelTypeName",getIntent().getStringExtra("travelTypeName"));
                                    }
                                    startActivity(intent);
                                }else{
                                    // When the fare changed, a dialog compares the new totalFare
                                    // with travellFare before continuing.
                                    AlertDialog alertDialog=new AlertDialog.Builder(ReviewFlights.this).create();

                                    // fareChangeAmount keeps the text for the OK handler, and
                                    // fareAmount is the int used to compare. A JSON null totalFare
                                    // makes getInt throw, and the catch ends the handler with no
                                    // dialog.
                                    String fareChangeAmount = _responseJson.getString("totalFare");
                                    int	fareAmount	=	_responseJson.getInt("totalFare");

                                    // Searched 4800 and new 5000 shows Increased with a difference
                                    // of 200. 5000 to 4800 shows Decreased with 200. Equal values
                                    // still show Changed, with only the new amount.
                                    if(fareAmount>travellFare){
                                        alertDialog.setTitle("Fare Amount Increased");
                                        alertDialog.setMessage("Searched Fare Amount : "+travellFare+"\n\n"+"Changed Fare Amount  : "+fareAmount+"\n\n"+
                                                "Fare Difference      : "+(fareAmount-travellFare));
                                    }else if(fareAmount<travellFare){
                                        alertDialog.setTitle("Fare Amount Decreased");
                                        alertDialog.setMessage("Searched Fare Amount : "+travellFare+"\n\n"+"Changed Fare Amount  : "+fareAmount+"\n\n"+
                                                "Fare Difference      : "+(travellFare-fareAmount));
                                    }else{
                                        alertDialog.setTitle("Fare Amount Changed");
                                        alertDialog.setMessage("Changed Fare Amount : "+fareChangeAmount);
                                    }

                                    // OK opens PassengerDetails with the server's amount, not
                                    // travellFare. The dialog has no cancel button, but it stays
                                    // cancelable by default, so back dismisses it without
                                    // continuing.
                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            alertDialog.dismiss();
                                            Intent intent=new Intent(ReviewFlights.this,PassengerDetails.class);
                                            Log.d("TAG","onPostExecute: d2" );
                                            // The text is parsed and formatted again as a double,
                                            // so "5000" becomes "5000.0", the same format as the
                                            // unchanged-fare path.
                                            intent.putExtra("amount",Double.toString(Double.parseDouble(fareChangeAmount)));
                                            intent.putExtra("flightsJson",jsonObject.toString());
                                            if(getIntent().hasExtra("returnflightsJson")) {

                                                intent.putExtra("returnflightsJson",returnJsonObject.toString());

                                            }
                                            if(((Application) getApplication()).getTravelType()==1){
                                                intent.putExtra("deptSearchKey",getIntent().getStringExtra("deptSearchKey"));
                                                intent.putExtra("deptIndex",getIntent().getIntExtra("deptIndex",0));
                                                intent.putExtra("returnSearchKey",getIntent().getStringExtra("returnSearchKey"));
                                                intent.putExtra("returnindex",getIntent().getIntExtra("returnindex",0));
                                                intent.putExtra("deptTravelTypeName",getIntent().getStringExtra("deptTravelTypeName"));
                                                intent.putExtra("returnTravelTypeName",getIntent().getStringExtra("returnTravelTypeName"));
                                            }else{
                                                intent.putExtra("searchKeyIndexRefs",getIntent().getStringExtra("searchKeyIndexRefs"));
                                                intent.putExtra("index",getIntent().getIntExtra("index",0));
                                                intent.putExtra("travelTypeName",getIntent().getStringExtra("travelTypeName"));
                                            }
                                            startActivity(intent);
                                        }
                                    });
                                    alertDialog.show();

                                }

                            } else {
                                alertDialog = new AlertDialog.Builder(ReviewFlights.this).create();
                                alertDialog.setTitle("Sorry");
                                alertDialog.setMessage(_responseJson.getString("message"));
                                alertDialog.show();

                            }
                        }else{

                            // Travel type 1 prices each leg with its own fare-change request. The
                            // return-leg request is started below, once this response is read, and
                            // not when it has backToSearch set. If this response has no
                            // isFareChange, farechange1 keeps its earlier value, which is 0 on the
                            // first tap.
                            if (_responseJson.has("isFareChange")) {
                                if (_responseJson.has("backToSearch") && _responseJson.getBoolean("backToSearch")) {
                                    showAlert("Alert !", "The flight you choose is not available. Please select another flight.");
                                }else if (!_responseJson.getBoolean("isFareChange")) {
                                    // When nothing changed, the onward leg keeps its searched
                                    // fare; firstflightfare 4800 gives farechange1 4800.0.
                                    farechange1=firstflightfare;

                                }else{

                                    // getString returns the text "null" for a JSON null, so a
                                    // missing new fare falls back to the searched fare and never
                                    // reaches Double.parseDouble.
                                    if(_responseJson.getString("totalFare").equalsIgnoreCase("null"))
                                        farechange1=firstflightfare;
                                    else
                                        farechange1=Double.parseDouble(_responseJson.getString("totalFare"));
                                    Log.d("farechange1",_responseJson.getString("totalFare"));


                                }
                            }
                            // optBoolean returns false when backToSearch is absent. So the return
                            // check starts unless the server asked to go back to search, in which
                            // case the showAlert dialog is already up.
                            if (!_responseJson.optBoolean("backToSearch"))
                                checkReturnFareChange(returnSearchKey, returnIndex);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else
                    showAlert("Sorry..", "Unable proccess the request now, Please try agian later");

            } else {
                // Offline: a dialog asks the user to connect, and networkConnectionCompleted(null,
                // true) is called so any rules spinners are hidden.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You must connect to a wifi or cellular data network");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        alertDialog = null;
                    }
                });

                if (alertDialog == null) {
                    alertDialog = builder.create();
                    alertDialog.show();
                }
                _currentActivity.networkConnectionCompleted(null, true);
            }

        }
    }

    /**
     * Handles both rules replies. A body with baggageAllowance fills the baggage dialog, a body
     * with fareRules fills the fare rules dialog, and a null body only hides spinners.
     */
    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject jsonObject, boolean networkFailed) {
        // The baggage spinner is hidden on every call, including fare rules replies and failures,
        // because the only check is for null.
        if(baggageProgress!=null)
            baggageProgress.setVisibility(View.GONE);
        JSONObject resultJsonObject;
        try {
                if (jsonObject != null) {
                    if(jsonObject.has("baggageAllowance")) {

                        if(baggageRulesText!=null)
                            baggageRulesText.setVisibility(View.VISIBLE);
                        resultJsonObject = jsonObject.getJSONObject("baggageAllowance");


                        StringBuilder stringBuilder = new StringBuilder();
                        // Adds one line per key of baggageAllowance, in the iterator's order. Keys
                        // other than ADT, CHD and INF add only an empty line.
                        Iterator keys = resultJsonObject.keys();
                        while (keys.hasNext())
                        {
                            String baggage="";
                            String key = (String) keys.next();
                            String s=resultJsonObject.getString(key);
                            // The value is read as text and split on colons, and parts[1] is the
                            // text after the first colon. For the value {"a":"20Kg"}, parts[1] is
                            // "20Kg"}. The regex removes only the leading quote, leaving 20Kg"}.
                            // Dropping the last two characters gives 20Kg.
                            String[] parts = s.split(":");
                            if(key.equals("ADT")) {
                                String part1= parts[1].replaceAll("^\"|\"$", "");
                                baggage = part1.substring(0, part1.length() - 2);
                                stringBuilder.append("Adult   "+baggage);
                            }else if(key.equals("CHD")){
                                String part1= parts[1].replaceAll("^\"|\"$", "");
                                baggage = part1.substring(0, part1.length() - 2);
                                stringBuilder.append("Child    "+baggage);
                            }else if(key.equals("INF")){
                                String part1= parts[1].replaceAll("^\"|\"$", "");
                                baggage = part1.substring(0, part1.length() - 2);
                                stringBuilder.append("Infant   "+baggage);
                            }
                            stringBuilder.append("\n");
                        }
                        // The cabin line is fixed text appended after all the keys; it is not read
                        // from the reply.
                        stringBuilder.append("Cabin Baggage : 7kg");


                        // The text view was made visible above, before this setText, so the filled
                        // text replaces the spinner.
                        baggageRulesText.setText(stringBuilder.toString());

                    }

                }

            // A null body means the request failed. The fare rules spinner is hidden so the dialog
            // stops loading, while its text view stays hidden.
            if(jsonObject==null)
            {
                if(fareRulesProgress!=null)
                    fareRulesProgress.setVisibility(View.GONE);
            }
            if (jsonObject!=null) {
                if(jsonObject.has("fareRules")){
                    if(fareRulesText!=null)
                        fareRulesText.setVisibility(View.VISIBLE);
                    if(fareRulesProgress!=null)
                        fareRulesProgress.setVisibility(View.GONE);


                    // The fare rules object is turned into text, its braces are removed and its
                    // HTML is stripped. For {"a":"x &amp; y"} the result is "a":"x & y" followed
                    // by a newline.
                    fareRulesText.setText(stripHtml(jsonObject.getJSONObject("fareRules").toString().replace("}","").replace("{",""))+"\n");


                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.v("FARE RULES", "response :"+jsonObject);


        // This implementation always returns null.
        return null;
    }

    /**
     * Drops markup and decodes entities, e.g. "A &amp; B" becomes "A & B" and "<b>x</b>" becomes
     * "x".
     */
    public String stripHtml(String html) {
        return Html.fromHtml(html).toString();
    }

    /**
     * Starts the onward fare-change check. Only the search key and index identify the fare;
     * FareChangeTask.onPostExecute decides what happens next.
     */
    private void checkFareChange(String searchKey, int index) {
        FareChangeTask fareChangeTask = new FareChangeTask(this);
        fareChangeTask._currentActivity = this;
        fareChangeTask._url = "b2c/flight/fare-change";
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject	searchKeyIndexRef	=	new	JSONObject();
            searchKeyIndexRef.put("searchKey", searchKey);
            searchKeyIndexRef.put("index", index);
            jsonObject.put("searchKeyIndexRef",	searchKeyIndexRef);
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
            jsonObject.put("deviceType", getString(R.string.deviceType));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        fareChangeTask._sendingJson = jsonObject;
        fareChangeTask.execute();
    }

    /**
     * Same request flow as FareChangeTask, used for the return leg under travel type 1. It sets
     * farechange2 and compares farechange1 + farechange2 with travellFare.
     */
    private class ReturnFareChangeTask extends AsyncTask {
        public ReviewFlights _currentActivity;
        protected JSONObject _responseJson;
        public String _url = "";
        protected JSONArray _sendingArray;
        public JSONObject _sendingJson;
        protected boolean networkUnavailable = false;

        AlertDialog alertDialog;
        protected int roundTripType = 0;
        private ProgressDialog dialog;
        protected Context context;

        /**
         * Takes the activity itself; both context and the ProgressDialog refer to this activity.
         */
        public ReturnFareChangeTask(ReviewFlights activity) {

            dialog = new ProgressDialog(ReviewFlights.this);
            this.context = activity;


        }


        /**
         * Follows the same posting steps as FareChangeTask.doInBackground, with the same 200
         * second timeouts and a null _responseJson on failure.
         */
        protected Object doInBackground(Object[] params) {
            try {
                if (isNetworkConnectionAvailable()) {
                    HttpClient httpClient = new DefaultHttpClient();
                    String connectionUrl = context.getResources().getString(R.string.connectionUrl);
                    String targetURL = connectionUrl + _url;

                    if (params.length > 0) {
                        roundTripType = Integer.valueOf(params[0].toString());
                    }

                    Log.v("NETWORK CONNECTIVITY ", "URL : " + targetURL + " : " + _url);


                    HttpPost httpPost = new HttpPost(targetURL);


                    StringEntity stringEntity = new StringEntity("");
                    if (_sendingJson != null) {
                        stringEntity = new StringEntity(_sendingJson.toString());
                        Log.v("NETWORK", "request" + _sendingJson.toString());
                    } else if (_sendingArray != null)
                        stringEntity = new StringEntity(_sendingArray.toString());

                    stringEntity.setContentEncoding("UTF-8");
                    stringEntity.setContentType("application/json");
                    httpPost.setEntity(stringEntity);


                    HttpParams param = httpClient.getParams();
                    HttpConnectionParams.setConnectionTimeout(param, 200000);
                    HttpConnectionParams.setSoTimeout(param, 200000);

                    HttpResponse httpResponse = httpClient.execute(httpPost);

                    HttpEntity responseEntity = httpResponse.getEntity();
                    String webResponse = EntityUtils.toString(responseEntity);
                    Log.v("NETWORK", "response " + webResponse);

                    _responseJson = new JSONObject(webResponse);
                    System.out.println("########################" + _responseJson.toString());

                } else {
                    networkUnavailable = true;
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Loading..");
            dialog.show();
        }

        boolean isNetworkConnectionAvailable(){
            boolean networkCheck = false;

            Log.v("NETWORK CONNECTIVITY", "CURRENT ACTIVITY : "+ String.valueOf(_currentActivity.getClass()));

            ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo == null){
                networkCheck = false;
            } else {
                NetworkInfo.State networkState = networkInfo.getState();
                if(networkState == NetworkInfo.State.CONNECTED || networkState == NetworkInfo.State.CONNECTING){
                    networkCheck = true;
                }
            }
            return networkCheck;
        }

        /**
         * The onward result is already in farechange1 when this runs, because this task is started
         * from FareChangeTask.onPostExecute.
         */
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Log.v("NETWORK CONNECTIVITY", "ON POST EXECUTE");
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (!networkUnavailable) {


                if (_responseJson != null) {
                    try {

                            if (_responseJson.has("isFareChange")) {
                                if (_responseJson.has("backToSearch") && _responseJson.getBoolean("backToSearch")) {
                                    showAlert("Alert !", "The flight you choose is not available. Please select another flight.");
                                    // return stops here, so neither PassengerDetails nor a fare
                                    // dialog follows the closing alert.
                                    return;
                                }else if (!_responseJson.getBoolean("isFareChange")) {
                                    // When nothing changed, the return leg keeps its searched
                                    // fare; secondflightfare 3100 gives farechange2 3100.0.
                                    farechange2=secondflightfare;

                                }else{
                                    // A changed return fare is read as a double from its text,
                                    // e.g. "3250" becomes 3250.0. A JSON null falls back to the
                                    // searched return fare, as the onward leg does.
                                    if(_responseJson.getString("totalFare").equalsIgnoreCase("null"))
                                        farechange2=secondflightfare;
                                    else
                                        farechange2=Double.parseDouble(_responseJson.getString("totalFare"));

                                }

                            } else {
                                alertDialog = new AlertDialog.Builder(ReviewFlights.this).create();
                                alertDialog.setTitle("Sorry");
                                alertDialog.setMessage(_responseJson.getString("message"));
                                alertDialog.show();

                            }

                        Log.d("farechange2",_responseJson.getString("totalFare"));

                        // The two legs' checked fares are added and truncated to int: 4800.0 +
                        // 3250.0 gives 8050, and 4800.5 + 3250.4 = 8050.9 becomes 8050.
                        int	fareChangeAmount	=	(int)(farechange1+farechange2);
                        // An exact match with travellFare, such as 4800 + 3100 = 8100, opens
                        // PassengerDetails with the searched total and no dialog.
                        if(fareChangeAmount==travellFare){
                            Intent intent=new Intent(ReviewFlights.this,PassengerDetails.class);
                            Log.d("TAG","onPostExecute: d3" );
                            intent.putExtra("amount",Double.toString(travellFare));
                            intent.putExtra("flightsJson",jsonObject.toString());
                            if(getIntent().hasExtra("returnflightsJson")) {

                                intent.putExtra("returnflightsJson",returnJsonObject.toString());

                            }
                            // Under travel type 1, both legs' search keys, indices and type names
                            // are copied from this activity's own intent, with 0 as the default
                            // index.
                            if(((Application) getApplication()).getTravelType()==1){
                                intent.putExtra("deptSearchKey",getIntent().getStringExtra("deptSearchKey"));
                                intent.putExtra("deptIndex",getIntent().getIntExtra("deptIndex",0));
                                intent.putExtra("returnSearchKey",getIntent().getStringExtra("returnSearchKey"));
                                intent.putExtra("returnindex",getIntent().getIntExtra("returnindex",0));
                                intent.putExtra("deptTravelTypeName",getIntent().getStringExtra("deptTravelTypeName"));
                                intent.putExtra("returnTravelTypeName",getIntent().getStringExtra("returnTravelTypeName"));
                            }else{
                                intent.putExtra("searchKeyIndexRefs",getIntent().getStringExtra("searchKeyIndexRefs"));
                                intent.putExtra("index",getIntent().getIntExtra("index",0));
                                intent.putExtra("travelTypeName",getIntent().getStringExtra("travelTypeName"));
                            }
                            startActivity(intent);
                        }else{
                            AlertDialog alertDialog=new AlertDialog.Builder(ReviewFlights.this).create();




                            // travellFare 8100 with a checked sum of 8050 shows Decreased with a
                            // difference of 50.
                            if(fareChangeAmount>travellFare){
                                alertDialog.setTitle("Fare Amount Increased");
                                alertDialog.setMessage("Searched Fare Amount : "+travellFare+"\n\n"+"Changed Fare Amount  : "+fareChangeAmount+"\n\n"+
                                        "Fare Difference      : "+(fareChangeAmount-travellFare));
                            }else if(fareChangeAmount<travellFare){
                                alertDialog.setTitle("Fare Amount Decreased");
                                alertDialog.setMessage("Searched Fare Amount : "+travellFare+"\n\n"+"Changed Fare Amount  : "+fareChangeAmount+"\n\n"+
                                        "Fare Difference      : "+(travellFare-fareChangeAmount));
                            }else{
                                alertDialog.setTitle("Fare Amount Changed");
                                alertDialog.setMessage("Changed Fare Amount : "+fareChangeAmount);
                            }

                            // OK opens PassengerDetails with the checked sum; 8050 is sent as
                            // "8050.0".
                            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    Intent intent=new Intent(ReviewFlights.this,PassengerDetails.class);
                                    Log.d("TAG","onPostExecute: d4" );
                                    intent.putExtra("amount",Double.toString(fareChangeAmount));
                                    intent.putExtra("flightsJson",jsonObject.toString());
                                    if(getIntent().hasExtra("returnflightsJson")) {

                                        intent.putExtra("returnflightsJson",returnJsonObject.toString());

                                    }
                                    if(((Application) getApplication()).getTravelType()==1){
                                        intent.putExtra("deptSearchKey",getIntent().getStringExtra("deptSearchKey"));
                                        intent.putExtra("deptIndex",getIntent().getIntExtra("deptIndex",0));
                                        intent.putExtra("returnSearchKey",getIntent().getStringExtra("returnSearchKey"));
                                        intent.putExtra("returnindex",getIntent().getIntExtra("returnindex",0));
                                        intent.putExtra("deptTravelTypeName",getIntent().getStringExtra("deptTravelTypeName"));
                                        intent.putExtra("returnTravelTypeName",getIntent().getStringExtra("returnTravelTypeName"));
                                    }else{
                                        intent.putExtra("searchKeyIndexRefs",getIntent().getStringExtra("searchKeyIndexRefs"));
                                        intent.putExtra("index",getIntent().getIntExtra("index",0));
                                        intent.putExtra("travelTypeName",getIntent().getStringExtra("travelTypeName"));
                                    }
                                    startActivity(intent);

                                    // The dialog is dismissed after startActivity, once the intent
                                    // has been launched.
                                    alertDialog.dismiss();

                                }
                            });
                            alertDialog.show();

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // No parsed response: a plain "Sorry.." dialog that, unlike showAlert, leaves
                    // this activity open.
                    alertDialog = new AlertDialog.Builder(ReviewFlights.this).create();
                    alertDialog.setTitle("Sorry..");
                    alertDialog.setMessage("Unable proccess the request now, Please try agian later");
                    alertDialog.show();
                }

            } else {
                // Offline handling matches FareChangeTask: a single network dialog and a null
                // callback that hides any rules spinners.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("You must connect to a wifi or cellular data network");

                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        alertDialog = null;
                    }
                });

                if (alertDialog == null) {
                    alertDialog = builder.create();
                    alertDialog.show();
                }
                _currentActivity.networkConnectionCompleted(null, true);
            }

        }
    }

    /**
     * Uses the same fare-change endpoint as checkFareChange, with the return leg's search key
     * and index.
     */
    private void checkReturnFareChange(String searchKey, int index) {
        // Created and executed from FareChangeTask.onPostExecute, on the main thread, as the
        // ProgressDialog built in its constructor requires.
        ReturnFareChangeTask fareChangeTask = new ReturnFareChangeTask(this);
        fareChangeTask._currentActivity = this;
        fareChangeTask._url = "b2c/flight/fare-change";
        JSONObject jsonObject = new JSONObject();

        try {
            JSONObject	searchKeyIndexRef	=	new	JSONObject();
            searchKeyIndexRef.put("searchKey", searchKey);
            searchKeyIndexRef.put("index", index);
            jsonObject.put("searchKeyIndexRef",	searchKeyIndexRef);
            jsonObject.put("url",getResources().getString(R.string.userAgentURL));
            jsonObject.put("deviceType", getString(R.string.deviceType));


        } catch (JSONException e) {
            e.printStackTrace();
        }
        fareChangeTask._sendingJson = jsonObject;
        fareChangeTask.execute();
    }

    /**
     * Shows a non-cancelable custom dialog whose OK closes both the dialog and this activity.
     * Callers use it for the backToSearch case and, in FareChangeTask, for a missing response.
     */
    private void showAlert(String title, String message){

        final Dialog alertDialog = new Dialog(this);
        alertDialog.setCancelable(false);
        alertDialog.setContentView(R.layout.custom_dialog_box);
        TextView dialogTitle = (TextView) alertDialog.findViewById(R.id.dialog_title);
        TextView dialogMessage = (TextView) alertDialog.findViewById(R.id.dialog_message);

        dialogTitle.setText(title);
        dialogMessage.setText(message);

        Button okBtn = (Button) alertDialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alertDialog.dismiss();


                // finish returns to the previous activity, so the user makes a new choice there.
                finish();

            }
        });

        alertDialog.show();
        // MATCH_PARENT width and WRAP_CONTENT height size the custom dialog window to the screen
        // width and to its content's height.
        alertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }


}
