/*
 * Runs a flight-results screen with a slide-out filter drawer. onCreate builds the action-bar
 * title from trip data held by the Application object, wires the drawer's stop buttons, refundable
 * switch and range seek bars, and puts a FlightDetails fragment in the content frame. The filter
 * menu item appears once a results object is set, and onPrepareOptionsMenu then configures the
 * bars through setDrawerValues. Drawer edits stay in fields until Apply or Reset calls runThread,
 * which packs them into filterDataObject and starts a FilterListThread. Opening the drawer from
 * the menu restores the applied filter, and closing it without Apply rolls the bars back.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Currency;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener for the six stop buttons, which onCreate registers with this
 * activity. Their shared onClick flips the clicked button's selected state and then re-reads all
 * six buttons into the stop flags.
 */
public class NavigationDrawer extends AppCompatActivity implements View.OnClickListener {

    /**
     * Static, so it outlives this activity; onCreate clears it. onPrepareOptionsMenu treats any
     * non-null value as results being present.
     */
    public static JSONObject _responseJson;
    /**
     * Static list shared by every instance, which onCreate clears. runThread hands it to the
     * one-way FilterListThread for travel types 0 and 2, and for type 1 when the fragment is not
     * showing return flights.
     */
    protected static ArrayList<JSONObject> _oneWayList;

    static {
        _oneWayList = new ArrayList();
    }

    //for oneway filter
    protected ArrayList<String> _distinctFlights = new ArrayList();
    //for roundtrip filter
    protected ArrayList<String> _returnDistinctFlights = new ArrayList();
    /**
     * Cleared in onCreate; runThread hands it to the return FilterListThread for travel type 1
     * when flights.returnRoundTrip is true.
     */
    protected ArrayList<JSONObject> _returnList = new ArrayList();
    protected ArrayList<JSONObject> _specialReturnList = new ArrayList();
    protected double RANGE_MIN_VALUE = 47.0, RANGE_MAX_VALUE = 302.0;
    protected Activity activity;
    LinearLayout linearLayout;
    protected double _afternoonMinFare;
    protected double _nightMinFare;
    protected double _morningMinFare;
    protected double _evenMinFare;
    protected double _returnAfternoonMinFare;
    protected double _returnNightMinFare;
    protected double _returnMorningMinFare;
    protected double _returnEvenMinFare;
    protected int _minHour;
    protected int _maxHour;
    LinearLayout _airlinesList;
    /**
     * Bounds given to PriceRangeAdapter and shown in the price labels each time setDrawerValues
     * runs. Both start at 0 here, so the price bar spans whatever these hold when the menu is
     * prepared.
     */
    protected double _minPriceFare = 0;
    protected double _maxFarePrice = 0;
    /**
     * Default selections that setDrawerValues reads from each bar right after setting its adapter.
     * validateFilteredOptions falls back to them when a stored time sub-object is present but
     * lacks its min or max key.
     */
    int departureMinForFilterReset, departureMaxForFilterReset, returnDepartureMinForFilterReset, returnDepartureMaxForFilterReset;
    int arriveMinForFilterReset, arriveMaxForFilterReset, returnArriveMinForFilterReset, returnArriveMaxForFilterReset;
    /**
     * Same role for the price bar: validateFilteredOptions uses these when priceObject exists
     * without _minPrice or _maxPrice.
     */
    int minPriceForFilterReset, maxPriceForFilterReset;
    protected int _minPrice;
    protected int _maxPrice;
    protected DrawerLayout mDrawerLayout;
    protected boolean _checked = false, _deptTimeSeekBar = false, _returnTimeSeekBar = false;
    protected Menu menu;
    Button noStopsOnwardsButton, oneStopOnwardsButton, onePlusStopsOnwardsButton, noStopsReturnButton, oneStopsReturnButton, onePlusStopsReturnButton;
    LinearLayout splReturnLayout;
    LinearLayout onwardsLayout, returnLayout;
    RadioGroup filterRadioGroup;
    RadioButton onwardsWay, returnWay;
    LinearLayout splReturnParentLayout;
    TextView departText;
    LinearLayout _drawerLayout;
    protected boolean _onePlusStopsOnwards;
    protected boolean _onestopOnwards;
    protected boolean _directOnwards;
    protected boolean _onePlusStopsReturn;
    protected boolean _onestopReturn;
    protected boolean _directReturn;
    protected Currency _currency;

    /**
     * Set to true by Apply and to false by Reset. runThread copies the pending airline choices and
     * writes the stop, refundable, price and time sub-objects only while it is true, so a reset
     * run records just an empty airline array.
     */
    protected boolean _appliedFilter;
    protected String _airLineName;
    protected boolean _oneWay = false;
    /**
     * Snapshot of the last run: rebuilt by runThread and set to an empty object by onCreate and
     * resetView. validateFilteredOptions reads it back when the filter item is tapped, so its key
     * names must match in both methods, including the differently cased return keys such as
     * _returndepartureSeekBarMinValue.
     */
    JSONObject filterDataObject;
    /**
     * Kept so that a run still in progress can be interrupted before a new thread replaces it.
     * onewayThread serves the one-way list, and roundTripReturnThread serves the return list.
     */
    FilterListThread onewayThread;
    FilterListThread roundTripReturnThread;
    protected JSONObject _returnResponseJson;

    Switch _refundableSwitch;
    /**
     * Written by the switch listener on every toggle and read again from the switch when Apply is
     * pressed, so it matches the switch at the moment filtering starts.
     */
    protected boolean _refundable;
    protected boolean _isRefundableChecked;

    FlightDetails flights;
    View dividingView;
    /**
     * Applied airline names, each being the text before the first '-' of a _distinctFlights entry.
     * It changes only in runThread, resetView and validateFilteredOptions, while checkbox taps go
     * to _selectedAirlinesTemp.
     */
    protected ArrayList<String> _selectedAirlines = new ArrayList<>();
    ArrayList<String> _selectedAirlinesTemp = new ArrayList<>();
    private TextView mDeptRangeMin, mDeptRangeMax;
    private TextView mArrivalRangeMin, mArrivalRangeMax;
    private TextView mReturnDeptRangeMin, mReturnDeptRangeMax;
    private TextView mReturnArrivalRangeMin, mReturnArrivalRangeMax;
    private TextView mTextPriceRangeMin, mTextPriceRangeMax;
    private CharSequence mTitle, mDrawerTitle;
    private ActionBarDrawerToggle mDrawerToggle;

    protected int _departureSeekBarMax, _departureSeekBarMin;
    protected int _arriveSeekBarMax, _arriveSeekBarMin;
    protected int _returnDepartureSeekBarMax, _returnDepartureSeekBarMin;
    protected int _returnArriveSeekBarMax, _returnArriveSeekBarMin;


    protected int _returnMinFare;
    protected int _returnMaxFare;

    //range seek bars for timings and price
    protected RangeSeekBar mDeptRangeSeekBar;
    protected RangeSeekBar mArrivalRangeSeekBar;
    protected RangeSeekBar mPriceRangeSeekBar;
    protected RangeSeekBar mReturnDeptRangeSeekBar;
    protected RangeSeekBar mReturnArrivalRangeSeekBar;


    /**
     * Last applied filter, kept in two forms per bar: the selected values and the thumb positions
     * from getSafeNormalized*Value, with 0.0 and 1.0 as the full-range defaults. onDrawerClosed
     * copies live values here after Apply and restores the bars from here otherwise, and resetView
     * returns them to the full range.
     */
    int priceMinValueTemp, priceMaxValueTemp;
    double priceSeekBarMaxValueTemp = 1.0, priceSeekBarMinValueTemp = 0.0;
    double oneDeptSeekBarMaxValueTemp = 1.0, oneDeptSeekBarMinValueTemp = 0.0;
    int oneDeptMinValueTemp = 0, oneDeptMaxValueTemp = 24;
    double oneArrSeekBarMaxValueTemp = 1.0, oneArrSeekBarMinValueTemp = 0.0;
    int oneArrMinValueTemp = 0, oneArrMaxValueTemp = 24;
    double returnDeptSeekBarMaxValueTemp = 1.0, returnDeptSeekBarMinValueTemp = 0.0;
    int returnDeptMinValueTemp = 0, returnDeptMaxValueTemp = 24;
    double returnArrSeekBarMaxValueTemp = 1.0, returnArrSeekBarMinValueTemp = 0.0;
    int returnArrMinValueTemp = 0, returnArrMaxValueTemp = 24;

