package com.raldavex.sutitravel;

/**
 * Holds whether the airport search was started from the device's current location. AirportsList
 * clears it; nothing reads it yet.
 */
public class Customer {

    public static boolean _currentLocation = false;
}
