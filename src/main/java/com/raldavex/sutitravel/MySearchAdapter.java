/*
 * Turns a list of SearchModel entries into ListView rows. getCount and getItem read the list given
 * to the constructor. getView inflates listview_item_layout only when no row is recycled, caches
 * the row's TextViews in a ViewHolder tag, then fills them from the entry at that position.
 */
package com.raldavex.sutitravel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class MySearchAdapter extends BaseAdapter {
    Context context;

    ArrayList<SearchModel> searchlist = new ArrayList<SearchModel>();

    /**
     * Keeps the caller's list reference without copying it, so later changes to that list show up
     * at the next getCount or getView call.
     */
    public  MySearchAdapter(Context context,ArrayList<SearchModel> arraylist){
        this.context = context;

        searchlist = arraylist;

    }
 @Override
 public int getCount() {
     return searchlist.size();
 }

 @Override
 public Object getItem(int position) {

     return searchlist.get(position);
 }

 @Override
 public long getItemId(int position) {
  // Every row reports id 0, so ids cannot tell rows apart.
  return 0;
 }

 public static class ViewHolder {

  public TextView cityName;
  public TextView countryCode;
  public TextView countryName;
  public TextView airportName;

 }
 @Override
 public View getView(int position, View view, ViewGroup parent) {
     ViewHolder holder = null;
     System.out.println("getView " + position + " " + view);
     LayoutInflater vi = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);

     // A null view means no row is free for reuse; otherwise the holder stored as its tag is
     // reused and the findViewById lookups are skipped.
     if (view == null) {

         view = vi.inflate(R.layout.listview_item_layout, null);

         holder = new ViewHolder();
         holder.cityName = (TextView) view.findViewById(R.id.cityName);
         holder.countryName = (TextView) view.findViewById(R.id.countryName);
         holder.airportName = (TextView) view.findViewById(R.id.airportName);
         view.setTag(holder);
     } else {
         holder = (ViewHolder) view.getTag();

     }


     // Example: city "Paris" with airport code "CDG" shows as "Paris(CDG)".
     holder.cityName.setText(searchlist.get(position).getCityName() + "(" + searchlist.get(position).getAirportCode() + ")");
     holder.countryName.setText(searchlist.get(position).getCountryCode());
     holder.airportName.setText(searchlist.get(position).getAirportName());

  return view;
 }



}
