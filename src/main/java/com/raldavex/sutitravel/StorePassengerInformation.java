/*
 * Serializable holder for one passenger's entered name, birth date, passport, gender, title,
 * nationality and type.
 */
package com.raldavex.sutitravel;

import java.io.Serializable;

public class StorePassengerInformation  implements Serializable  {
	
	String fname, lname, dob, passportNumber, passportExpiry, gender, title, nationality, passengerType;
	int pos;
	
	public StorePassengerInformation(){
		
	}
}
