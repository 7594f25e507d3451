/*
 * Collects one passenger's details in a form and returns them to the calling activity as result
 * extras. onCreate reads the launch intent to decide which fields show. Passport fields,
 * nationality and birth date depend on the travel type and the passenger type. It then fills the
 * title and nationality spinners and restores earlier values when an existing passenger is edited.
 * Touching the birth-date or passport-expiry field stores a start date in shared fields, which
 * onCreateDialog reads to build a bounded date picker; the picked date comes back through
 * dateSetListener. The done item of the contextual action bar checks the fields in order and, when
 * all pass, packs them into an Intent, sets it as the result and finishes.
 */
package com.raldavex.sutitravel;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class PassengerInfo extends Activity {
	/**
	 * Dialog ids, also stored as each date picker's tag so dateSetListener can tell which field
	 * the picked date belongs to.
	 */
	final static int DATE_DIALOG_ID = 0;
	final static int PASSPORTDATE_DIALOG_ID = 1;
	ActionMode _actionMode = null;
	FloatLabelTextView firstName, lastName,  passportnum, passportexpiry, dob;
	FloatLabelSpinner nationality, title;
	RadioGroup radioGroup;
	/**
	 * True when the intent brought an existing passenger to edit. It is set in onCreate only when
	 * all the restore extras are present, relaxes the birth-date limits in onCreateDialog, and is
	 * the fallback for the returned "update" extra.
	 */
	boolean update;
	/**
	 * Start date for the next picker, written by a touch listener just before showDialog and read
	 * by onCreateDialog.
	 */
	private int currentYear ;
	private int currentMonth ;
	private int currentDay;
	private TextView tv;
	private String _selectedDate;
	Calendar c;
	SimpleDateFormat dateFormat;
	List<String> countries;
	/**
	 * Contextual action bar used as the form's toolbar: its done item submits the form, and
	 * closing it finishes the activity.
	 */
	private ActionMode.Callback _actionModeCallback = new ActionMode.Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			MenuInflater inflater = mode.getMenuInflater();
			inflater.inflate(R.menu.done, menu);
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {

			// Checks run in a fixed order and stop at the first failure, so only one error shows
			// at a time and the form stays open. Hidden fields are skipped, but first and last
			// name are checked whatever the travel type.
			if (item.getItemId() == R.id.done) {

				// A spinner still showing its placeholder text counts as unset.
				if (title.getVisibility() == View.VISIBLE && title.mSpinnerText.getSelectedItem().toString().equalsIgnoreCase("Select title")) {
					title.setError("Title is required");
				}
				else if (firstName.getText().toString().equalsIgnoreCase("")) {
					firstName.requestFocus();
					firstName.mEditText.setError("First Name is required");
				}
				else if(lastName.getText().toString().equalsIgnoreCase(""))
				{
					lastName.requestFocus();
					lastName.mEditText.setError("Last Name is required");
				}
				else if(dob.getVisibility()== View.VISIBLE  && dob.getText().toString().equalsIgnoreCase("")){
					dob.requestFocus();
					dob.mEditText.setError("Date of birth is required");
				}
				else if(passportnum.getVisibility()== View.VISIBLE  && passportnum.getText().toString().equalsIgnoreCase("")){
					passportnum.requestFocus();
					passportnum.mEditText.setError("Passport number is required");
				}
				else if(passportexpiry.getVisibility()== View.VISIBLE  && passportexpiry.getText().toString().equalsIgnoreCase("")){
					passportexpiry.requestFocus();
					passportexpiry.mEditText.setError("Passport expiry date is required");
				}
				else if(nationality.getVisibility() == View.VISIBLE	&& nationality.mSpinnerText.getSelectedItem().toString().equalsIgnoreCase("Select nationality")){
					nationality.setError("Nationality is required");
				}
				else {
					
						Intent i = new Intent();
						String selectedTitle = title.mSpinnerText.getSelectedItem()
								.toString().trim();
						i.putExtra("title", selectedTitle);

						i.putExtra("firstName", firstName.getText().toString());
						i.putExtra("lastName", lastName.getText().toString());

						// MR and MSTR give male; every other title, including Ms, Mrs and Miss,
						// gives female.
						if (selectedTitle.equalsIgnoreCase("MR")
								|| selectedTitle.equalsIgnoreCase("MSTR")) {
							i.putExtra("gender", "male");
						} else {
							i.putExtra("gender", "female");
						}

						// Optional values are added only when non-empty, so the caller sees a
						// missing extra rather than an empty string.
						if (!dob.getText().toString().equalsIgnoreCase("")) {
							i.putExtra("dob", dob.getText().toString());

						}

						// The passenger type is passed back unchanged from the launch intent.
						i.putExtra("passengertype", getIntent()
								.getStringExtra("passengertype"));
						// Echoes the incoming update flag, falling back to the field when the
						// extra is absent.
						i.putExtra(
								"update",
								getIntent().getBooleanExtra("update",
										update));

						if(!passportexpiry.getText().toString().equalsIgnoreCase("")){
							i.putExtra("passportExpiry", passportexpiry.getText().toString());
						}
						if(!passportnum.getText().toString().equalsIgnoreCase("")){
							i.putExtra("passportNum", passportnum.getText().toString());
						}
						if(nationality.getVisibility() == View.VISIBLE){
							i.putExtra("nationality",nationality.mSpinnerText.getSelectedItem().toString());
						}
						
						// The result code is the "position" extra, or 0 if it is absent, not
						// RESULT_OK, so the caller reads the passenger's row index from the code.
						setResult(getIntent().getIntExtra("position", 0), i);

						_actionMode = null;
						PassengerInfo.this.finish();
					}

			}
			return true;
		}

		@Override

		public void onDestroyActionMode(ActionMode mode) {
			_actionMode = null;
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.row_third);
		// Stored and picked dates use this pattern with English months, e.g. "05 Mar, 2015",
		// whatever the device language. Incoming dob and passportExpiry extras must use it too or
		// the pickers start at today.
		dateFormat = new SimpleDateFormat("dd MMM, yyyy", Locale.ENGLISH);
		// Started at once so the done button is there as soon as the form appears; its title shows
		// the "name" extra.
		_actionMode = startActionMode(_actionModeCallback);
		if (_actionMode != null) {
			_actionMode.setTitle(""+getIntent().getStringExtra("name"));
		}                       
					
		firstName = (FloatLabelTextView) findViewById(R.id.firstname);
		// The name fields accept only letters. The date fields consume touches so that they open
		// pickers instead of the keyboard.
		firstName._acceptOnlyChars = true;
		lastName = (FloatLabelTextView) findViewById(R.id.lastname);
		lastName._acceptOnlyChars = true;
		dob = (FloatLabelTextView) findViewById(R.id.dob);
		dob.consumeTouch = true;
		passportnum = (FloatLabelTextView) findViewById(R.id.passportnum);
		passportexpiry = (FloatLabelTextView) findViewById(R.id.passportexpiry);
		passportexpiry.consumeTouch = true;
		nationality = (FloatLabelSpinner) findViewById(R.id.nationality);
		title = (FloatLabelSpinner) findViewById(R.id.title);
		// Dates can be entered only through the pickers, because these fields have no key listener
		// and no cursor.
		dob.setClickable(false);
		dob.mEditText.setCursorVisible(false);
		dob.mEditText.setKeyListener(null);
		passportexpiry.mEditText.setCursorVisible(false);
		passportexpiry.setClickable(false);
		passportexpiry.mEditText.setKeyListener(null);

		// deptTravelTypeName takes precedence over travelTypeName. International shows passport
		// number, expiry, nationality and birth date. Any other type hides the passport fields and
		// nationality, and shows birth date only for Domestic CHD or INF passengers. With neither
		// extra, the layout's own visibility stays.
		if(getIntent().hasExtra("deptTravelTypeName")){
			try{
				if(getIntent().getStringExtra("deptTravelTypeName").equalsIgnoreCase("International"))
				{
					passportexpiry.setVisibility(View.VISIBLE);
					passportnum.setVisibility(View.VISIBLE);
					nationality.setVisibility(View.VISIBLE);
					dob.setVisibility(View.VISIBLE);
				}
				else
				{
					passportexpiry.setVisibility(View.GONE);
					passportnum.setVisibility(View.GONE);
					nationality.setVisibility(View.GONE);
					if(getIntent().getStringExtra("deptTravelTypeName").equalsIgnoreCase("Domestic") && (getIntent().getStringExtra("passengertype").equalsIgnoreCase("CHD") ||getIntent().getStringExtra("passengertype").equalsIgnoreCase("INF") )){
						dob.setVisibility(View.VISIBLE);
					}else{
						dob.setVisibility(View.GONE);
					}
				}
			}catch(Exception e){

			}
		}else if(getIntent().hasExtra("travelTypeName"))
		{
			if(getIntent().getStringExtra("travelTypeName").equalsIgnoreCase("International"))
			{
				passportexpiry.setVisibility(View.VISIBLE);
				passportnum.setVisibility(View.VISIBLE);
				nationality.setVisibility(View.VISIBLE);
				dob.setVisibility(View.VISIBLE);
			}
			else
			{
				passportexpiry.setVisibility(View.GONE);
				passportnum.setVisibility(View.GONE);
				nationality.setVisibility(View.GONE);
				dob.setVisibility(View.GONE);
				if(getIntent().getStringExtra("travelTypeName").equalsIgnoreCase("Domestic") && (getIntent().getStringExtra("passengertype").equalsIgnoreCase("CHD") ||getIntent().getStringExtra("passengertype").equalsIgnoreCase("INF") )){
					dob.setVisibility(View.VISIBLE);
				}else{
					dob.setVisibility(View.GONE);
				}
			}
		}
			


		SpinnerAdapter adapter ;

		// ADT gets the adult title list and every other passenger type gets the child list; the
		// restore code below selects by index in whichever list is set.
		if (getIntent().getStringExtra("passengertype")
				.equalsIgnoreCase("ADT")) {
		  adapter = new SpinnerAdapter(this,
					R.layout.customspinnertext,
					getResources().getStringArray(R.array.adulttitle));
		} else {
			 adapter = new SpinnerAdapter(this,
					R.layout.customspinnertext,
					getResources().getStringArray(R.array.childtitle));
		}

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		title.mSpinnerText.setAdapter(adapter);

		dob.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Starts from the passenger's saved birth date when the intent carries one in
				// dateFormat's pattern, otherwise from today. An unparsable value is logged and
				// today is used.
				c = Calendar.getInstance();
				try {
					if (getIntent().hasExtra("dob") && getIntent().getStringExtra("dob") != null)
						c.setTime(dateFormat.parse(getIntent().getStringExtra("dob")));
				} catch (ParseException e) {
					e.printStackTrace();
				}
				currentYear = c.get(Calendar.YEAR);
				currentMonth = c.get(Calendar.MONTH);
				currentDay = c.get(Calendar.DAY_OF_MONTH);
				// Only today's year is read here. A child's picker opens two years before the
				// current year and keeps the month and day already taken: in year Y it opens in
				// Y-2, and onCreateDialog then allows dates back to Y-12.
				Calendar today = Calendar.getInstance();
				today.set(Calendar.HOUR, 0);
				today.set(Calendar.MILLISECOND, 0);
				today.set(Calendar.AM_PM, Calendar.AM);
				// Children start the picker two years back from today
				if(getIntent().getStringExtra("passengertype").equalsIgnoreCase("CHD"))
					currentYear = today.get(Calendar.YEAR) - 2;

				// Activity.showDialog keeps the dialog it built for each id, so onCreateDialog,
				// with the start date and limits it sets, runs only on the first touch. Later
				// touches show that same dialog again.
				showDialog(DATE_DIALOG_ID);		

				// Returning true consumes the event, and every touch event that reaches this
				// listener, not only a completed tap, runs this code again.
				return true;
			}

		});
		
		passportexpiry.setOnTouchListener(new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Follows the same start-date rule as the birth date, using the "passportExpiry"
			// extra; the picker then forbids any date before that start.
			c = Calendar.getInstance();
			try {
				if (getIntent().hasExtra("passportExpiry") && getIntent().getStringExtra("passportExpiry") != null)
					c.setTime(dateFormat.parse(getIntent().getStringExtra("passportExpiry")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			currentYear = c.get(Calendar.YEAR);
			currentMonth = c.get(Calendar.MONTH);
			currentDay = c.get(Calendar.DAY_OF_MONTH);
		
				showDialog(PASSPORTDATE_DIALOG_ID);		

				return true;
			}

		});


		// Entries read "English name - CC", e.g. "India - IN", sorted without regard to case.
		// Saved nationalities must match this exact form to be restored below.
		countries = new ArrayList<String>();
		// Builds one entry per two-letter ISO country code known to the platform.
		String[] isoCountries = Locale.getISOCountries();
		List<String> sortedCountries = new ArrayList<String>();
		for (String country : isoCountries) {
			Locale locale = new Locale("en", country);
			locale.getISO3Country();
			country = locale.getCountry();
			String name = locale.getDisplayCountry(Locale.ENGLISH);
			sortedCountries.add(name + " - " + country);

		}
		// Comparing lowercased strings keeps the names in order regardless of capitalisation.
		Collections.sort(sortedCountries, new Comparator<String>() {

			@Override
			public int compare(String arg0, String arg1) {
				return arg0.toLowerCase().compareTo(arg1.toLowerCase());
			}
		});
		countries.addAll(sortedCountries);
		countriesAdapter countryAdapter = new countriesAdapter(this,
				R.layout.customspinnertext, countries);
		nationality.mSpinnerText.setAdapter(countryAdapter);
		countryAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		// When editing, a nationality extra given in the full list form is selected; otherwise
		// India is the default if it is in the list. The passport restore further down may replace
		// this choice.
		if(getIntent()!= null && getIntent().getBooleanExtra("update", false) && countries.contains(""+getIntent().getStringExtra("nationality"))){
			int pos =countries.indexOf(""+getIntent().getStringExtra("nationality"));
			nationality.mSpinnerText.setSelection(pos);
		}else{
			if(countries.contains("India - IN")){
				int pos =countries.indexOf("India - IN");
				nationality.mSpinnerText.setSelection(pos);	
			}
		}

		// Values are restored only when every one of these extras is present; dob is required here
		// even for passengers whose birth-date field is hidden.
		if(getIntent().hasExtra("firstName")
				&&getIntent().hasExtra("lastName") && getIntent().hasExtra("gender") && getIntent().hasExtra("title") && getIntent().hasExtra("dob") 
				&& getIntent().hasExtra("update")){
            
		  String fname = getIntent().getStringExtra("firstName");
		  String lname = getIntent().getStringExtra("lastName");
		  String titleText = getIntent().getStringExtra("title");
		  String dobText = getIntent().getStringExtra("dob");
		  update = getIntent().getBooleanExtra("update", false);
		  firstName.setText(fname);
		  lastName.setText(lname);
		  // Indices follow the order of the title arrays: Mr and Mstr are 1, Ms and Miss 2, Mrs 3.
		  // An unknown title leaves the spinner's default selection.
		  if(titleText.equalsIgnoreCase("Mr")){
			  title.mSpinnerText.setSelection(1);
		  }else if(titleText.equalsIgnoreCase("Ms")){
			  title.mSpinnerText.setSelection(2);
		  }else if(titleText.equalsIgnoreCase("Mrs")){
			  title.mSpinnerText.setSelection(3);
		  }else if(titleText.equalsIgnoreCase("Mstr")){
			  title.mSpinnerText.setSelection(1);
		  }else if(titleText.equalsIgnoreCase("Miss")){
			  title.mSpinnerText.setSelection(2);
		  }
		  
		  dob.setText(dobText);
		  
		 
		  // Passport number, expiry and nationality are restored together, and only when all three
		  // extras exist and are non-null.
		  if(getIntent().hasExtra("passportNum")
					&&getIntent().hasExtra("passportExpiry") && getIntent().hasExtra("nationality")){
				String passportNumber = getIntent().getStringExtra("passportNum");
				  String passportexpiryDate = getIntent().getStringExtra("passportExpiry");
				  String nationalityName = getIntent().getStringExtra("nationality");
				  if(passportexpiryDate != null && passportNumber != null && nationalityName != null){
					  passportnum.setText(passportNumber);
					  passportexpiry.setText(passportexpiryDate);
					  for (int i = 0; i < countries.size(); i++) {
						  Log.v("MY PROFILE", "COUNTRIES LIST  : "+countries.get(i)+i);
						  // Compares the name before the first hyphen, ignoring case, so a plain
						  // "India" selects "India - IN"; the first match wins.
						  if (countries.get(i).split("-")[0].trim()
						    .equalsIgnoreCase(nationalityName.trim())) {
						   nationality.mSpinnerText.setSelection(i);
						   break;
						  }
						 }
				  }
		  }
		}
		
	}

	

	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		builder.create().show();
	}

	/**
	 * Nationality spinner adapter that inflates a fresh customspinnertext row on every call and
	 * draws its text in black; the drop-down rows use the platform layout set in onCreate.
	 */
	class countriesAdapter extends ArrayAdapter<String> {

		List<String> countriesList;

		public countriesAdapter(Context context, int resource,
				List<String> countries) {
			super(context, resource, countries);

			countriesList = countries;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.customspinnertext, parent,
					false);
			TextView label = (TextView) row.findViewById(R.id.customtext);
			if (countriesList != null)
				label.setText(countries.get(position));

			label.setTextColor(Color.BLACK);

			return row;
		}
	}
	
	private void customizeCAB() {
		// Look up the action mode close button by its system id
		int actionBarId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		if (actionBarId != 0) {

			View abc = findViewById(actionBarId);
			if (abc != null) {
				View commonView = ((LinearLayout) abc).getChildAt(1);
				if (commonView != null) {
					tv = (TextView) commonView;
					tv.setText("Close");
					tv.setTextColor(Color.WHITE);
					tv.setVisibility(View.GONE);
				}
			}
		}
	}
	
	@SuppressLint("NewApi")
	private void centerActionBarTitle() {
	    int titleId = 0;

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	        titleId = getResources().getIdentifier("action_bar_title", "id", "android");
	    } else {
	        titleId = 0;
	    }

	    if (titleId > 0) {
	        TextView titleTextView = (TextView) findViewById(titleId);

	        DisplayMetrics metrics= getResources().getDisplayMetrics();
	        android.widget.LinearLayout.LayoutParams params=(android.widget.LinearLayout.LayoutParams) titleTextView.getLayoutParams();
	        params.gravity=Gravity.CENTER_HORIZONTAL;
	        params.width=metrics.widthPixels;
	        titleTextView.setLayoutParams(params);
	        titleTextView.setTypeface(null, Typeface.BOLD);
	        titleTextView.setGravity( Gravity.CENTER);
	    }
	}
	
	/**
	 * Shared by both pickers. The chosen day is set to midnight and formatted with dateFormat, so
	 * the stored text uses the same pattern the touch listeners parse back.
	 */
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {


			// The picker tag tells which field the chosen date belongs to
			int tag = (Integer) view.getTag();

			Calendar c = Calendar.getInstance();
			c.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);
			

			// The picker's tag routes the date to the birth-date field or the passport-expiry
			// field.
			if (tag == DATE_DIALOG_ID) {

								dob.setText(dateFormat.format(c.getTime()));

			} else if (tag == PASSPORTDATE_DIALOG_ID) {
				passportexpiry.setText(dateFormat.format(c.getTime()));
				
			}
			

		}


	};


	@Override
	protected Dialog onCreateDialog(int id) {
		
			
		// Both pickers open at the start date stored by the touch listener.
		switch (id) {
		case DATE_DIALOG_ID:
			DatePickerDialog datePickerDialog = new DatePickerDialog(this,
					dateSetListener, currentYear, currentMonth, currentDay);
			datePickerDialog.getDatePicker().setTag(DATE_DIALOG_ID);
			Calendar c = Calendar.getInstance();
			c.set(Calendar.YEAR, currentYear);
			c.set(Calendar.MONTH, currentMonth);
			c.set(Calendar.DAY_OF_MONTH, currentDay);

			

			// The start date is the default upper limit, so no birth date after it can be picked.
			datePickerDialog.getDatePicker().setMaxDate((c.getTimeInMillis()));
		
			// New passengers get age windows measured from the start date. Children may pick from
			// 10 years before it up to it, and infants from 2 years before it up to it. Anyone
			// else must pick a date at least 13 years before it, with no lower limit. When
			// editing, only the start date as upper limit applies.
			if (!update) {
				if (getIntent().getStringExtra("passengertype")
						.equalsIgnoreCase("CHD")) {
					Calendar chdDate = Calendar.getInstance();
					// With a child's start two years before the current year, the allowed window
					// runs from 12 years back to 2 years back.
					chdDate.set(Calendar.YEAR, c.get(Calendar.YEAR) - 10);
					chdDate.set(Calendar.MONTH, currentMonth);
					chdDate.set(Calendar.DAY_OF_MONTH, currentDay);

					datePickerDialog.getDatePicker().setMinDate(
							chdDate.getTimeInMillis());
					datePickerDialog.getDatePicker().setMaxDate(
							c.getTimeInMillis());
				} else if (getIntent().getStringExtra("passengertype")
						.equalsIgnoreCase("INF")) {
					Calendar chdDate = Calendar.getInstance();
					chdDate.set(Calendar.YEAR, c.get(Calendar.YEAR) - 2);
					chdDate.set(Calendar.MONTH, currentMonth);
					chdDate.set(Calendar.DAY_OF_MONTH, currentDay);

					datePickerDialog.getDatePicker().setMinDate(
							chdDate.getTimeInMillis());
						datePickerDialog.getDatePicker().setMaxDate(
							c.getTimeInMillis());

				} else {
			
					Calendar chdDate = Calendar.getInstance();
					// For an adult with no saved birth date the start is today, so the latest
					// birth date allowed is today's date 13 years earlier.
					chdDate.set(Calendar.YEAR, c.get(Calendar.YEAR) - 13);
					chdDate.set(Calendar.MONTH, currentMonth);
					chdDate.set(Calendar.DAY_OF_MONTH, currentDay);

					datePickerDialog.getDatePicker().setMaxDate(
							chdDate.getTimeInMillis());
				}

			} else {
		

				Calendar chdDate = Calendar.getInstance();
				chdDate.set(Calendar.YEAR, currentYear);
				chdDate.set(Calendar.MONTH, currentMonth);
				chdDate.set(Calendar.DAY_OF_MONTH, currentDay);

				datePickerDialog.getDatePicker().setMaxDate(
						chdDate.getTimeInMillis());

			}
			return datePickerDialog;
			
		case PASSPORTDATE_DIALOG_ID:
			datePickerDialog = new DatePickerDialog(this,
					dateSetListener, currentYear, currentMonth, currentDay);
			c = Calendar.getInstance();
			c.set(Calendar.YEAR, currentYear);
			c.set(Calendar.MONTH, currentMonth);
			c.set(Calendar.DAY_OF_MONTH, currentDay);
			
			c.set(Calendar.HOUR, 0);
			c.set(Calendar.MILLISECOND, 0);
			c.set(Calendar.AM_PM, Calendar.AM);
			
			// Midnight of the start date is the lower limit, so no expiry earlier than the saved
			// one, or earlier than today when none was saved, can be picked.
			datePickerDialog.getDatePicker().setMinDate((c.getTimeInMillis()));
			datePickerDialog.getDatePicker().setTag(PASSPORTDATE_DIALOG_ID);
			
			return datePickerDialog;
		}	

		// Any other id gets no dialog.
		return null;
	}


	/**
	 * Title spinner adapter that shows the string array when built from one, or the list when
	 * built from a list. Like the nationality adapter, it inflates a new black-text row on each
	 * call instead of reusing convertView.
	 */
	class SpinnerAdapter extends ArrayAdapter<String> {

		String[] values;

		public SpinnerAdapter(Context context, int resource, String[] values) {
			super(context, resource, values);

			this.values = values;
		}

	
		List<String> countriesList;

		public SpinnerAdapter(Context context, int resource,
				List<String> countries) {
			super(context, resource, countries);

			countriesList = countries;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			View row = inflater.inflate(R.layout.customspinnertext, parent,
					false);
			TextView label = (TextView) row.findViewById(R.id.customtext);
			if (values != null)
				label.setText(values[position]);
			else if (countriesList != null)
				label.setText(countries.get(position));

			label.setTextColor(Color.BLACK);

			return row;
		}
	}
}
