/*
 * Shows the user's bookings in a list. onCreate shows a loading dialog, wires row clicks and posts
 * the saved token to wsUser/myBookings through NetworkConnectivity. The reply arrives in
 * networkConnectionCompleted, which stores it in _responseJson and attaches TripsAdapter only when
 * statusCode is 200; otherwise it shows the empty text instead. TripsAdapter and the click
 * listener both read bookings straight from _responseJson by row position, so row i maps to
 * bookings[i].
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldavex.sutitravel.travelnew.LoginView;

import org.json.JSONException;
import org.json.JSONObject;

public class MyTrips  extends Activity implements NetworkConnectionCompleted {

    ListView _mytrips;
    JSONObject _responseJson;
    /**
     * Created in onCreate, then dismissed and set to null on the first callback, so any later
     * callback skips the dismiss.
     */
    public ProgressDialog _progressDialog;
    TextView empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mytrips);
        getActionBar().setTitle("My Trips");
        getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        empty = (TextView) findViewById(R.id.empty);
        empty.setVisibility(View.GONE);
        _progressDialog = SignUp.ShowCusotmDialog("Loading...",this);
        _progressDialog.show();
        _mytrips = (ListView) findViewById(R.id.trips);
        // Rows exist only after the adapter is set, and that happens only once _responseJson holds
        // a successful reply, so a click never sees a null _responseJson.
        _mytrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MyTrips.this, Booking.class);
                try {
                    // pnr and fromMyTrips are put before the nested segment lookups, so if a later
                    // key is missing the JSONException skips only the remaining extras and Booking
                    // still starts with these two.
                    intent.putExtra("pnr",_responseJson.getJSONArray("bookings").getJSONObject(position).getString("pnr"));
                    intent.putExtra("fromMyTrips",true);
                    JSONObject booking = _responseJson.getJSONArray("bookings").getJSONObject(position);
                    // Only the first itinerary is read, so for a multi-leg booking both cities
                    // come from the first leg.
                    intent.putExtra("fromcity", booking.getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity"));
                    intent.putExtra("tocity", booking.getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("arrivalAirportCity"));
                    intent.putExtra("bookeddate", booking.getString("bookingDate"));
                    intent.putExtra("tripType", booking.getString("tripType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                MyTrips.this.startActivity(intent);
            }
        });
        sendDataToServer();
    }

    private void sendDataToServer() {
        Log.v("MyTrips", "Senddata to server ");
        NetworkConnectivity network = new NetworkConnectivity(this);
        network._currentActivity = this;
        network._url = "wsUser/myBookings";
        // The request body carries the saved token plus the user-agent URL and device type strings
        // from resources.
        JSONObject jsonObj = new JSONObject();
        try {
            SharedPreferences sharedPref = getSharedPreferences(LoginView._preferenceName,MODE_PRIVATE);
            jsonObj.put("token", sharedPref.getString("token", ""));
            jsonObj.put("url", getString(R.string.userAgentURL));
            jsonObj.put("deviceType", getString(R.string.deviceType));
            network._sendingJson = jsonObj;
            network.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject json, boolean timeoutOccured) {
        if(_progressDialog!=null)
        {
            _progressDialog.dismiss();
            _progressDialog = null;
        }
        // A null reply and a non-200 statusCode both lead to the same result: the list is hidden
        // and the empty text is shown.
        if(json!=null) {
            int status = 0;
            try {
                // A reply without statusCode throws here, leaving both the list and the empty text
                // as they were.
                status = json.getInt("statusCode");
                if(status == 200) {
                    _responseJson = json;
                    // The adapter keeps no copy and re-reads _responseJson on every call, so
                    // replacing that field changes what the rows show.
                    TripsAdapter adapter = new TripsAdapter(getApplicationContext());
                    _mytrips.setAdapter(adapter);
                }
                else{
                    _mytrips.setVisibility(View.GONE);
                    empty.setVisibility(View.VISIBLE);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else
        {
            _mytrips.setVisibility(View.GONE);
            empty.setVisibility(View.VISIBLE);
        }

        return null;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The action-bar home arrow, enabled in onCreate, closes this screen.
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class so it can read the activity's _responseJson. getItem returns null and every
     * id is 0, so callers fetch a booking by position from _responseJson, as the click listener
     * does.
     */
    class TripsAdapter extends BaseAdapter {

        private LayoutInflater _inflater;

        public TripsAdapter(Context ctx) {
            _inflater = LayoutInflater.from(ctx);
        }

        @Override
        public int getCount() {
            try {
                // A reply without a bookings array gives a count of 0, so the list shows no rows.
                return _responseJson.getJSONArray("bookings").length();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return 0;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FlightDetailsHolder holder = null;
            if (convertView == null) {
                holder = new FlightDetailsHolder();
                // Each row is inflated once and its seven TextViews are cached in a
                // FlightDetailsHolder tag for reuse.
                convertView = _inflater.inflate(R.layout.mytripsinfo, null);
                holder.date = (TextView) convertView.findViewById(R.id.date);
                holder.fromCity = (TextView) convertView.findViewById(R.id.from);
                holder.toCity = (TextView) convertView.findViewById(R.id.to);
                holder.amount = (TextView) convertView.findViewById(R.id.fare);
                holder.flightNumber = (TextView) convertView.findViewById(R.id.flightnumber);
                holder.passengers = (TextView) convertView.findViewById(R.id.passengers);
                holder.status = (TextView)convertView.findViewById(R.id.status);
                convertView.setTag(holder);
            }
            else {
                holder = (FlightDetailsHolder) convertView.getTag();
            }
            // A missing key stops filling at that field, so the later fields of a reused row keep
            // the previous booking's text.
            try {
                Log.v("MYTRIPS","RESPONSE JSON : "+position+" "+_responseJson.getJSONArray("bookings").getJSONObject(position));
                holder.date.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("bookingDate"));
                holder.status.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("bookingStatus"));
                // From, to and flight number all come from the first itinerary only.
                holder.fromCity.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("departureAirportCity"));
                holder.toCity.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("arrivalAirportCity"));
                holder.flightNumber.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getJSONObject("segment").getJSONArray("itineraries").getJSONObject(0).getString("flightNumber"));
                holder.amount.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("totalFare"));
                // The passenger count is the length of passengerInfo; for example, three entries
                // show "3".
                holder.passengers.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getJSONArray("passengerInfo").length()+"");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A recycled row that was hidden is made visible again, along with its searchListRoot
            // child.
            if(convertView.getVisibility()==View.GONE) {
                convertView.findViewById(R.id.searchListRoot).setVisibility(View.VISIBLE);
                convertView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
