package com.raldavex.sutitravel;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Passenger list screen between the flight review (or the chat) and payment: one row per adult,
 * child and infant of the search, each filled in PassengerInfo, then the contact email and mobile.
 * Continue hands the passengers, the caller's amount, search keys and travel type names on to
 * PaymentPage.
 */
public class PassengerDetails extends AppCompatActivity {

	ArrayList<StorePassengerInformation> passengers = new ArrayList<StorePassengerInformation>();
	LinearLayout passengersLayout;
	EditText email, mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passengerdetails);
		passengersLayout = (LinearLayout) findViewById(R.id.passengers);
		email = (EditText) findViewById(R.id.email);
		mobile = (EditText) findViewById(R.id.mobile);

		// The counts are the numeric strings the search form or the chat set.
		Application application = (Application) getApplication();
		addRows("Adult", "ADT", application.getAdults());
		addRows("Child", "CHD", application.getChildren());
		addRows("Infant", "INF", application.getInfants());

		findViewById(R.id.continueButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueToPayment();
			}
		});
	}

	private void addRows(String name, String passengerType, String count) {
		int n = count == null ? 0 : Integer.parseInt(count);
		for (int i = 1; i <= n; i++) {
			final StorePassengerInformation passenger = new StorePassengerInformation();
			passenger.passengerType = passengerType;
			passenger.pos = passengers.size();
			passengers.add(passenger);
			final String label = name + " " + i;
			TextView row = new TextView(this);
			row.setText(label + " (tap to add details)");
			row.setTextSize(16);
			row.setPadding(0, 24, 0, 24);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openPassengerInfo(passenger, label);
				}
			});
			passengersLayout.addView(row);
		}
	}

	private void openPassengerInfo(StorePassengerInformation passenger, String label) {
		Intent intent = new Intent(this, PassengerInfo.class);
		intent.putExtra("name", label);
		intent.putExtra("passengertype", passenger.passengerType);
		intent.putExtra("position", passenger.pos);
		for (String key : new String[]{"deptTravelTypeName", "travelTypeName"}) {
			if (getIntent().hasExtra(key))
				intent.putExtra(key, getIntent().getStringExtra(key));
		}
		// A passenger already filled is edited: PassengerInfo pre-fills from these.
		if (passenger.fname != null) {
			intent.putExtra("update", true);
			intent.putExtra("title", passenger.title);
			intent.putExtra("firstName", passenger.fname);
			intent.putExtra("lastName", passenger.lname);
			intent.putExtra("gender", passenger.gender);
			intent.putExtra("dob", passenger.dob);
			intent.putExtra("passportNum", passenger.passportNumber);
			intent.putExtra("passportExpiry", passenger.passportExpiry);
			intent.putExtra("nationality", passenger.nationality);
		}
		startActivityForResult(intent, passenger.pos);
	}

	/**
	 * PassengerInfo answers with the row position as its result code; Back gives no data.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null || resultCode < 0 || resultCode >= passengers.size())
			return;
		StorePassengerInformation passenger = passengers.get(resultCode);
		passenger.title = data.getStringExtra("title");
		passenger.fname = data.getStringExtra("firstName");
		passenger.lname = data.getStringExtra("lastName");
		passenger.gender = data.getStringExtra("gender");
		passenger.dob = data.getStringExtra("dob");
		passenger.passengerType = data.getStringExtra("passengertype");
		passenger.passportNumber = data.getStringExtra("passportNum");
		passenger.passportExpiry = data.getStringExtra("passportExpiry");
		passenger.nationality = data.getStringExtra("nationality");
		((TextView) passengersLayout.getChildAt(resultCode)).setText(passenger.title + " "
				+ passenger.fname + " " + passenger.lname);
	}

	private void continueToPayment() {
		for (StorePassengerInformation passenger : passengers) {
			if (passenger.fname == null) {
				Toast.makeText(this, "Please enter the details of every passenger", Toast.LENGTH_LONG).show();
				return;
			}
		}
		if (email.getText().toString().trim().equals("")) {
			email.setError("Email is required");
			return;
		}
		if (mobile.getText().toString().trim().equals("")) {
			mobile.setError("Mobile is required");
			return;
		}
		Intent intent = new Intent(this, PaymentPage.class);
		// The caller's amount, search keys, indices and travel type names go on unchanged.
		intent.putExtras(getIntent());
		intent.putExtra("arraylist", passengers);
		intent.putExtra("email", email.getText().toString().trim());
		intent.putExtra("mobile", mobile.getText().toString().trim());
		// ATOM posts to connectionUrl's b2b/pg/paymentRedirection.
		intent.putExtra("paymentprovider", "ATOM");
		startActivity(intent);
	}
}
