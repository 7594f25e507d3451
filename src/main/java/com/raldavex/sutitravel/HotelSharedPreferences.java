/*
 * Stores profile fields, guests data and card types as single strings in SharedPreferences, and
 * reads them back. Each value has a save and a get method that share one string resource. That
 * resource is used both as the preferences file name and as the key inside it, so each value sits
 * alone in its own private file. Every getter returns "" when nothing was saved. Callers pass any
 * Context, and no state is held in the class itself.
 */
package com.raldavex.sutitravel;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Only static methods, with no fields; all state lives in the app's preferences files.
 */
public class HotelSharedPreferences {

    //save the given first name
    public static void saveFirstName(Context context, String strFirstName) {
        // The file name and the key come from the same resource, so save and get must use the same
        // resource id for the value to round-trip.
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionfirstname), Context.MODE_PRIVATE);
        // commit() writes to disk before returning and blocks the caller until then. Its boolean
        // result is ignored here.
        sharedPreferences.edit().putString(context.getString(R.string.persionfirstname), strFirstName).commit();
    }

    //save the given last name
    public static void saveLastName(Context context, String strLastName) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionlastname), Context.MODE_PRIVATE);
        // Passing null as the value removes the key, so a later getLastName returns "".
        sharedPreferences.edit().putString(context.getString(R.string.persionlastname), strLastName).commit();
    }

    //save the given CityName
    public static void saveCity(Context context, String strCity) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.cityname), Context.MODE_PRIVATE);
        // For example, saveCity(ctx, "Paris") followed by getCity(ctx) returns "Paris". Before any
        // save, getCity returns "".
        sharedPreferences.edit().putString(context.getString(R.string.cityname), strCity).commit();
    }

    //save the given State
    public static void saveState(Context context, String strState) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.statename), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.statename), strState).commit();
    }

    //save the given PostalCode
    public static void savePostalCode(Context context, String strPostalCode) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionpostalcode), Context.MODE_PRIVATE);
        // Postal code is stored as a string, so leading zeros are kept as typed.
        sharedPreferences.edit().putString(context.getString(R.string.persionpostalcode), strPostalCode).commit();
    }

    //save the given Address
    public static void saveAddress(Context context, String strAddress) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionAddress), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.persionAddress), strAddress).commit();
    }

    //save the given MobileNumber
    public static void saveMobileNumber(Context context, String strMobileNumber) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionmobile), Context.MODE_PRIVATE);
        // Stored exactly as given; nothing here trims or checks the number.
        sharedPreferences.edit().putString(context.getString(R.string.persionmobile), strMobileNumber).commit();
    }

    //save the given Country
    public static void saveCountry(Context context, String strCountry) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.countryname), Context.MODE_PRIVATE);
        sharedPreferences.edit().putString(context.getString(R.string.countryname), strCountry).commit();
    }

    //save the given Email
    public static void saveEmail(Context context, String strEmail) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionemail), Context.MODE_PRIVATE);
        // MODE_PRIVATE limits the file to this app.
        sharedPreferences.edit().putString(context.getString(R.string.persionemail), strEmail).commit();
    }

    //return the saved first name
    public static String getFirstName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionfirstname), Context.MODE_PRIVATE);
        // A value saved as "" and one never saved both come back as "", so callers cannot tell
        // them apart.
        return sharedPreferences.getString(context.getString(R.string.persionfirstname), "");
    }

    //return the saved last name
    public static String getLastName(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionlastname), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.persionlastname), "");
    }

    //return the saved city
    public static String getCity(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.cityname), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.cityname), "");
    }

    //return the saved state
    public static String getState(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.statename), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.statename), "");
    }

    //return the saved postal code
    public static String getPostalCode(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionpostalcode), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.persionpostalcode), "");
    }

    //return the saved address
    public static String getAddress(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionAddress), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.persionAddress), "");
    }

    //return the saved mobile number
    public static String getMobileNumber(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionmobile), Context.MODE_PRIVATE);
        // Returns whatever saveMobileNumber last committed under the same resource, or "" if it
        // was never called.
        return sharedPreferences.getString(context.getString(R.string.persionmobile), "");
    }

    //return the saved country
    public static String getCountry(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.countryname), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.countryname), "");
    }

    //return the saved email
    public static String getEmail(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.persionemail), Context.MODE_PRIVATE);
        return sharedPreferences.getString(context.getString(R.string.persionemail), "");
    }
    //save the given guests data
    public static void saveGuestsData(Context context, String strGuestsData) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.guestsData), Context.MODE_PRIVATE);
        // The guests data is stored as one opaque string. Any structure inside it is up to the
        // caller, and nothing here parses or checks it.
        sharedPreferences.edit().putString(context.getString(R.string.guestsData), strGuestsData).commit();
    }

    //return the saved guests data
    public static String getGuestsData(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.guestsData), Context.MODE_PRIVATE);
        // Returns the stored string unchanged, so a caller that parses it must handle "" for the
        // case where nothing was saved.
        return sharedPreferences.getString(context.getString(R.string.guestsData), "");
    }



    //save the given card types
    public static void saveCardTypes(Context context, String strCardTypes) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.cardsData), Context.MODE_PRIVATE);
        // The card types use the cardsData resource as both file name and key, separate from the
        // guests data file.
        sharedPreferences.edit().putString(context.getString(R.string.cardsData), strCardTypes).commit();
    }

    //return the saved card types
    public static String getCardTypes(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.cardsData), Context.MODE_PRIVATE);
        // As with every getter here, a missing value comes back as "" rather than null.
        return sharedPreferences.getString(context.getString(R.string.cardsData), "");
    }
}
