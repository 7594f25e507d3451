/*
 * Runs a flight search form. The user picks departure and arrival airports through AirportsList,
 * dates through CalendarView and traveller counts through a number-picker dialog; a search is then
 * stored as a previous search and handed on to NavigationDrawer. Airport choices come back through
 * onActivityResult, keyed by request code, and are written to default shared preferences, which
 * onCreate reads back so the last cities reappear. Dates are held as "dd MMM, yyyy" strings in
 * deptDate and returnDate and are parsed with the shared dateFormat whenever day arithmetic is
 * needed. Each onResume refreshes the end-side drawer of previous searches from the
 * PreviousFlightSearch cursor, and tapping a row refills the form.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.NumberPicker.OnValueChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.squareup.timessquare.CalendarPickerView;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as its own listener for two things: value changes in the traveller pickers, and clicks on
 * the traveller fields and both search controls. onClick tells the sources apart by view id.
 */
public class FlightSearch extends Activity implements OnValueChangeListener,OnClickListener {
	/**
	 * Exclusive upper bound for return dates. onCreate sets it to one minute before midnight a
	 * year after today's date.
	 */
	Calendar nextYear;
	/**
	 * Inclusive lower bound for return dates, set to midnight today. It is used together with
	 * nextYear in betweenDates.
	 */
	Calendar firstSelectableDay;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Both titles start as the activity label. The drawer callbacks put them back on the action
	 * bar once the drawer settles, replacing the "Flights" title set in onCreate.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;
	SharedPreferences pref;
	/**
	 * Opened once in onCreate; getRecentSearchList reads the stored searches through it on every
	 * resume.
	 */
	PreviousFlightSearch	db;
	LinearLayout _drawerLayout;
	/**
	 * Holds only the most recently inflated previous-search row; each loop pass overwrites it.
	 */
	View previousSearchView;
	LinearLayout _fromLayout,_toLayout;
	TextView _fromAirportName,_toAirportName;
	/**
	 * The airport codes come from AirportsList or from preferences. tripType is either "Round
	 * Trip" or "One Way" and is always compared ignoring case.
	 */
	String fromAirportCode,toAirportCode,tripType;
	/**
	 * These fields are not editable and always show "N LABEL". Several places parse the number
	 * before the first space, so that format must be kept.
	 */
	EditText _adultSpinner,_childSpinner,_infantSpinner;
	RadioGroup radioGroup;
	RelativeLayout _travellersLayout,_previousLayout;
	LinearLayout _previousSearchLayout;
	/**
	 * The text before the comma is what the date boxes show. For example, "dd MMM, yyyy" splits
	 * into "dd MMM" and " yyyy". Month names follow the default locale.
	 */
	SimpleDateFormat dateFormat;
	Spinner classType;
	TextView departureDateText,returnDateText,departureDayText,returnDayText;
	/**
	 * Built by getRecentSearchList. Each row's click listener looks up its entry here by index.
	 */
	ArrayList<PreviousSearchHolder> _previousArrayList;  
	/**
	 * Created anew each time the travellers dialog opens, so they are only valid while that dialog
	 * exists.
	 */
	NumberPicker mAdultPicker,mChildPicker,mInfantPicker;
	/**
	 * Singular or plural labels inside the dialog; DONE copies them into the traveller fields.
	 */
	TextView _adult,_child,_infant;
	AlertDialog travellersDialog;
	/**
	 * Full formatted date strings. returnDate is blanked for a one-way trip just before the search
	 * is stored.
	 */
	String deptDate,returnDate;
	RadioButton _oneWay,_roundTrip;
	
	/**
	 * Country of the last airport picked on each side, taken from the AirportsList result.
	 */
	String fromcountry = "";
	String tocountry = "";
	
