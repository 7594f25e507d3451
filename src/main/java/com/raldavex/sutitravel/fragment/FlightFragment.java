/*
 * Drives a flight search form: origin and destination airports, departure and return dates, trip
 * type, traveller counts and cabin class, then records the search and opens the NavigationDrawer
 * screen. onCreate reads optional intent extras that prefill the form, and onCreateView binds the
 * views, wires every listener and fills defaults from those extras or from default
 * SharedPreferences. The airport pickers (request codes 2 and 3) and the date picker (request code
 * 1) report back through onActivityResult, which updates the labels, the deptDate and returnDate
 * strings and the stored preferences. Each onResume rebuilds the recent-search rows from
 * PreviousFlightSearch, and tapping a row refills the form through showDataFromPreviousSearch.
 * Dates travel as strings in the one shared dateFormat pattern, and labels such as "2 Adults" are
 * the source that the dialog, the stored search and setValues parse counts back from.
 */
package com.raldavex.sutitravel.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.timessquare.CalendarPickerView;
import com.raldavex.sutitravel.AirportsList;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.CalendarView;
import com.raldavex.sutitravel.FlightSearch;
import com.raldavex.sutitravel.NavigationDrawer;
import com.raldavex.sutitravel.PreviousFlightSearch;
import com.raldavex.sutitravel.R;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Form state lives in package-private fields shared by the anonymous listeners, and the visible
 * labels double as state, since later steps read codes, counts and class back out of their text.
 */
public class FlightFragment extends Fragment{
	TextView toairport, fromairport, adulttextview, childtextview, infanttextview, classtypetv, searchescount,
	adulttv, childtv, infanttv, fromCountry, toCountry, departuredatetext, returndatetext, departuredaytext, 
	returndaytext, departuremonth, returnmonth;
	/**
	 * deptDate and returnDate hold dates formatted with dateFormat; they are sent to CalendarView,
	 * parsed to derive defaults, stored with each search and copied by setValues, and returnDate
	 * is set to "" before a one way search is stored.
	 */
	String toAirportCode, fromAirportCode, classtype, deptDate, returnDate;
	Button adultdecrement, adultincrement, childincrement, childdecrement, infantincrement, infantdecrement, continuebutton, searchbutton;
	ImageView image_interchange;
	RadioButton radiooneway, radioroundtrip; 
	RadioGroup radioGroup, classRadioGroup ;
	/**
	 * Working traveller counts while the dialog is open; they are seeded from the main labels each
	 * time it opens and written back to those labels only by Continue.
	 */
	int adultvalue, childvalue, infantvalue;
	LinearLayout travellerslayout, _previousSearchLayout;
	/**
	 * Set to the AIRPORTCOUNTRY extra of the last origin or destination pick; the travel type
	 * check reads the same values from preferences instead of these fields.
	 */
	String tocountry = "", fromcountry="";
	SharedPreferences pref;
	/**
	 * Created in onCreateView and used for every date parse and format here, so deptDate,
	 * returnDate and saved searches must all follow its pattern or parsing throws ParseException;
	 * month abbreviations follow the default locale.
	 */
	SimpleDateFormat dateFormat;
	/**
	 * Either "One Way" or "Round Trip"; it starts as "Round Trip" and then follows the trip radio
	 * group through its listener.
	 */
	String tripType;
	ArrayList<PreviousSearchHolder> _previousArrayList;
	LinearLayout _drawerLayout;
	/**
	 * Opened at the end of onCreateView and queried in onResume by getRecentSearchList, which
	 * relies on onCreateView having run first in the fragment lifecycle.
	 */
	PreviousFlightSearch db;
	View previousSearchRow;
	/**
	 * Filled in onCreate only when an "origin" extra is present; chatbotorigin being non-null is
	 * what makes onCreateView prefill the form from these values and skip the preference and
	 * today-based defaults.
	 */
	String chatbotorigin, chatbotdestination, chatbotdepton, chatbotreturnon, chatbotdeptday, chatbotreturnday, chatbotorgincity, chatbotdestinationcity,chatbotravelclass,chatbottriptype;
	int chatbotadult, chatbotchild, chatbotinfant;
	/**
	 * Bounds for the default return date: firstSelectableDay is today after
	 * FlightSearch.setMidnight, and nextYear is one minute before the same point a year ahead.
	 */
	Calendar nextYear, firstSelectableDay;
	RelativeLayout _previousLayout, returnlayout ,departurelayout;
	ScrollView myscrollview;


	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		// Extras come from the hosting activity's intent, so the prefill depends on whatever
		// launched that activity.
		Intent intent=getActivity().getIntent();
		// Every other extra is read only when "origin" is present; the three counts fall back to 0
		// when their extra is missing.
		if(intent.hasExtra("origin")){
			chatbotadult=intent.getIntExtra("adults", 0);
			chatbotchild=intent.getIntExtra("children", 0);
			chatbotinfant=intent.getIntExtra("infants", 0);
			chatbotorigin=intent.getStringExtra("origin");
			chatbotdestination=intent.getStringExtra("destination");
			chatbotdepton=intent.getStringExtra("departOn");
			chatbotravelclass=intent.getStringExtra("travelClass");
			chatbottriptype=intent.getStringExtra("tripType");
			chatbotdeptday=intent.getStringExtra("depart_date");
			chatbotorgincity=intent.getStringExtra("origin_city_name");
			chatbotdestinationcity=intent.getStringExtra("destination_city_name");
			// The return date and weekday are optional; without "returnOn" chatbotreturnon stays
			// null and, because the today-based default block is skipped under prefill, the return
			// labels keep their inflated text.
			if(intent.hasExtra("returnOn")){
				chatbotreturnon=intent.getStringExtra("returnOn");
				chatbotreturnday=intent.getStringExtra("return_date");
			}
		}

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,

			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_flight_,

