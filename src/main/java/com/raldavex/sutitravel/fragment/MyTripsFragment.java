/*
 * Shows the signed-in user's bookings in a list and opens a booking's details when a row is
 * tapped. onCreateView has to run first, because it reads the login token from the UserInfo
 * preferences and finds the list and empty-text views. Each time the fragment is shown with a
 * non-empty token, requestBookings puts up a progress dialog and starts GetBookingsAsyncTask with
 * this fragment as its listener. networkConnectioncompleted then stores the response and attaches
 * a TripsAdapter, shows the empty text, or clears the stored login on an invalid_token error. The
 * rows and the click handler both read from the response's "bookings" array by list position.
 */
package com.raldavex.sutitravel.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.Booking;
import com.raldavex.sutitravel.FlightDetailsHolder;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.async.GetBookingsAsyncTask;
import com.raldavex.sutitravel.async.INetworkCompleted;
import com.raldavex.sutitravel.travelnew.LoginView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyTripsFragment extends Fragment implements INetworkCompleted {

    ProgressDialog _progressDlg;
    /**
     * Latest bookings response, shared by the adapter and the click handler; list position N maps
     * to entry N of its "bookings" array. It stays null until a 200 response, or one with neither
     * statusCode nor error, arrives.
     */
    JSONObject _responseJson;
    ListView _mytrips;
    boolean _areLecturesLoaded = false;
    Context context;
    /**
     * Same store name ActivityDashboard writes deviceid into, so clearing it on invalid_token also
     * removes that stored device id.
     */
    public static final String MyPREFERENCES = "MyPrefs";
    public static String _preferenceName = "UserInfo";
    TextView emptyText;
    String token;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        System.out.println("MyTripsFragment.onCreateView");
        View fragmentView = inflater.inflate(com.raldavex.sutitravel.R.layout.fragment_my_trips, container, false);
        emptyText = fragmentView.findViewById(R.id.empty);
        SharedPreferences prefs = getActivity().getSharedPreferences(_preferenceName, Context.MODE_PRIVATE);
        // An empty string means no login, and onHiddenChanged skips the request in that case; the
        // token is read only when the view is created.
        token = prefs.getString("token", "");
        _progressDlg = new ProgressDialog(context, ProgressDialog.THEME_HOLO_LIGHT);
        _progressDlg.setIndeterminate(false);
        _progressDlg.setCanceledOnTouchOutside(false);

        _mytrips = (ListView) fragmentView.findViewById(R.id.trips);
        _mytrips.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getActivity(), Booking.class);
                try {
                    i.putExtra("pnr",_responseJson.getJSONArray("bookings").getJSONObject(position).getString("pnr"));
                    i.putExtra("fromMyTrips", true);
                    JSONArray flightDetailsJsonArray = _responseJson.getJSONArray("bookings").getJSONObject(position).getJSONObject("segment").getJSONArray("itineraries");
                    String departureCity = flightDetailsJsonArray.getJSONObject(0).getString("departureAirportCity");//Source
                    i.putExtra("fromcity",departureCity);
                    String destination = _responseJson.getJSONArray("bookings").getJSONObject(position).getString("destination");
                    // The arrival city comes from the first itinerary leg whose arrivalAirportCode
                    // matches the booking's destination, ignoring case; e.g. destination "yyy"
                    // with legs arriving XXX then YYY gives the second leg's city, and with no
                    // match tocity is the empty string.
                    String arrivalCity = "";
                    for (int k = 0; k <= flightDetailsJsonArray.length() - 1; k++) {
                        if (flightDetailsJsonArray.getJSONObject(k).getString("arrivalAirportCode").equalsIgnoreCase(destination)) {
                            arrivalCity = flightDetailsJsonArray.getJSONObject(k).getString("arrivalAirportCity");
                            break;
                        }


                    }
                    i.putExtra("tocity",arrivalCity);
                    i.putExtra("bookeddate",_responseJson.getJSONArray("bookings").getJSONObject(position).getString("bookingDate"));
                    i.putExtra("tripType",_responseJson.getJSONArray("bookings").getJSONObject(position).getString("tripType"));

                }catch (JSONException e) {
                    e.printStackTrace();
                }
                startActivity(i);
            }
        });
        return fragmentView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged(false) fires each time the dashboard shows this fragment, so the
        // bookings are fetched again on every visit.
        if(!hidden){
            if(!(token.equals("")))
            requestBookings();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void requestBookings() {

        // Replaces the dialog made in onCreateView; networkConnectioncompleted dismisses and nulls
        // this field, so it must be set before the task reports back.
        _progressDlg = LoginView.ShowCusotmDialog("Please wait...", context);
        _progressDlg.show();
        GetBookingsAsyncTask task = new GetBookingsAsyncTask(_progressDlg, token,this,this);
        task.execute();
    }

    /**
     * Holds no data of its own: every call reads the current _responseJson, which must therefore
     * be set before the adapter is attached.
     */
    class TripsAdapter extends BaseAdapter {

        private LayoutInflater _inflater;

        public TripsAdapter(Context context) {
            _inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            try {
                // The row count is the bookings array length, or 0 when the response has no such
                // array.
                return _responseJson.getJSONArray("bookings").length();
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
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
            View v;
            FlightDetailsHolder holder;
            // A new row is inflated and its TextViews are cached in a FlightDetailsHolder stored
            // as the view tag; a recycled row gets its holder back from the tag.
            if (convertView == null) {
                holder = new FlightDetailsHolder();
                v = _inflater.inflate(com.raldavex.sutitravel.R.layout.mytripsinfo, null);
                holder.date = (TextView) v.findViewById(com.raldavex.sutitravel.R.id.date);
                holder.fromCity = (TextView) v.findViewById(com.raldavex.sutitravel.R.id.from);
                holder.toCity = (TextView) v.findViewById(com.raldavex.sutitravel.R.id.to);
                holder.amount = (TextView) v.findViewById(com.raldavex.sutitravel.R.id.fare);
                holder.flightNumber = (TextView) v.findViewById(R.id.flightnumber);
                holder.passengers = (TextView) v.findViewById(com.raldavex.sutitravel.R.id.passengers);
                holder.status = (TextView) v.findViewById(R.id.status);
                v.setTag(holder);
            } else {
                v = convertView;
                holder = (FlightDetailsHolder) v.getTag();
            }
            // A JSONException stops filling at the failing field, so on a recycled row the later
            // fields keep the previous booking's text.
            try {
                Log.v("MYTRIPS", "RESPONSE JSON : "+position+" " + _responseJson.getJSONArray("bookings").getJSONObject(position));
                holder.date.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("bookingDate"));
                holder.status.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("bookingStatus"));
                JSONArray flightDetailsJsonArray = _responseJson.getJSONArray("bookings").getJSONObject(position).getJSONObject("segment").getJSONArray("itineraries");
                String departureCity = flightDetailsJsonArray.getJSONObject(0).getString("departureAirportCity");//Source
                holder.fromCity.setText(departureCity);
                String source = _responseJson.getJSONArray("bookings").getJSONObject(position).getString("source");
                String destination = _responseJson.getJSONArray("bookings").getJSONObject(position).getString("destination");
                String arrivalCity = "";
                // Uses the same destination match as the click handler, so the row and the Booking
                // screen show the same arrival city.
                for (int k = 0; k <= flightDetailsJsonArray.length() - 1; k++) {
                    if (flightDetailsJsonArray.getJSONObject(k).getString("arrivalAirportCode").equalsIgnoreCase(destination)) {
                        arrivalCity = flightDetailsJsonArray.getJSONObject(k).getString("arrivalAirportCity");
                        break;
                    }

                }
                holder.toCity.setText(arrivalCity);

                holder.flightNumber.setText(_responseJson.getJSONArray("bookings").getJSONObject(position).getString("tripType"));
                holder.amount.setText("\u20B9 " + _responseJson.getJSONArray("bookings").getJSONObject(position).getInt("totalFare"));
                // The passenger count is the length of passengerInfo.
                holder.passengers.setText("" + _responseJson.getJSONArray("bookings").getJSONObject(position).getJSONArray("passengerInfo").length());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A recycled row that was hidden is made visible again, together with its
            // searchListRoot child.
            if (v.getVisibility() == View.GONE) {
                v.findViewById(com.raldavex.sutitravel.R.id.searchListRoot).setVisibility(View.VISIBLE);
                v.setVisibility(View.VISIBLE);
            }
            return v;
        }
    }

    @Override
    public void networkConnectionFinished(JSONObject result) {

    }

    @Override
    public void networkConnectioncompleted(JSONObject result) {
        _progressDlg.dismiss();
        _progressDlg = null;
        if (result != null) {
            Log.e("bookings*******", "Got response " + result.toString());

            try {
                if (result.has("statusCode")) {
                    if (result.getInt("statusCode") == 204) {
                        _mytrips.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);

                    }
                    else if (result.getInt("statusCode") == 200) {
                        emptyText.setVisibility(View.GONE);
                        _mytrips.setVisibility(View.VISIBLE);
                        _responseJson = result;
                        TripsAdapter adapter = new TripsAdapter(getActivity());
                        _mytrips.setAdapter(adapter);
                    }
                }
                else if (result.has("error")){
                    // On invalid_token it shows a message and clears the MyPrefs, UserInfo and
                    // default preference stores plus the application's image URL; the token field
                    // keeps its old value.
                    if (result.getString("error").equalsIgnoreCase("invalid_token"))
                    {
                        _mytrips.setVisibility(View.GONE);
                        emptyText.setVisibility(View.VISIBLE);
                        emptyText.setText("Login Expired, Please Login Again");
                        getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE).edit().clear().commit();
                        getActivity().getSharedPreferences(_preferenceName, Context.MODE_PRIVATE).edit().clear().commit();
                        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().clear().commit();
                        final Application application = (Application) getActivity().getApplication();
                        application.setimageurl(null);
                    }
                }
                else {
                    // A response with neither statusCode nor error is handled the same way as a
                    // 200.
                    _responseJson = result;
                    TripsAdapter adapter = new TripsAdapter(getActivity());
                    _mytrips.setAdapter(adapter);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else {
            // A null result hides the list and shows the empty text.
            _mytrips.setVisibility(View.GONE);
            emptyText.setVisibility(View.VISIBLE);
        }



    }
}
