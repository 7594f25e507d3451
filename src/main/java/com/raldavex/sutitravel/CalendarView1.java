/*
 * Offers the same date-picking screen as CalendarView on a framework Activity, titled "Hotel
 * Search" when a DateType extra is present, and returns the choice as result code 1 with "dd MMM,
 * yyyy" date extras. onCreate loads TripType and any incoming dates into fields and opens a
 * one-year window starting now. initButtonListeners then sets the picker to a single pick that
 * returns at once for "One Way", or to a preselected range for "Round Trip". The done item, shown
 * only for round trips, packs the first and last selected dates, and the ToDate option reuses
 * CalendarView.changeOnlyToDate.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;

import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarView1 extends Activity {

    private static final String TAG = "CalendarView";
    private CalendarPickerView calendar;

    /**
     * Dates travel as "dd MMM, yyyy" strings. A date extra that is absent leaves its field null,
     * and the field goes back unchanged unless a pick overwrites it.
     */
    private String tripType, dateType , deptDate, returnDate;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_calendar_picker);

        FontChangeCrawler fontChanger =  new FontChangeCrawler(getAssets(), "MyriadPro-Bold.otf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        getActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.profilebackground));

        // TripType must be present, because it is dereferenced without a null check in
        // initButtonListeners and onPrepareOptionsMenu.
        tripType = getIntent().getStringExtra("TripType");

        if (getIntent().hasExtra("DateType")) {
            dateType = getIntent().getStringExtra("DateType");
            setTitle("Hotel Search");
        }

        if (getIntent().hasExtra("deptDate")) {
            deptDate = getIntent().getStringExtra("deptDate");
        }

        if (getIntent().hasExtra("returnDate")) {
            returnDate = getIntent().getStringExtra("returnDate");
        }

        // firstSelectableDay holds the current moment, so the selectable range runs from now to one year
        // ahead.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        final Calendar firstSelectableDay = Calendar.getInstance();

        calendar =(CalendarPickerView) findViewById(R.id.calendar_view);
        // This initial single-mode setup with today selected is what remains for any trip type
        // other than "One Way" or "Round Trip".
        calendar.init(firstSelectableDay.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());


        initButtonListeners(nextYear, firstSelectableDay);
    }

    private void initButtonListeners(final Calendar nextYear, final Calendar firstSelectableDay) {

        if(tripType.equalsIgnoreCase("One Way")){
            SimpleDateFormat dateFormatForMonth = new SimpleDateFormat(
                    "dd MMM, yyyy");

            Date startDate = new Date();

            try {

                // A missing or unparseable deptDate leaves today preselected. The parse error is
                // only printed.
                if (deptDate != null)
                    startDate = dateFormatForMonth.parse(deptDate);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.setDecorators(Collections.emptyList());
            calendar.init(firstSelectableDay.getTime(), nextYear.getTime())//
                    .inMode(CalendarPickerView.SelectionMode.SINGLE)
                    .withSelectedDate(startDate);

            calendar.setDateSelectableFilter(new CalendarPickerView.DateSelectableFilter() {
                @Override public boolean isDateSelectable(Date date) {
                    // selecting a date returns it to the caller right away

                    String deptDay = date.toString();


                    SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy");

                        // Overwrites the field so the result carries the picked day, while
                        // returnDate goes back as it was received.
                        deptDate = format1.format(date.getTime());

                    Intent intent=new Intent();
                    intent.putExtra("deptDate",deptDate);
                    intent.putExtra("returnDate",returnDate);
                    // The first three characters of Date.toString are the weekday, for example
                    // "Tue". Math.min guards against a shorter string.
                    intent.putExtra("deptDay",deptDay.substring(0,Math.min(deptDay.length(), 3)));
                    // Result code 1 is used instead of RESULT_OK, so callers must check for 1.
                    setResult(1,intent);
                    finish();

                    return true;
                }
            });

        }else if(tripType.equalsIgnoreCase("Round Trip")){
            SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("dd MMM, yyyy");
            Date startDate = new Date();
            Date endDate = new Date();

            Calendar calstartDate = Calendar.getInstance();

            ArrayList<Date> datesInRange = new ArrayList<Date>();

            // Both parses happen before the list is filled. A ParseException therefore leaves
            // datesInRange empty and installs no ToDate interceptor.
            try {

                if (deptDate != null)
                    startDate = dateFormatForMonth.parse(deptDate);

                if (returnDate != null)
                    endDate = dateFormatForMonth.parse(returnDate);


                // The static helper in CalendarView restricts taps so they move only the return
                // end of the range.
                if(getIntent().hasExtra("ToDate") && getIntent().getBooleanExtra("ToDate", false)){
                    CalendarView.changeOnlyToDate(calendar, startDate);
                }

                calstartDate.setTime(startDate);

                datesInRange.add(calstartDate.getTime()); // startdate

                calstartDate.setTime(endDate);

                // If the return lies past the one-year limit, the current moment replaces it as
                // the range end.
                if(calstartDate.getTime().after(nextYear.getTime())) {
                    calstartDate.setTime(new Date());
                    datesInRange.add(calstartDate.getTime()); // end date

                } else {
                    datesInRange.add(calstartDate.getTime());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.setDecorators(Collections.emptyList());
            // Range mode preselects from the first entry of datesInRange to the last.
            calendar.init(firstSelectableDay.getTime(), nextYear.getTime())//
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(datesInRange);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Done is shown only for round trips, because a one-way pick returns from the selectable
        // filter.
        if(tripType.equalsIgnoreCase("Round Trip")) {

            menu.findItem(R.id.done).setVisible(true);
        } else {
            menu.findItem(R.id.done).setVisible(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){

            // There is no home case here, so the up button falls through to default and then to
            // the superclass.
            case R.id.done:{
                String deptDay = "", returnDay = "";

                if(tripType.equalsIgnoreCase("Round Trip")) {

                   final List<Date> selectedDatesByUser = calendar.getSelectedDates();
                    Log.v("CALENDARVIEW", "SELECTED DATES ONOPTIONS ITEM SELECTED " + selectedDatesByUser + "\n");

                    // If nothing is selected, the day extras stay empty and the dates return as
                    // they were received.
                    if (selectedDatesByUser.size() > 0) {


                        // The first and last selected dates are the range ends, and they coincide
                        // when only one date is selected.
                        deptDay = selectedDatesByUser.get(0).toString();

                        returnDay = selectedDatesByUser.get(selectedDatesByUser.size() - 1).toString();

                        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy");


                        deptDate = format1.format(selectedDatesByUser.get(0));

                        deptDay = deptDay.substring(0, Math.min(deptDay.length(), 3));
                        returnDay = returnDay.substring(0, Math.min(returnDay.length(), 3));
                        returnDate = format1.format(selectedDatesByUser.get(selectedDatesByUser.size() - 1));

                    }



                }

                // For trip types other than Round Trip, only the dates as received are returned,
                // with empty day extras.
                Intent intent=new Intent();
                intent.putExtra("deptDate",deptDate);
                intent.putExtra("returnDate",returnDate);
                intent.putExtra("deptDay",deptDay);
                intent.putExtra("returnDay",returnDay);
                setResult(1,intent);
                finish();
            }break;

                default:
                    break;
        }
        return super.onOptionsItemSelected(item);
    }

}
