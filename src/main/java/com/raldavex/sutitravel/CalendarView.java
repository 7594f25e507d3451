/*
 * Shows a date picker for choosing a trip's departure date, or its departure and return dates, and
 * hands the choice back to the calling activity with result code 1 and date extras. onCreate reads
 * TripType, deptDate and returnDate from the launching intent into fields, styles the window and
 * action bar, and gives the picker a one-year window starting now. initButtonListeners then
 * re-initialises the picker by trip type. A one-way pick returns as soon as the date filter runs.
 * A round trip is chosen as a range and returned through the done menu item, which
 * onPrepareOptionsMenu shows only for round trips.
 */
package com.raldavex.sutitravel;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.squareup.timessquare.CalendarPickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CalendarView extends AppCompatActivity {
    private static final String TAG = "CalendarView";
    private CalendarPickerView calendar;
    /**
     * Incoming and outgoing dates use the "dd MMM, yyyy" text form. deptDate and returnDate stay
     * null when the launching intent lacks those extras, and they are passed back unchanged unless
     * a new pick overwrites them. dateType is only stored.
     */
    private String tripType, dateType , deptDate, returnDate;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sample_calendar_picker);

        Window window = this.getWindow();

        // setStatusBarColor below only takes effect when the window draws the system bar
        // backgrounds and the status bar is not translucent, so both flag changes come first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));

        FontChangeCrawler fontChanger =  new FontChangeCrawler(getAssets(), "MyriadPro-Bold.otf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        ActionBar actionBar = getSupportActionBar();

        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.profilebackground));

        LayoutInflater inflator = getLayoutInflater();
        // The view is inflated with a null parent because the action bar takes it through
        // setCustomView with the explicit layout params built next, which centre it.
        View titleView = inflator.inflate(R.layout.actionbar_titletext_layout, null);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);

        TextView tv = (TextView) titleView.findViewById(R.id.actionbar_textview);
        tv.setText("Calender");

        actionBar.setCustomView(titleView, layout);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false); // default one
        actionBar.setIcon(R.color.transparent);
        actionBar.setHomeButtonEnabled(true);

        // TripType must be present, because initButtonListeners and onPrepareOptionsMenu call
        // equalsIgnoreCase on it without a null check. Only "One Way" and "Round Trip", in any
        // letter case, change the picker's setup.
        tripType = getIntent().getStringExtra("TripType");

        if (getIntent().hasExtra("DateType")) {
            dateType = getIntent().getStringExtra("DateType");
            setTitle(tripType);
        }

        if (getIntent().hasExtra("deptDate")) {
            deptDate = getIntent().getStringExtra("deptDate");
        }

        if (getIntent().hasExtra("returnDate")) {
            returnDate = getIntent().getStringExtra("returnDate");
        }

        // nextYear is one year from now and firstSelectableDay holds the current moment, so the picker range
        // runs from now to a year ahead.
        final Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);

        final Calendar firstSelectableDay = Calendar.getInstance();

        calendar =(CalendarPickerView) findViewById(R.id.calendar_view);
        // This first init leaves the picker in single mode with today selected. Any trip type
        // other than the two handled in initButtonListeners keeps this setup, because only those
        // two re-initialise the picker.
        calendar.init(firstSelectableDay.getTime(), nextYear.getTime()).inMode(CalendarPickerView.SelectionMode.SINGLE).withSelectedDate(new Date());


        initButtonListeners(nextYear, firstSelectableDay);
    }

    /**
     * Reconfigures the picker for the trip type, using the same one-year bounds that onCreate
     * built.
     */
    private void initButtonListeners(final Calendar nextYear, final Calendar firstSelectableDay) {

        if(tripType.equalsIgnoreCase("One Way")){
            final SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("dd MMM, yyyy");

            Date startDate = new Date();

            // If deptDate is missing or cannot be parsed, today stays the preselected date. A
            // parse failure is only printed.
            try {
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

                    // Overwrites the field so the result carries the newly chosen departure.
                    // returnDate goes back exactly as it was received.
                    deptDate = format1.format(date.getTime());

                    Intent intent=new Intent();
                    intent.putExtra("deptDate",deptDate);
                    intent.putExtra("returnDate",returnDate);
                    // Date.toString begins with the three-letter weekday, so the first three
                    // characters give a value such as "Tue". Math.min keeps substring in range if
                    // the string is shorter.
                    intent.putExtra("deptDay",deptDay.substring(0,Math.min(deptDay.length(), 3)));
                    // The result code is 1 rather than RESULT_OK, so callers must test for 1.
                    setResult(1,intent);
                    finish();

                    return true;
                }
            });

        }else if(tripType.equalsIgnoreCase("Round Trip")){
            final SimpleDateFormat dateFormatForMonth = new SimpleDateFormat("dd MMM, yyyy");
            Date startDate = new Date();
            Date endDate = new Date();

            // One Calendar holds first the start date and then the end date. Calendar.getTime
            // returns a new Date on each call, so the two list entries do not share state.
            Calendar calstartDate = Calendar.getInstance();

            ArrayList<Date> datesInRange = new ArrayList<Date>();

            // Both strings are parsed before anything is added. A ParseException from either one
            // therefore leaves datesInRange empty and also skips the ToDate interceptor.
            try {

                // A null deptDate or returnDate leaves the current moment in its place.
                if (deptDate != null)
                    startDate = dateFormatForMonth.parse(deptDate);

                if (returnDate != null)
                    endDate = dateFormatForMonth.parse(returnDate);


                // When ToDate is true, taps go through changeOnlyToDate, anchored to the parsed
                // departure.
                if(getIntent().hasExtra("ToDate") && getIntent().getBooleanExtra("ToDate", false)){
                    changeOnlyToDate(calendar, startDate);
                }

                calstartDate.setTime(startDate);

                datesInRange.add(calstartDate.getTime()); // startdate

                calstartDate.setTime(endDate);

                // A return date past the one-year limit cannot be shown, so the departure is used
                // as the range end instead.
                if(calstartDate.getTime().after(nextYear.getTime())) {
                    calstartDate.setTime(startDate);
                    // Here both entries are the departure, so a one-day range is preselected.
                    datesInRange.add(calstartDate.getTime()); // end date

                } else {
                    datesInRange.add(calstartDate.getTime());
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }

            calendar.setDecorators(Collections.emptyList());
            // Range mode preselects the span from the first entry of datesInRange to the last.
            calendar.init(firstSelectableDay.getTime(), nextYear.getTime())//
                    .inMode(CalendarPickerView.SelectionMode.RANGE)
                    .withSelectedDates(datesInRange);


        }
    }


    /** From the return box a tap moves only the return (end) date; the departure stays selected. */
    static void changeOnlyToDate(final CalendarPickerView calendar, final Date departure) {
        calendar.setCellClickInterceptor(new CalendarPickerView.CellClickInterceptor() {
            @Override public boolean onCellClicked(Date date) {
                // Taps before the departure are ignored. For any other tap, the departure is
                // selected again first so it starts the range, and the tapped date then becomes
                // the range end.
                if (!date.before(departure)) {
                    calendar.selectDate(departure);
                    calendar.selectDate(date);
                }
                // The method returns true for every tap, including ignored ones, to report the
                // click as handled, so the picker's default selection does not run.
                return true;
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.done, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        // Done is shown only for round trips, because one-way picks return from the selectable
        // filter without it.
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

            // Home finishes the screen without calling setResult in this branch.
            case android.R.id.home:

                finish();

                break;

            case R.id.done:{
                String deptDay = "", returnDay = "";

                if(tripType.equalsIgnoreCase("Round Trip")) {

                   final List<Date> selectedDatesByUser = calendar.getSelectedDates();
                    Log.v("CALENDARVIEW", "SELECTED DATES ONOPTIONS ITEM SELECTED " + selectedDatesByUser + "\n");

                    // With no dates selected, deptDay and returnDay stay empty and both dates go
                    // back as they were received.
                    if (selectedDatesByUser.size() > 0) {


                        // The first and last selected dates are the ends of the range. If only one
                        // date is selected, both refer to it.
                        deptDay = selectedDatesByUser.get(0).toString();

                        returnDay = selectedDatesByUser.get(selectedDatesByUser.size() - 1).toString();

                        SimpleDateFormat format1 = new SimpleDateFormat("dd MMM, yyyy");

                        deptDate = format1.format(selectedDatesByUser.get(0));

                        // Cuts the Date.toString text down to its leading three-letter weekday.
                        deptDay = deptDay.substring(0, Math.min(deptDay.length(), 3));
                        returnDay = returnDay.substring(0, Math.min(returnDay.length(), 3));
                        returnDate = format1.format(selectedDatesByUser.get(selectedDatesByUser.size() - 1));
                    }

                }

                // For any trip type other than Round Trip, the day extras stay empty and the date
                // fields go back as they are.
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
