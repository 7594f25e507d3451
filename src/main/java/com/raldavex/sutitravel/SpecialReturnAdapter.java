/*
 * Binds a list of fare JSON objects to list rows, each showing an outbound and a return leg with
 * times, stop counts, durations, price, fare family, a refundable badge and a carrier logo. The
 * constructor resolves the currency code once. getView inflates a row only when no recycled view
 * is given and keeps its child views in a FlightDetailsHolder tag. It then reads segments[0] as
 * the outbound leg and segments[1] as the return leg of the fare at that position. A missing key
 * throws JSONException, which stops binding at that field, so the row keeps whatever text was set
 * before.
 */
package com.raldavex.sutitravel;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialReturnAdapter extends BaseAdapter{

/**
 * Each element is one fare; getView needs a "segments" array with at least two entries, each with
 * an "itineraries" array and a "tripDuration".
 */
ArrayList<JSONObject> _adapterJson;
private Context _context;
private Currency _currency;

private LayoutInflater _inflater;

/**
 * The airport codes are accepted but not stored. Currency.getInstance throws
 * IllegalArgumentException for a code that is not ISO 4217.
 */
public SpecialReturnAdapter(Context context, ArrayList<JSONObject> adapterJson, String fromAirportCode, String toAirportCode, String currency){
	
	_inflater = LayoutInflater.from(context);
    
    _adapterJson = adapterJson;
    
    _currency = Currency.getInstance(currency);
    
    _context = context;
}

@Override
public int getCount() {
	
	Log.v("ONE WAY ADAPTER", "ADAPTER JSON SIZE : "+_adapterJson.size());
	
	return _adapterJson.size();
}

@Override
public Object getItem(int arg0) {
	return null;
}

@Override
public long getItemId(int position) {
	return 0;
}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
	
FlightDetailsHolder holder =null;
View item = convertView;

//SET FONT 
FontChangeCrawler fontChanger = new FontChangeCrawler(_context.getAssets(), "dinmedium.ttf");

// Inflation and the findViewById lookups run only for a new row; a recycled row reuses the holder
// stored in its tag.
if (convertView == null) {
	
	item = _inflater.inflate(R.layout.specialreturnflights, null);
	
	fontChanger.replaceFonts((ViewGroup) item);
	holder = new FlightDetailsHolder();	
	holder.deptTime = (TextView) item.findViewById(R.id.deptTime);
	holder.arrivaldeptTime = (TextView) item.findViewById(R.id.arrivalDeptTime);
	holder.returnTime = (TextView) item.findViewById(R.id.returntime);
	holder.arrivalreturnTime = (TextView) item.findViewById(R.id.arrivalReturntime);
	holder.amount = (TextView) item.findViewById(R.id.amount);
	holder.hours = (TextView) item.findViewById(R.id.duration);
	holder.arrivalhours = (TextView) item.findViewById(R.id.arrivalduration);
	holder.airlineName = (TextView) item.findViewById(R.id.airlineName);
	holder.numberofStops = (TextView) item.findViewById(R.id.numberOfStops);
	holder.arrivalnumberofStops = (TextView) item.findViewById(R.id.arrivalnumberOfStops);	
	holder.airlineIcon = (ImageView) item.findViewById(R.id.airlineicon);
	holder.refundable = (TextView) item.findViewById(R.id.refundable);
	holder.fareFamily = (TextView) item.findViewById(R.id.farefamily);
	item.setTag(holder);
	
}
else{
	holder = (FlightDetailsHolder) item.getTag();
}

try {
	
	// Each itinerary entry is one flight, so the stop count is entries minus one: 3 entries show
	// "2 Stops" and a single entry shows "0 Stops".
	int legCount = _adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length();
			
	int returnLegCount = _adapterJson.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length();
	
	// The fare is parsed as a double and the cast drops the fraction, so "1234.99" displays as
	// 1234.
	int amount = (int) Double.parseDouble(_adapterJson.get(position).getString("discountedTotalFare"));
				
	holder.numberofStops.setText((legCount-1) +" Stops");

	
	holder.arrivalnumberofStops.setText((returnLegCount-1) +" Stops");
	
	// This is the departure time of the first outbound flight; the next line takes the departure
	// time of the first return flight.
	holder.deptTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime"));
	
	holder.arrivaldeptTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(0).getString("departureTime"));
	Log.v("ONE WAY ADAPTER ", "JSON : "+_adapterJson.get(position).getJSONArray("segments"));
	Log.v("ONE WAY ADAPTER ", "JSON arrival time: "+_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length()-1).getString("arrivalTime"));
	
	holder.returnTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length()-1).getString("arrivalTime"));
	
	holder.arrivalreturnTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").getJSONObject(_adapterJson.get(position).getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length()-1).getString("arrivalTime"));
	
	
	
	holder.hours.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getString("tripDuration"));
	
	holder.arrivalhours.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(1).getString("tripDuration"));
		
	// getSymbol uses the default locale, so the same code can show as a symbol or as the code
	// itself, for example "$ 1234".
	holder.amount.setText(_currency.getSymbol()+" "+amount);
	
	// a JSON null comes back from getString as the text "null"
	if(_adapterJson.get(position).getString("fareFamily").equalsIgnoreCase("null"))
		holder.fareFamily.setText(" ");
	else
		holder.fareFamily.setText(_adapterJson.get(position).getString("fareFamily"));
	
	
	
	// The flight label is taken from the first outbound flight, as airlineCode, a hyphen, then
	// flightNumber.
	holder.airlineName.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0)
			.getString("airlineCode") + "-" + _adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0)
			.getString("flightNumber"));
	
	// getBoolean throws JSONException if "refundable" is absent or is not a boolean or the text
	// "true"/"false".
	if(_adapterJson.get(position).getBoolean("refundable")){
		holder.refundable.setText("R");
		holder.refundable.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.circle_shape));
	}
	else
	{
		holder.refundable.setText("NR");
		holder.refundable.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.redcircle_shape));
	}
	
	// Load image into imageview
	Picasso.with(_context)
	.load(_context.getResources().getString(R.string.connectionUrl)+"assets/airlineImages/"+ _adapterJson.get(position).getString("validatingCarrier")+".png".replace("''","") )
	.placeholder(R.drawable.no_logo)
			.error(R.drawable.no_logo)
	.into(holder.airlineIcon);
	
	Log.v("one way\t", "one way getview: " + holder.airlineName.getText().toString());
} catch (JSONException e) {
	
	e.printStackTrace();
}

	return item;
}

/**
 * Parses 12-hour times such as "09:30PM" in the default locale and returns the epoch date,
 * Date(0), when the text does not match.
 */
private Date parseDate(String date) {

    final String inputFormat = "HH:mmaa";

    SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());

    try {
        return inputParser.parse(date);
    } catch (ParseException e) {
        return new Date(0);
    }
}

}
