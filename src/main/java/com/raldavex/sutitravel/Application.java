/*
 * Stores the flight search as plain fields on the Android Application object, which lives for the
 * whole process, so every activity reaches the same instance through getApplication(). Setters
 * store what they are given with no checks or parsing, so a screen reads back exactly the string
 * another screen wrote, or null if nothing has set it yet. Passenger counts are kept as numeric
 * strings and turned into numbers only by the screens that read them. getCountryList does not use
 * the stored state and builds its list afresh on each call from the platform's ISO country codes.
 */
package com.raldavex.sutitravel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Holds the current flight search and booking state in memory while the app runs, so each screen
 * can read what the search form and later screens set. Nothing here is saved; a new process starts
 * with every value empty.
 */
public class Application extends android.app.Application {

    // 0 one way, 1 round trip as two one-way legs, 2 special return.
    private int travelType;
    private String fromAirportCode;
    private String toAirportCode;
    private String fromCity;
    private String toCity;
    // Dates as "dd MMM, yyyy".
    private String fromDate;
    private String toDate;
    /**
     * Counts as strings; PassengerDetails parses each with Integer.parseInt and adds one row per
     * passenger, taking null as zero, so each must be a whole number in decimal digits or null.
     */
    private String adults;
    private String children;
    private String infants;
    private String classType;
    private String currency;
    private String travelTypeName;
    private String departureFromTime;
    private String departureToTime;
    private String returnFromTime;
    private String returnToTime;
    private String returnFromDate;
    private String returnToDate;
    private String userName;
    private String userImageFilePath;
    private String imageUrl;

    /**
     * Gives 0, the one-way value, until a screen sets it, since an int field starts at zero.
     */
    public int getTravelType() {
        return travelType;
    }

    public void setTravelType(int travelType) {
        this.travelType = travelType;
    }

    public String getFromAirportCode() {
        return fromAirportCode;
    }

    public void setFromAirportCode(String fromAirportCode) {
        this.fromAirportCode = fromAirportCode;
    }

    public String getToAirportCode() {
        return toAirportCode;
    }

    public void setToAirportCode(String toAirportCode) {
        this.toAirportCode = toAirportCode;
    }

    public String getFromCity() {
        return fromCity;
    }

    public void setFromCity(String fromCity) {
        this.fromCity = fromCity;
    }

    public String getToCity() {
        return toCity;
    }

    public void setToCity(String toCity) {
        this.toCity = toCity;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    /**
     * Null until a screen sets it, which PassengerDetails reads as no adults.
     */
    public String getAdults() {
        return adults;
    }

    public void setAdults(String adults) {
        this.adults = adults;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public String getInfants() {
        return infants;
    }

    public void setInfants(String infants) {
        this.infants = infants;
    }

    public String getClassType() {
        return classType;
    }

    public void setClassType(String classType) {
        this.classType = classType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getTravelTypeName() {
        return travelTypeName;
    }

    public void setTravelTypeName(String travelTypeName) {
        this.travelTypeName = travelTypeName;
    }

    public void setDepartureFromTime(String departureFromTime) {
        this.departureFromTime = departureFromTime;
    }

    public void setDepartureToTime(String departureToTime) {
        this.departureToTime = departureToTime;
    }

    public void setReturnFromTime(String returnFromTime) {
        this.returnFromTime = returnFromTime;
    }

    public void setReturnToTime(String returnToTime) {
        this.returnToTime = returnToTime;
    }

    public void setreturnfromdate(String returnFromDate) {
        this.returnFromDate = returnFromDate;
    }

    public void setreturntodate(String returnToDate) {
        this.returnToDate = returnToDate;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImageFilePath() {
        return userImageFilePath;
    }

    public void setUserImageFilePath(String userImageFilePath) {
        this.userImageFilePath = userImageFilePath;
    }

    public String getimageurl() {
        return imageUrl;
    }

    public void setimageurl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * Every ISO country as "English name - CC", e.g. "India - IN", sorted without regard to case,
     * in the same form as the nationality list of PassengerInfo.
     */
    public Collection<? extends String> getCountryList() {
        // A new list is built on every call, so nothing is cached and two callers never share one
        // list.
        List<String> countries = new ArrayList<String>();
        for (String country : Locale.getISOCountries()) {
            // The language part only builds a Locale that carries the country code; the name comes
            // out in English because Locale.ENGLISH is passed, whatever the device language.
            Locale locale = new Locale("en", country);
            countries.add(locale.getDisplayCountry(Locale.ENGLISH) + " - " + locale.getCountry());
        }
        Collections.sort(countries, new Comparator<String>() {

            @Override
            public int compare(String arg0, String arg1) {
                // Lowercasing only removes case differences; compareTo then orders by UTF-16 code
                // units, so a name starting with a non-ASCII letter, such as "Åland Islands - AX",
                // lowercases to å, which is above z and so sorts after "Zimbabwe - ZW".
                return arg0.toLowerCase().compareTo(arg1.toLowerCase());
            }
        });
        // Returned as Collection<? extends String>, so callers can read and iterate it but cannot
        // add strings through that type.
        return countries;
    }
}
