/*
 * Holds public references to the image and text views that show one flight's details, with
 * separate fields for each of the two legs' times, durations and stops. It has no behavior, so its
 * creator must assign each field before use.
 */
package com.raldavex.sutitravel;

import android.widget.ImageView;
import android.widget.TextView;

public class FlightDetailsHolder
{
    public ImageView airlineIcon;
    public ImageView flightIcon;
    public TextView airlineName;
    public TextView flightNumber;
    public TextView fromCity;
    public TextView deptTime;
    public TextView returnTime;
    public TextView arrivalreturnTime;
    public TextView arrivaldeptTime;
    public TextView date;
    public TextView amount;
    public TextView toCity;
    public TextView passengers;

    //Hours
    public TextView hours;
    public TextView arrivalhours;

    public TextView numberofStops;
    public TextView arrivalnumberofStops;
    public ImageView direct;
    public ImageView arrivaldirect;


    public TextView refundable;
    public TextView status;
    public TextView currency;
    public TextView fareFamily;
}
