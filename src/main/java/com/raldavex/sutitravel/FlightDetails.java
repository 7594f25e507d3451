package com.raldavex.sutitravel;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives search results through networkConnectionCompleted and lists them in a single ListView,
 * switching the header and the selected-departure summary between the departure and return steps.
 * It must be hosted by a NavigationDrawer activity, because almost every method casts
 * getActivity() to it.
 */
public class FlightDetails extends Fragment implements NetworkConnectionCompleted, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    ViewGroup _root;
    LinearLayout oneway;
    TextView flightType,stops,deptTime,returnTime,duration,amount,deptRefundable,erroMsg;
    ImageView airlineIcon;
    Menu menu;
    LinearLayout selectedDeparture;
    TextView airlineName;
    private String _flightLabel;
    private String _airlineCode;
    private ListView _onewayflights;
    private ListView _deptflights;
    /**
     * Chosen fares for the departure leg and the return leg. The review intent sends each pair as
     * a sum, so a 4900 departure and a 5100 return give a TotalAmount of 10000.
     */
    Double _amount = 0.0,_returnAmount = 0.0,_baseFare = 0.0,_returnBaseFare = 0.0,_taxFare = 0.0,_returnTaxFare = 0.0;
    protected int _count;
    protected JSONObject _flightsJson;
    private int _stops;
    private String _deptTime;
    private String _deptDate, _searchKey;
    private int _index;
    private String _arrivalTime;
    private ProgressBar _progressBar;
    private Timer _timer;
    /**
     * Copy of the flag passed to the last networkConnectionCompleted call. For travel type 1, true
     * routes a response into the departure slot (_responseJson, _oneWayList) and false routes it
     * into the return slot (_returnResponseJson, _returnList). filterHandler reads it to pick
     * which list to filter.
     */
    boolean roundTripType;
    private String _returnTripDuration;
    private String _returnDeptTime;
    protected JSONObject _returnFlightsJson;
    private String _returnArrivalDate;
    private String _returnArrivalTime;
    private String _tripDuration;
    private String _returnSearchKey;
    private int _returnindex;
    private String _returnTravelTypeName;
    /**
     * Set true by showOrHide(false) while the return-selection step is shown, and false again by
     * showOrHide(true). onBackPressed only unwinds to the departure list when it is true.
     */
    protected boolean returnRoundTrip;
    private boolean _refundable, _returnRefundable;
    private String _travelTypeName;

    protected BaseAdapter _oneWayAdapter, _specialReturnAdapter, _roundTripAdapter;

    /**
     * Created on the thread that builds the fragment, so progress updates run there whatever
     * thread sends them. Each message's what value becomes the progress bar's current value.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            _progressBar.setProgress(msg.what);
        }
    };
    /**
     * Finishes a load of the departure-side list: refreshes the adapter, shows or hides the empty
     * message, schedules the drawer close, and stops the progress timer and loading view.
     */
    protected Handler reloadData = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();
            // A type of 0 refreshes the one-way adapter when one exists. Any other type, or a
            // missing one-way adapter, refreshes _specialReturnAdapter, which must then be
            // non-null.
            if(bundle.getInt("type")==0 && _oneWayAdapter!=null)
                _oneWayAdapter.notifyDataSetChanged();
            else
                _specialReturnAdapter.notifyDataSetChanged();
            NavigationDrawer navigationDrawer=(NavigationDrawer)getActivity();
            Log.d("test","handleMessage: "+navigationDrawer._oneWayList.toString());
            // Emptiness is judged on the activity's _oneWayList, the list both the one-way and
            // special-return adapters are built over.
            if(navigationDrawer._oneWayList.size()==0)
            {
                erroMsg.setVisibility(View.VISIBLE);
                erroMsg.setText("No flights to display");
            }
            else
                erroMsg.setVisibility(View.GONE);
            applyFilter();
            // Stops the scheduled FlightsLoadingProgressThread. A cancelled Timer cannot take new
            // tasks, which is why a fresh Timer is created before each new search.
            _timer.cancel();
            _root.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        }
    };
    /**
     * Return-leg counterpart of reloadData. It checks the activity's _returnList for emptiness,
     * and it only refreshes the adapter when the message's type is 0.
     */
    protected Handler returnReloadData = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle=msg.getData();

            if(bundle.getInt("type")==0 )
                _oneWayAdapter.notifyDataSetChanged();

            NavigationDrawer navigationDrawer=(NavigationDrawer)getActivity();
            if(navigationDrawer._returnList.size()==0)
            {
                erroMsg.setVisibility(View.VISIBLE);
                erroMsg.setText("No flights to display");
            }
            else
                erroMsg.setVisibility(View.GONE);

            applyFilter();
            _timer.cancel();
            _root.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
        }
    };

    /**
     * Runs once per response to compute the fare range and the distinct carrier set on the
     * activity, then hands control back through filterHandler. A Thread object can only be started
     * once, so later uses call run() directly, which executes this body synchronously on the
     * calling thread.
     */
    private Thread loopThroughResponse = new Thread()
    {
        public void run()
        {
            try {
                NavigationDrawer navigationDrawer=(NavigationDrawer)getActivity();
                // Seeds the maximum with the first flight's totalFare and the minimum with the
                // last flight's, then widens both in the loop. For fares 300, 250 and 400 the
                // seeds are max 300 and min 400, and the loop ends with min 250 and max 400.
                navigationDrawer._maxFarePrice=Double.parseDouble(navigationDrawer._responseJson.getJSONArray("flights").getJSONObject(0).getString("totalFare"));
                navigationDrawer._minPriceFare=Double.parseDouble(navigationDrawer._responseJson.getJSONArray("flights").getJSONObject(navigationDrawer._responseJson.getJSONArray("flights").length()-1).getString("totalFare"));
                if(navigationDrawer._responseJson !=null)
                {
                    for(int i=0;i<((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").length();i++)
                    {
                        String validatingCarrierName = ((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(i).getString("validatingCarrierName");
                        String validatingCarrier = ((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(i).getString("validatingCarrier");
                        Double fare = Double.parseDouble(((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(i).getString("totalFare"));
                        if(navigationDrawer._maxFarePrice<fare)
                        {
                            ((NavigationDrawer)getActivity())._maxFarePrice=fare;
                        }

                        if(((NavigationDrawer)getActivity())._minPriceFare>fare)
                        {
                            ((NavigationDrawer)getActivity())._minPriceFare=fare;
                        }

                        // Carriers are keyed as "validatingCarrierName-validatingCarrier". The
                        // contains check keeps each pair in the list once, however many flights
                        // share it.
                        if(!((NavigationDrawer)getActivity())._distinctFlights.contains(validatingCarrierName+"-"+validatingCarrier))
                            ((NavigationDrawer)getActivity())._distinctFlights.add(validatingCarrierName+"-"+validatingCarrier);

                        String deptTime = ((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(i).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime");
                    }
                }

                // When a return response is stored, the fare bounds are reset to its first and
                // last totalFare and are not widened by its loop. A return response therefore
                // overrides the range computed from the departure response.
                if(((NavigationDrawer)getActivity())._returnResponseJson!=null)
                {
                    ((NavigationDrawer)getActivity())._minPriceFare=Double.parseDouble(((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(0).getString("totalFare"));
                    ((NavigationDrawer)getActivity())._maxFarePrice=Double.parseDouble(((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").length()-1).getString("totalFare"));
                    for(int i=0;i<((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").length();i++)
                    {
                        String validatingCarrierName = ((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(i).getString("validatingCarrierName");
                        String validatingCarrier = ((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(i).getString("validatingCarrier");
                        Double fare = Double.parseDouble(((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(i).getString("totalFare"));
                        if(!((NavigationDrawer)getActivity())._distinctFlights.contains(validatingCarrierName+"-"+validatingCarrier))
                            ((NavigationDrawer)getActivity())._distinctFlights.add(validatingCarrierName+"-"+validatingCarrier);
                        String deptTime = ((NavigationDrawer)getActivity())._returnResponseJson.getJSONArray("flights").getJSONObject(i).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime");
                    }
                }


            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            // Sent even after a JSONException, so filtering and the drawer values still run on
            // whatever was gathered before the failure.
            filterHandler.sendEmptyMessage(0);
        }
    };

    Handler filterHandler = new Handler(){
        // Runs on the thread that created filterHandler, so the activity and list calls below stay off
        // the worker thread. It picks the list to filter from the same travel type and
        // roundTripType rules used when storing the response.
        @Override
        public void handleMessage(Message msg) {

            ((NavigationDrawer)getActivity()).getFlightsList();
            ((NavigationDrawer)getActivity()).setDrawerValues();

            NavigationDrawer navigationDrawer=(NavigationDrawer)getActivity();
            // Travel type 0, or type 1 with roundTripType set, filters the departure response into
            // _oneWayList; type 1 without the flag filters the return response into _returnList;
            // type 2 filters the departure response with the last constructor argument set to
            // true. Any other combination starts no thread.
            if(navigationDrawer._responseJson !=null && (((Application)getActivity().getApplication()).getTravelType()==0 || ( ((Application)getActivity().getApplication()).getTravelType()==1 && roundTripType) ) ) {
                ((NavigationDrawer)getActivity()).onewayThread = new FilterListThread(navigationDrawer._responseJson, ((NavigationDrawer)getActivity()),((NavigationDrawer)getActivity())._oneWayList, FlightDetails.this,false);
                ((NavigationDrawer)getActivity()).onewayThread.start();
            }
            else if(navigationDrawer._returnResponseJson != null && ((Application)getActivity().getApplication()).getTravelType()==1 && !roundTripType )
            {
                ((NavigationDrawer)getActivity()).roundTripReturnThread = new FilterListThread(navigationDrawer._returnResponseJson, ((NavigationDrawer)getActivity()),((NavigationDrawer)getActivity())._returnList, FlightDetails.this,false);
                ((NavigationDrawer)getActivity()).roundTripReturnThread.start();
            }else if(navigationDrawer._responseJson!=null  && ((Application)getActivity().getApplication()).getTravelType()==2){
                ((NavigationDrawer)getActivity()).onewayThread = new FilterListThread(navigationDrawer._responseJson, ((NavigationDrawer)getActivity()),((NavigationDrawer)getActivity())._oneWayList, FlightDetails.this,true);
                ((NavigationDrawer)getActivity()).onewayThread.start();
            }
        }
    };
    /**
     * Despite its name, it only closes the navigation drawer, one second later, if the drawer is
     * open then. Posting with a delay lets the list refresh first, and the check avoids closing a
     * drawer that is already shut.
     */
    protected void applyFilter() {
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (((NavigationDrawer)getActivity()).mDrawerLayout.isDrawerOpen(((NavigationDrawer)getActivity())._drawerLayout)) {
                    ((NavigationDrawer)getActivity()).mDrawerLayout.closeDrawer(((NavigationDrawer)getActivity())._drawerLayout);
                }
            }
        }, 1000);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FlightDetails() {
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Walks the inflated view tree and swaps in the MyriadPro-Regular.otf asset font. It runs
        // here because getView() is only set once onCreateView has returned.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getActivity().getAssets(),"MyriadPro-Regular.otf");
        fontChanger.replaceFonts((ViewGroup)this.getView());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        Window window = getActivity().getWindow();
        // Drawing the system bar background and clearing translucency are both needed for
        // setStatusBarColor to take effect. setStatusBarColor exists only from API 21.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));

        // Inflated with a null parent, so the layout's root layout parameters are not resolved
        // against the container.
        _root =(ViewGroup) inflater.inflate(R.layout.flightdetails, null);
        oneway = (LinearLayout)_root.findViewById(R.id.oneway);
        flightType=(TextView)_root.findViewById(R.id.flighttype);
        selectedDeparture=(LinearLayout)_root.findViewById(R.id.searchListRoot);
        deptTime=(TextView)_root.findViewById(R.id.departuredeptTime);
        returnTime=(TextView)_root.findViewById(R.id.departurereturntime);
        duration=(TextView)_root.findViewById(R.id.departureduration);
        stops=(TextView)_root.findViewById(R.id.departurenumberOfStops);
        amount=(TextView)_root.findViewById(R.id.departureamount);
        deptRefundable=(TextView)_root.findViewById(R.id.departurerefundable);
        airlineName=(TextView)_root.findViewById(R.id.departureairlineName);
        airlineIcon=(ImageView)_root.findViewById(R.id.departureairlineicon);
        _count = 0;
        _progressBar = (ProgressBar) _root.findViewById(R.id.fileUploadProgress);
        erroMsg=(TextView) _root.findViewById(R.id.errorMsg);
        // The first search always asks for the departure leg (mode 0) from the Application's
        // origin to its destination.
        sendDataToServer(((Application)getActivity().getApplication()).getFromAirportCode(),((Application)getActivity().getApplication()).getToAirportCode(),0);

        oneway.setVisibility(View.VISIBLE);
        _onewayflights = (ListView) _root.findViewById(R.id.flights);
        // Decides what a tap means. For travel type 1, a non-empty _returnList means the user is
        // picking the return leg; otherwise the tap picks the departure and starts the return
        // search. Every other travel type opens ReviewFlights with the single tapped flight. A
        // malformed entry raises a JSONException that is printed, and nothing opens.
        _onewayflights.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                try {
                    if (((Application)getActivity().getApplication()).getTravelType() == 1) {
                        if(((NavigationDrawer)getActivity())._returnList.size()>0) {
                            _returnTripDuration = ((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getString("tripDuration");
                            _returnFlightsJson = ((NavigationDrawer)getActivity())._returnList.get(position);
                            _returnDeptTime = ((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime");
                            // Arrival date and time are read from the last itinerary of the first
                            // segment, so for a connecting flight they belong to the final hop.
                            _returnArrivalDate = ((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalDate");
                            _returnArrivalTime = ((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._returnList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalTime");
                            _returnSearchKey = ((NavigationDrawer)getActivity())._returnList.get(position).getString("searchKey");
                            _returnindex = Integer.parseInt(((NavigationDrawer)getActivity())._returnList.get(position).getString("index"));
                            // Takes the lower of totalFare and discountedTotalFare: 5200 and 4900
                            // give 4900, while equal values keep totalFare.
                            if (Double.valueOf(((NavigationDrawer)getActivity())._returnList.get(position).getString("totalFare")) > Double.valueOf(((NavigationDrawer)getActivity())._returnList.get(position).getString("discountedTotalFare"))) {
                                _returnAmount = Double.valueOf(((NavigationDrawer)getActivity())._returnList.get(position).getString("discountedTotalFare"));
                            } else
                                _returnAmount = Double.valueOf(((NavigationDrawer)getActivity())._returnList.get(position).getString("totalFare"));
                            _returnRefundable = ((NavigationDrawer)getActivity())._returnList.get(position).getBoolean("refundable");
                            Intent intent = new Intent(getActivity(), ReviewFlights.class);
                            intent.putExtra("FromCity", ((Application)getActivity().getApplication()).getFromCity());
                            intent.putExtra("ToCity", ((Application)getActivity().getApplication()).getToCity());
                            intent.putExtra("Adults", ((Application)getActivity().getApplication()).getAdults());
                            intent.putExtra("children", ((Application)getActivity().getApplication()).getChildren());
                            intent.putExtra("infants", ((Application)getActivity().getApplication()).getInfants());
                            intent.putExtra("TripDuration", _tripDuration);
                            intent.putExtra("ReturnTripDuration", _returnTripDuration);
                            // Uses the departure fields saved by the earlier tap, so this path
                            // relies on the departure step having already filled _flightsJson and
                            // the other departure fields.
                            intent.putExtra("flightsJson", _flightsJson.toString());
                            intent.putExtra("returnflightsJson", _returnFlightsJson.toString());
                            intent.putExtra("DeptTime", _deptTime);
                            intent.putExtra("returnDeptTime", _returnDeptTime);
                            intent.putExtra("TotalAmount", _amount + _returnAmount);
                            intent.putExtra("DeptDate", _deptDate);
                            intent.putExtra("returnArrivalDate", _returnArrivalDate);
                            intent.putExtra("ArrivalTime", _arrivalTime);
                            intent.putExtra("returnArrivalTime", _returnArrivalTime);
                            intent.putExtra("deptSearchKey", _searchKey);
                            intent.putExtra("deptIndex", _index);
                            intent.putExtra("returnSearchKey", _returnSearchKey);
                            intent.putExtra("returnindex", _returnindex);
                            intent.putExtra("refundable", _refundable);
                            intent.putExtra("returnRefundable", _returnRefundable);
                            intent.putExtra("deptTravelTypeName", _travelTypeName);
                            intent.putExtra("returnTravelTypeName", _returnTravelTypeName);
                            // Forwards the TravelType extra of the activity's launching intent,
                            // defaulting to 0, rather than the Application's travel type.
                            intent.putExtra("travelType", getActivity().getIntent().getIntExtra("TravelType", 0));
                            intent.putExtra("baseFare", _baseFare + _returnBaseFare);
                            intent.putExtra("taxFare", _taxFare + _returnTaxFare);


                            startActivity(intent);
                        }
                        else
                        {
                            ((NavigationDrawer) getActivity()).resetView();
                            // Saves the chosen departure in fields so that the later return tap
                            // and showOrHide(false) can reuse it after the list switches to return
                            // flights.
                            _tripDuration = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getString("tripDuration");
                            _flightsJson = ((NavigationDrawer)getActivity())._oneWayList.get(position);
                            _deptTime = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime");
                            _deptDate = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureDate");
                            _flightLabel = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("airlineCode") + "-" + ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("flightNumber");
                            _airlineCode = ((NavigationDrawer)getActivity())._oneWayList.get(position).getString("validatingCarrier");
                            // Stops are the number of itineraries in the first segment minus one,
                            // so three itineraries show as 2 stops.
                            _stops = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length()-1;
                            _arrivalTime = ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalTime");
                            _searchKey = ((NavigationDrawer)getActivity())._oneWayList.get(position).getString("searchKey");
                            _index = Integer.parseInt(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("index"));
                            if (Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("totalFare")) > Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("discountedTotalFare")))
                                _amount = Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("discountedTotalFare"));
                            else
                                _amount = Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("totalFare"));
                            // The travel type name is taken from the whole departure response, not
                            // from the tapped flight.
                            _travelTypeName = ((NavigationDrawer)getActivity())._responseJson.getString("travelType");
                            System.out.println("########################################################" + _travelTypeName);
                            _refundable = ((NavigationDrawer)getActivity())._oneWayList.get(position).getBoolean("refundable");

                            // Shows the loading view again for the return search. The null check
                            // guards layouts that lack this view.
                            if (_root.findViewById(R.id.loadingProgress) != null) {
                                _root.findViewById(R.id.loadingProgress).setVisibility(View.VISIBLE);
                            }
                            // A new Timer is required because the previous one was cancelled when
                            // the departure list finished loading.
                            _timer = new Timer();
                            FlightsLoadingProgressThread flightsLoadingProgressThread = new FlightsLoadingProgressThread();
                            flightsLoadingProgressThread._currentActivity = FlightDetails.this;
                            _timer.scheduleAtFixedRate(flightsLoadingProgressThread, 0, 1000);
                            // Departure chosen: search the return leg with origin and destination swapped
                            sendDataToServer(((Application)getActivity().getApplication()).getToAirportCode(), ((Application)getActivity().getApplication()).getFromAirportCode(), 1);
                        }
                    } else {
                        Intent intent = new Intent(getActivity(), ReviewFlights.class);
                        intent.putExtra("FromCity", ((Application)getActivity().getApplication()).getFromCity());
                        intent.putExtra("ToCity", ((Application)getActivity().getApplication()).getToCity());
                        intent.putExtra("Adults", ((Application)getActivity().getApplication()).getAdults());
                        intent.putExtra("children", ((Application)getActivity().getApplication()).getChildren());
                        intent.putExtra("infants", ((Application)getActivity().getApplication()).getInfants());
                        intent.putExtra("travelTypeName", ((NavigationDrawer)getActivity())._responseJson.getString("travelType"));
                        // Same lower-fare rule as the return leg: the discounted fare wins only
                        // when it is strictly below totalFare.
                        if (Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("totalFare")) > Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("discountedTotalFare")))
                            _amount = Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("discountedTotalFare"));
                        else
                            _amount = Double.valueOf(((NavigationDrawer)getActivity())._oneWayList.get(position).getString("totalFare"));
                        intent.putExtra("TotalAmount",_amount);
                        intent.putExtra("TripDuration", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getString("tripDuration"));
                        intent.putExtra("flightsJson", ((NavigationDrawer)getActivity())._oneWayList.get(position).toString());
                        intent.putExtra("DeptTime", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime"));
                        intent.putExtra("refundable", ((NavigationDrawer)getActivity())._oneWayList.get(position).getBoolean("refundable"));
                        intent.putExtra("airlineName", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("airlineName"));
                        intent.putExtra("flightNumber", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("flightNumber"));
                        intent.putExtra("DeptDate", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureDate"));
                        // For travel type 2, searched as tripType "SR", the arrival date and time
                        // come from the last itinerary of the second segment; other types use the
                        // last itinerary of the first segment. A type 2 flight with fewer than two
                        // segments raises a JSONException, and nothing opens.
                        if (((Application)getActivity().getApplication()).getTravelType() == 2) {
                            intent.putExtra("ArrivalDate", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length() - 1).getString("arrivalDate"));
                        }
                        else
                            intent.putExtra("ArrivalDate", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalDate"));

                        if (((Application)getActivity().getApplication()).getTravelType() == 2) {
                            intent.putExtra("ArrivalTime", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length() - 1).getString("arrivalTime"));
                        }
                        else
                            intent.putExtra("ArrivalTime", ((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(((NavigationDrawer)getActivity())._oneWayList.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalTime"));

                        intent.putExtra("searchKeyIndexRefs", ((NavigationDrawer)getActivity())._oneWayList.get(position).getString("searchKey"));
                        intent.putExtra("index", ((NavigationDrawer)getActivity())._oneWayList.get(position).getInt("index"));
                        intent.putExtra("TravelType", getActivity().getIntent().getIntExtra("TravelType", 0));
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // Progress for the first search: the task runs immediately and then every 1000 ms until a
        // reload handler or an error path cancels the Timer.
        _timer = new Timer();
        FlightsLoadingProgressThread flightsLoadingProgressThread = new FlightsLoadingProgressThread();
        flightsLoadingProgressThread._currentActivity = this;
        _timer.scheduleAtFixedRate(flightsLoadingProgressThread, 0, 1000);
        return _root;
    }

    /**
     * Builds the search request from the Application's settings and starts a NetworkConnectivity
     * task that reports back through networkConnectionCompleted. departureOrReturn is 0 for the
     * outbound search and 1 for the return-leg search, which the caller issues with the airport
     * codes swapped.
     */
    private void sendDataToServer(String fromCountry, String toCountry, int departureOrReturn) {
        NetworkConnectivity networkConnectivity = new NetworkConnectivity(getActivity());
        networkConnectivity._currentActivity = this;
        networkConnectivity._url = "b2c/flight/search";
        JSONObject json = new JSONObject();
        try {// Setting up the Trip Type in JSON Object
            int travelType = ((Application)getActivity().getApplication()).getTravelType();
            // Travel type 1 is also sent as a one-way search, because its return leg is fetched by
            // a second one-way request once a departure is chosen. A travel type outside 0 to 2
            // leaves tripType unset.
            switch (travelType) {
                case 0:
                    json.put("tripType", "OW");
                    break;
                case 1:
                    json.put("tripType", "OW");
                    break;
                case 2:
                    json.put("tripType", "SR");
                    break;
            }
            // Each date is parsed and then reformatted with the same "dd MMM, yyyy" pattern, so a
            // value the pattern cannot read throws ParseException. That skips the remaining date
            // keys, but the rest of the request is still built and sent.
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM, yyyy");
            try {
                String d=dateFormat.format(dateFormat.parse(((Application)getActivity().getApplication()).getFromDate()));
                if(departureOrReturn == 1 || departureOrReturn == 0)
                    json.put("departOn", d);
                // For the return-leg search on a non-one-way trip, departOn is overwritten with
                // the Application's to-date, so the swapped route is searched on the return day.
                if (((Application)getActivity().getApplication()).getToDate() != null && (((Application)getActivity().getApplication()).getTravelType() != 0) && departureOrReturn == 1)
                    json.put("departOn", dateFormat.format(dateFormat.parse(((Application)getActivity().getApplication()).getToDate())));
                // Only the "SR" request carries a returnOn date, since it asks for both directions
                // in one search.
                if(((Application)getActivity().getApplication()).getTravelType()== 2)
                    json.put("returnOn", dateFormat.format(dateFormat.parse(((Application)getActivity().getApplication()).getToDate())) );

            } catch (ParseException e) {
                e.printStackTrace();
            }

            json.put("origin", fromCountry);
            json.put("destination", toCountry);
            // Passenger counts are stored as strings and parsed here. A value that is not a
            // decimal integer throws NumberFormatException out of this method, because only
            // JSONException is caught.
            json.put("adults", Integer.parseInt(((Application)getActivity().getApplication()).getAdults()));
            json.put("children", Integer.parseInt(((Application)getActivity().getApplication()).getChildren()));
            json.put("infants", Integer.parseInt(((Application)getActivity().getApplication()).getInfants()));
            // Maps the class name, ignoring case, to a one-letter class code. A name matching none
            // of the five choices leaves travelClass out of the request.
            if (((Application)getActivity().getApplication()).getClassType().equalsIgnoreCase("Economy")) {
                json.put("travelClass", "Y");
            } else if (((Application)getActivity().getApplication()).getClassType().equalsIgnoreCase("First")) {
                json.put("travelClass", "F");
            } else if (((Application)getActivity().getApplication()).getClassType().equalsIgnoreCase("Business")) {
                json.put("travelClass", "C");
            } else if (((Application)getActivity().getApplication()).getClassType().equalsIgnoreCase("Premium Economy")) {
                json.put("travelClass", "W");
            } else if (((Application)getActivity().getApplication()).getClassType().equalsIgnoreCase("Any")) {
                json.put("travelClass", "A");
            }
            json.put("url", getString(R.string.userAgentURL));
            json.put("deviceType", getString(R.string.deviceType));
            networkConnectivity._sendingJson = json;
            // The integer passed to the task is 1 for a departure search and 2 for a return
            // search. THREAD_POOL_EXECUTOR lets the task run in parallel, while the plain
            // execute() branch uses AsyncTask's serial executor.
            if(departureOrReturn == 0)
                networkConnectivity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 1);
            else if(departureOrReturn == 1)
                networkConnectivity.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 2);
            else
                networkConnectivity.execute();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject responseString, boolean roundTripType) {
        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
            this.roundTripType=roundTripType;
            showOrHide(roundTripType);
            System.out.println("FlightDetails.networkConnectionCompleted" + responseString);
        }
        if (responseString != null && getActivity() != null) {
            try {
                NavigationDrawer navigationDrawer=(NavigationDrawer)getActivity();
                // The currency comes from the first flight. An empty flights array throws a
                // JSONException, which skips storing the response, building the adapter and
                // starting the processing thread. An unknown currency code makes
                // Currency.getInstance throw IllegalArgumentException, which this catch does not
                // handle.
                navigationDrawer._currency = Currency.getInstance(responseString.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));
                ((Application)getActivity().getApplication()).setCurrency(responseString.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));

                // The same routing rules as filterHandler: departure data for type 0 or type 1
                // with the flag set, return data for type 1 without it, and combined data for type
                // 2. Each branch builds its adapter over the list that FilterListThread fills.
                if(((Application)getActivity().getApplication()).getTravelType() ==0 || (((Application)getActivity().getApplication()).getTravelType() ==1 && roundTripType) )
                {
                    ((NavigationDrawer)getActivity())._responseJson = responseString;
                    _oneWayAdapter = new OneWayAdapter(getActivity(), navigationDrawer._oneWayList, ((Application)getActivity().getApplication()).getFromAirportCode(), ((Application)getActivity().getApplication()).getToAirportCode(), ((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));
                }

                else if(((Application)getActivity().getApplication()).getTravelType()==1 && !roundTripType)
                {
                    navigationDrawer._returnResponseJson = responseString;
                    _oneWayAdapter = new OneWayAdapter(getActivity(), navigationDrawer._returnList, ((Application)getActivity().getApplication()).getFromAirportCode(),((Application)getActivity().getApplication()).getToAirportCode(),navigationDrawer._returnResponseJson.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));
                }
                else if(((Application)getActivity().getApplication()).getTravelType()==2){
                    ((NavigationDrawer)getActivity())._responseJson=responseString;
                    _specialReturnAdapter=new SpecialReturnAdapter(getActivity(),((NavigationDrawer)getActivity())._oneWayList,((Application)getActivity().getApplication()).getFromAirportCode(),((Application)getActivity().getApplication()).getToAirportCode(),((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));

                }

                // The first response starts the worker thread. A later one, once the thread has
                // finished, reruns the body synchronously on this thread, because a terminated
                // Thread cannot be started again. If the thread is still running, this response
                // triggers no new processing.
                if(loopThroughResponse.getState().equals(Thread.State.NEW))
                {
                    loopThroughResponse.start();
                }
                else if(loopThroughResponse.getState().equals(Thread.State.TERMINATED))
                {
                    loopThroughResponse.run();
                }

                // The one-way adapter takes precedence when both adapters exist.
                if (_oneWayAdapter != null) {
                    _onewayflights.setAdapter(_oneWayAdapter);
                }
                else if(_specialReturnAdapter!=null)
                {
                    _onewayflights.setAdapter(_specialReturnAdapter);
                }
                getActivity().invalidateOptionsMenu();
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Stores the response's travel type name on the Application whenever the field is
            // present, even when parsing above failed.
            if (responseString.has("travelType")) {
                try {
                    System.out.println("%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%%" + responseString.getString("travelType"));
                    ((Application)getActivity().getApplication()).setTravelTypeName(responseString.getString("travelType"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            if (responseString.has("totalFlights")) {
                try {
                    // A response reporting 0 flights stops the progress timer, hides the list and
                    // shows the no-flights message. Any other count hides the message.
                    if (responseString.getInt("totalFlights") == 0) {
                        if (_root.findViewById(R.id.loadingProgress) != null) {
                            _timer.cancel();
                            _root.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
                        }
                        oneway.setVisibility(View.GONE);
                        erroMsg.setVisibility(View.VISIBLE);
                        erroMsg.setText("No flights to display");
                    }
                    else
                        erroMsg.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {

            // A null response is treated as a failed request: progress stops, the list is hidden
            // and a retry message is shown.
            if (_root.findViewById(R.id.loadingProgress) != null) {
                _timer.cancel();
                _root.findViewById(R.id.loadingProgress).setVisibility(View.GONE);
            }
            oneway.setVisibility(View.GONE);
            erroMsg.setVisibility(View.VISIBLE);
            erroMsg.setText("Unable to process the request. Please try again later.");
        }
        return null;
    }

    @Override
    public void onClick(View view) {
        // Only builds and sizes the arrow drawables; no drawable is applied to the clicked view.
        final Drawable upArrow = getActivity().getResources().getDrawable(R.drawable.uparrow);
        final Drawable downArrow = getActivity().getResources().getDrawable(R.drawable.downarrow);
        upArrow.setBounds(0, 0, 40, 40);
        downArrow.setBounds(0, 0, 40, 40);
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final Drawable upArrow = getActivity().getResources().getDrawable(R.drawable.uparrow);
        final Drawable downArrow = getActivity().getResources().getDrawable(R.drawable.downarrow);
        // setCompoundDrawables draws a drawable with the bounds it already has, so 40 by 40 bounds
        // must be set first or nothing would be visible.
        upArrow.setBounds(0, 0, 40, 40);
        downArrow.setBounds(0, 0, 40, 40);
        // A checked button shows the up arrow at its right edge; unchecking removes all compound
        // drawables.
        if (compoundButton.isChecked()) {
            compoundButton.setCompoundDrawables(null, null, upArrow, null);
        } else {
            compoundButton.setCompoundDrawables(null, null, null, null);
        }
    }

    /**
     * Steps back from the return-selection step to the departure list. It clears the stored return
     * response and list, reprocesses fares and carriers from the departure response alone, and
     * reattaches a one-way adapter. It does nothing unless returnRoundTrip is set.
     */
    protected void onBackPressed() {
        if(returnRoundTrip) {
            ((NavigationDrawer)getActivity()).resetView();
            ((NavigationDrawer)getActivity())._returnResponseJson = null;
            ((NavigationDrawer)getActivity())._returnList.clear();
            // With _returnResponseJson now null, the rerun skips the return block, so the fare
            // range and carrier list come from the departure response only.
            if (loopThroughResponse.getState().equals(Thread.State.NEW)) {
                loopThroughResponse.start();
            } else if (loopThroughResponse.getState().equals(Thread.State.TERMINATED)) {
                loopThroughResponse.run();
            }
            if(((NavigationDrawer)getActivity())._oneWayList!=null && ((NavigationDrawer)getActivity())._oneWayList.size()!=0)
            {

                try {
                    _oneWayAdapter = new OneWayAdapter(getActivity(), ((NavigationDrawer)getActivity())._oneWayList, ((Application)getActivity().getApplication()).getFromAirportCode(), ((Application)getActivity().getApplication()).getToAirportCode(), ((NavigationDrawer)getActivity())._responseJson.getJSONArray("flights").getJSONObject(0).getString("currencyCode"));
                    // Restores the departure header, which also resets returnRoundTrip to false,
                    // so a second back press does nothing here.
                    showOrHide(true);
                    _onewayflights.setAdapter(_oneWayAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        }

    }

    /**
     * Switches the header between steps. true is the departure step: no header for types 0 and 2,
     * "Select a Departure Flight" otherwise, and the summary hidden. false is the return step: it
     * fills the summary from the fields saved when the departure was tapped.
     */
    private void showOrHide(boolean roundTripType) {

        if(roundTripType){
            if(getActivity()!=null &&( (((Application)getActivity().getApplication()).getTravelType()==0) || (((Application)getActivity().getApplication()).getTravelType()==2))){
            flightType.setVisibility(View.GONE);
            selectedDeparture.setVisibility(View.GONE);}
            else
            {
                flightType.setVisibility(View.VISIBLE);
                selectedDeparture.setVisibility(View.GONE);
                flightType.setText("Select a Departure Flight");
            }
            returnRoundTrip =false;
        }
        else{
            flightType.setVisibility(View.VISIBLE);
            selectedDeparture.setVisibility(View.VISIBLE);
            flightType.setText("Select a Return Flight");
            deptTime.setText(_deptTime);
            returnTime.setText(_arrivalTime);
            duration.setText(_tripDuration);
            stops.setText(_stops+" stops");
            // The fare is shown truncated to whole units, so 4900.75 displays as 4900.
            int actualAmount=_amount.intValue();
            // Uses the currency code saved on the Application by networkConnectionCompleted. That
            // code must already be set before the return step is shown.
            Currency currency = Currency.getInstance(((Application)getActivity().getApplication()).getCurrency());
            amount.setText(currency.getSymbol()+" "+actualAmount);
            airlineName.setText(_flightLabel);
            // Refundable flights get an "R" badge on a circle_shape background, and the rest get
            // "NR" on redcircle_shape.
            if(_refundable)
            {
                deptRefundable.setText("R");
                deptRefundable.setBackgroundDrawable(getResources().getDrawable(R.drawable.circle_shape));
            }
            else
            {
                deptRefundable.setText("NR");
                deptRefundable.setBackgroundDrawable(getResources().getDrawable(R.drawable.redcircle_shape));
            }
            // The logo is fetched from the connectionUrl string resource plus
            // assets/airlineImages/ and the validating carrier code with .png. no_logo is shown
            // while loading and when the load fails.
            Picasso.with(getActivity()).load(getActivity().getResources().getString(R.string.connectionUrl)+ "assets/airlineImages/"+_airlineCode+".png".replace("''", ""))
                    .placeholder(R.drawable.no_logo)
                    .error(R.drawable.no_logo)
                    .into(airlineIcon);
             returnRoundTrip =true;
        }
    }

}