	TextView _fromCountry,_toCountry;
	ImageView flightIcon;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.flightsearch);
		
		// Both drawer titles start as the activity label.
		mTitle = mDrawerTitle = getTitle();
		_drawerLayout = (LinearLayout) findViewById(R.id.list_slidermenu);
		
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// The toggle uses the previoussearch drawable and the open/close strings. Its overrides
		// restore the titles when the drawer settles.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.previoussearch, R.string.drawer_open,
				R.string.drawer_close) {

			/** Called when a drawer has settled in a completely closed state */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely open state */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
				invalidateOptionsMenu(); // creates call to
											// onPrepareOptionsMenu()
			}
		};
		// Registers the toggle so that the drawer's open and close callbacks reach it.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

		// This runs after setContentView so that the content root passed to FontChangeCrawler
		// already holds the inflated layout.
		FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(),
				"dinmedium.ttf");
		fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

		getActionBar().setTitle("Flights");
		// Gives the action bar a fully opaque, alpha 255, solid background.
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(255, 0, 153, 203)));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		ImageView	imgLogo = (ImageView) findViewById(android.R.id.home);
		// The cast requires the home icon's parent to use FrameLayout params; any other parent
		// throws ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) imgLogo.getLayoutParams();
		params.bottomMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 10;
		params.leftMargin	= 10;
		imgLogo.setPadding(10, 10,10, 10);
		
		pref	= PreferenceManager.getDefaultSharedPreferences(this);
		// The form starts as a round trip; the radio listener switches this when the user changes
		// it.
		tripType	= "Round Trip";
		
		dateFormat=new SimpleDateFormat("dd MMM, yyyy");
		_adultSpinner = (EditText) findViewById(R.id.adult);
		_childSpinner = (EditText) findViewById(R.id.child);
		_infantSpinner = (EditText) findViewById(R.id.infant);
		_travellersLayout = (RelativeLayout) findViewById(R.id.travelersLayout);
		
		_fromLayout 	= (LinearLayout) findViewById(R.id.from);
		_toLayout	= (LinearLayout) findViewById(R.id.to);
		
		_fromCountry	= (TextView) findViewById(R.id.fromCountry);
		_toCountry	= (TextView) findViewById(R.id.toCountry);
		_fromAirportName	= (TextView) findViewById(R.id.fromaiportname);
		_toAirportName	= (TextView) findViewById(R.id.toairportname);
		
		classType = (Spinner) findViewById(R.id.classTypeSpinner);
		RelativeLayout classtypeLayout = (RelativeLayout) findViewById(R.id.classtypeLayout);
		classtypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				classType.performClick();
			}
		});
		LinearLayout departureDate = (LinearLayout) findViewById(R.id.departuredate);
		LinearLayout returnDateLayout = (LinearLayout) findViewById(R.id.returndate);
		_previousLayout = (RelativeLayout) findViewById(R.id.previousLayout);
		_previousSearchLayout = (LinearLayout) findViewById(R.id.previoussearch);
		departureDateText = (TextView) findViewById(R.id.date);
		returnDateText = (TextView) findViewById(R.id.date1);
		departureDayText = (TextView) findViewById(R.id.day);
		returnDayText = (TextView) findViewById(R.id.day1);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		_oneWay = (RadioButton) findViewById(R.id.oneway);
		_roundTrip = (RadioButton) findViewById(R.id.roundtrip);
		final Button searchButton = (Button) findViewById(R.id.flightsearch);
		RelativeLayout searchLayout	= (RelativeLayout) findViewById(R.id.search);
		searchLayout.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		
		// Departure defaults to today. The box shows only the part before the comma, and the
		// weekday box shows the day name.
		deptDate	= dateFormat.format(new Date().getTime());
		String[] date	= dateFormat.format(new Date().getTime()).split(",");
		departureDateText.setText(date[0]);
		Calendar departure_day = Calendar.getInstance();
		departure_day.setTime(new Date());
		// getWeekdays is indexed from Calendar.SUNDAY, so DAY_OF_WEEK indexes it directly.
		departureDayText.setText(new DateFormatSymbols().getWeekdays()[departure_day.get(Calendar.DAY_OF_WEEK)]);
		
		// nextYear and firstSelectableDay bound the selectable dates and are used to range-check the default
		// return date.
		nextYear = Calendar.getInstance();
        // Order matters here: add a year, clear the time, then step back one minute. This gives
        // 23:59 on the day before the same date next year, so that date itself fails betweenDates.
        nextYear.add(Calendar.YEAR, 1);
        setMidnight(nextYear); // resets hour, minutes, seconds and millis - so the calendar display 12 months from "today", not from "now"
        nextYear.add(Calendar.MINUTE, -1); // make sure you can select "now + 1 year", but not "now + 1 year + 1 second"
        firstSelectableDay = Calendar.getInstance();
        setMidnight(firstSelectableDay); // this is the first day that you can select
		
		// Return defaults to tomorrow, one calendar day after now, formatted the same way as
		// departure.
		Calendar return_day = Calendar.getInstance();
		return_day.setTime(new Date());
		return_day.add(Calendar.DATE, 1);
		returnDate	= dateFormat.format(return_day.getTime());
		String[] returnRowDate = dateFormat.format(return_day.getTime()).split(",");
		returnDateText.setText(returnRowDate[0]);
		returnDayText.setText(new DateFormatSymbols().getWeekdays()[return_day.get(Calendar.DAY_OF_WEEK)]);
		// The city text views take no keyboard input. Taps on the surrounding layouts open
		// AirportsList instead.
		_fromCountry.setInputType(InputType.TYPE_NULL);
		_fromCountry.setCursorVisible(false);
		_toCountry.setInputType(InputType.TYPE_NULL);
		_toCountry.setCursorVisible(false);
		Log.v("FLIGHT SEARCH","from city onfocus before : "+_fromCountry.hasFocus());
		// Request code 2 marks the departure airport; onActivityResult uses it to write the from*
		// preferences.
		_fromLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(FlightSearch.this, AirportsList.class);
				startActivityForResult(in, 2);
			}
		});
		// Request code 3 marks the arrival airport and leads to the to* preferences.
		_toLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent in = new Intent(FlightSearch.this, AirportsList.class);
				startActivityForResult(in, 3);
			}
		});
		Log.v("FLIGHT SEARCH","from city onfocus after : "+_fromCountry.hasFocus());
		// Initial counts are 1 adult and none of the others, in the "N LABEL" form the parsers
		// expect.
		_adultSpinner.setText("1 ADULT");
		_childSpinner.setText("0 CHILD");
		_infantSpinner.setText("0 INFANT");
		
		// Removing the key listener blocks typing while the field still receives clicks, which
		// open the travellers dialog.
		_adultSpinner.setKeyListener(null);	
		_adultSpinner.setCursorVisible(false);
		_childSpinner.setKeyListener(null);	
		_childSpinner.setCursorVisible(false);
		_infantSpinner.setKeyListener(null);	
		_infantSpinner.setCursorVisible(false);
		
		// All four views go to this activity's onClick, which opens the same travellers dialog.
		_travellersLayout.setOnClickListener(this);
		_adultSpinner.setOnClickListener(this);
		_childSpinner.setOnClickListener(this);
		_infantSpinner.setOnClickListener(this);
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				Log.v("BOOKING A TRIP", "radio group");
				// Looked up again here because the local in onCreate is not final and cannot be
				// captured.
				LinearLayout returnDateLayout = (LinearLayout) findViewById(R.id.returndate);
				if (checkedId == R.id.oneway) {
					tripType	= "One Way";
					Log.v("BOOKING A TRIP", "one way");
					// INVISIBLE keeps the return box's space, so the layout does not shift when
					// toggling.
					returnDateLayout.setVisibility(View.INVISIBLE);
				} else if (checkedId == R.id.roundtrip) {
					// The return date is recomputed as departure plus one day. If that falls
					// outside [firstSelectableDay, nextYear), it steps back to the departure day
					// itself. For example, a departure on the last selectable day gives a return
					// on that same day.
					Calendar return_day = Calendar.getInstance();
					try {
						return_day.setTime(dateFormat.parse(deptDate));
						return_day.add(Calendar.DATE, 1);
						if(!betweenDates(return_day, firstSelectableDay, nextYear)){
							return_day.add(Calendar.DATE, -1);
						}
					} catch (ParseException e) {
						e.printStackTrace();
					}
					
					returnDate	= dateFormat.format(return_day.getTime());
					String[] returnRowDate = dateFormat.format(return_day.getTime()).split(",");
					returnDateText.setText(returnRowDate[0]);
					Log.v("BOOKING A TRIP", "roundtrip");
					tripType	= "Round Trip";
					returnDateLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Request code 1 is shared by both date pickers. Both current dates are sent so the
		// calendar can show the range.
		departureDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {

				Intent intent	= new Intent(FlightSearch.this, CalendarView.class);
				intent.putExtra("TripType", tripType);
				intent.putExtra("DateType", "Departure");
				intent.putExtra("deptDate", deptDate);
				intent.putExtra("returnDate", returnDate);
				startActivityForResult(intent, 1);
			}
		});
		
		returnDateLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent	= new Intent(FlightSearch.this, CalendarView.class);
				intent.putExtra("TripType", tripType);
				intent.putExtra("DateType", "Return");
				intent.putExtra("deptDate", deptDate);
				intent.putExtra("returnDate", returnDate);
				// The ToDate flag marks the return picker; the departure picker omits it.
				intent.putExtra("ToDate", true);
				startActivityForResult(intent, 1);
			}
		});
		
		db = new PreviousFlightSearch(this);
		  // The "..." defaults are the placeholders that the search click treats as "no city
		  // chosen".
		  if(pref!=null)
		  {
			  _fromCountry.setText(pref.getString("fromcityName","..."));
			  _toCountry.setText(pref.getString("tocityName","..."));
			  // Empty if no airport was picked before; it stays empty until AirportsList returns
			  // one.
			  fromAirportCode	= pref.getString("fromcountryCode","");
			  toAirportCode	= pref.getString("tocountryCode","");
			  _fromAirportName.setText(pref.getString("fromairportName","..."));
			  _toAirportName.setText(pref.getString("toairportName","..."));
		  }
		// Opens or closes the drawer on the end side, the same side that back press and row taps
		// close.
		_previousLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
					mDrawerLayout.closeDrawer(Gravity.END);
				} else {
					mDrawerLayout.openDrawer(Gravity.END);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back closes an open drawer first and leaves the activity only when the drawer is already
		// closed.
		if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
			mDrawerLayout.closeDrawer(Gravity.END);
		}else{
			super.onBackPressed();
		}
	}

	/**
	 * One stored search. passengers is the sum of adults, children and infants. direct is the raw
	 * ZDIRECT integer.
	 */
	class PreviousSearchHolder
    {
            String fromCountry,toCountry,fromCity,toCity,deptTime,arrivalTime;
            int passengers;
            String classType,tripType;
            int adults,children,infants,direct;
            public PreviousSearchHolder(String fromCountry,String toCountry,String fromCity,String toCity,String deptTime,String arrivalTime,int passengers,String classType,String tripType,int adults,int children,int infants,int direct)
            {
                    this.fromCountry=fromCountry;
                    this.toCountry=toCountry;
                    this.fromCity=fromCity;
                    this.toCity=toCity;
                    this.deptTime=deptTime;
                    this.arrivalTime=arrivalTime;
                    this.passengers=passengers;
                    this.classType=classType;
                    this.tripType=tripType;
                    this.adults=adults;
                    this.children=children;
                    this.infants=infants;
                    this.direct=direct;
            }
    }

	/**
	 * Walks the cursor row by row into holders, then rebuilds the drawer rows from them. An empty
	 * cursor hides the previous-search layout.
	 */
	private void getRecentSearchList() {
		Cursor c = db.retrievePreviousSearch();
		if (c.getCount() > 0) {
			_previousSearchLayout.setVisibility(View.VISIBLE);
			_previousArrayList	= new ArrayList<PreviousSearchHolder>();
			c.moveToFirst();
			for (int i = 0; i < c.getCount(); i++) {
				Log.v("FLIGHT SEARCH","TIMESTAMP "+c.getString(c.getColumnIndex("ZTIMESTAMP")));
				// ZPASSENGERS is "adults@children@infants". For example, "2@1@0" gives a total of
				// 3. A value with fewer than three parts throws ArrayIndexOutOfBoundsException,
				// and a non-numeric part throws NumberFormatException.
				int totalAdtChildInfa   = Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[0]) + Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[1]) + Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[2]);
				Log.v("FLIGHT SEARCH ", "DIRECT FLIGHT INT  : "+c.getInt(c.getColumnIndex("ZDIRECT")));
				PreviousSearchHolder previousSearch=new PreviousSearchHolder(c.getString(c.getColumnIndex("ZFROMCOUNTRY")), c.getString(c.getColumnIndex("ZTOCOUNTRY")), c.getString(c.getColumnIndex("ZFROMCITY")), c.getString(c.getColumnIndex("ZTOCITY")), c.getString(c.getColumnIndex("ZDEPTTIME")), c.getString(c.getColumnIndex("ZARRIVALTIME")), totalAdtChildInfa, c.getString(c.getColumnIndex("ZCLASSTYPE")), c.getString(c.getColumnIndex("ZTRIPTYPE")), Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[0]), Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[1]), Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[2]),c.getInt(c.getColumnIndex("ZDIRECT")));
				_previousArrayList.add(previousSearch);
				c.moveToNext();
			}

		}else{
			_previousSearchLayout.setVisibility(View.GONE);
		}
		// The cursor is closed before any views are built; everything needed has already been
		// copied into holders.
		c.close();
		if (_previousArrayList != null && _previousArrayList.size() > 0) {
			// Clearing first keeps repeated onResume calls from stacking duplicate rows.
			_previousSearchLayout.removeAllViews();
			for (int i = 0; i < _previousArrayList.size(); i++) {
				previousSearchView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.previousflightsearch,null);
				TextView from = (TextView) previousSearchView.findViewById(R.id.from);
				TextView to = (TextView) previousSearchView.findViewById(R.id.to);
				TextView dept = (TextView) previousSearchView.findViewById(R.id.dept);
				TextView arrival = (TextView) previousSearchView.findViewById(R.id.arrival);
				TextView seperator = (TextView) previousSearchView.findViewById(R.id.textView5);
				TextView passengers = (TextView) previousSearchView.findViewById(R.id.passengers);

				from.setText(_previousArrayList.get(i).fromCity);
				to.setText(_previousArrayList.get(i).toCity);
				// Only the day and month before the comma are shown for each date.
				dept.setText(_previousArrayList.get(i).deptTime.split(",")[0]);
				arrival.setText(_previousArrayList.get(i).arrivalTime.split(",")[0]);
				// Round trips show "dept - arrival"; one-way rows show only the departure.
				if (!_previousArrayList.get(i).tripType.equalsIgnoreCase("One Way")) {
					seperator.setText(" - ");
					
					arrival.setText(_previousArrayList.get(i).arrivalTime.split(",")[0]);
					
				} else {
					arrival.setText("");
					seperator.setText("");
				}

				passengers.setText(Integer.toString(_previousArrayList.get(i).passengers));
				_previousSearchLayout.addView(previousSearchView);
				Log.v("FLIGHT SEARCH ","DIRECT FLIGHT arraylist  : "+_previousArrayList.get(i).direct);
				// Copied into a final local so that each listener keeps its own row index.
				final int pos = i;
				previousSearchView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View view) {
						showDataFromPreviousSearch(_previousArrayList.get(pos).fromCountry, _previousArrayList.get(pos).toCountry, _previousArrayList.get(pos).fromCity, _previousArrayList.get(pos).toCity, _previousArrayList.get(pos).deptTime, _previousArrayList.get(pos).arrivalTime, _previousArrayList.get(pos).passengers, _previousArrayList.get(pos).classType, _previousArrayList.get(pos).tripType,_previousArrayList.get(pos).adults,_previousArrayList.get(pos).children,_previousArrayList.get(pos).infants,_previousArrayList.get(pos).direct);
						// The drawer closes after the form is refilled, so the user sees the
						// restored values.
						mDrawerLayout.closeDrawer(Gravity.END);
					}
				});
			}
		}
	}

	private void showDataFromPreviousSearch(String fromCountry,
			String toCountry, String fromCity, String toCity, String deptTime,
			String arrivalTime, int passengers, String classType,
			String tripType, int adults,int children,int infants,int direct) {
		System.out.println("FlightSearch.showDataFromPreviousSearch==============");
		
		
		// Changing the radio selection fires the radio listener, which may set returnDate from the
		// old deptDate. It runs before the dates below are assigned, so those assignments win.
		if(tripType.equalsIgnoreCase("One Way")){
			_oneWay.setChecked(true);
		}else{
			_roundTrip.setChecked(true);
		}
		
		_fromCountry.setText(fromCity);
		_toCountry.setText(toCity);
		// The stored codes are searched and their countries decide the round trip type.
		fromAirportCode	= fromCountry.split("_")[0];
		toAirportCode	= toCountry.split("_")[0];
		// Stored airport fields are "code_country". For example, "ABC_XY" gives code "ABC" and
		// country "XY". The countries are written to preferences because the search click compares
		// them there.
		setSharedPreferenceValues("fromairportcountry", fromCountry.split("_")[1]);
		setSharedPreferenceValues("toairportcountry", toCountry.split("_")[1]);
		
		// A stored departure already past is replaced with today. Parsed dates are midnight, so a
		// departure stored for today also counts as before now, but it is replaced with the same
		// day.
		deptDate	= deptTime;
		try {
			Date deptDate_format = dateFormat.parse(deptDate);
			if(deptDate_format.before(new Date())){
				deptDate	= dateFormat.format(new Date().getTime());
				String[] date	= deptDate.split(",");
				departureDateText.setText(date[0]);
			}else{
				String[] date	= deptDate.split(",");
				departureDateText.setText(date[0]);
			}
			
			Calendar departure_day = Calendar.getInstance();
			// Parsed again to derive the weekday for whichever departure was kept.
			departure_day.setTime(dateFormat.parse(deptDate));
			departureDayText.setText(new DateFormatSymbols().getWeekdays()[departure_day.get(Calendar.DAY_OF_WEEK)]);
			
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if(!tripType.equalsIgnoreCase("One Way")){
			returnDate	= arrivalTime;
			try {
				Date retrunDate_format = dateFormat.parse(arrivalTime);
				// A parsed return is midnight, so only a later day passes the after check. A
				// return stored for today counts as past and becomes tomorrow.
				if(retrunDate_format.after(new Date()) || retrunDate_format.equals(new Date())){
					returnDateText.setText(returnDate.split(",")[0]);
				}else{
					Calendar alternateReturnDate = Calendar.getInstance();
					alternateReturnDate.setTime(new Date());
					alternateReturnDate.add(Calendar.DATE, 1);
					returnDate	= dateFormat.format(alternateReturnDate.getTime());
					returnDateText.setText(returnDate.split(",")[0]);
				}
				Calendar return_day = Calendar.getInstance();
				return_day.setTime(dateFormat.parse(returnDate));
				returnDayText.setText(new DateFormatSymbols().getWeekdays()[return_day.get(Calendar.DAY_OF_WEEK)]);
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
		}
		// Maps the stored class names to spinner positions 1 through 4. Any other name leaves the
		// current selection unchanged.
		if (classType.equalsIgnoreCase("Economy")) {
			this.classType.setSelection(1);
		}else if (classType.equalsIgnoreCase("First")) {
			this.classType.setSelection(2);
		}else if (classType.equalsIgnoreCase("Business")) {
			this.classType.setSelection(3);
		}else if (classType.equalsIgnoreCase("Premium Economy")) {
			this.classType.setSelection(4);
		}
		
		// Counts of 0 or 1 take the singular label and larger ones the plural. For example, 0
		// gives "0 ADULT" and 2 gives "2 ADULTS", which keeps the parsed "N LABEL" format.
		if(adults <= 1){
			_adultSpinner.setText(adults+" ADULT");
		}else{
			_adultSpinner.setText(adults+" ADULTS");
		}
		if(children <= 1){
			_childSpinner.setText(children+" CHILD");
		}else{
			_childSpinner.setText(children+" CHILDS");
		}
		if(infants <= 1){
			_infantSpinner.setText(infants+" INFANT");
		}else{
			_infantSpinner.setText(infants+" INFANTS");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from either date picker. Each extra is optional, so a picker may return
		// only the date it changed.
		if(requestCode	== 1 && data != null){
			
			if(data.hasExtra("deptDate")){
				
				deptDate	= data.getStringExtra("deptDate");
				String[] date	= deptDate.split(",");
				departureDateText.setText(date[0]);
				
			}
			if(data.hasExtra("returnDate")){
				
				returnDate	= data.getStringExtra("returnDate");
				String[] date	= returnDate.split(",");
				returnDateText.setText(date[0]);
			}
			if(data.hasExtra("deptDay")){
				
				departureDayText.setText(data.getStringExtra("deptDay"));
			}
			if(data.hasExtra("returnDay")){
				
				returnDayText.setText(data.getStringExtra("returnDay"));
			}
		}else if(requestCode	== 2)
		{
			// data is null when AirportsList closes without a result; the previous airport then
			// stays.
			if(data!=null)
			{
				fromAirportCode	= data.getStringExtra("AIRPORT");
				String city = data.getStringExtra("CITYNAME");
				String airportName = data.getStringExtra("AIRPORTNAME");
				String airportCountry = data.getStringExtra("AIRPORTCOUNTRY");
				System.out.println("FlightSearch.onActivityResult............... "+airportCountry);
				fromcountry = airportCountry;
				// Persisting the choice lets onCreate restore it next time. fromairportcountry is
				// the value the search click compares.
				Editor editor = pref.edit();
				editor.putString("fromcountryCode",fromAirportCode);		
				editor.putString("fromcityName",city);
				editor.putString("fromairportName",airportName);
				editor.putString("fromairportcountry",airportCountry);
				
				editor.commit();
				if(_fromCountry!=null)
				{
					_fromCountry.setText(city);
					_fromAirportName.setText(airportName);
				}
			}
			// Focus is cleared in both branches even when nothing was chosen.
			_fromCountry.clearFocus();
			_toCountry.clearFocus();
		}
		else if(requestCode	== 3)
		{
			if(data!=null)
			{
				toAirportCode	= data.getStringExtra("AIRPORT");
				String cityName = data.getStringExtra("CITYNAME");
				String airportName = data.getStringExtra("AIRPORTNAME");
				String airportCountry = data.getStringExtra("AIRPORTCOUNTRY");
				System.out.println("FlightSearch.onActivityResult............... "+airportCountry);
				tocountry = airportCountry;
				// Mirrors the departure branch using the to* keys.
				Editor editor = pref.edit();
				editor.putString("tocountryCode",toAirportCode);
				editor.putString("tocityName", cityName);
				editor.putString("toairportName",airportName);
				editor.putString("toairportcountry", airportCountry);
				editor.commit();
				if(_toCountry!=null)
				{
				  _toCountry.setText(cityName);
				  _toAirportName.setText(airportName);
				}
				 
			}
			_fromCountry.clearFocus();
			_toCountry.clearFocus();
		}
	}

	/**
	 * Keeps adults plus children at 9 or fewer and infants no more than adults. For example,
	 * moving adults to 5 while children show 6 drops children to 4; choosing 3 infants with 2
	 * adults snaps infants back to 2.
	 */
	@Override
	public void onValueChange(NumberPicker picker, int oldVal, int newVal) 
	{
		if (mAdultPicker == picker) 
		{
			if (mChildPicker.getValue() + newVal > 9) {
				mChildPicker.setValue(9 - newVal);
			}
			if (mInfantPicker.getValue() > newVal && mInfantPicker.getValue() > 0) {
				mInfantPicker.setValue(newVal);
			}
		}
		else if(mChildPicker == picker)
		{
			
			if (newVal > 0) {
				// Adults give way to children here. For example, children 5 with adults 7 sets
				// adults to 4; infants above 4 then follow adults down.
				if (mAdultPicker.getValue() + newVal > 9) {
					mAdultPicker.setValue(9 - newVal);
					if (mAdultPicker.getValue() < mInfantPicker.getValue()) {
						mInfantPicker.setValue(mAdultPicker.getValue());
					}
				}
			}
		}else if(mInfantPicker == picker)
		{
			if (newVal > 0) {
				if (newVal > mAdultPicker.getValue()) {
					mInfantPicker.setValue(mAdultPicker.getValue());
				}
			}
		}
		// Labels are refreshed after every change, so DONE copies the right singular or plural
		// word.
		if(mAdultPicker.getValue() <= 1){
			_adult.setText("ADULT");
		}else{
			_adult.setText("ADULTS");
		}
		if(mChildPicker.getValue() <= 1){
			_child.setText("CHILD");
		}else{
			_child.setText("CHILDS");
		}
		if(mInfantPicker.getValue() <= 1){
			_infant.setText("INFANT");
		}else{
			_infant.setText("INFANTS");
		}
	}

	@Override
	public void onClick(View v) {
		// The travellers dialog is built from scratch on every open, which replaces the picker and
		// label fields.
		if (v.getId() == R.id.travelersLayout || v.getId() == R.id.adult || v.getId() == R.id.child || v.getId() == R.id.infant) 
		{
				LayoutInflater inflater = LayoutInflater.from(FlightSearch.this);
				View numberPickerTraveller = inflater.inflate(R.layout.numberpicker, null);
				travellersDialog	= new AlertDialog.Builder(FlightSearch.this).setView(numberPickerTraveller).setTitle("Choose number of travellers").setPositiveButton("DONE", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DONE writes "N LABEL" back into each field. CANCEL leaves the fields as
						// they were.
						_adultSpinner.setText(mAdultPicker.getValue()+" "+_adult.getText().toString());
						_childSpinner.setText(mChildPicker.getValue()+" "+_child.getText().toString());
						_infantSpinner.setText(mInfantPicker.getValue()+" "+_infant.getText().toString());
					}
				}).setNegativeButton("CANCEL", null).create();
				mAdultPicker = (NumberPicker) numberPickerTraveller.findViewById(R.id.numpicker1);
				mChildPicker = (NumberPicker) numberPickerTraveller.findViewById(R.id.numpicker2);
				mInfantPicker = (NumberPicker) numberPickerTraveller.findViewById(R.id.numpicker3);
				_adult	= (TextView) numberPickerTraveller.findViewById(R.id.adult);
				_child	= (TextView) numberPickerTraveller.findViewById(R.id.child);
				_infant	= (TextView) numberPickerTraveller.findViewById(R.id.infant);
				
				// Adults range over 1–9, children 0–8, infants 0–9. With at least one adult, the
				// child maximum of 8 fits the total of 9.
				mAdultPicker.setMaxValue(9);
				mAdultPicker.setMinValue(1);
				mChildPicker.setMaxValue(8);
				mChildPicker.setMinValue(0);
				mInfantPicker.setMaxValue(9);
				mInfantPicker.setMinValue(0);
				
				// This assumes the picker's first child is its EditText. Making it unfocusable
				// with no input type stops typed values, so counts change only by scrolling.
				EditText adultPickerText	= (EditText) mAdultPicker.getChildAt(0);
				adultPickerText.setFocusable(false);
				adultPickerText.setInputType(InputType.TYPE_NULL);
				EditText childPickerText	= (EditText) mChildPicker.getChildAt(0);
				childPickerText.setFocusable(false);
				childPickerText.setInputType(InputType.TYPE_NULL);
				EditText infantPickerText	= (EditText) mInfantPicker.getChildAt(0);
				infantPickerText.setFocusable(false);
				infantPickerText.setInputType(InputType.TYPE_NULL);
				
				mAdultPicker.setOnValueChangedListener(this);
				mChildPicker.setOnValueChangedListener(this);
				mInfantPicker.setOnValueChangedListener(this);
				
					// Seeds each picker from the leading number of its field. For example, "2
					// ADULTS" gives 2.
					mAdultPicker.setValue(Integer.parseInt(_adultSpinner.getText().toString().split(" ")[0]));
					mChildPicker.setValue(Integer.parseInt(_childSpinner.getText().toString().split(" ")[0]));
					mInfantPicker.setValue(Integer.parseInt(_infantSpinner.getText().toString().split(" ")[0]));
				if(mAdultPicker.getValue() <= 1){
					_adult.setText("ADULT");
				}else{
					_adult.setText("ADULTS");
				}
				if(mChildPicker.getValue() <= 1){
					_child.setText("CHILD");
				}else{
					_child.setText("CHILDS");
				}
				if(mInfantPicker.getValue() <= 1){
					_infant.setText("INFANT");
				}else{
					_infant.setText("INFANTS");
				}
				// Not cancelable: only DONE or CANCEL dismiss the dialog.
				travellersDialog.setCancelable(false);
				if(travellersDialog!=null && !travellersDialog.isShowing())
				travellersDialog.show();
		}else if(v.getId()	== R.id.search || v.getId()	== R.id.flightsearch){
			
			// "..." is the placeholder set when no city was chosen.
			if(_fromCountry.getText().toString().equalsIgnoreCase("..."))
			{
				showAlert("Required","Departure city is required !");
			}
			else if(_toCountry.getText().toString().equalsIgnoreCase("..."))
			{
				showAlert("Required","Arrival city is required !");
			}
			else if(_fromCountry.getText().toString().equalsIgnoreCase(_toCountry.getText().toString()))
			{
				// Cities are compared by displayed name, ignoring case.
				showAlert("","Departure and Arrival city cannot be same");
			}
			else
			{	
			    PreviousFlightSearch db = new PreviousFlightSearch(this);
				
				// A one-way search is stored with an empty return date, so its drawer row shows no
				// arrival.
				if(tripType.equalsIgnoreCase("One Way"))
					returnDate = "";
				
				// Codes are stored as "code_country" and counts as "adults@children@infants", for
				// example "2@1@0", the formats that showDataFromPreviousSearch and
				// getRecentSearchList split.
				db.insertSearchedFlights(fromAirportCode+"_"+pref.getString("fromairportcountry", "..."), toAirportCode+"_"+pref.getString("toairportcountry", "..."),_fromCountry.getText().toString(), _toCountry.getText().toString(), deptDate, returnDate, _adultSpinner.getText().toString().split(" ")[0]+"@"+_childSpinner.getText().toString().split(" ")[0]+"@"+_infantSpinner.getText().toString().split(" ")[0], ((Spinner) findViewById(R.id.classTypeSpinner)).getSelectedItem().toString(), tripType,deptDate,returnDate);
				db.close();
				if(radioGroup.getCheckedRadioButtonId() == R.id.roundtrip)
				{
					System.out.println("FlightSearch.onClick"+pref.getString("fromairportcountry", "..."));
					System.out.println("FlightSearch.onClick"+pref.getString("toairportcountry", "..."));
					// For a round trip within one country (equal preference values), the user
					// chooses round (travel type 1) or special (type 2). Across countries, type 2
					// is used directly.
					if(pref.getString("fromairportcountry", "...").equals(pref.getString("toairportcountry", "...")))
					{	
						AlertDialog.Builder builder = new AlertDialog.Builder(this);
					    builder.setTitle("Choose round trip type");
					    LayoutInflater inflater = LayoutInflater.from(FlightSearch.this);
						final View roundTripType = inflater.inflate(R.layout.round_trip_type, null);
						final RadioGroup tripTypeRadioGroup = (RadioGroup) roundTripType.findViewById(R.id.tripTypeRadioGroup);
						final RadioButton specialRadioButton = (RadioButton) roundTripType.findViewById(R.id.specialRadioButton);
						final RadioButton roundRadioButton = (RadioButton) roundTripType.findViewById(R.id.roundRadioButton);
						roundRadioButton.setChecked(true);
						// Keeps exactly one of the two trip-type buttons checked.
						tripTypeRadioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
							
							@Override
							public void onCheckedChanged(RadioGroup group, int checkedId) {
								if(checkedId == R.id.specialRadioButton)
								{
									if(roundRadioButton.isChecked())
									{
										roundRadioButton.setChecked(false);
										specialRadioButton.setChecked(true);
									}
								}
								else if(checkedId == R.id.roundRadioButton)
								{
									if(specialRadioButton.isChecked())
									{
										specialRadioButton.setChecked(false);
										roundRadioButton.setChecked(true);
									}
								}
							}
						});
						builder.setPositiveButton("OK",new DialogInterface.OnClickListener() {
		                    public void onClick(DialogInterface dialog, int which) {
		                         Intent traveller = new Intent(FlightSearch.this, NavigationDrawer.class);
		                         if(tripTypeRadioGroup.getCheckedRadioButtonId() == R.id.specialRadioButton)
		                         {
		                        	 ((Application) getApplication()).setTravelType(2);
		                        	 traveller.putExtra("TravelType", 2);
		                        	 setSharedPreferenceValues("traveltype","2");
		                         }
		                         else if(tripTypeRadioGroup.getCheckedRadioButtonId() == R.id.roundRadioButton)
		                         {
		                        	 ((Application) getApplication()).setTravelType(1);
		                        	 traveller.putExtra("TravelType", 1);
		                        	 setSharedPreferenceValues("traveltype","1");
		                         }
		                         // setValues runs before the activity starts, so NavigationDrawer
		                         // finds the search in preferences and the Application object.
		                         setValues();
		                         startActivity(traveller);
		                     }
		                 });
					    builder.setView(roundTripType);
					    // Dismissing the dialog without OK starts nothing.
					    builder.setCancelable(true);
					    AlertDialog alert = builder.create();
				        alert.show();
					}
				
				else
				{
					Intent traveller = new Intent(FlightSearch.this,NavigationDrawer.class);
					((Application) getApplication()).setTravelType(2);
					traveller.putExtra("TravelType", 2);
					setSharedPreferenceValues("traveltype","2");
		            setValues();
					startActivity(traveller);
				}
				}
				else
				{
					Intent traveller = new Intent(FlightSearch.this,NavigationDrawer.class);
					// One-way searches use travel type 0.
					if(radioGroup.getCheckedRadioButtonId() == R.id.oneway)
					{
						setSharedPreferenceValues("traveltype","0");
						((Application) getApplication()).setTravelType(0);
					}
					else if(radioGroup.getCheckedRadioButtonId() == R.id.roundtrip)
					{
						setSharedPreferenceValues("traveltype","1");
						((Application) getApplication()).setTravelType(1);
					}
					setValues();
					startActivity(traveller);
				}
			}
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A listener with empty callbacks is set on every resume.
		classType.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
	// Rebuilding on each resume makes a search stored before leaving appear on return.
	getRecentSearchList();	
	}

	private void showAlert(String title,String msg)
	{
	  final AlertDialog.Builder alertPopup = new AlertDialog.Builder(FlightSearch.this);
      alertPopup.setTitle(title);
      alertPopup.setMessage(msg);
      // A null listener just dismisses the dialog.
      alertPopup.setPositiveButton("OK",null);
      alertPopup.create().show();
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.previoussearch, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home button closes the activity.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}else if (item.getItemId() == R.id.previoussearch) {
			// The menu item toggles the drawer by its content view.
			if (mDrawerLayout.isDrawerOpen(_drawerLayout)) {
				invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(_drawerLayout);
			} else {
				invalidateOptionsMenu();
				mDrawerLayout.openDrawer(_drawerLayout);
			}
		}
		return super.onOptionsItemSelected(item);
	}
	private void setValues(){

	((Application) getApplication()).setFromAirportCode(fromAirportCode);
	((Application) getApplication()).setToAirportCode(toAirportCode);
	((Application) getApplication()).setFromCity(_fromCountry.getText().toString());
	((Application) getApplication()).setToCity(_toCountry.getText().toString());
	((Application) getApplication()).setFromDate(deptDate);
	setSharedPreferenceValues("deptDate", deptDate);
	// For one-way trips the to-date equals the departure, because returnDate was blanked when the
	// search was stored.
	if(radioGroup.getCheckedRadioButtonId()==R.id.oneway){
		((Application) getApplication()).setToDate(deptDate);
		setSharedPreferenceValues("returnDate", deptDate);
	}else{
		((Application) getApplication()).setToDate(returnDate);
		setSharedPreferenceValues("returnDate", returnDate);
	}
	((Application) getApplication()).setAdults(_adultSpinner.getText().toString().split(" ")[0]);
	setSharedPreferenceValues("adultSpinnerData", _adultSpinner.getText().toString().split(" ")[0]);
	((Application) getApplication()).setChildren(_childSpinner.getText().toString().split(" ")[0]);
	setSharedPreferenceValues("childSpinnerData", _childSpinner.getText().toString().split(" ")[0]);
	((Application) getApplication()).setInfants(_infantSpinner.getText().toString().split(" ")[0]);
	setSharedPreferenceValues("infantSpinnerData", _infantSpinner.getText().toString().split(" ")[0]);
	((Application) getApplication()).setClassType(((Spinner)findViewById(R.id.classTypeSpinner)).getSelectedItem().toString());
	setSharedPreferenceValues("classtype", ((Spinner)findViewById(R.id.classTypeSpinner)).getSelectedItem().toString());
	}
	
	/**
	 * Stores a string value in the default shared preferences.
	 * @param prefkey : Key of the preference
	 * @param prefValue : Value of the preference key
	 */
	private void setSharedPreferenceValues(String prefkey,String prefValue){
		Editor editor = pref.edit();
		// Concatenating with "" turns a null key into the string "null".
		editor.putString(""+prefkey, prefValue);
		// commit writes synchronously, so the value is on disk before the next screen starts.
		editor.commit();
	}
    

	/** Clears the time of day, so that the calendar bounds fall on midnight. */
	public static void setMidnight(Calendar cal) {
		// Clears every time field down to milliseconds, which puts the calendar at the start of
		// its day.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	/** True when date is min or later and before max. */
	public static boolean betweenDates(Calendar date, Calendar min, Calendar max) {
		// min is inclusive and max is exclusive. For example, date equal to min gives true and
		// date equal to max gives false.
		return (date.equals(min) || date.after(min)) && date.before(max);
	}
}
