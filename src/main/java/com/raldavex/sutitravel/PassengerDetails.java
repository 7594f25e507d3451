package com.raldavex.sutitravel;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Passenger list screen between the flight review (or the chat) and payment. Its content is not
 * written yet.
 */
public class PassengerDetails extends AppCompatActivity {
}
