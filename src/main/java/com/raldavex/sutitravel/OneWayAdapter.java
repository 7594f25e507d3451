/*
 * Fills a list with one-way flight results, one JSONObject per fare. getView treats the first
 * segment's itineraries array as the legs of the trip. It shows the first leg's departure, the
 * last leg's arrival, and the leg count minus one as stops, with the fare cut to a whole number
 * after the currency symbol. It also shows a refundable badge and an airline logo loaded by
 * Picasso from the server. Rows reuse inflated views, with their TextViews cached in a
 * FlightDetailsHolder stored as the view's tag.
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

import org.json.JSONObject;

public class OneWayAdapter extends BaseAdapter {

	private LayoutInflater _inflater;
	/**
	 * The caller's list itself is stored, so getCount follows later changes to it, but the list
	 * must not be null.
	 */
	ArrayList<JSONObject> _adapterJson;
	private Context _context;
	private String _toCity, _fromCity;
	private Currency _currency;

	public OneWayAdapter(Context context, ArrayList<JSONObject> result, String fromCity, String toCity, String currencyCode) {
		_inflater = LayoutInflater.from(context);
		_adapterJson = result;
		_fromCity = fromCity;
		_toCity = toCity;
		// currencyCode must be an ISO 4217 code such as "USD"; otherwise Currency.getInstance
		// throws IllegalArgumentException and the adapter is never built.
		_currency = Currency.getInstance(currencyCode);
		_context = context;
	}

	@Override
	public int getCount() {
		Log.v("ONE WAY ADAPTER", "  " + _adapterJson.size());
		return _adapterJson.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		// A crawler is made on every call, but fonts are replaced only on newly inflated rows;
		// recycled rows already carry them.
		FontChangeCrawler fontChanger = new FontChangeCrawler(_context.getAssets(),"dinmedium.ttf");
		FlightDetailsHolder flightDetailsHolder;
		if (convertView == null) {
			view = _inflater.inflate(R.layout.flightdetailstext, null);
			fontChanger.replaceFonts((ViewGroup)view);
			flightDetailsHolder = new FlightDetailsHolder();
			
			flightDetailsHolder.deptTime = (TextView) view.findViewById(R.id.deptTime);
			flightDetailsHolder.returnTime = (TextView) view.findViewById(R.id.returntime);
			flightDetailsHolder.amount = (TextView) view.findViewById(R.id.amount);
			flightDetailsHolder.fareFamily = (TextView) view.findViewById(R.id.farefamily);
			flightDetailsHolder.hours = (TextView) view.findViewById(R.id.duration);
			flightDetailsHolder.airlineName = (TextView) view.findViewById(R.id.airlineName);
			flightDetailsHolder.numberofStops = (TextView) view.findViewById(R.id.numberOfStops);
			flightDetailsHolder.airlineIcon = (ImageView) view.findViewById(R.id.airlineicon);
			flightDetailsHolder.refundable = (TextView) view.findViewById(R.id.refundable);
			// The holder is kept as the tag so recycled rows skip the findViewById lookups.
			view.setTag(flightDetailsHolder);
		} else {
			view = convertView;
			flightDetailsHolder = (FlightDetailsHolder) convertView.getTag();
		}
		try {
			// Each itinerary is one leg, so 3 itineraries show "2 Stops" and a single leg shows "0
			// Stops".
			int legCount = _adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length();
			// The fare string is parsed as a double and truncated, so "1234.99" shows as 1234
			// after the symbol.
			int amount = (int) Double.parseDouble(_adapterJson.get(position).getString("discountedTotalFare"));
			flightDetailsHolder.numberofStops.setText((legCount - 1) + " Stops");
			flightDetailsHolder.deptTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("departureTime"));
			Log.v("ONE WAY ADAPTER ", "JSON : " + _adapterJson.get(position).getJSONArray("segments"));
			Log.v("ONE WAY ADAPTER ","JSON arrival time: " + _adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalTime"));
			// Index length - 1 picks the final leg, so a 3-leg trip shows the arrival time of
			// itinerary 2.
			flightDetailsHolder.returnTime.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1).getString("arrivalTime"));
			flightDetailsHolder.hours.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getString("tripDuration"));
			flightDetailsHolder.amount.setText(_currency.getSymbol() + " " + amount);
			// getString returns the text "null" for a JSON null value
			if(_adapterJson.get(position).getString("fareFamily").equals("null")){
				flightDetailsHolder.fareFamily.setText(" ");
			}else{
				flightDetailsHolder.fareFamily.setText(_adapterJson.get(position).getString("fareFamily"));
			}
			flightDetailsHolder.airlineName.setText(_adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("airlineCode") + "-"+ _adapterJson.get(position).getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").getJSONObject(0).getString("flightNumber"));

			// Refundable fares get a green-style "R" circle and the rest get a red "NR" circle.
			if (_adapterJson.get(position).getBoolean("refundable") == true) {
				flightDetailsHolder.refundable.setText("R");
				flightDetailsHolder.refundable.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.circle_shape));
			} else {
				flightDetailsHolder.refundable.setText("NR");
				flightDetailsHolder.refundable.setBackgroundDrawable(_context.getResources().getDrawable(R.drawable.redcircle_shape));
			}
			// The logo URL is connectionUrl + "assets/airlineImages/" + validatingCarrier +
			// ".png"; no_logo shows while the image loads and also when it fails.
			Picasso.with(_context).load(_context.getResources().getString(R.string.connectionUrl) + "assets/airlineImages/" + _adapterJson.get(position).getString("validatingCarrier") + ".png".replace("''", "")).placeholder(R.drawable.no_logo).error(R.drawable.no_logo).into(flightDetailsHolder.airlineIcon);
			Log.v("one way\t", "one way getview: " + flightDetailsHolder.airlineName.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return view;
	}

	private Date parseDate(String date) {
		final String inputFormat = "HH:mmaa";
		SimpleDateFormat inputParser = new SimpleDateFormat(inputFormat, Locale.getDefault());
		try {
			// Expects text such as "09:30PM" in the default locale and returns the epoch, Date(0),
			// when it cannot parse.
			return inputParser.parse(date);
		} catch (ParseException e) {
			return new Date(0);
		}
	}

}
