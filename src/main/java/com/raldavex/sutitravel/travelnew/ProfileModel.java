/*
 * Builds an immutable snapshot of a profile reply: the constructor reads twenty keys through
 * value(), which turns every absent, JSON-null or empty entry into the shared "" literal, and the
 * getters hand the stored strings back unchanged. Once constructed, no field is ever null, and the
 * JSONObject is not read again.
 */
package com.raldavex.sutitravel.travelnew;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user profile from the getUserProfile reply. Each field is read from the key of the same
 * name; numbers are kept as their text. A missing, null or empty value stays the literal "", which
 * callers compare by reference.
 */
public class ProfileModel {

    private String firstName;
    private String lastName;
    private String email;
    private String mobile;
    private String zipcode;
    private String dob;
    private String passportExpiry;
    private String passportNumber;
    private String airlineName;
    private String airlineNumber;
    private String address;
    private String city;
    private String country;
    private String gender;
    private String imageEncoder;
    private String state;
    private String bookedFlightsCount;
    private String upcomingCount;
    private String walletBalance;
    private String error;

    /**
     * Each key is looked up on its own, so a missing key leaves only its own field at "" and does
     * not stop the fields read after it; the JSONException on the signature can come only from
     * getString inside value().
     */
    public ProfileModel(JSONObject reply) throws JSONException {
        firstName = value(reply, "firstName");
        lastName = value(reply, "lastName");
        email = value(reply, "email");
        mobile = value(reply, "mobile");
        zipcode = value(reply, "zipcode");
        dob = value(reply, "dob");
        passportExpiry = value(reply, "passportExpiry");
        passportNumber = value(reply, "passportNumber");
        airlineName = value(reply, "airlineName");
        airlineNumber = value(reply, "airlineNumber");
        address = value(reply, "address");
        city = value(reply, "city");
        country = value(reply, "country");
        gender = value(reply, "gender");
        imageEncoder = value(reply, "imageEncoder");
        state = value(reply, "state");
        bookedFlightsCount = value(reply, "bookedFlightsCount");
        upcomingCount = value(reply, "upcomingCount");
        walletBalance = value(reply, "walletBalance");
        error = value(reply, "error");
    }

    private static String value(JSONObject reply, String key) throws JSONException {
        // A missing key and an explicit JSON null both return "" before getString is reached,
        // because getString throws when the key is absent.
        if (!reply.has(key) || reply.isNull(key))
            return "";
        String value = reply.getString(key);
        // An empty string from the reply is a different object from the literal "", so it is
        // swapped for the literal; a reference check against "" then matches it as well.
        return value.length() > 0 ? value : "";
    }

    public String getfirstName() {
        return firstName;
    }

    public String getlastName() {
        return lastName;
    }

    public String getemail() {
        return email;
    }

    public String getmobile() {
        return mobile;
    }

    public String getzipcode() {
        return zipcode;
    }

    public String getdob() {
        return dob;
    }

    public String getpassportExpiry() {
        return passportExpiry;
    }

    public String getpassportNumber() {
        return passportNumber;
    }

    public String getairlineName() {
        return airlineName;
    }

    public String getairlineNumber() {
        return airlineNumber;
    }

    public String getaddress() {
        return address;
    }

    public String getcity() {
        return city;
    }

    public String getcountry() {
        return country;
    }

    public String getgender() {
        return gender;
    }

    public String getimageEncoder() {
        return imageEncoder;
    }

    public String getstate() {
        return state;
    }

    /**
     * The getter names keep their own casing, for example getbookedflightscount for the field
     * bookedFlightsCount, so callers must use these exact spellings.
     */
    public String getbookedflightscount() {
        return bookedFlightsCount;
    }

    public String getupcomingcount() {
        return upcomingCount;
    }

    public String getwalletBalance() {
        return walletBalance;
    }

    public String getError() {
        return error;
    }

    @Override
    public String toString() {
        // Every field appears, and none can print as "null" because value() never returns null; an
        // absent entry shows as an empty value, such as "city=,".
        return "ProfileModel{firstName=" + firstName + ", lastName=" + lastName + ", email=" + email
                + ", mobile=" + mobile + ", zipcode=" + zipcode + ", dob=" + dob
                + ", passportExpiry=" + passportExpiry + ", passportNumber=" + passportNumber
                + ", airlineName=" + airlineName + ", airlineNumber=" + airlineNumber
                + ", address=" + address + ", city=" + city + ", country=" + country
                + ", gender=" + gender + ", imageEncoder=" + imageEncoder + ", state=" + state
                + ", bookedFlightsCount=" + bookedFlightsCount + ", upcomingCount=" + upcomingCount
                + ", walletBalance=" + walletBalance + ", error=" + error + "}";
    }
}
