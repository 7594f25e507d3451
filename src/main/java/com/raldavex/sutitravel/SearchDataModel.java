package com.raldavex.sutitravel;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Parses the body of the airport search, {"statusCode":200,"airports":[{"airportCode",
 * "airportName","cityName","countryCode","countryName"}, ...]}, into SearchModel objects. A reply
 * without airports (statusCode 204) gives an empty list; a body that is not a JSON object throws.
 * The context is not used.
 */
public class SearchDataModel {

    private ArrayList<SearchModel> searchObjects = new ArrayList<SearchModel>();

    public SearchDataModel(String responseBody, Context context) throws JSONException {
        JSONObject response = new JSONObject(responseBody);
        JSONArray airports = response.optJSONArray("airports");
        if (airports == null)
            return;
        for (int i = 0; i < airports.length(); i++) {
            JSONObject airport = airports.getJSONObject(i);
            searchObjects.add(new SearchModel(airport.getString("airportCode"),
                    airport.optString("airportName", ""), airport.optString("cityName", ""),
                    airport.optString("countryCode", "")));
        }
    }

    public ArrayList<SearchModel> getSearchObjects() {
        return searchObjects;
    }
}
