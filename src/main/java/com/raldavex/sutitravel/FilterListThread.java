/*
 * Filters the "flights" array of a search response, on a background thread, into a list passed in
 * by the caller. The filter settings come from fields of the NavigationDrawer: refundability,
 * onward and return stop counts, airline, departure and arrival hours, and total fare. A flight is
 * kept only if it passes every active check. The exception is a lone result, which is always kept,
 * and a flight with unreadable fields is dropped. The list is cleared and refilled in place. When
 * the run ends without an interrupt, the drawer is told which list was filled: 0 for its one-way
 * list, 1 for its return list.
 */
package com.raldavex.sutitravel;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterListThread extends Thread
{
    private JSONObject response;
    private NavigationDrawer navigationDrawer;
    private ArrayList<JSONObject> storingArrayList;
    /**
     * When true, each flight's second segment is read as the return leg and checked against the
     * return filters; otherwise only the first segment is checked.
     */
    private boolean specialReturn;
    public FilterListThread(JSONObject response, NavigationDrawer navDrawer, ArrayList<JSONObject> storingArray, FlightDetails flightDetails, boolean specialRet)
    {
        this.response = response;
        navigationDrawer = navDrawer;
        storingArrayList = storingArray;
        specialReturn = specialRet;
    }

    @Override
    public void run()
    {
        super.run();
        try
        {
            // A null response leaves the list untouched but still reaches the completion callback
            // below.
            if(response != null)
            {
                // Cleared in place rather than replaced, because the identity checks after the
                // loop compare this very list object with the drawer's lists.
                storingArrayList.clear();
                for(int pos = 0; pos < response.getJSONArray("flights").length() && !isInterrupted(); pos++)
                {
                    try
                    {
                        // A single result is always kept, whatever the filters
                        if(response.getJSONArray("flights").length() == 1)
                        {
                            storingArrayList.add(response.getJSONArray("flights").getJSONObject(pos));
                        }
                        // Only the string "true", in any letter case, marks a flight refundable; a
                        // missing key makes getString throw, and the flight is dropped by the
                        // JSONException handler.
                        boolean isRefundable = false;
                        if(!(response.getJSONArray("flights").getJSONObject(pos).getString("refundable") == null || !response.getJSONArray("flights").getJSONObject(pos).getString("refundable").equalsIgnoreCase("true")))
                        {
                            isRefundable = true;
                        }
                        // This reduces to: the refundable filter is on and this flight is not
                        // refundable.
                        if(navigationDrawer._refundable && !(navigationDrawer._refundable && isRefundable))
                        {
                            Log.v("FILTER LIST THREAD", "REFUNDABLE CONDITION");
                            continue;
                        }
                        boolean isSatisfied = false;
                        // Stops are one less than the number of legs in the first segment: 3
                        // itineraries give 2 stops, which only the one-plus option accepts.
                        int selectedOnwardStops = response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1;
                        // The stop options are alternatives: with none ticked every count passes,
                        // otherwise the flight must match at least one ticked option.
                        if(navigationDrawer._directOnwards || navigationDrawer._onestopOnwards || navigationDrawer._onePlusStopsOnwards)
                        {
                            if(navigationDrawer._directOnwards && selectedOnwardStops == 0)
                                isSatisfied = true;
                            if(navigationDrawer._onestopOnwards && selectedOnwardStops == 1)
                                isSatisfied = true;
                            if(navigationDrawer._onePlusStopsOnwards && selectedOnwardStops > 1)
                                isSatisfied = true;
                            if(isSatisfied == false)
                            {
                                Log.v("FILTER LIST THREAD", "STOPS CONDITION");
                                continue;
                            }
                        }
                        isSatisfied = false;
                        String airLineName = response.getJSONArray("flights").getJSONObject(pos).getString("validatingCarrierName");
                        // An empty airline selection accepts every carrier; otherwise the
                        // validating carrier name must appear in it exactly.
                        if(navigationDrawer._selectedAirlines.size() > 0 && !(navigationDrawer._selectedAirlines.contains(airLineName)))
                        {
                            Log.v("FILTER LIST THREAD", "FLIGHT NAME CONDITION");
                            continue;
                        }
                        isSatisfied = false;
                        // Only the hour before the first colon counts, so "14:35" gives 14.
                        double selectedOnwardDepartureTime = Integer.parseInt(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime").split(":")[0]);
                        // A max of 0 turns this window off. For whole hours the test keeps min <=
                        // hour <= max - 1: with min 6 and max 12, hours 6 to 11 pass and 12 fails.
                        if(navigationDrawer._departureSeekBarMax != 0 && !(selectedOnwardDepartureTime > navigationDrawer._departureSeekBarMin - 1 && selectedOnwardDepartureTime <= navigationDrawer._departureSeekBarMax - 1))
                        {
                            Log.v("FILTER LIST THREAD", "DEPARTURE SEEK BAR CONDITION");
                            continue;
                        }
                        // Arrival is taken from the last leg of the onward segment, so it is the
                        // final landing time after any stops.
                        double selectedOnwardArrivalTime = Integer.parseInt(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length()-1).getString("arrivalTime").split(":")[0]);

                        if(navigationDrawer._arriveSeekBarMax != 0 && !(selectedOnwardArrivalTime > navigationDrawer._arriveSeekBarMin - 1 && selectedOnwardArrivalTime <= navigationDrawer._arriveSeekBarMax - 1))
                        {
                            Log.v("FILTER LIST THREAD", "ARRIVAL SEEK BAR CONDITION");
                            continue;
                        }
                        if(specialReturn)
                        {
                            // Return checks need a second segment; without one, getJSONObject(1)
                            // throws JSONException and the flight is dropped.
                            double selectedReturnDepartureTime = Integer.parseInt(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(0).getString("departureTime").split(":")[0]);
                            if(navigationDrawer._returnDepartureSeekBarMax != 0 && !(selectedReturnDepartureTime > navigationDrawer._returnDepartureSeekBarMin - 1 && selectedReturnDepartureTime <= navigationDrawer._returnDepartureSeekBarMax - 1))
                            {
                                Log.v("FILTER LIST THREAD", "RETURN DEPARTURE SEEK BAR CONDITION");
                                continue;
                            }
                            isSatisfied = false;
                            // Same stop rule as the onward leg, applied to the second segment.
                            int selectedReturnStops = response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length() - 1;
                            if(navigationDrawer._directReturn || navigationDrawer._onestopReturn || navigationDrawer._onePlusStopsReturn)
                            {
                                if(navigationDrawer._directReturn && selectedReturnStops == 0)
                                    isSatisfied = true;
                                if(navigationDrawer._onestopReturn && selectedReturnStops == 1)
                                    isSatisfied = true;
                                if(navigationDrawer._onePlusStopsReturn && selectedReturnStops > 1)
                                    isSatisfied = true;
                                if(isSatisfied == false)
                                {
                                    Log.v("FILTER LIST THREAD", "RETURN STOPS CONDITION : stops :"+selectedReturnStops);
                                    continue;
                                }
                            }
                            isSatisfied = false;
                            double selectedReturnArrivalTime = Integer.parseInt(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(response.getJSONArray("flights").getJSONObject(pos).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length()-1).getString("arrivalTime").split(":")[0]);
                            // Same hour window rule as the onward checks, using the return slider
                            // bounds.
                            if(navigationDrawer._returnArriveSeekBarMax != 0 && !(selectedReturnArrivalTime > navigationDrawer._returnArriveSeekBarMin - 1 && selectedReturnArrivalTime <= navigationDrawer._returnArriveSeekBarMax - 1))
                            {
                                Log.v("FILTER LIST THREAD", "RETURN ARRIVAL SEEK BAR CONDITION");
                                continue;
                            }
                        }
                        // totalFare is read as text and parsed; a non-numeric value throws
                        // NumberFormatException, which the general handler logs before skipping
                        // the flight.
                        double flightPrice = Double.parseDouble(response.getJSONArray("flights").getJSONObject(pos).getString("totalFare"));
                        // Both bounds are inclusive and a max of 0 disables the range: with min
                        // 100 and max 500, fares of 100 and 500 pass and 500.01 fails.
                        if(navigationDrawer._maxPrice != 0 && !(flightPrice >= navigationDrawer._minPrice && flightPrice <= navigationDrawer._maxPrice))
                        {
                            Log.v("FILTER LIST THREAD", "PRICE CONDITION : min price : "+navigationDrawer._minPrice +" MAX PRICE : "+navigationDrawer._maxPrice + " FLIGHT FARE : "+ flightPrice);
                            continue;
                        }
                        // A lone flight was already added at the top of the loop, so adding here
                        // only for larger arrays keeps it from being listed twice.
                        if(response.getJSONArray("flights").length() > 1)
                        {
                            storingArrayList.add(response.getJSONArray("flights").getJSONObject(pos));
                        }
                    }
                    catch (JSONException e)
                    {
                        // A flight missing any field read above is dropped without logging.
                        continue;
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                        continue;
                    }
                }
            }
            // An interrupted run sends no callback and may leave the list only partly filled.
            if(!isInterrupted())
            {
                // The callback code is chosen by object identity: _oneWayList is a static field
                // and _returnList an instance field of the drawer, and any other list gets no
                // callback.
                if(storingArrayList == NavigationDrawer._oneWayList)
                {
                    navigationDrawer.callResultsHandler(0);
                }
                else if(storingArrayList == navigationDrawer._returnList)
                {
                    navigationDrawer.callResultsHandler(1);
                }
            }
        }
        catch (JSONException e)
        {
            // Reached when the response has no "flights" array, in which case the drawer is not
            // notified.
            e.printStackTrace();
        }
        catch (NumberFormatException e)
        {
            e.printStackTrace();
        }
    }
}
