package com.raldavex.sutitravel;

/**
 * One airport from the airport search reply: its code, name, city and the ISO code of its
 * country.
 */
public class SearchModel {

    private String airportCode;
    private String airportName;
    private String cityName;
    private String countryCode;

    public SearchModel(String airportCode, String airportName, String cityName, String countryCode) {
        this.airportCode = airportCode;
        this.airportName = airportName;
        this.cityName = cityName;
        this.countryCode = countryCode;
    }

    public String getAirportCode() {
        return airportCode;
    }

    public String getAirportName() {
        return airportName;
    }

    public String getCityName() {
        return cityName;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