				container, false);
		travellerslayout=(LinearLayout) rootView.findViewById(R.id.travellerslayoutnew);
		returnlayout=(RelativeLayout) rootView.findViewById(R.id.returnlayout);
		departurelayout=(RelativeLayout)rootView.findViewById(R.id.departurelayout);
		radioGroup=(RadioGroup)rootView.findViewById(R.id.radiotabs);
		toairport=(TextView)rootView.findViewById(R.id.toairportname);
		fromairport=(TextView)rootView.findViewById(R.id.fromairportname);
		classtypetv=(TextView)rootView.findViewById(R.id.classtypetextview);
		adulttv=(TextView)rootView.findViewById(R.id.adulttext);
		childtv=(TextView)rootView.findViewById(R.id.childtext);
		infanttv=(TextView)rootView.findViewById(R.id.infanttext);
		searchescount=(TextView)rootView.findViewById(R.id.searchescount);
		image_interchange=(ImageView)rootView.findViewById((R.id.imageinterchange));
		myscrollview=(ScrollView)rootView.findViewById((R.id.myscrollview));
		searchbutton=(Button)rootView.findViewById(R.id.searchbutton);
		radiooneway=(RadioButton)rootView.findViewById(R.id.radiooneway);
		radioroundtrip=(RadioButton)rootView.findViewById(R.id.radioroundtrip);
		departuredatetext=(TextView)rootView.findViewById(R.id.departuredate);
		returndatetext=(TextView)rootView.findViewById(R.id.returndate);
		departuredaytext=(TextView)rootView.findViewById(R.id.departureday);
		returndaytext=(TextView)rootView.findViewById(R.id.returnday);
		departuremonth=(TextView)rootView.findViewById(R.id.departuremonth);
		returnmonth=(TextView)rootView.findViewById(R.id.returnmonth);
		fromCountry=(TextView)rootView.findViewById(R.id.fromairportcity);
		toCountry=(TextView)rootView.findViewById(R.id.toairportcity);
		// The pattern for all date strings here: splitting on ',' gives the "dd MMM" part, and
		// splitting that on ' ' gives the day number at [0] and the month abbreviation at [1],
		// shown in separate labels.
		dateFormat = new SimpleDateFormat("dd MMM, yyyy"); 

		// Default trip type before any prefill; the prefill block below may switch it to "One
		// Way".
		tripType="Round Trip";
		_previousLayout=(RelativeLayout)rootView.findViewById(R.id.previousLayout);
		_previousSearchLayout=(LinearLayout)rootView.findViewById(R.id.previoussearch);
		myscrollview.smoothScrollBy(0, _previousLayout.getTop());
		//swap origin and destination
		image_interchange.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// All four texts are read before any setText, since swapping in place would
				// otherwise overwrite one side before it had been copied to the other.
				String tempfrom =fromairport.getText().toString();
				fromairport.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move));
				String tempto = toairport.getText().toString();
				toairport.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move));
				String tempcountryfrom =fromCountry.getText().toString();
				fromCountry.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move));
				String tempcountryto = toCountry.getText().toString();
				toCountry.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.move));

				//rotate the interchange icon at this point
				RotateAnimation ranim = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
				ranim.setDuration(200);
				ranim.setInterpolator(new LinearInterpolator());
				image_interchange.startAnimation(ranim);
				// Only the four labels are swapped; fromAirportCode, toAirportCode and the stored
				// from/to preference values keep what they held.
				fromairport.setText(tempto);
				toairport.setText(tempfrom);
				fromCountry.setText(tempcountryto);
				toCountry.setText(tempcountryfrom);


			}
		});

		//settingupValues   
		if(chatbotorigin !=null){
			fromCountry.setText(chatbotorigin);
			toCountry.setText(chatbotdestination);
			fromairport.setText(chatbotorgincity);
			toairport.setText(chatbotdestinationcity);
			// Class codes map to labels: Y to Economy, C to Business, W to Premium Economy; any
			// other code leaves the class label as inflated.
			if(chatbotravelclass.equalsIgnoreCase("Y")){
				classtypetv.setText("Economy");
			}

			else if(chatbotravelclass.equalsIgnoreCase("C")){
				classtypetv.setText("Business");
			}
			else if(chatbotravelclass.equalsIgnoreCase("W")){
				classtypetv.setText("Premium Economy");
			}
			
		 // chatbotdepton must follow dateFormat's pattern: its "dd MMM" part feeds the day and
		 // month labels, and the round trip listener later parses deptDate with dateFormat.
		 deptDate=chatbotdepton;
			departuredatetext.setText(chatbotdepton.split(",")[0].split(" ")[0]);
			
			
			departuremonth.setText(chatbotdepton.split(",")[0].split(" ")[1]);
			  departuredaytext.setText(chatbotdeptday);

			if(chatbotreturnon!=null){
				returnDate =	chatbotreturnon;
				returndatetext.setText(chatbotreturnon.split(",")[0].split(" ")[0]);
				returnmonth.setText(chatbotreturnon.split(",")[0].split(" ")[1]);
				returndaytext.setText(chatbotreturnday);

			}
			// Trip type "OW" selects one way and hides the return block at once, and every other
			// value means round trip; the radio group listener is registered further down, so
			// these setChecked calls do not run its animated paths.
			if(chatbottriptype.equalsIgnoreCase("OW")){
				radiooneway.setChecked(true);
				tripType="One Way";
				returnlayout.setVisibility(View.GONE);
			}
			else{
				tripType = "Round Trip";
				radioroundtrip.setChecked(true);
				returnlayout.setVisibility(View.VISIBLE);
			}
			// Singular for 0 or 1 and plural from 2, matching the "N Adult" form that the
			// travellers dialog and the search button later split on the first space.
			if(chatbotadult <= 1){
				adulttv.setText(chatbotadult+" Adult");
			}
			else{
				adulttv.setText(chatbotadult +" Adults");
			}
			if(chatbotchild<=1){
				childtv.setText(chatbotchild+" Child" );
			}
			else{
				childtv.setText(chatbotchild+" Children" );
			}
			if(chatbotinfant<=1){
				infanttv.setText(chatbotinfant+" Infant");
			}
			else{
				infanttv.setText(chatbotinfant+" Infants");
			}


		}


		// Default SharedPreferences shared with onActivityResult, showDataFromPreviousSearch and
		// setValues; keys such as fromcountryCode and fromairportcountry are written in one method
		// and read in another.
		pref =PreferenceManager.getDefaultSharedPreferences(getActivity());
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Going one way slides the return block sideways by its own height while fading it
				// out over 400 ms, and sets it GONE only when the animation ends.
				if(checkedId == R.id.radiooneway){
					tripType="One Way";
					returnlayout.animate().translationX(returnlayout.getHeight()).alpha(0.0f).setDuration(400).setListener(new AnimatorListenerAdapter() {
		                @Override
		                public void onAnimationEnd(Animator animation) {
		                    super.onAnimationEnd(animation);
		                    returnlayout.setVisibility(View.GONE);
		                }
		            });
				}
				else if(checkedId == R.id.radioroundtrip){
					tripType="Round Trip";
					// Switching back slides and fades the block in over 300 ms and makes it
					// VISIBLE at the end, then recomputes a default return date from the current
					// deptDate.
					returnlayout.animate().translationX(0.0f).alpha(1.0f).setDuration(300).setListener(new AnimatorListenerAdapter() {
		                @Override
		                public void onAnimationEnd(Animator animation) {
		                    super.onAnimationStart(animation);
		                    returnlayout.setVisibility(View.VISIBLE);
		                }
		            });
					// After setMidnight, stepping back one minute leaves nextYear at the last
					// moment a date may take and still count as within the selectable year.
					nextYear = Calendar.getInstance();
					nextYear.add(Calendar.YEAR, 1);
					FlightSearch.setMidnight(nextYear);
					nextYear.add(Calendar.MINUTE, -1);
					firstSelectableDay = Calendar.getInstance();
					FlightSearch.setMidnight(firstSelectableDay);

					//default the return date to the day after departure, unless that falls outside the selectable year
					Calendar returnCalendar = Calendar.getInstance();
					Date today = new Date();
					returnCalendar.setTime(today);
					returnCalendar.add(Calendar.DATE, 1);
					try {
						// With deptDate parsed, the return becomes the next day; when that day
						// falls outside firstSelectableDay to nextYear per
						// FlightSearch.betweenDates it steps back one day, so a departure on the
						// last selectable day gets a return on that same day.
						returnCalendar.setTime(dateFormat.parse(deptDate));
						returnCalendar.add(Calendar.DATE, 1);

						if(!FlightSearch.betweenDates(returnCalendar, firstSelectableDay, nextYear)){
							returnCalendar.add(Calendar.DATE, -1);
						}



					} catch (ParseException e) {
						e.printStackTrace();
					}

					// This overwrites any return date chosen earlier, each time round trip is
					// selected.
					returnDate = dateFormat.format(returnCalendar.getTime());

					String chosenDate = dateFormat.format(returnCalendar.getTime());
					String[] chosen = chosenDate.split(",");
					returndatetext.setText(chosen[0].split(" ")[0]);
					returnmonth.setText(chosen[0].split(" ")[1]);

					// getWeekdays() is indexed by Calendar.DAY_OF_WEEK values 1 to 7, so the field
					// can index it directly; the name is cut to at most three characters, for
					// example "Wednesday" becomes "Wed".
					String dayOfTheWeek = new DateFormatSymbols().getWeekdays()[returnCalendar.get(Calendar.DAY_OF_WEEK)];
					returndaytext.setText(dayOfTheWeek.substring(0, Math.min(dayOfTheWeek.length(), 3)));

				}

			}
		});


		//listen for clicks on th from and to text views
		fromCountry.setInputType(InputType.TYPE_NULL);
		// With input type TYPE_NULL and no cursor, the code labels act as buttons that open the
		// airport picker instead of accepting typed text.
		fromCountry.setCursorVisible(false);
		toCountry.setInputType(InputType.TYPE_NULL);
		toCountry.setCursorVisible(false);
		fromCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FlightFragment.this.getActivity(), AirportsList.class);
				// Request code 2 marks an origin pick and 3 a destination pick; onActivityResult
				// uses the code to decide which side to fill.
				startActivityForResult(i, 2);
			}
		});
		toCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(FlightFragment.this.getActivity(), AirportsList.class);
				startActivityForResult(i, 3);
			}
		});

		// Without prefill the departure defaults to today and the return to the day after, using
		// the same bounded rule as the round trip listener.
		if(chatbotorigin ==null){

			// Formatting drops the time of day, so deptDate is today's date only and parses back
			// later as midnight.
			deptDate = dateFormat.format(new Date().getTime());


			String dateTaken = dateFormat.format(new Date().getTime());
			String[] splitDateTaken = dateTaken.split(",");
			departuredatetext.setText(splitDateTaken[0].split(" ")[0]);
			departuremonth.setText(splitDateTaken[0].split(" ")[1]);

			Calendar calendar=Calendar.getInstance();
			Date date =new Date();
			calendar.setTime(date);
			String dayOfTheWeek = new DateFormatSymbols().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
			departuredaytext.setText(dayOfTheWeek.substring(0, Math.min(dayOfTheWeek.length(), 3)));


			//the return date defaults to the day after departure
			nextYear = Calendar.getInstance();
			nextYear.add(Calendar.YEAR, 1);
			FlightSearch.setMidnight(nextYear);
			nextYear.add(Calendar.MINUTE, -1);
			firstSelectableDay = Calendar.getInstance();
			FlightSearch.setMidnight(firstSelectableDay);
			Calendar returnCalendar = Calendar.getInstance();
			Date today = new Date();
			returnCalendar.setTime(today);
			returnCalendar.add(Calendar.DATE, 1);
			try {
				// Same rule as in the radio listener, applied here to today's deptDate.
				returnCalendar.setTime(dateFormat.parse(deptDate));
				returnCalendar.add(Calendar.DATE, 1);

				if(!FlightSearch.betweenDates(returnCalendar, firstSelectableDay, nextYear)){
					returnCalendar.add(Calendar.DATE, -1);
				}



			} catch (ParseException e) {
				e.printStackTrace();
			}

			returnDate = dateFormat.format(returnCalendar.getTime());

			String chosenDate = dateFormat.format(returnCalendar.getTime());
			String[] chosen = chosenDate.split(",");
			returndatetext.setText(chosen[0].split(" ")[0]);
			returnmonth.setText(chosen[0].split(" ")[1]);

			String returnDayOfTheWeek = new DateFormatSymbols().getWeekdays()[returnCalendar.get(Calendar.DAY_OF_WEEK)];
			returndaytext.setText(returnDayOfTheWeek.substring(0, Math.min(returnDayOfTheWeek.length(), 3)));

		}


		// Both date blocks open CalendarView with request code 1 and pass both dates plus the trip
		// type; DateType says which date is being picked, and the return block adds ToDate set to
		// true.
		departurelayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(FlightFragment.this.getActivity(), CalendarView.class);
				i.putExtra("TripType", tripType);
				i.putExtra("DateType", "Departure");
				i.putExtra("deptDate",deptDate);
				i.putExtra("returnDate",returnDate);
				startActivityForResult(i, 1);
			}
		});
		returnlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent i = new Intent(FlightFragment.this.getActivity(), CalendarView.class);
				i.putExtra("TripType", tripType);
				i.putExtra("DateType", "Return");
				i.putExtra("deptDate",deptDate);
				i.putExtra("returnDate",returnDate);
				i.putExtra("ToDate", true);

				startActivityForResult(i, 1);
			}
		});

		travellerslayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// classtype is reset each time the dialog opens, so Continue writes Economy unless
				// a radio selection or the preselection below changes it.
				classtype="Economy";
				// The dialog's views are looked up again on every open and stored in fields, so
				// the listeners always act on the views of the dialog now shown.
				final Dialog travellerdialog=new Dialog(getActivity());
				travellerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				travellerdialog.setContentView(R.layout.travellerdialogfragment);
				adultincrement=(Button)travellerdialog.findViewById(R.id.adultincrement);
				adultdecrement=(Button)travellerdialog.findViewById(R.id.adultdecrement);
				childincrement=(Button)travellerdialog.findViewById(R.id.childincrement);
				childdecrement=(Button)travellerdialog.findViewById(R.id.childdecrement);
				infantincrement=(Button)travellerdialog.findViewById(R.id.infantincrement);
				infantdecrement=(Button)travellerdialog.findViewById(R.id.infantdecrement);
				adulttextview=(TextView)travellerdialog.findViewById(R.id.adulttextview);
				childtextview=(TextView)travellerdialog.findViewById(R.id.childtextview);
				infanttextview=(TextView)travellerdialog.findViewById(R.id.infanttextview);
				continuebutton=(Button)travellerdialog.findViewById(R.id.continuebtn);
				// Counts are seeded from the text before the first space of each main label, for
				// example "2 Adults" gives "2"; the Integer.parseInt calls below need that part to
				// be numeric.
				adulttextview.setText(adulttv.getText().toString().split(" ")[0]);
				childtextview.setText(childtv.getText().toString().split(" ")[0]);
				infanttextview.setText(infanttv.getText().toString().split(" ")[0]);

				classRadioGroup=(RadioGroup)travellerdialog.findViewById(R.id.radiogroupnew);
				// The listener is registered before check() below, so preselecting Business or
				// Premium Economy also writes classtype. With the listener added later, Continue
				// would save the Economy set when the dialog opens.
				classRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						if (checkedId == R.id.radiopremiumeconomy) {
							classtype = "Premium Economy";
						} 
						else if(checkedId == R.id.radioeconomy){
							classtype="Economy";
						}
						else {
							classtype = "Business";
						}
					}
				});

				if(classtypetv.getText().toString().equalsIgnoreCase("Business")){
					classRadioGroup.check(R.id.radiobusiness);
				}
				else if(classtypetv.getText().toString().equalsIgnoreCase("Premium Economy")){
					classRadioGroup.check(R.id.radiopremiumeconomy);
				}
				// Decrement buttons start disabled at their floor: adults cannot go below 1,
				// children and infants not below 0.
				if(Integer.parseInt(adulttextview.getText().toString())<=1)
				{
					adultdecrement.setEnabled(false);
					adultdecrement.setTextColor(getResources().getColor(R.color.grey));
					adultincrement.setTextColor(getResources().getColor(R.color.black));
				}
				else{
					adultdecrement.setEnabled(true);
					adultdecrement.setTextColor(getResources().getColor(R.color.black));
					adultincrement.setTextColor(getResources().getColor(R.color.black));
				}
				if(Integer.parseInt(childtextview.getText().toString())<=0)
				{
					childdecrement.setEnabled(false);
					childdecrement.setTextColor(getResources().getColor(R.color.grey));

				}
				else{
					childdecrement.setEnabled(true);
					childdecrement.setTextColor(getResources().getColor(R.color.black));
				}
				if(Integer.parseInt(infanttextview.getText().toString())<=0)
				{
					infantdecrement.setEnabled(false);
					infantdecrement.setTextColor(getResources().getColor(R.color.grey));
				}
				else{
					infantdecrement.setEnabled(true);
					infantdecrement.setTextColor(getResources().getColor(R.color.black));
				}
				adultdecrement.setTextColor(getResources().getColor(R.color.black));
				childincrement.setTextColor(getResources().getColor(R.color.black));
				infantincrement.setTextColor(getResources().getColor(R.color.black));

				// The working counts start from the labels, and only Continue writes them back, so
				// closing the dialog any other way leaves the main labels as they were.
				adultvalue=Integer.parseInt(adulttextview.getText().toString());
				childvalue=Integer.parseInt(childtextview.getText().toString());
				infantvalue=Integer.parseInt(infanttextview.getText().toString());




				adultincrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Adults top out at 9, as the increment disables once the text reads "9".
						// After adultvalue takes the new count the shared total rule applies: for
						// example 5 adults, 3 children and 0 infants plus one adult gives 9, which
						// disables all three increments, while any total under 9 re-enables all
						// three.
						int count=Integer.parseInt(adulttextview.getText().toString());
						count++;
						adulttextview.setText(String.valueOf(count));
						// These comparisons run while adultvalue still holds the count from before
						// this click; it takes the new count further down.
						if(infantvalue>adultvalue){
							infantvalue=adultvalue;
						}
						if(adultvalue>infantvalue){
							infantincrement.setEnabled(true);
							infantincrement.setTextColor(getResources().getColor(R.color.black));

						}

						if(adulttextview.getText().toString().equalsIgnoreCase(String.valueOf(1))){
							adultdecrement.setEnabled(false);
							adultdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							adultdecrement.setEnabled(true);
							adultdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(adulttextview.getText().toString().equalsIgnoreCase(String.valueOf(9))){
							adultincrement.setEnabled(false);
							adultincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							adultincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
						}
						adultvalue=count;
						if(adultvalue+childvalue+infantvalue>=9){
							adultincrement.setEnabled(false);
							childincrement.setEnabled(false);
							infantincrement.setEnabled(false);
							adultincrement.setTextColor(getResources().getColor(R.color.grey));
							childincrement.setTextColor(getResources().getColor(R.color.grey));
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}

					}
				});

				// adultvalue is still the previous count here, so the infants are held to count,
				// the new adult count shown.
				adultdecrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// For example 3 adults with 3 infants going down to 2 adults leaves 2
						// infants, in both the working count and the dialog label, so infants
						// never outnumber adults after a decrement.
						int count=Integer.parseInt(adulttextview.getText().toString());
						count--;
						adulttextview.setText(String.valueOf(count));
						if(infantvalue>count){
							infantvalue=count;
							infanttextview.setText(String.valueOf(count));
						}
						// The adult decrement stops at 1, and the increment is disabled only while
						// the text reads "9".
						if(adulttextview.getText().toString().equalsIgnoreCase(String.valueOf(1))){
							adultdecrement.setEnabled(false);
							adultdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							adultdecrement.setEnabled(true);
							adultdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(adulttextview.getText().toString().equalsIgnoreCase(String.valueOf(9))){
							adultincrement.setEnabled(false);
							adultincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							adultincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
						}
						adultvalue=count;
						// Decrements can only bring the total down, so they re-enable the
						// increment buttons, the infant one only while infants are below adults.
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(infantvalue<adultvalue);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(infantvalue<adultvalue ? R.color.black : R.color.grey));
						}
					}
				});

				childincrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Children stop at 8. After an increment the count is at least 1, so the
						// "0" check leaves the decrement enabled; the shared total rule then
						// disables every increment at 9 travellers or re-enables all of them below
						// it.
						int count=Integer.parseInt(childtextview.getText().toString());
						count++;
						childtextview.setText(String.valueOf(count));
						if(childtextview.getText().toString().equalsIgnoreCase(String.valueOf(0))){
							childdecrement.setEnabled(false);
							childdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							childdecrement.setEnabled(true);
							childdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(childtextview.getText().toString().equalsIgnoreCase(String.valueOf(8))){
							childincrement.setEnabled(false);
							childincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							childincrement.setEnabled(true);
							childincrement.setTextColor(getResources().getColor(R.color.black));
						}
						childvalue=count;
						if(adultvalue+childvalue+infantvalue>=9){
							adultincrement.setEnabled(false);
							childincrement.setEnabled(false);
							infantincrement.setEnabled(false);
							adultincrement.setTextColor(getResources().getColor(R.color.grey));
							childincrement.setTextColor(getResources().getColor(R.color.grey));
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}
					}
				});

				childdecrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Child decrement disables itself at 0; since the total can only fall
						// here, the increments are re-enabled whenever it is under 9.
						int count=Integer.parseInt(childtextview.getText().toString());
						count--;
						childtextview.setText(String.valueOf(count));
						if(childtextview.getText().toString().equalsIgnoreCase(String.valueOf(0))){
							childdecrement.setEnabled(false);
							childdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							childdecrement.setEnabled(true);
							childdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(childtextview.getText().toString().equalsIgnoreCase(String.valueOf(8))){
							childincrement.setEnabled(false);
							childincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							childincrement.setEnabled(true);
							childincrement.setTextColor(getResources().getColor(R.color.black));
						}
						childvalue=count;
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}
					}
				});

				infantincrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The infant increment disables when infants reach 8 or equal the current
						// adult count, and the second check overrides the first; for example with
						// 2 adults, going from 1 to 2 infants disables it.
						int count=Integer.parseInt(infanttextview.getText().toString());
						count++;
						infanttextview.setText(String.valueOf(count));
						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(0))){
							infantdecrement.setEnabled(false);
							infantdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantdecrement.setEnabled(true);
							infantdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(8))){
							infantincrement.setEnabled(false);
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantincrement.setEnabled(true);
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}

						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(adultvalue))){
							infantincrement.setEnabled(false);
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantincrement.setEnabled(true);
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}

						infantvalue=count;
						if(adultvalue+childvalue+infantvalue>=9){
							adultincrement.setEnabled(false);
							childincrement.setEnabled(false);
							infantincrement.setEnabled(false);
							adultincrement.setTextColor(getResources().getColor(R.color.grey));
							childincrement.setTextColor(getResources().getColor(R.color.grey));
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						// Below 9 travellers the infant increment stays enabled only while infants
						// are fewer than adults, keeping the infant cap set by the check above.
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(infantvalue<adultvalue);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(infantvalue<adultvalue ? R.color.black : R.color.grey));
						}
					}
				});

				infantdecrement.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Infant decrement disables itself at 0, compares the new count with
						// adultvalue to set the infant increment, and then re-enables all
						// increments when the total is under 9.
						int count=Integer.parseInt(infanttextview.getText().toString());
						count--;
						infanttextview.setText(String.valueOf(count));
						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(0))){
							infantdecrement.setEnabled(false);
							infantdecrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantdecrement.setEnabled(true);
							infantdecrement.setTextColor(getResources().getColor(R.color.black));
						}
						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(8))){
							infantincrement.setEnabled(false);
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantincrement.setEnabled(true);
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}

						if(infanttextview.getText().toString().equalsIgnoreCase(String.valueOf(adultvalue))){
							infantincrement.setEnabled(false);
							infantincrement.setTextColor(getResources().getColor(R.color.grey));
						}
						else{
							infantincrement.setEnabled(true);
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}

						infantvalue=count;
						if(adultvalue+childvalue+infantvalue<9){
							adultincrement.setEnabled(true);
							childincrement.setEnabled(true);
							infantincrement.setEnabled(true);
							adultincrement.setTextColor(getResources().getColor(R.color.black));
							childincrement.setTextColor(getResources().getColor(R.color.black));
							infantincrement.setTextColor(getResources().getColor(R.color.black));
						}
					}
				});

				continuebutton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Continue is the one path that copies the dialog's choices to the main
						// screen: class from classtype, and counts as labels in singular for 0 or
						// 1 and plural from 2, with infants capped at adults first.
						classtypetv.setText(classtype);
						if(infantvalue>adultvalue){
							infantvalue=adultvalue;
						}

						if(adultvalue>=2){
							adulttv.setText(adultvalue+ " Adults");
						}
						else{
							adulttv.setText(adultvalue+ " Adult");
						}
						if(childvalue>=2){
							childtv.setText(childvalue+ " Children");
						}
						else{
							childtv.setText(childvalue+ " Child");
						}
						if(infantvalue>=2){
							infanttv.setText(infantvalue+" Infants");
						}
						else{
							infanttv.setText(infantvalue+" Infant");
						}


						travellerdialog.dismiss();

					}
				});

				travellerdialog.show();
			}
		});



		searchbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				//checking for departure and return cities here validate the cities
				if(fromCountry.getText().toString().equalsIgnoreCase("-")){
					showAlert("Required", "Departure city is required !");
				}
				else if(toCountry.getText().toString().equalsIgnoreCase("-")){
					showAlert("Required", "Arrival city is required !");
				}
				else if(fromCountry.getText().toString().equalsIgnoreCase(toCountry.getText().toString())){
					showAlert("", "Departure and Arrival city cannot be same");
				}
				else 
				{
					//SAVE PREVIOUS SEARCH DETAILS IN DATABASE
					PreviousFlightSearch db = new PreviousFlightSearch(getActivity());
					// A one way search is stored with an empty return date.
					if(tripType.equalsIgnoreCase("One Way")){
						returnDate ="";
					}

					// Airport names are saved joined to their stored country with "_" (country
					// "..." when none is stored), and the traveller counts as adult@child@infant,
					// for example "2@1@0"; the history code splits both formats back apart.
					db.insertSearchedFlights(fromairport.getText().toString()+"_"+pref.getString("fromairportcountry", "..."),    
							toairport.getText().toString()+"_"+pref.getString("toairportcountry", "..."), 
							fromCountry.getText().toString(), 
							toCountry.getText().toString(), 
							deptDate, 
							returnDate, 
							adulttv.getText().toString().split(" ")[0] +"@" + childtv.getText().toString().split(" ")[0] +"@" +infanttv.getText().toString().split(" ")[0],  
							classtypetv.getText().toString(), 
							tripType,
							departuredaytext.getText().toString(),
							returndaytext.getText().toString());
					db.close();

					// The current codes and city names are saved so the next onCreateView without
					// prefill restores them.
					SharedPreferences.Editor editor=pref.edit();
					editor.putString("fromcountryCode", fromCountry.getText().toString());
					editor.putString("fromcityName", fromairport.getText().toString());
					editor.putString("tocountryCode", toCountry.getText().toString());
					editor.putString("tocityName", toairport.getText().toString());
					editor.commit();
					//round trips within one country get travel type 1, other round trips 2, one way trips 0
					if(radioGroup.getCheckedRadioButtonId() == R.id.radioroundtrip){
						String country1="..",country2="..";
						if(chatbotorigin==null){
							country1 = pref.getString("fromairportcountry", "...");
							country2 = pref.getString("toairportcountry", "...");

						}	
						else{
							if(chatbottriptype.equalsIgnoreCase("RT")){
								country2 = "..";
							}
							else{
								country2 = ".";
							}

						}

						if (country1.equals(country2)) {
							// Travel type is recorded three ways before NavigationDrawer starts:
							// on the Application object, as the TravelType extra and under the
							// "traveltype" preference; setValues then stores the rest of the form
							// before startActivity.
							Intent i = new Intent(getActivity(), NavigationDrawer.class);
							((Application)getActivity().getApplication()).setTravelType(1);
							i.putExtra("TravelType", 1);
							setSharedPreferenceValues("traveltype", "1");
							setValues();

							startActivity(i);
						}
						else{
							Intent i = new Intent(getActivity(), NavigationDrawer.class);
							((Application)getActivity().getApplication()).setTravelType(2);
							i.putExtra("TravelType", 2);
							setSharedPreferenceValues("traveltype", "2");
							setValues();

							startActivity(i);
						}
					}
					else{
						// One way gives travel type 0 whatever the countries are.
						Intent i =new Intent(getActivity() ,NavigationDrawer.class);
						setSharedPreferenceValues("traveltype", "0");
						((Application)getActivity().getApplication()).setTravelType(0);
						i.putExtra("TravelType", 0);

						//store the cities, dates, travellers and class for the next screens
						setValues();
						startActivity(i);
					}


				}

			}
		});

		// Created after the listeners are wired; onResume uses it to fill the recent-search list.
		db = new PreviousFlightSearch(getActivity());

		//setting default to values from sharedPreference
		if(pref!=null && chatbotorigin==null){
			fromCountry.setText(pref.getString("fromcountryCode","-"));
			toCountry.setText(pref.getString("tocountryCode", "-"));
			fromAirportCode = pref.getString("fromcountryCode","-");
			toAirportCode = pref.getString("tocountryCode", "-");
			fromairport.setText(pref.getString("fromcityName", "-"));
			toairport.setText(pref.getString("tocityName", "-"));

		}

		return rootView;

	}

	/**
	 * Shows a one-button dialog; OK has no listener, so pressing it only dismisses.
	 */
	private void showAlert(String title, String message) {  
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
		builder.setTitle(title);  
		builder.setMessage(message);  

		builder.setPositiveButton("OK", null);  

		AlertDialog dialog = builder.create();  
		dialog.show();  
	}  

	/**
	 * Rebuilds the recent-search rows each time it runs: the cursor is read fully into
	 * PreviousSearchHolder objects and closed before any row view is built.
	 */
	private void getRecentSearchList(){
		Cursor c = db.retrievePreviousSearch();
		if(c.getCount()>0){
			_previousSearchLayout.setVisibility(View.VISIBLE);
			_previousLayout.setVisibility(View.VISIBLE);
			searchescount.setVisibility(View.VISIBLE);
			searchescount.setText(String.valueOf(c.getCount()));
			_previousArrayList = new ArrayList<PreviousSearchHolder>(); 
			c.moveToFirst();
			for(int i=0; i<c.getCount();i++){
				Log.v("FLIGHT SEARCH","TIMESTAMP "+c.getString(c.getColumnIndex("ZTIMESTAMP")));
				// ZPASSENGERS holds counts as adult@child@infant; for example "2@1@0" gives 2, 1
				// and 0 and a row total of 3, while a value without two '@' throws
				// ArrayIndexOutOfBoundsException.
				int adults = Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[0]);
				int children = Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[1]);
				int infants = Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[2]);

				int passengers = adults+children+infants;

				Log.v("FLIGHT SEARCH ", "DIRECT FLIGHT INT  : "+c.getInt(c.getColumnIndex("ZDIRECT")));

				PreviousSearchHolder previousSearch = new PreviousSearchHolder(c.getString(c.getColumnIndex("ZFROMCOUNTRY")), 
						c.getString(c.getColumnIndex("ZTOCOUNTRY")), 
						c.getString(c.getColumnIndex("ZFROMCITY")), 
						c.getString(c.getColumnIndex("ZTOCITY")),  
						c.getString(c.getColumnIndex("ZDEPTTIME")),
						c.getString(c.getColumnIndex("ZARRIVALTIME")), 
						passengers, 
						c.getString(c.getColumnIndex("ZCLASSTYPE")),
						c.getString(c.getColumnIndex("ZTRIPTYPE")), 
						c.getString(c.getColumnIndex("ZDEPTDAY")),
						c.getString(c.getColumnIndex("ZARRIVALDAY")),
						Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[0]),
						Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[1]),
						Integer.valueOf(c.getString(c.getColumnIndex("ZPASSENGERS")).split("@")[2]),
						c.getInt(c.getColumnIndex("ZDIRECT")));

				_previousArrayList.add(previousSearch);
				c.moveToNext();
			}
		}
		else{
			// With no rows only the list container is hidden; _previousLayout and the count label
			// keep whatever visibility they had.
			_previousSearchLayout.setVisibility(View.GONE);
		}
		c.close();


		if(_previousArrayList !=null && _previousArrayList.size()>0){
			// Old rows are removed first, because this runs on every onResume and would otherwise
			// append duplicates.
			_previousSearchLayout.removeAllViews();
			for(int i=0 ; i< _previousArrayList.size() ;i++){
				previousSearchRow = LayoutInflater.from(getActivity()).inflate(R.layout.previousflightsearch, null);
				TextView from = (TextView)previousSearchRow.findViewById(R.id.from);
				TextView to = (TextView)previousSearchRow.findViewById(R.id.to);
				TextView dept = (TextView)previousSearchRow.findViewById(R.id.dept);
				TextView arrival = (TextView)previousSearchRow.findViewById(R.id.arrival);
				TextView separator = (TextView)previousSearchRow.findViewById(R.id.textView5);
				TextView passengers = (TextView)previousSearchRow.findViewById(R.id.passengers);
				// Only the part of the stored airport text before '_' is shown.
				from.setText(_previousArrayList.get(i).fromCountry.split("_")[0]);
				to.setText(_previousArrayList.get(i).toCountry.split("_")[0]);
				// Each date shows the stored weekday plus the "dd MMM" part before the comma.
				dept.setText(_previousArrayList.get(i).deptday+", "+_previousArrayList.get(i).deptTime.split(",")[0]);
				arrival.setText(_previousArrayList.get(i).arrivalday+", "+_previousArrayList.get(i).arrivalTime.split(",")[0]);
				// One way rows blank the return date and the separator, overwriting the arrival
				// text set just above.
				if(!_previousArrayList.get(i).tripType.equalsIgnoreCase("One Way")){
					separator.setText(" - ");
					arrival.setText(_previousArrayList.get(i).arrivalday+", "+_previousArrayList.get(i).arrivalTime.split(",")[0]);
				}else{
					arrival.setText("");
					separator.setText("");
				}
				passengers.setText(Integer.toString(_previousArrayList.get(i).passengers));
				_previousSearchLayout.addView(previousSearchRow);
				Log.v("FLIGHT SEARCH ", "DIRECT FLIGHT arraylist  : "+_previousArrayList.get(i).direct);
				// A final copy of the loop index lets each click listener pick its own row.
				final int pos = i;

				previousSearchRow.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDataFromPreviousSearch(_previousArrayList.get(pos).fromCountry,
								_previousArrayList.get(pos).toCountry,
								_previousArrayList.get(pos).fromCity,
								_previousArrayList.get(pos).toCity,  
								_previousArrayList.get(pos).deptTime,
								_previousArrayList.get(pos).arrivalTime,
								_previousArrayList.get(pos).passengers,
								_previousArrayList.get(pos).classType,
								_previousArrayList.get(pos).tripType,
								_previousArrayList.get(pos).deptday,
								_previousArrayList.get(pos).arrivalday,
								_previousArrayList.get(pos).adults,
								_previousArrayList.get(pos).children,
								_previousArrayList.get(pos).infants,
								_previousArrayList.get(pos).direct );
						// Scrolls to the top so the refilled form is in view.
						myscrollview.fullScroll(ScrollView.FOCUS_UP);
					}
				});
			}
		}
	}
	/**
	 * Refills the form from a saved search. The airport texts must contain '_', since part [1]
	 * goes to the fromairportcountry and toairportcountry preferences that the travel type check
	 * reads; passengers and direct are not used here.
	 */
	private void showDataFromPreviousSearch(String fromAirportInfo, String toAirportInfo, String fromCountryText, String toCountryText, 
			String deptDate, String returnDate, int passengers, String classType, String tripType,
			String deptDay, String returnDay, int adults, int children, int infants, int direct ){
		System.out.println("FlightSearch.showDataFromPreviousSearch==============");

		// Checking a radio button fires the radio group listener when the selection changes; for
		// round trip it computes a default return date from the old deptDate, which the code below
		// then replaces.
		if(tripType.equalsIgnoreCase("One Way")){
			radiooneway.setChecked(true);
		}
		else{
			radioroundtrip.setChecked(true);
		}
		fromairport.setText(fromAirportInfo.split("_")[0]);
		toairport.setText(toAirportInfo.split("_")[0]);
		fromCountry.setText(fromCountryText);
		toCountry.setText(toCountryText);
		departuredaytext.setText(deptDay);
		returndaytext.setText(returnDay);
		SharedPreferences.Editor editor=pref.edit();
		// These writes replace the stored countries, so a search started after tapping a row
		// computes its travel type from that row's countries.
		editor.putString("fromairportcountry", fromAirportInfo.split("_")[1]);
		editor.putString("toairportcountry", toAirportInfo.split("_")[1]);
		editor.commit();
		// Past departures become today. A stored date of today parses to midnight, already before
		// new Date(), so it is reformatted to today with the weekday recomputed; later dates keep
		// their stored weekday.
		this.deptDate = deptDate;

		try {
			if(dateFormat.parse(deptDate).before(new Date())){
				this.deptDate = dateFormat.format(new Date().getTime());
				String splitdepartChosen[] = this.deptDate.split(",");
				departuredatetext.setText(splitdepartChosen[0].split(" ")[0]);
				departuremonth.setText(splitdepartChosen[0].split(" ")[1]);
				String dayOfTheWeek = new DateFormatSymbols().getWeekdays()[Calendar.getInstance().get(Calendar.DAY_OF_WEEK)];
				departuredaytext.setText(dayOfTheWeek.substring(0, Math.min(dayOfTheWeek.length(), 3)));
			}
			else{
				String splitdepartChosen[] = this.deptDate.split(",");
				departuredatetext.setText(splitdepartChosen[0].split(" ")[0]);
				departuremonth.setText(splitdepartChosen[0].split(" ")[1]);
			}
		} catch (ParseException e1) {
			e1.printStackTrace();
		}


		// this.tripType is the field, kept in line with the selection by the radio listener; the
		// tripType parameter is not tested here.
		if(!this.tripType.equalsIgnoreCase("One Way")){
			this.returnDate = returnDate;
			try {
				Date chosendate = dateFormat.parse(returnDate);
				// A stored return date parses to midnight, so one dated today or earlier fails
				// this test, as equals only matches the exact millisecond, and the return becomes
				// tomorrow with a recomputed weekday.
				if(chosendate.after(new Date())||chosendate.equals(new Date())){
					String splitchosendate[]= this.returnDate.split(",");
					returndatetext.setText(splitchosendate[0].split(" ")[0]);
					returnmonth.setText(splitchosendate[0].split(" ")[1]);	
				}else{
					Calendar tomorrowDate = Calendar.getInstance();
					tomorrowDate.setTime(new Date());
					tomorrowDate.add(Calendar.DATE, 1);
					this.returnDate = dateFormat.format(tomorrowDate.getTime());
					String splitchosendate[]= this.returnDate.split(",");
					returndatetext.setText(splitchosendate[0].split(" ")[0]);
					returnmonth.setText(splitchosendate[0].split(" ")[1]);
					String dayOfTheWeek = new DateFormatSymbols().getWeekdays()[tomorrowDate.get(Calendar.DAY_OF_WEEK)];
					returndaytext.setText(dayOfTheWeek.substring(0, Math.min(dayOfTheWeek.length(), 3)));
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		}
		
		// Only these four class names update the label; any other value leaves the previous class
		// shown.
		if(classType.equalsIgnoreCase("Economy")){
			classtypetv.setText("Economy");
		}
		else if(classType.equalsIgnoreCase("First")){
			classtypetv.setText("First");
		}
		else if(classType.equalsIgnoreCase("Business")){
			classtypetv.setText("Business");
		}
		else if(classType.equalsIgnoreCase("Premium Economy")){
			classtypetv.setText("Premium Economy");
		}

		
		// Same labels as elsewhere: singular for 0 or 1, plural from 2.
		if(adults<=1){
			adulttv.setText(adults+" Adult");
		}
		else{
			adulttv.setText(adults+" Adults");
		}
		if(children<=1){
			childtv.setText(children+" Child");
		}
		else{
			childtv.setText(children+" Children");
		}
		if(infants<=1){
			infanttv.setText(infants+" Infant");
		}
		else{
			infanttv.setText(infants+" Infants");
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs each time the fragment resumes, so searches stored since the last visit appear in
		// the list.
		getRecentSearchList();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);


		// Request code 1 is the date picker; each of the four extras is optional and updates only
		// its own field or label.
		if (requestCode == 1) {
			if(data !=null){
				if(data != null){
					if(data.hasExtra("deptDate")){
						deptDate = data.getStringExtra("deptDate");
						String chosenDates[] = deptDate.split(",");
						departuredatetext.setText(chosenDates[0].split(" ")[0]);
						departuremonth.setText(chosenDates[0].split(" ")[1]);
					}
					if(data.hasExtra("returnDate")){
						returnDate = data.getStringExtra("returnDate");
						String chosenDates[] = returnDate.split(",");
						// The return labels change only while tripType holds the round trip value,
						// though returnDate itself is stored either way.
						if(tripType == "Round Trip"){
							returndatetext.setText(chosenDates[0].split(" ")[0]);
							returnmonth.setText(chosenDates[0].split(" ")[1]);
						}
					}
					if(data.hasExtra("deptDay")){
						departuredaytext.setText(data.getStringExtra("deptDay"));
					}
					if(data.hasExtra("returnDay")){
						returndaytext.setText(data.getStringExtra("returnDay"));
					}

				}
			}
		}
		else if(requestCode == 2){
			// The clearFocus calls below run even when the picker returns no data.
			if(data!=null){
				// The origin airport code goes into fromAirportCode and the "fromcountryCode"
				// key. AIRPORTCOUNTRY becomes "fromairportcountry", which the travel type and the
				// search history use.
				fromAirportCode = data.getStringExtra("AIRPORT");
				String cityName = data.getStringExtra("CITYNAME");
				String airportName = data.getStringExtra("AIRPORTNAME");
				String fromAirportCountry = data.getStringExtra("AIRPORTCOUNTRY");
				System.out.println("FlightSearch.onActivityResult............... "+fromAirportCountry);
				this.fromcountry = fromAirportCountry;
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("fromcountryCode", fromAirportCode );
				editor.putString("fromcityName", cityName);
				editor.putString("fromairportName", airportName);
				editor.putString("fromairportcountry", fromAirportCountry);
				editor.commit();

				if(fromCountry !=null){
					fromCountry.setText(fromAirportCode);
					fromairport.setText(cityName);
				}
			}
			fromCountry.clearFocus();
			toCountry.clearFocus();

		}else if(requestCode ==3){
			if(data !=null){
				// Same steps as request code 2, for the destination and its to-prefixed keys.
				toAirportCode= data.getStringExtra("AIRPORT");
				String cityName = data.getStringExtra("CITYNAME");
				String airportName = data.getStringExtra("AIRPORTNAME");
				String toAirportCountry = data.getStringExtra("AIRPORTCOUNTRY");
				System.out.println("FlightSearch.onActivityResult............... "+toAirportCountry);
				this.tocountry = toAirportCountry;
				SharedPreferences.Editor editor=pref.edit();
				editor.putString("tocountryCode", toAirportCode );
				editor.putString("tocityName", cityName);
				editor.putString("toairportName", airportName);
				editor.putString("toairportcountry", toAirportCountry);
				editor.commit();

				if(toCountry !=null){
					toCountry.setText(toAirportCode);
					toairport.setText(cityName);
				}}
			fromCountry.clearFocus();
			toCountry.clearFocus();
		}

	}
	/**
	 * Copies the current form to the Application object and to preferences in matching pairs; for
	 * a one way trip both the to-date and the "returnDate" key get deptDate, and traveller counts
	 * are the text before the first space of each label.
	 */
	private void setValues(){
		((Application)getActivity().getApplication()).setFromAirportCode(fromCountry.getText().toString());
		((Application)getActivity().getApplication()).setToAirportCode(toCountry.getText().toString());
		((Application)getActivity().getApplication()).setFromCity(fromairport.getText().toString());
		((Application)getActivity().getApplication()).setToCity(toairport.getText().toString());
		((Application)getActivity().getApplication()).setFromDate(deptDate);
		setSharedPreferenceValues("deptDate", deptDate);
		if(radioGroup.getCheckedRadioButtonId() == R.id.radiooneway){
			((Application)getActivity().getApplication()).setToDate(deptDate);
			setSharedPreferenceValues("returnDate", deptDate);
		}
		else{
			((Application)getActivity().getApplication()).setToDate(returnDate);
			setSharedPreferenceValues("returnDate", returnDate);
		}
		((Application)getActivity().getApplication()).setAdults(adulttv.getText().toString().split(" ")[0]);
		setSharedPreferenceValues("adultSpinnerData", adulttv.getText().toString().split(" ")[0]);
		((Application)getActivity().getApplication()).setChildren(childtv.getText().toString().split(" ")[0]);
		setSharedPreferenceValues("childSpinnerData", childtv.getText().toString().split(" ")[0]);
		((Application)getActivity().getApplication()).setInfants(infanttv.getText().toString().split(" ")[0]);
		setSharedPreferenceValues("infantSpinnerData", infanttv.getText().toString().split(" ")[0]);
		((Application)getActivity().getApplication()).setClassType(classtypetv.getText().toString());
		setSharedPreferenceValues("classtype", classtypetv.getText().toString());

	}

	/**
	 * Commits each key on its own with commit(), which writes synchronously, so setValues performs
	 * several writes in a row.
	 */
	private void setSharedPreferenceValues(String key, String value){
		SharedPreferences.Editor editor=pref.edit();
		editor.putString(key,value);
		editor.commit();
	}

	/**
	 * One row of search history as read from the cursor: fromCountry and toCountry hold the
	 * "_"-joined airport text, passengers the summed count beside the separate counts, and direct
	 * the ZDIRECT value, which the shown code only logs.
	 */
	class PreviousSearchHolder{

		String fromCountry;
		String toCountry; 
		String fromCity;
		String toCity; 
		/**
		 * Date strings in dateFormat's pattern; only the part before the comma is displayed in the
		 * history rows.
		 */
		String deptTime; 
		String arrivalTime;
		int passengers; 
		String classType;
		String tripType; 
		String deptday;
		String arrivalday;
		int adults;
		int children;
		int infants;
		int direct;
		public PreviousSearchHolder(String fromCountry, String toCountry, 
				String fromCity, String toCity, String deptTime, String arrivalTime, 
				int passengers, String classType, String tripType, String deptday, String arrivalDay
				, int adults, int children, int infants, int direct)
		{
			this.fromCountry = fromCountry;
			this.toCountry = toCountry; 
			this.fromCity = fromCity;
			this.toCity = toCity; 
			this.deptTime = deptTime; 
			this.arrivalTime = arrivalTime;
			this.passengers = passengers; 
			this.classType = classType;
			this.tripType = tripType; 
			this.adults =adults;
			this.children = children;
			this.infants= infants;
			this.direct = direct;
			this.deptday= deptday;
			this.arrivalday = arrivalDay;
		}
	}  
}