    /**
     * Raised by Apply, read by onDrawerOpened and onDrawerClosed, and cleared at the end of every
     * close. Closing after Apply therefore commits the new values, and any later close without
     * Apply rolls back.
     */
    boolean isApplyButtonClicked = false;


    /**
     * Gives each of the five bars its adapter, labels and change listener, and records the bars'
     * current selections as both the live filter values and the reset defaults. It runs from
     * onPrepareOptionsMenu whenever results exist and at the end of resetView, so listeners and
     * adapters are replaced each time. The bars and labels are looked up in onCreate, so this must
     * not run before onCreate has finished.
     */
    void setDrawerValues() {
        //timings
        mDeptRangeSeekBar.setNotifyWhileDragging(true);
        // Labels show whole hours, from "0:00" to "24:00".
        _minHour = 0;
        _maxHour = 24;
        mDeptRangeSeekBar.setAdapter(new HourRangeAdapter(_minHour, _maxHour));
        mDeptRangeMin.setText(_minHour + ":00");
        mDeptRangeMax.setText(_maxHour + ":00");
        //set default length of the range seekbar..
        departureMinForFilterReset = _departureSeekBarMin = mDeptRangeSeekBar.getSelectedMinValue();
        departureMaxForFilterReset = _departureSeekBarMax = mDeptRangeSeekBar.getSelectedMaxValue();

        // Keeps the fields and labels in step with the thumbs; runThread later writes these fields
        // into filterDataObject. For example, dragging to 6 and 18 sets _departureSeekBarMin to 6
        // and _departureSeekBarMax to 18, and the labels read "6:00" and "18:00".
        mDeptRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                _departureSeekBarMax = maxValue;
                _departureSeekBarMin = minValue;
                mDeptRangeMin.setText(minValue + ":00");
                mDeptRangeMax.setText(maxValue + ":00");
            }
        });


        // The arrival bar repeats the departure pattern with its own fields, labels and reset
        // defaults.
        mArrivalRangeSeekBar.setNotifyWhileDragging(true);

        mArrivalRangeSeekBar.setAdapter(new HourRangeAdapter(_minHour, _maxHour));
        mArrivalRangeMin.setText(_minHour + ":00");
        mArrivalRangeMax.setText(_maxHour + ":00");

        //set default length of the range seekbar..
        arriveMinForFilterReset = _arriveSeekBarMin = mArrivalRangeSeekBar.getSelectedMinValue();
        arriveMaxForFilterReset = _arriveSeekBarMax = mArrivalRangeSeekBar.getSelectedMaxValue();

        mArrivalRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                _arriveSeekBarMax = maxValue;
                _arriveSeekBarMin = minValue;
                mArrivalRangeMin.setText(minValue + ":00");
                mArrivalRangeMax.setText(maxValue + ":00");
            }
        });

        //return time setup..
        mReturnDeptRangeSeekBar.setNotifyWhileDragging(true);

        // Set again to the same 0 and 24 before the return bars are built, so they get the same
        // hour range as the onward bars.
        _minHour = 0;
        _maxHour = 24;

        // The return departure bar repeats the onward pattern, feeding the _returnDeparture*
        // fields that runThread writes under splReturnDepartureObject for travel type 2.
        mReturnDeptRangeSeekBar.setAdapter(new HourRangeAdapter(_minHour, _maxHour));
        mReturnDeptRangeMin.setText(_minHour + ":00");
        mReturnDeptRangeMax.setText(_maxHour + ":00");

        returnDepartureMinForFilterReset = _returnDepartureSeekBarMin = mReturnDeptRangeSeekBar.getSelectedMinValue();
        returnDepartureMaxForFilterReset = _returnDepartureSeekBarMax = mReturnDeptRangeSeekBar.getSelectedMaxValue();

        mReturnDeptRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                _returnDepartureSeekBarMax = maxValue;
                _returnDepartureSeekBarMin = minValue;
                mReturnDeptRangeMin.setText(minValue + ":00");
                mReturnDeptRangeMax.setText(maxValue + ":00");
            }
        });


        mReturnArrivalRangeSeekBar.setNotifyWhileDragging(true);


        // The return arrival bar feeds the _returnArrive* fields, which runThread writes under
        // splReturnArriveObject.
        mReturnArrivalRangeSeekBar.setAdapter(new HourRangeAdapter(_minHour, _maxHour));
        mReturnArrivalRangeMin.setText(_minHour + ":00");
        mReturnArrivalRangeMax.setText(_maxHour + ":00");

        returnArriveMinForFilterReset = _returnArriveSeekBarMin = mReturnArrivalRangeSeekBar.getSelectedMinValue();
        returnArriveMaxForFilterReset = _returnArriveSeekBarMax = mReturnArrivalRangeSeekBar.getSelectedMaxValue();

        mReturnArrivalRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                _returnArriveSeekBarMax = maxValue;
                _returnArriveSeekBarMin = minValue;
                mReturnArrivalRangeMin.setText(minValue + ":00");
                mReturnArrivalRangeMax.setText(maxValue + ":00");
            }
        });

        //price
        mPriceRangeSeekBar.setAdapter(new PriceRangeAdapter(_minPriceFare, _maxFarePrice));
        mPriceRangeSeekBar.setNotifyWhileDragging(true);
        // The initial labels print the double fields, such as "0.0", while the listener below
        // prints whole numbers, such as "120".
        mTextPriceRangeMin.setText(String.valueOf(_minPriceFare));
        mTextPriceRangeMax.setText(String.valueOf(_maxFarePrice));
        // The cast truncates toward zero, so 149.99 becomes 149. These values seed the rollback
        // snapshot, so closing the drawer without Apply puts _minPrice and _maxPrice back to them.
        priceMinValueTemp = (int) _minPriceFare;
        priceMaxValueTemp = (int) _maxFarePrice;
        // The price bar's own selection, not the truncated fares, becomes the live price filter
        // and the price reset default.
        minPriceForFilterReset = _minPrice = mPriceRangeSeekBar.getSelectedMinValue();
        maxPriceForFilterReset = _maxPrice = mPriceRangeSeekBar.getSelectedMaxValue();

        // The listener keeps _minPrice, _maxPrice and the labels in step while the thumbs move.
        // runThread sends these whole numbers under priceObject.
        mPriceRangeSeekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener() {
            @Override
            public void onRangeSeekBarValuesChanged(RangeSeekBar bar, int minValue, int maxValue) {
                _maxPrice = maxValue;
                _minPrice = minValue;
                mTextPriceRangeMin.setText(String.valueOf(minValue));
                mTextPriceRangeMax.setText(String.valueOf(maxValue));
            }
        });

    }

    /**
     * Builds the screen in this order: status bar, title, drawer views and listeners, drawer
     * toggle, FlightDetails fragment, then seek bar and label lookups. The bars are only looked up
     * here; setDrawerValues configures them later, once the menu is prepared with results present.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must be set before any findViewById call below, or those lookups return null.
        setContentView(R.layout.sample);


        //status bar colour
        Window window = this.getWindow();

        // The status bar colour takes effect only when the window draws system bar backgrounds and
        // the translucent status flag is cleared, which is why both flag calls come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));

        // A new instance starts with no applied or pending airline choices.
        _selectedAirlines.clear();
        _selectedAirlinesTemp.clear();

        filterDataObject = new JSONObject();
        mTitle = mDrawerTitle = getTitle();
        // Integer.MAX_VALUE is an upper bound that every int is at most. setDrawerValues later
        // replaces _minHour with 0.
        _minHour = Integer.MAX_VALUE;
        _returnMinFare = Integer.MAX_VALUE;


        // Builds the passenger summary. With 2 adults, 0 children and 1 infant it reads "2 ADT | 1
        // INF". With 0 adults and 1 child it starts with the separator: " | 1 CHD".
        StringBuffer buffer = new StringBuffer();

        //getting the values and setting into buffer
        Integer intAdults = Integer.valueOf(((Application) getApplication()).getAdults());

        if (intAdults == 1) {
            buffer.append(((Application) getApplication()).getAdults() + " ADT");
        } else if (intAdults >= 2) {
            buffer.append(((Application) getApplication()).getAdults() + " ADT");
        }
        //children
        Integer intChild = Integer.valueOf(((Application) getApplication()).getChildren());
        if (intChild == 1) {
            buffer.append(" | " + intChild + " CHD");
        } else if (intChild >= 2) {
            buffer.append(" | " + intChild + " CHD");
        }
        //infants
        Integer intInfant = Integer.valueOf(((Application) getApplication()).getInfants());
        if (intInfant == 1) {
            buffer.append(" | " + intInfant + " INF");
        } else if (intInfant >= 2) {
            buffer.append(" | " + intInfant + " INF");
        }


        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.profilebackground));

        LayoutInflater inflator = this.getLayoutInflater();
        View v = inflator.inflate(R.layout.actionbar_titletext_layout, null);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.MATCH_PARENT,
                android.view.Gravity.CENTER);


        TextView actionBarTitle = (TextView) v.findViewById(R.id.actionbar_textview);

        // Type 0 gets a single arrow and one date. Types 1 and 2 get a two-way arrow and a date
        // range. Any other type leaves the inflated title text as it is.
        if (((Application) getApplication()).getTravelType() == 0) {
            // fromHtml followed by toString keeps only the text, so the arrow entity becomes a
            // plain character inside the string that is parsed again below.
            String cityName = Html.fromHtml(((Application) getApplication()).getFromCity() + "<font color='white'> &#8594;</font>" + ((Application) getApplication()).getToCity()).toString();

            // Only the part of the from date before its first comma is shown; a date with no comma
            // is shown whole.
            actionBarTitle.setText(Html.fromHtml(cityName + "\n<br/><small>" + ((Application) getApplication()).getFromDate().split(",")[0] + " | " + buffer.toString() + "</small>"));

        } else if (((Application) getApplication()).getTravelType() == 1 || ((Application) getApplication()).getTravelType() == 2) {

            String fromDateString = ((Application) getApplication()).getFromDate();
            String toDateString = ((Application) getApplication()).getToDate();

            String formattedDate = "";
            // Compares the second space-separated word of each date's part before the comma. With
            // inputs such as "12 Mar, Tue" and "15 Mar, Fri", both give "Mar", so the result is
            // "12 - 15 Mar". With "28 Mar, Thu" and "2 Apr, Tue" it is "28 Mar - 2 Apr". A date
            // with no space before its first comma throws ArrayIndexOutOfBoundsException here.
            if (fromDateString.split(",")[0].split(" ")[1].equalsIgnoreCase(toDateString.split(",")[0].split(" ")[1])) {
                formattedDate = fromDateString.split(",")[0].split(" ")[0] + " - " + toDateString.split(",")[0];
            } else {
                formattedDate = fromDateString.split(",")[0] + " - " + toDateString.split(",")[0];
            }

            String cityName = Html.fromHtml(((Application) getApplication()).getFromCity() + "<font color='white'> &#8644;</font>" + ((Application) getApplication()).getToCity()).toString();

            actionBarTitle.setText(Html.fromHtml(cityName + "\n<br/><small>" + formattedDate + " | " + buffer.toString() + "</small>"));
        }
        // The custom view replaces the default title, and the transparent icon resource leaves the
        // icon area blank.
        actionBar.setCustomView(v, layoutParams);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        //element instantiations
        _drawerLayout = (LinearLayout) findViewById(R.id.filterslider);
        _airlinesList = (LinearLayout) findViewById(R.id.airlinesview);
        departText = (TextView) findViewById(R.id.departs);

        //Switch _refundable for filter options..
        _refundableSwitch = (Switch) findViewById(R.id.refundable);
        //filter layouts no -stops
        onwardsLayout = (LinearLayout) findViewById(R.id.onwardsLayout);
        returnLayout = (LinearLayout) findViewById(R.id.returnLayout);
        splReturnLayout = (LinearLayout) findViewById(R.id.splReturnLayout);
        splReturnParentLayout = (LinearLayout) findViewById(R.id.splReturnParentLayout);
        dividingView = findViewById(R.id.dividingView);
        //Onwards and return flights switches..
        filterRadioGroup = (RadioGroup) findViewById(R.id.filterRadioGroup);
        onwardsWay = (RadioButton) findViewById(R.id.onwardsWay);
        returnWay = (RadioButton) findViewById(R.id.returnWay);
        // Only travel type 2 can switch the drawer to the return section. The other types see just
        // the onward controls.
        if (((Application) getApplication()).getTravelType() == 2) {
            returnWay.setVisibility(View.VISIBLE);
        } else {
            returnWay.setVisibility(View.GONE);
        }

        //radiogroup functions..
        filterRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                if (i == R.id.onwardsWay) {
                    onwardsLayout.setVisibility(View.VISIBLE);
                    returnLayout.setVisibility(View.GONE);
                } else if (i == R.id.returnWay) {
                    onwardsLayout.setVisibility(View.GONE);
                    returnLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        _refundableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                _refundable = isChecked;
            }
        });
        //buttons for applying and reset
        Button apply = (Button) findViewById(R.id.apply);
        // Sets both flags before runThread so that the filter objects get written and the next
        // onDrawerClosed commits the values instead of rolling them back. The drawer itself stays
        // open here.
        apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _appliedFilter = true;
                isApplyButtonClicked = true;
                _refundable = _refundableSwitch.isChecked();
                runThread();

            }
        });

        // Clears _appliedFilter before resetView and runThread, so the run that follows keeps no
        // airline selection and writes no other filter keys.
        final Button resetButton = (Button) findViewById(R.id.reset);
        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _appliedFilter = false;
                resetView();
                runThread();
            }
        });

        // Each stop button uses its selected state as an on/off toggle, starting off; this
        // activity's onClick flips it.
        noStopsOnwardsButton = (Button) findViewById(R.id.noStopsOnwardsButton);
        noStopsOnwardsButton.setSelected(false);
        noStopsOnwardsButton.setOnClickListener(this);

        oneStopOnwardsButton = (Button) findViewById(R.id.oneStopOnwardsButton);
        oneStopOnwardsButton.setSelected(false);
        oneStopOnwardsButton.setOnClickListener(this);

        onePlusStopsOnwardsButton = (Button) findViewById(R.id.onePlusStopsOnwardsButton);
        onePlusStopsOnwardsButton.setSelected(false);
        onePlusStopsOnwardsButton.setOnClickListener(this);

        noStopsReturnButton = (Button) findViewById(R.id.noStopsReturnButton);
        noStopsReturnButton.setSelected(false);
        noStopsReturnButton.setOnClickListener(this);

        oneStopsReturnButton = (Button) findViewById(R.id.oneStopsReturnButton);
        oneStopsReturnButton.setSelected(false);
        oneStopsReturnButton.setOnClickListener(this);

        onePlusStopsReturnButton = (Button) findViewById(R.id.onePlusStopsReturnButton);
        onePlusStopsReturnButton.setSelected(false);
        onePlusStopsReturnButton.setOnClickListener(this);


        // mDrawerToggle must exist before setDrawerListener below registers it; its overrides are
        // what commit or roll back the bar values.
        mDrawerToggle =
                new ActionBarDrawerToggle(
                        this, /* Host activity */
                        mDrawerLayout, /* DrawerLayout object */
                        R.drawable.filtericon, /* nav drawer icon to replace 'Up' caret */
                        R.string.drawer_open, /* "open drawer" description */
                        R.string.drawer_close /* "close drawer" description */
                ) {
                    @Override
                    public void onDrawerClosed(View view) {
                        super.onDrawerClosed(view);

                        // Commit path: the live values and thumb positions become the new
                        // snapshot, which later closes without Apply roll back to.
                        if (isApplyButtonClicked) {
                            //if user applied the filter, keep the changed values as the new filter values..
                            priceMinValueTemp = _minPrice;
                            priceMaxValueTemp = _maxPrice;
                            priceSeekBarMaxValueTemp = mPriceRangeSeekBar.getSafeNormalizedMaxValue();
                            priceSeekBarMinValueTemp = mPriceRangeSeekBar.getSafeNormalizedMinValue();

                            oneDeptMaxValueTemp = _departureSeekBarMax;
                            oneDeptMinValueTemp = _departureSeekBarMin;
                            oneDeptSeekBarMaxValueTemp = mDeptRangeSeekBar.getSafeNormalizedMaxValue();
                            oneDeptSeekBarMinValueTemp = mDeptRangeSeekBar.getSafeNormalizedMinValue();

                            oneArrMaxValueTemp = _arriveSeekBarMax;
                            oneArrMinValueTemp = _arriveSeekBarMin;
                            oneArrSeekBarMaxValueTemp = mArrivalRangeSeekBar.getSafeNormalizedMaxValue();
                            oneArrSeekBarMinValueTemp = mArrivalRangeSeekBar.getSafeNormalizedMinValue();

                            returnDeptMaxValueTemp = _returnDepartureSeekBarMax;
                            returnDeptMinValueTemp = _returnDepartureSeekBarMin;
                            returnDeptSeekBarMaxValueTemp = mReturnDeptRangeSeekBar.getSafeNormalizedMaxValue();
                            returnDeptSeekBarMinValueTemp = mReturnDeptRangeSeekBar.getSafeNormalizedMinValue();

                            returnArrMaxValueTemp = _returnArriveSeekBarMax;
                            returnArrMinValueTemp = _returnArriveSeekBarMin;
                            returnArrSeekBarMaxValueTemp = mReturnArrivalRangeSeekBar.getSafeNormalizedMaxValue();
                            returnArrSeekBarMinValueTemp = mReturnArrivalRangeSeekBar.getSafeNormalizedMinValue();

                        } else {
                            //if user doesn't apply the filter, just rolls back the filter values to old filter values..
                            _minPrice = priceMinValueTemp;
                            _maxPrice = priceMaxValueTemp;
                            mPriceRangeSeekBar.setSafeNormalizedMaxValue(priceSeekBarMaxValueTemp);
                            mPriceRangeSeekBar.setSafeNormalizedMinValue(priceSeekBarMinValueTemp);

                            _departureSeekBarMax = oneDeptMaxValueTemp;
                            _departureSeekBarMin = oneDeptMinValueTemp;
                            mDeptRangeSeekBar.setSafeNormalizedMaxValue(oneDeptSeekBarMaxValueTemp);
                            mDeptRangeSeekBar.setSafeNormalizedMinValue(oneDeptSeekBarMinValueTemp);

                            _arriveSeekBarMax = oneArrMaxValueTemp;
                            _arriveSeekBarMin = oneArrMinValueTemp;
                            mArrivalRangeSeekBar.setSafeNormalizedMaxValue(oneArrSeekBarMaxValueTemp);
                            mArrivalRangeSeekBar.setSafeNormalizedMinValue(oneArrSeekBarMinValueTemp);

                            _returnDepartureSeekBarMax = returnDeptMaxValueTemp;
                            _returnDepartureSeekBarMin = returnDeptMinValueTemp;
                            mReturnDeptRangeSeekBar.setSafeNormalizedMaxValue(returnDeptSeekBarMaxValueTemp);
                            mReturnDeptRangeSeekBar.setSafeNormalizedMinValue(returnDeptSeekBarMinValueTemp);

                            _returnArriveSeekBarMax = returnArrMaxValueTemp;
                            _returnArriveSeekBarMin = returnArrMinValueTemp;
                            mReturnArrivalRangeSeekBar.setSafeNormalizedMaxValue(returnArrSeekBarMaxValueTemp);
                            mReturnArrivalRangeSeekBar.setSafeNormalizedMinValue(returnArrSeekBarMinValueTemp);

                        }


                        isApplyButtonClicked = false;
                    }


                    @Override
                    public void onDrawerOpened(View view) {

                        super.onDrawerOpened(view);

                        // When Apply has been pressed and the drawer is locked closed, the drawer
                        // is shut again as soon as it finishes opening.
                        if (isApplyButtonClicked == true && mDrawerLayout.getDrawerLockMode(_drawerLayout) == DrawerLayout.LOCK_MODE_LOCKED_CLOSED) {
                            mDrawerLayout.closeDrawer(_drawerLayout);
                        }

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {
                        super.onDrawerSlide(drawerView, slideOffset);
                    }
                };
        // Locked closed, the drawer can't be swiped open; onOptionsItemSelected opens it with
        // openDrawer, which DrawerLayout still allows in this mode.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);


        // Uses the framework FragmentManager. commit is asynchronous, so the fragment's views may
        // not exist yet when onCreate returns.
        flights = new FlightDetails();
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, flights);
        fragmentTransaction.commit();

        // Without this registration the toggle's onDrawerOpened and onDrawerClosed overrides would
        // not be called.
        mDrawerLayout.setDrawerListener(mDrawerToggle);


        //Range seekbar functions..

        //for departures..
        mDeptRangeSeekBar = (RangeSeekBar) findViewById(R.id.deptrange_seek_bar_price);
        //for arrivals..
        mArrivalRangeSeekBar = (RangeSeekBar) findViewById(R.id.arrivalrange_seek_bar_price);
        //for return departures
        mReturnDeptRangeSeekBar = (RangeSeekBar) findViewById(R.id.returndeptrange_seek_bar_price);
        //for return arrivals
        mReturnArrivalRangeSeekBar = (RangeSeekBar) findViewById(R.id.returnarrivalrange_seek_bar_price);
        //for price
        mPriceRangeSeekBar = (RangeSeekBar) findViewById(R.id.pricerange_seek_bar_price);


        //departures
        mDeptRangeMin = (TextView) findViewById(R.id.depttext_range_min);
        mDeptRangeMax = (TextView) findViewById(R.id.depttext_range_max);
        //arrivals
        mArrivalRangeMin = (TextView) findViewById(R.id.arrivaltext_range_min);
        mArrivalRangeMax = (TextView) findViewById(R.id.arrivaltext_range_max);

        //return departures
        mReturnDeptRangeMin = (TextView) findViewById(R.id.returndepttext_range_min);
        mReturnDeptRangeMax = (TextView) findViewById(R.id.returndepttext_range_max);
        //return arrivals
        mReturnArrivalRangeMin = (TextView) findViewById(R.id.returnarrivaltext_range_min);
        mReturnArrivalRangeMax = (TextView) findViewById(R.id.returnarrivaltext_range_max);

        //for price stats
        mTextPriceRangeMin = (TextView) findViewById(R.id.pricetext_range_min);
        mTextPriceRangeMax = (TextView) findViewById(R.id.pricetext_range_max);


        // Type 2 also shows the return-stops section and renames the departure heading to mark it
        // as onward.
        if (((Application) getApplication()).getTravelType() == 2) {
            splReturnLayout.setVisibility(View.VISIBLE);
            departText.setText("Onward timings");
        }

        // _oneWayList and _responseJson are static and shared by every instance, so they are
        // cleared when a new instance is created. The per-instance _returnList is cleared with them.
        _responseJson = null;
        _oneWayList.clear();
        _returnList.clear();


    }

    /**
     * Rebuilds the airline rows in _airlinesList from _distinctFlights, one inflated row per
     * entry, and first seeds _selectedAirlinesTemp from the applied list so pending edits start
     * from what is applied. validateFilteredOptions and resetView call it after changing
     * _selectedAirlines. With a null or empty _distinctFlights, the existing rows stay as they
     * are.
     */
    protected void getFlightsList() {
        _selectedAirlinesTemp.clear();
        _selectedAirlinesTemp.addAll(_selectedAirlines);

        if (_distinctFlights != null && _distinctFlights.size() > 0) {
            // Clearing first keeps rows from piling up, since each call re-adds one row per entry.
            _airlinesList.removeAllViews();
            for (int i = 0; i < _distinctFlights.size(); i++) {
                AirlineRowHolder holder = new AirlineRowHolder();
                LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
                View airline = inflater.inflate(R.layout.airlines, null);
                holder.airline = (TextView) airline.findViewById(R.id.airline);
                holder.checkbox = (CheckBox) airline.findViewById(R.id.imageView2);
                holder.airlineIcon = (ImageView) airline.findViewById(R.id.airlineicon);

                // Each entry is split on '-': an entry such as "Name-CODE" shows "Name" and loads
                // the logo "CODE.png" from the connection URL's airline image folder. An entry
                // without '-' throws at index 1 in the logo line.
                holder.airline.setText(_distinctFlights.get(i).split("-")[0]);
                Log.v("FLIGHTS LIST", "FLIGHTS LIST " + _distinctFlights.get(i));
                //load airline logo...
                Picasso.with(getApplicationContext()).load(getResources().getString(R.string.connectionUrl) + "assets/airlineImages/" + _distinctFlights.get(i).split("-")[1] + ".png".replace("''", "")).placeholder(R.drawable.no_logo).error(R.drawable.no_logo).into(holder.airlineIcon);

                // A lone airline starts checked. The change listener is attached later, so this
                // does not add the name to _selectedAirlinesTemp.
                if (_distinctFlights.size() == 1) {
                    holder.checkbox.setChecked(true);
                }

                holder.checkbox.setTag(i);
                _airlinesList.addView(airline);

                //restore previously selected airlines
                if (_selectedAirlines.contains(_distinctFlights.get(i).split("-")[0])) {
                    holder.checkbox.setChecked(true);
                    airline.setEnabled(true);
                }

                final int pos = i;
                // Tapping the row toggles its checkbox when the row is enabled, or forces it on
                // when the row is disabled. The checkbox listener does the list bookkeeping.
                airline.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {

                        Log.v("navigation drawer ", "navigation drawer : " + holder.checkbox.isSelected() + "pos : " + pos);
                        if (v.isEnabled()) {
                            if (holder.checkbox.isChecked())
                                holder.checkbox.setChecked(false);
                            else
                                holder.checkbox.setChecked(true);
                        } else {
                            holder.checkbox.setChecked(true);
                        }

                    }
                });

                //logic for clicking on icons..
                holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    // Keeps _selectedAirlinesTemp in line with the boxes: checking adds the name
                    // and unchecking removes its first occurrence. setChecked with the value the
                    // box already has does not call the listener again, so these calls don't
                    // recurse.
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            holder.checkbox.setChecked(true);
                            _checked = true;
                            // _airLineName and _checked hold whichever box changed last.
                            _airLineName = holder.airline.getText().toString();
                            _selectedAirlinesTemp.add(_airLineName);
                            Log.v("NAVIGATION DRAWER ", "SELECTED AIRLINE IN CHECKBOX LISTENER ischecked : " + _selectedAirlinesTemp);
                        } else {
                            holder.checkbox.setChecked(false);
                            _checked = false;
                            _airLineName = holder.airline.getText().toString();
                            _selectedAirlinesTemp.remove(_airLineName);
                            Log.v("NAVIGATION DRAWER ", "SELECTED AIRLINE IN CHECKBOX LISTENER isnotchecked : " + _selectedAirlinesTemp);
                        }

                    }
                });
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.menu = menu;
        this.getMenuInflater().inflate(R.menu.filter, menu);
        return true;


    }

    /**
     * Runs whenever the menu is prepared. Each time results exist it reruns setDrawerValues, which
     * replaces the adapters and listeners and re-records the bar defaults from their current
     * selections.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The filter item stays hidden until at least one of the two response objects is set.
        if (_responseJson == null && this._returnResponseJson == null) {
            menu.findItem(R.id.filter).setVisible(false);
        } else {
            setDrawerValues();
            menu.findItem(R.id.filter).setVisible(true);
        }
        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        if (item.getItemId() == R.id.filter) {
            validateFilteredOptions();
            if (mDrawerLayout.isDrawerOpen(_drawerLayout)) {
                mDrawerLayout.closeDrawer(_drawerLayout);

            } else {
                mDrawerLayout.openDrawer(_drawerLayout);
            }
        } else if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(_drawerLayout))
                mDrawerLayout.closeDrawer(_drawerLayout);
            else {
                if (flights.returnRoundTrip) {
                    flights.onBackPressed();
                } else
                    finish();
            }
        }


        // Returns the superclass result even for the handled items.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Flips the clicked button and then re-reads all six buttons, so each stop flag matches its
     * button whichever one was clicked.
     */
    @Override
    public void onClick(View view) {
        //0 stops, 1 stop, 1+ stops

        if (view.isSelected()) {
            view.setSelected(false);
        } else {
            view.setSelected(true);
        }

        //And T.F for each button...
        _directOnwards = findViewById(R.id.noStopsOnwardsButton).isSelected();
        _onestopOnwards = findViewById(R.id.oneStopOnwardsButton).isSelected();
        _onePlusStopsOnwards = findViewById(R.id.onePlusStopsOnwardsButton).isSelected();
        _directReturn = findViewById(R.id.noStopsReturnButton).isSelected();
        _onestopReturn = findViewById(R.id.oneStopsReturnButton).isSelected();
        _onePlusStopsReturn = findViewById(R.id.onePlusStopsReturnButton).isSelected();

    }


    /**
     * Returns every control and snapshot to the full range and empties the airline choices. It
     * then rebuilds the rows, refreshes the bars and reruns setDrawerValues. Reset calls it just
     * before runThread, which then records the cleared state.
     */
    public void resetView() {

        //to reset the seekbar...
        returnArrMinValueTemp = 0;
        returnDeptMinValueTemp = 0;
        oneArrMinValueTemp = 0;
        oneDeptMinValueTemp = 0;
        _minHour = 0;
        _returnArriveSeekBarMin = 0;
        _returnDepartureSeekBarMin = 0;
        _arriveSeekBarMin = 0;
        _departureSeekBarMin = 0;


        returnArrMaxValueTemp = 24;
        returnDeptMaxValueTemp = 24;
        oneArrMaxValueTemp = 24;
        oneDeptMaxValueTemp = 24;
        _maxHour = 24;
        _returnArriveSeekBarMax = 24;
        _returnDepartureSeekBarMax = 24;
        _arriveSeekBarMax = 24;
        _departureSeekBarMax = 24;

        // 1.0 and 0.0 are the same full-range thumb positions that the field declarations start
        // with.
        returnArrSeekBarMaxValueTemp = 1.0;
        returnDeptSeekBarMaxValueTemp = 1.0;
        oneArrSeekBarMaxValueTemp = 1.0;
        oneDeptSeekBarMaxValueTemp = 1.0;
        priceSeekBarMaxValueTemp = 1.0;
        returnArrSeekBarMinValueTemp = 0.0;
        returnDeptSeekBarMinValueTemp = 0.0;
        oneArrSeekBarMinValueTemp = 0.0;
        oneDeptSeekBarMinValueTemp = 0.0;
        priceSeekBarMinValueTemp = 0.0;

        // An empty object makes validateFilteredOptions fall back to defaults if nothing else is
        // stored before the drawer is next opened.
        filterDataObject = new JSONObject();

        // Puts the drawer back on the onward section, matching the radio listener's onwardsWay
        // branch.
        onwardsWay.setChecked(true);
        onwardsLayout.setVisibility(View.VISIBLE);
        returnLayout.setVisibility(View.GONE);

        _onePlusStopsOnwards = false;
        _onestopOnwards = false;
        _directOnwards = false;
        _onePlusStopsReturn = false;
        _onestopReturn = false;
        _directReturn = false;

        // Labels are written from _minHour and _maxHour, which now hold 0 and 24, giving "0:00"
        // and "24:00".
        mReturnArrivalRangeMin.setText(_minHour + ":00");
        mReturnArrivalRangeMax.setText(_maxHour + ":00");
        mReturnDeptRangeMin.setText(_minHour + ":00");
        mReturnDeptRangeMax.setText(_maxHour + ":00");
        mArrivalRangeMin.setText(_minHour + ":00");
        mArrivalRangeMax.setText(_maxHour + ":00");
        mDeptRangeMin.setText(_minHour + ":00");
        mDeptRangeMax.setText(_maxHour + ":00");
        noStopsOnwardsButton.setSelected(false);
        oneStopOnwardsButton.setSelected(false);
        onePlusStopsOnwardsButton.setSelected(false);
        noStopsReturnButton.setSelected(false);
        oneStopsReturnButton.setSelected(false);
        onePlusStopsReturnButton.setSelected(false);
        _refundable = false;
        _refundableSwitch.setChecked(false);
        // Both lists are cleared before getFlightsList, so the rebuilt rows start unchecked, apart
        // from a lone airline, and the temp list starts empty.
        _selectedAirlines.clear();
        _selectedAirlinesTemp.clear();

        getFlightsList();
        //for refreshing the seek bars..
        mDeptRangeSeekBar.invalidateSeekBar();
        mArrivalRangeSeekBar.invalidateSeekBar();
        mReturnDeptRangeSeekBar.invalidateSeekBar();
        mReturnArrivalRangeSeekBar.invalidateSeekBar();
        mPriceRangeSeekBar.invalidateSeekBar();
        setDrawerValues();


    }

    //inner class for flights details and checkboxes..
    class AirlineRowHolder {
        /**
         * Each row gets its own holder, which that row's click and checkbox listeners capture; the
         * holder is not stored on the view.
         */
        TextView airline;
        CheckBox checkbox;
        ImageView airlineIcon;
    }


    /**
     * Turns the drawer state into filterDataObject and starts filtering. After Apply, pending
     * airline choices become the applied list. Types 0 and 2 filter _responseJson into
     * _oneWayList, with type 2 also writing the return-stop and return-time keys. Type 1 filters
     * the return list while the fragment shows return flights and the one-way list otherwise. Any
     * other type records only the airline array and starts no thread.
     */
    private void runThread() {

        filterDataObject = new JSONObject();
        _selectedAirlines.clear();
        // This is the only place where pending checkbox choices become the applied
        // _selectedAirlines. _selectedAirlinesTemp then starts again from the applied list, as
        // getFlightsList seeds it, so a box toggled before the drawer closes adds to it.
        if (_appliedFilter)
            _selectedAirlines.addAll(_selectedAirlinesTemp);
        _selectedAirlinesTemp.clear();
        _selectedAirlinesTemp.addAll(_selectedAirlines);

        //storing selected airlines in object
        String selectedAirlinesArray = new Gson().toJson(_selectedAirlines);

        try {
            filterDataObject.put("selectedAirlinesArray", selectedAirlinesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.v("NAVIGATION DRAWER", "NAVIGATION : RUNTHREAD " + _selectedAirlines);
        // Types 0 and 2 share the onward keys: oneWayStopsObject, _refundable, priceObject,
        // oneWayDepartureObject and oneWayArriveObject.
        if (((Application) getApplication()).getTravelType() == 0 || ((Application) getApplication()).getTravelType() == 2) {
            if (_appliedFilter) {
                //storing the filter values in the filter object..
                try {
                    JSONObject stopsObject = new JSONObject();
                    stopsObject.put("zero", _directOnwards);
                    stopsObject.put("one", _onestopOnwards);
                    stopsObject.put("onePlus", _onePlusStopsOnwards);
                    filterDataObject.put("oneWayStopsObject", stopsObject);
                    //refundable
                    filterDataObject.put("_refundable", _refundable);
                    JSONObject priceObject = new JSONObject();
                    priceObject.put("_minPrice", _minPrice);
                    priceObject.put("_maxPrice", _maxPrice);
                    priceObject.put("_minPriceSeekBarValue", mPriceRangeSeekBar.getSafeNormalizedMinValue());
                    priceObject.put("_maxPriceSeekBarValue", mPriceRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("priceObject", priceObject);

                    JSONObject onwardDeptObject = new JSONObject();
                    onwardDeptObject.put("_departureSeekBarMin", _departureSeekBarMin);
                    onwardDeptObject.put("_departureSeekBarMax", _departureSeekBarMax);
                    onwardDeptObject.put("_departureSeekBarMinValue", mDeptRangeSeekBar.getSafeNormalizedMinValue());
                    onwardDeptObject.put("_departureSeekBarMaxValue", mDeptRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("oneWayDepartureObject", onwardDeptObject);

                    JSONObject onwardArriveObject = new JSONObject();
                    onwardArriveObject.put("_arriveSeekBarMin", _arriveSeekBarMin);
                    onwardArriveObject.put("_arriveSeekBarMax", _arriveSeekBarMax);
                    onwardArriveObject.put("_arriveSeekBarMinValue", mArrivalRangeSeekBar.getSafeNormalizedMinValue());
                    onwardArriveObject.put("_arriveSeekBarMaxValue", mArrivalRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("oneWayArriveObject", onwardArriveObject);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // interrupt only asks the earlier thread to stop; the new thread starts without
            // waiting for the old one to end.
            if (onewayThread != null && onewayThread.isAlive()) {
                onewayThread.interrupt();
            }
            // Type 2 builds its thread with true as the last argument and the onward response and
            // list, since the special return options belong to the same result set.
            if (((Application) getApplication()).getTravelType() == 2) {
                onewayThread = new FilterListThread(_responseJson, this, _oneWayList, flights, true);

                // The spl keys go in after the thread object is built but before
                // onewayThread.start below.
                if (_appliedFilter) {
                    try {
                        JSONObject returnStopsObject = new JSONObject();
                        returnStopsObject.put("splzero", _directReturn);
                        returnStopsObject.put("splone", _onestopReturn);
                        returnStopsObject.put("splonePlus", _onePlusStopsReturn);
                        filterDataObject.put("sploneWayStopsObject", returnStopsObject);

                        JSONObject returnDeptObject = new JSONObject();
                        returnDeptObject.put("_returnDepartureSeekBarMin", _returnDepartureSeekBarMin);
                        returnDeptObject.put("_returnDepartureSeekBarMax", _returnDepartureSeekBarMax);
                        returnDeptObject.put("_returndepartureSeekBarMinValue", mReturnDeptRangeSeekBar.getSafeNormalizedMinValue());
                        returnDeptObject.put("_returndepartureSeekBarMaxValue", mReturnDeptRangeSeekBar.getSafeNormalizedMaxValue());
                        filterDataObject.put("splReturnDepartureObject", returnDeptObject);

                        JSONObject returnArriveObject = new JSONObject();
                        returnArriveObject.put("_returnArriveSeekBarMin", _returnArriveSeekBarMin);
                        returnArriveObject.put("_returnArriveSeekBarMax", _returnArriveSeekBarMax);
                        returnArriveObject.put("_returnarriveSeekBarMinValue", mReturnArrivalRangeSeekBar.getSafeNormalizedMinValue());
                        returnArriveObject.put("_returnarriveSeekBarMaxValue", mReturnArrivalRangeSeekBar.getSafeNormalizedMaxValue());
                        filterDataObject.put("splReturnArriveObject", returnArriveObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            } else
                onewayThread = new FilterListThread(_responseJson, this, _oneWayList, flights, false);

            onewayThread.start();
        } else if (((Application) getApplication()).getTravelType() == 1) {
            // Type 1 writes the same onward keys as types 0 and 2, and no return-stop or
            // return-time keys.
            if (_appliedFilter) {
                JSONObject stopsObject = new JSONObject();
                try {
                    stopsObject.put("zero", _directOnwards);
                    stopsObject.put("one", _onestopOnwards);
                    stopsObject.put("onePlus", _onePlusStopsOnwards);
                    filterDataObject.put("oneWayStopsObject", stopsObject);
                    filterDataObject.put("_refundable", _refundable);
                    JSONObject priceObject = new JSONObject();
                    priceObject.put("_minPrice", _minPrice);
                    priceObject.put("_maxPrice", _maxPrice);
                    priceObject.put("_minPriceSeekBarValue", mPriceRangeSeekBar.getSafeNormalizedMinValue());
                    priceObject.put("_maxPriceSeekBarValue", mPriceRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("priceObject", priceObject);

                    JSONObject onwardDeptObject = new JSONObject();
                    onwardDeptObject.put("_departureSeekBarMin", _departureSeekBarMin);
                    onwardDeptObject.put("_departureSeekBarMax", _departureSeekBarMax);
                    onwardDeptObject.put("_departureSeekBarMinValue", mDeptRangeSeekBar.getSafeNormalizedMinValue());
                    onwardDeptObject.put("_departureSeekBarMaxValue", mDeptRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("oneWayDepartureObject", onwardDeptObject);

                    JSONObject onwardArriveObject = new JSONObject();
                    onwardArriveObject.put("_arriveSeekBarMin", _arriveSeekBarMin);
                    onwardArriveObject.put("_arriveSeekBarMax", _arriveSeekBarMax);
                    onwardArriveObject.put("_arriveSeekBarMinValue", mArrivalRangeSeekBar.getSafeNormalizedMinValue());
                    onwardArriveObject.put("_arriveSeekBarMaxValue", mArrivalRangeSeekBar.getSafeNormalizedMaxValue());
                    filterDataObject.put("oneWayArriveObject", onwardArriveObject);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            // The fragment's returnRoundTrip flag decides which list gets filtered: the return
            // response into _returnList, or the onward response into _oneWayList.
            if (flights.returnRoundTrip) {
                if (roundTripReturnThread != null && roundTripReturnThread.isAlive()) {
                    roundTripReturnThread.interrupt();
                }
                roundTripReturnThread = new FilterListThread(_returnResponseJson, this, _returnList, flights, false);
                roundTripReturnThread.start();
            } else {
                if (onewayThread != null && onewayThread.isAlive()) {
                    onewayThread.interrupt();
                }
                onewayThread = new FilterListThread(_responseJson, this, _oneWayList, flights, false);
                onewayThread.start();
            }

        }

    }

    //asks the flights fragment to reload the one-way or return results
    protected void callResultsHandler(int requestType) {

        Message msg = new Message();
        Bundle b = new Bundle();

        // requestType 0 posts a new Message to flights.reloadData; any other value posts to
        // flights.returnReloadData.
        if (requestType == 0) {
            b.putInt("type", 0);
            flights.reloadData.sendMessage(msg);
        } else {
            b.putInt("type", 1);
            flights.returnReloadData.sendMessage(msg);
        }
    }


    /**
     * Back closes an open drawer first. Otherwise the fragment handles back while it shows return
     * flights, and the default behaviour runs in all other cases.
     */
    @Override
    public void onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(_drawerLayout))
            mDrawerLayout.closeDrawer(_drawerLayout);
        else
            if (flights.returnRoundTrip) {
                flights.onBackPressed();
            } else
                super.onBackPressed();

    }


    /**
     * Pushes the last run stored in filterDataObject back into the fields and controls, so the
     * drawer opens showing what was applied. Missing or null keys take defaults: false for stops
     * and refundable, the reset defaults for a min or max absent from a present sub-object, 0 and
     * 24 hours for an absent time object, and 0.0 and 1 for thumb positions. A JSONException stops
     * the reads partway, yet the controls are still refreshed from the fields.
     */
    public void validateFilteredOptions() {

        // Full-range thumb positions, used for any bar whose sub-object is absent.
        double priceMinValueFromSeekbar = 0.0;
        double priceMaxValueFromSeekbar = 1;
        double oneDeptMinValueFromSeekbar = 0.0;
        double oneDeptMaxValueFromSeekbar = 1;
        double oneArrMinValueFromSeekbar = 0.0;
        double oneArrMaxValueFromSeekbar = 1;
        double returnDeptMinValueFromSeekbar = 0.0;
        double returnDeptMaxValueFromSeekbar = 1;
        double returnArrMinValueFromSeekbar = 0.0;
        double returnArrMaxValueFromSeekbar = 1;


        try {
            if (!filterDataObject.isNull("oneWayStopsObject")) {
                JSONObject stopsDataObject = filterDataObject.getJSONObject("oneWayStopsObject");
                _directOnwards = !stopsDataObject.isNull("zero") ? stopsDataObject.getBoolean("zero") : false;
                _onestopOnwards = !stopsDataObject.isNull("one") ? stopsDataObject.getBoolean("one") : false;
                _onePlusStopsOnwards = !stopsDataObject.isNull("onePlus") ? stopsDataObject.getBoolean("onePlus") : false;
            } else {
                _directOnwards = false;
                _onestopOnwards = false;
                _onePlusStopsOnwards = false;
            }

            // A missing _refundable key, as after Reset, turns refundable off.
            _refundable = !filterDataObject.isNull("_refundable") ? filterDataObject.getBoolean("_refundable") : false;
            if (!filterDataObject.isNull("sploneWayStopsObject")) {
                JSONObject stopsDataObject = filterDataObject.getJSONObject("sploneWayStopsObject");
                _directReturn = !stopsDataObject.isNull("splzero") ? stopsDataObject.getBoolean("splzero") : false;
                _onestopReturn = !stopsDataObject.isNull("splone") ? stopsDataObject.getBoolean("splone") : false;
                _onePlusStopsReturn = !stopsDataObject.isNull("splonePlus") ? stopsDataObject.getBoolean("splonePlus") : false;
            } else {
                _directReturn = false;
                _onestopReturn = false;
                _onePlusStopsReturn = false;
            }
            // With no priceObject, _minPrice and _maxPrice keep their current values, unlike the
            // time bars, which fall back to 0 and 24. After Reset, for example, only
            // selectedAirlinesArray is stored, so the price fields keep what setDrawerValues
            // recorded.
            if (!filterDataObject.isNull("priceObject")) {
                JSONObject existedPriceObject = filterDataObject.getJSONObject("priceObject");

                _minPrice = existedPriceObject.isNull("_minPrice") ? this.minPriceForFilterReset : existedPriceObject.getInt("_minPrice");
                _maxPrice = existedPriceObject.isNull("_maxPrice") ? this.maxPriceForFilterReset : existedPriceObject.getInt("_maxPrice");
                priceMinValueFromSeekbar = existedPriceObject.isNull("_minPriceSeekBarValue") ? 0.0 : existedPriceObject.getDouble("_minPriceSeekBarValue");
                priceMaxValueFromSeekbar = existedPriceObject.isNull("_maxPriceSeekBarValue") ? 1 : existedPriceObject.getDouble("_maxPriceSeekBarValue");
            }


            // An absent object gives the full 0-24 hour range, while its thumbs fall back to 0.0
            // and 1.
            if (!filterDataObject.isNull("oneWayDepartureObject")) {
                JSONObject existedDeptObject = filterDataObject.getJSONObject("oneWayDepartureObject");
                _departureSeekBarMin = existedDeptObject.isNull("_departureSeekBarMin") ? this.departureMinForFilterReset : existedDeptObject.getInt("_departureSeekBarMin");
                _departureSeekBarMax = existedDeptObject.isNull("_departureSeekBarMax") ? this.departureMaxForFilterReset : existedDeptObject.getInt("_departureSeekBarMax");
                oneDeptMinValueFromSeekbar = existedDeptObject.isNull("_departureSeekBarMinValue") ? 0.0 : existedDeptObject.getDouble("_departureSeekBarMinValue");
                oneDeptMaxValueFromSeekbar = existedDeptObject.isNull("_departureSeekBarMaxValue") ? 1 : existedDeptObject.getDouble("_departureSeekBarMaxValue");

            } else {
                _departureSeekBarMin = 0;
                _departureSeekBarMax = 24;
            }

            if (!filterDataObject.isNull("oneWayArriveObject")) {
                JSONObject existedArriveObject = filterDataObject.getJSONObject("oneWayArriveObject");
                _arriveSeekBarMin = existedArriveObject.isNull("_arriveSeekBarMin") ? this.arriveMinForFilterReset : existedArriveObject.getInt("_arriveSeekBarMin");
                _arriveSeekBarMax = existedArriveObject.isNull("_arriveSeekBarMax") ? this.arriveMaxForFilterReset : existedArriveObject.getInt("_arriveSeekBarMax");
                oneArrMinValueFromSeekbar = existedArriveObject.isNull("_arriveSeekBarMinValue") ? 0.0 : existedArriveObject.getDouble("_arriveSeekBarMinValue");
                oneArrMaxValueFromSeekbar = existedArriveObject.isNull("_arriveSeekBarMaxValue") ? 1 : existedArriveObject.getDouble("_arriveSeekBarMaxValue");
            } else {
                _arriveSeekBarMin = 0;
                _arriveSeekBarMax = 24;
            }
            // Only travel type 2 writes the spl return objects, so for other types the return bars
            // come back to 0-24 hours.
            if (!filterDataObject.isNull("splReturnDepartureObject")) {
                JSONObject existedDeptObject = filterDataObject.getJSONObject("splReturnDepartureObject");
                _returnDepartureSeekBarMin = existedDeptObject.isNull("_returnDepartureSeekBarMin") ? this.returnDepartureMinForFilterReset : existedDeptObject.getInt("_returnDepartureSeekBarMin");
                _returnDepartureSeekBarMax = existedDeptObject.isNull("_returnDepartureSeekBarMax") ? this.returnDepartureMaxForFilterReset : existedDeptObject.getInt("_returnDepartureSeekBarMax");
                returnDeptMinValueFromSeekbar = existedDeptObject.isNull("_returndepartureSeekBarMinValue") ? 0.0 : existedDeptObject.getDouble("_returndepartureSeekBarMinValue");
                returnDeptMaxValueFromSeekbar = existedDeptObject.isNull("_returndepartureSeekBarMaxValue") ? 1 : existedDeptObject.getDouble("_returndepartureSeekBarMaxValue");
            } else {
                _returnDepartureSeekBarMin = 0;
                _returnDepartureSeekBarMax = 24;
            }

            if (!filterDataObject.isNull("splReturnArriveObject")) {
                JSONObject existedArriveObject = filterDataObject.getJSONObject("splReturnArriveObject");
                _returnArriveSeekBarMin = existedArriveObject.isNull("_returnArriveSeekBarMin") ? this.returnArriveMinForFilterReset : existedArriveObject.getInt("_returnArriveSeekBarMin");
                _returnArriveSeekBarMax = existedArriveObject.isNull("_returnArriveSeekBarMax") ? this.returnArriveMaxForFilterReset : existedArriveObject.getInt("_returnArriveSeekBarMax");
                returnArrMinValueFromSeekbar = existedArriveObject.isNull("_returnarriveSeekBarMinValue") ? 0.0 : existedArriveObject.getDouble("_returnarriveSeekBarMinValue");
                returnArrMaxValueFromSeekbar = existedArriveObject.isNull("_returnarriveSeekBarMaxValue") ? 1 : existedArriveObject.getDouble("_returnarriveSeekBarMaxValue");
            } else {
                _returnArriveSeekBarMin = 0;
                _returnArriveSeekBarMax = 24;
            }

            // A missing array gives no list, and the null check below then leaves
            // _selectedAirlines empty.
            String selectedAirlinesJson = filterDataObject.isNull("selectedAirlinesArray") ? "" : filterDataObject.getString("selectedAirlinesArray");

            Gson gson = new Gson();
            Type airlineListType = new TypeToken<ArrayList<String>>() {
            }.getType();

            ArrayList<String> selectedAirlineList = gson.fromJson(selectedAirlinesJson, airlineListType);

            // A new list replaces the field rather than clearing the old one, so code holding the
            // previous list object keeps the old contents.
            _selectedAirlines = new ArrayList<>();

            if (selectedAirlineList != null && selectedAirlineList.size() > 0)
                _selectedAirlines.addAll(selectedAirlineList);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        //rebuild the airline list
        getFlightsList();
        mTextPriceRangeMin.setText(String.valueOf(_minPrice));
        mTextPriceRangeMax.setText(String.valueOf(_maxPrice));

        // Each bar's thumbs move to the stored positions, or to 0.0 and 1 where none were stored.
        mDeptRangeSeekBar.invalidateManualSeekBar(oneDeptMinValueFromSeekbar, oneDeptMaxValueFromSeekbar);
        mArrivalRangeSeekBar.invalidateManualSeekBar(oneArrMinValueFromSeekbar, oneArrMaxValueFromSeekbar);
        mReturnDeptRangeSeekBar.invalidateManualSeekBar(returnDeptMinValueFromSeekbar, returnDeptMaxValueFromSeekbar);
        mReturnArrivalRangeSeekBar.invalidateManualSeekBar(returnArrMinValueFromSeekbar, returnArrMaxValueFromSeekbar);
        mPriceRangeSeekBar.invalidateManualSeekBar(priceMinValueFromSeekbar, priceMaxValueFromSeekbar);

        mReturnArrivalRangeMin.setText(_returnArriveSeekBarMin + ":00");
        mReturnArrivalRangeMax.setText(_returnArriveSeekBarMax + ":00");
        mReturnDeptRangeMin.setText(_returnDepartureSeekBarMin + ":00");
        mReturnDeptRangeMax.setText(_returnDepartureSeekBarMax + ":00");
        mArrivalRangeMin.setText(_arriveSeekBarMin + ":00");
        mArrivalRangeMax.setText(_arriveSeekBarMax + ":00");
        mDeptRangeMin.setText(_departureSeekBarMin + ":00");
        mDeptRangeMax.setText(_departureSeekBarMax + ":00");

        // setSelected doesn't go through onClick, so the stop flags read above stay as they are.
        noStopsOnwardsButton.setSelected(_directOnwards);
        oneStopOnwardsButton.setSelected(_onestopOnwards);
        onePlusStopsOnwardsButton.setSelected(_onePlusStopsOnwards);

        // Changing the switch fires its listener, which writes the same value back into
        // _refundable.
        _refundableSwitch.setChecked(_refundable);

        noStopsReturnButton.setSelected(_directReturn);
        oneStopsReturnButton.setSelected(_onestopReturn);
        onePlusStopsReturnButton.setSelected(_onePlusStopsReturn);


    }


    /**
     * Gives the price bar its bounds. Like the hour adapter, it keeps them in static fields, so it
     * reports the values from the most recent constructor; setDrawerValues is where the price bar
     * gets its instance.
     */
    private static final class PriceRangeAdapter implements RangeSeekBar.RangeAdapter {
        private static double RANGE_MIN_VALUE;
        private static double RANGE_MAX_VALUE;


        public PriceRangeAdapter(final double minValue, final double maxValue) {
            RANGE_MIN_VALUE = minValue;
            RANGE_MAX_VALUE = maxValue;

        }

        @Override
        public double getMinRangeValue() {
            return RANGE_MIN_VALUE;
        }

        @Override
        public double getMaxRangeValue() {
            return RANGE_MAX_VALUE;
        }

    }


    /**
     * Both bounds are static, so every HourRangeAdapter reports the range given to the most recent
     * constructor. All four timing bars share that range, which holds only while each of them is
     * built with the same 0 and 24.
     */
    private static final class HourRangeAdapter implements RangeSeekBar.RangeAdapter {
        private static int RANGE_MIN_VALUE;
        /**
         * The initial 24 applies only before any HourRangeAdapter is constructed; each constructor
         * overwrites both bounds.
         */
        private static int RANGE_MAX_VALUE = 24;

        public HourRangeAdapter(final int rangeMinValue, final int rangeMaxValue) {
            RANGE_MIN_VALUE = rangeMinValue;
            RANGE_MAX_VALUE = rangeMaxValue;
        }

        @Override
        public double getMinRangeValue() {
            return RANGE_MIN_VALUE;
        }

        @Override
        public double getMaxRangeValue() {
            return RANGE_MAX_VALUE;
        }
    }
}
