/*
 * Robolectric tests for the flight search forms: the Flights tab of ActivityDashboard
 * (FlightFragment) and the FlightSearch screen. Each picker is driven in one order: tap the form's
 * box, take the Intent it started for a result, build AirportsList or CalendarView from that
 * Intent, act in it, pass its result code and Intent back with receiveResult, then clear the
 * pending starts. The tests then check the form's text, the search fields written to Application
 * and the Intent that opens NavigationDrawer. Stored searches are aged by updating the
 * PreviousFlightSearch SQLite table directly, followed by pause and resume so the form reloads
 * them.
 */
package com.raldavex.sutitravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldavex.sutitravel.fragment.FlightFragment;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.squareup.timessquare.CalendarCellView;
import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

/**
 * The search form of the dashboard's Flights tab (FlightFragment) and the older FlightSearch screen,
 * with AirportsList, CalendarView and the recent searches, against the backend stand-in.
 */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightSearchFormTest {

    /**
     * The pattern matches the dates that the forms and Application keep, so dates from the pickers
     * and from Application can be compared as strings.
     */
    static final SimpleDateFormat DAY = new SimpleDateFormat("dd MMM, yyyy");

    /**
     * Keeps the current time of day; only DAY's formatting drops it.
     */
    static Date date(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return c.getTime();
    }

    static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens the dashboard and taps the Flights tab; returns the form's view. */
    static View flightsTab(ActivityController<ActivityDashboard> c) {
        // setup() must run before the tab is selected, so the dashboard's views exist when the
        // bottom menu is used.
        ActivityDashboard dashboard = c.setup().get();
        ((BottomNavigationView) dashboard.findViewById(R.id.bottom_menu)).setSelectedItemId(R.id.bottom_navigation_flights);
        // Idling lets the fragment transaction for the tab commit before the fragment list is
        // searched.
        Screens.idle();
        // Returns the view of the first FlightFragment found; if none is attached, the test fails
        // with an AssertionError.
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments())
            if (f instanceof FlightFragment) return f.getView();
        throw new AssertionError("no flights tab");
    }

    /** Runs the AirportsList the form started: types text, taps the first match; returns its result. */
    static Intent pickAirport(Intent started, String typed) {
        // Fails at once if the box started some other screen.
        assertEquals(AirportsList.class.getName(), started.getComponent().getClassName());
        AirportsList list = Robolectric.buildActivity(AirportsList.class, started).setup().get();
        EditText search = list.findViewById(R.id.search);
        // Appending one character at a time changes the text once per keystroke, as typing does,
        // instead of setting it in one go.
        for (char ch : typed.toCharArray()) search.append(String.valueOf(ch));
        ListView rows = list.findViewById(R.id.listview);
        // The matching airports can arrive after the typing, so the list is waited for before
        // tapping.
        Screens.await(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        shadowOf(rows).performItemClick(0);
        assertTrue(list.isFinishing());
        // AirportsList finishes with result code 2, the same code chooseAirport hands back to the
        // form.
        assertEquals(2, shadowOf(list).getResultCode());
        return shadowOf(list).getResultIntent();
    }

    /** Picks an airport for the box at id of the screen a: the box starts AirportsList, its result comes back. */
    static Intent chooseAirport(Activity a, View box, String typed) {
        box.performClick();
        // The box starts AirportsList for a result; the pending start carries the Intent that is
        // run below.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent result = pickAirport(started.intent, typed);
        // receiveResult delivers the picked airport to the screen's onActivityResult, matched by
        // the Intent the screen started.
        shadowOf(a).receiveResult(started.intent, 2, result);
        // Clearing the started Intents ensures a later getNextStartedActivity sees only starts
        // made after this pick.
        shadowOf(a).clearNextStartedActivities();
        Screens.idle();
        return result;
    }

    /** The calendar's cell of the day, scrolled into view. */
    static View cell(CalendarPickerView calendar, Date day) {
        // find() matches only shown cells, so the month holding the day is scrolled into view
        // first.
        calendar.scrollToDate(day);
        Screens.idle();
        View found = find(calendar, DAY.format(day));
        // Fails with the date in the message when no shown cell matches.
        assertNotNull("no cell for " + day, found);
        return found;
    }

    /**
     * Depth-first search for the shown calendar cell whose tag reports the given day, or null when
     * none does.
     */
    private static View find(View v, String day) {
        if (v instanceof CalendarCellView && v.getTag() != null && v.isShown()) {
            try {
                // The date is read from the cell's tag by reflection, and setAccessible allows the
                // call even if the tag's class is not public.
                Method getDate = v.getTag().getClass().getMethod("getDate");
                getDate.setAccessible(true);
                // Both dates go through DAY, so the cell's time of day is ignored and only the
                // calendar day is compared.
                if (DAY.format((Date) getDate.invoke(v.getTag())).equals(day)) return v;
            } catch (ReflectiveOperationException e) {
                // A failed reflective call fails the test instead of being taken as no match.
                throw new AssertionError(e);
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Returns the first match found in tree order; children are searched only when the
                // view is a ViewGroup.
                View f = find(((ViewGroup) v).getChildAt(i), day);
                if (f != null) return f;
            }
        return null;
    }

    /** Taps day in the calendar the screen a started with the box; the calendar's result goes back to a. */
    static Intent calendarTap(Activity a, View box, Date... days) {
        // The box starts CalendarView for a result; its extras decide one-way or range selection.
        box.performClick();
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(CalendarView.class.getName(), started.intent.getComponent().getClassName());
        CalendarView calendar = Robolectric.buildActivity(CalendarView.class, started.intent).setup().get();
        // One date is tapped for a one-way pick and two for a range, in the order given.
        for (Date d : days) cell(calendar.findViewById(R.id.calendar_view), d).performClick();
        Screens.idle();
        // A single tap may already finish the calendar; otherwise the Done menu item confirms the
        // selection.
        if (!calendar.isFinishing()) {
            Screens.shot(calendar, "calendar-range");
            shadowOf(calendar).clickMenuItem(R.id.done);
        }
        // The calendar finishes with result code 1, which is handed back to the form unchanged.
        assertEquals(1, shadowOf(calendar).getResultCode());
        Intent result = shadowOf(calendar).getResultIntent();
        // The form fills its date boxes from the calendar's result when it receives it.
        shadowOf(a).receiveResult(started.intent, 1, result);
        shadowOf(a).clearNextStartedActivities();
        Screens.idle();
        return result;
    }

    /** Lets animations (radio buttons, the return box) finish before a screenshot. */
    static void settle() {
        // One second of main-looper time is enough for the animations named above to end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    static String alertMessage() {
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // equality check instead of throwing.
        return String.valueOf(shadowOf(alert).getMessage());
    }

    /** The Flights tab picks airports, swaps them, a date, travellers and class; Search opens the results and keeps the search. */
    @Test
    public void flightsTabSearchOpensResultsAndKeepsTheSearch() {
        ActivityController<ActivityDashboard> c = Robolectric.buildActivity(ActivityDashboard.class);
        View form = flightsTab(c);
        ActivityDashboard dashboard = c.get();
        // Delhi is picked as From and Bengaluru as To, so the swap below can be checked.
        chooseAirport(dashboard, form.findViewById(R.id.fromairportcity), "Del");
        chooseAirport(dashboard, form.findViewById(R.id.toairportcity), "Ben");
        assertEquals("DEL", text(form, R.id.fromairportcity));
        // The swap exchanges both the airport codes and the city names.
        form.findViewById(R.id.imageinterchange).performClick();
        assertEquals("BLR", text(form, R.id.fromairportcity));
        assertEquals("Bengaluru", text(form, R.id.fromairportname));
        assertEquals("New Delhi", text(form, R.id.toairportname));

        // One way is set before the date so that a single tap completes the calendar.
        form.findViewById(R.id.radiooneway).performClick();
        Intent dates = calendarTap(dashboard, form.findViewById(R.id.departurelayout), date(6));
        assertEquals(DAY.format(date(6)), dates.getStringExtra("deptDate"));
        // The departure box shows only the day number, the part of DAY's text before the first
        // space.
        assertEquals(DAY.format(date(6)).split(" ")[0], text(form, R.id.departuredate));

        form.findViewById(R.id.travellerslayoutnew).performClick();
        Dialog travellers = ShadowDialog.getLatestDialog();
        // The dialog starts at 1 adult and 0 children, so one tap on each gives 2 adults and 1
        // child.
        travellers.findViewById(R.id.adultincrement).performClick();
        travellers.findViewById(R.id.childincrement).performClick();
        travellers.findViewById(R.id.radiobusiness).performClick();
        travellers.findViewById(R.id.continuebtn).performClick();
        assertEquals("2 Adults", text(form, R.id.adulttext));
        assertEquals("1 Child", text(form, R.id.childtext));
        assertEquals("Business", text(form, R.id.classtypetextview));
        settle();
        Screens.shot(dashboard, "search-form");

        // Search records the trip in Application and starts NavigationDrawer.
        form.findViewById(R.id.searchbutton).performClick();
        Intent results = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), results.getComponent().getClassName());
        assertEquals(0, results.getIntExtra("TravelType", -1));
        assertEquals(0, app().getTravelType());
        assertEquals("BLR", app().getFromAirportCode());
        assertEquals("DEL", app().getToAirportCode());
        assertEquals(DAY.format(date(6)), app().getFromDate());
        // For a one-way trip the To date equals the From date.
        assertEquals(DAY.format(date(6)), app().getToDate());
        assertEquals("2", app().getAdults());
        assertEquals("1", app().getChildren());
        assertEquals("Business", app().getClassType());

        // Back on the form the search is listed; tapping it after changing the form fills it again.
        c.pause().resume();
        Screens.idle();
        LinearLayout recent = form.findViewById(R.id.previoussearch);
        // Exactly one row exists, holding the search just made.
        assertEquals(1, recent.getChildCount());
        assertEquals("Bengaluru", text(recent.getChildAt(0), R.id.from));
        // The form is changed (airports swapped, round trip selected) so the tap below has to
        // restore the stored values.
        form.findViewById(R.id.imageinterchange).performClick();
        form.findViewById(R.id.radioroundtrip).performClick();
        recent.getChildAt(0).performClick();
        assertEquals("BLR", text(form, R.id.fromairportcity));
        assertEquals("DEL", text(form, R.id.toairportcity));
        assertTrue(((android.widget.RadioButton) form.findViewById(R.id.radiooneway)).isChecked());
        assertEquals("2 Adults", text(form, R.id.adulttext));

        // A kept round trip whose dates have passed shows the dates it now searches: today and tomorrow.
        PreviousFlightSearch db = new PreviousFlightSearch(dashboard);
        // Every stored row becomes a round trip whose dates lie in the past: departure 3 days ago,
        // return yesterday.
        db.getWritableDatabase().execSQL("UPDATE flightsTable SET ZTRIPTYPE = 'Round Trip', ZDEPTTIME = ?, ZARRIVALTIME = ?",
                new Object[]{DAY.format(date(-3)), DAY.format(date(-1))});
        db.close();
        c.pause().resume();
        Screens.idle();
        recent.getChildAt(0).performClick();
        // A past departure moves to today and its return to tomorrow.
        assertEquals(DAY.format(date(1)).split(" ")[0], text(form, R.id.returndate));
        // The month box shows the month word without its trailing comma.
        assertEquals(DAY.format(date(1)).split(" ")[1].replace(",", ""), text(form, R.id.returnmonth));
        // The weekday box matches the first three letters of Date.toString(), which always start
        // with the weekday.
        assertEquals(date(1).toString().substring(0, 3), text(form, R.id.returnday));
        assertEquals(DAY.format(date(0)).split(" ")[0], text(form, R.id.departuredate));
        assertEquals(date(0).toString().substring(0, 3), text(form, R.id.departureday));
    }

    /** The older FlightSearch screen picks airports and a round trip type, and Search opens the results. */
    @Test
    public void olderSearchScreenSearchesWithItsOwnForm() {
        // FlightSearch has its own box ids and its own traveller and trip-type dialogs.
        FlightSearch screen = Robolectric.buildActivity(FlightSearch.class).setup().get();
        chooseAirport(screen, screen.findViewById(R.id.from), "Ben");
        chooseAirport(screen, screen.findViewById(R.id.to), "Mum");
        // The To box's toCountry view shows the picked city.
        assertEquals("Mumbai", text(screen.getWindow().getDecorView(), R.id.toCountry));
        // Picking a date from the return box sets the return date, which date1 then shows as day
        // and month.
        calendarTap(screen, screen.findViewById(R.id.returndate), date(9));
        assertEquals(DAY.format(date(9)).split(",")[0], text(screen.getWindow().getDecorView(), R.id.date1));
        // Turning the pickers: 2 adults, then 3 infants, which the screen holds to one per adult.
        screen.findViewById(R.id.travelersLayout).performClick();
        AlertDialog travellers = ShadowAlertDialog.getLatestAlertDialog();
        NumberPicker adults = travellers.findViewById(R.id.numpicker1), infants = travellers.findViewById(R.id.numpicker3);
        adults.setValue(2);
        // NumberPicker.setValue does not call the change listener, so the screen's onValueChange
        // is called by hand with the old and new values.
        screen.onValueChange(adults, 1, 2);
        infants.setValue(3);
        // Asking for 3 infants with 2 adults leaves 2 infants, as the text check below shows.
        screen.onValueChange(infants, 0, 3);
        travellers.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("2 INFANTS", text(screen.getWindow().getDecorView(), R.id.infant));
        ((Spinner) screen.findViewById(R.id.classTypeSpinner)).setSelection(3);
        Screens.shot(screen, "older-search-form");

        // A round trip within one country opens a dialog asking for the kind of round trip.
        screen.findViewById(R.id.flightsearch).performClick();
        AlertDialog kind = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose round trip type", shadowOf(kind).getTitle().toString());
        // The special option makes the search type 2.
        kind.findViewById(R.id.specialRadioButton).performClick();
        kind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        Intent results = shadowOf(screen).getNextStartedActivity();
        assertEquals(NavigationDrawer.class.getName(), results.getComponent().getClassName());
        assertEquals(2, results.getIntExtra("TravelType", -1));
        assertEquals(2, app().getTravelType());
        assertEquals("BLR", app().getFromAirportCode());
        assertEquals("BOM", app().getToAirportCode());
        assertEquals("Bengaluru", app().getFromCity());
        assertEquals(DAY.format(date(9)), app().getToDate());
        assertEquals("2", app().getAdults());
        // The stored infants are the 2 left after the limit was applied, not the 3 asked for.
        assertEquals("2", app().getInfants());
        assertEquals("Business", app().getClassType());
    }

    /** Search needs a From and a To city that differ; a round trip within one country is type 1, across countries type 2. */
    @Test
    public void searchNeedsTwoCitiesAndPicksTheTravelType() {
        ActivityController<ActivityDashboard> c = Robolectric.buildActivity(ActivityDashboard.class);
        View form = flightsTab(c);
        ActivityDashboard dashboard = c.get();
        View search = form.findViewById(R.id.searchbutton);
        // With both boxes empty, the first check is the departure city.
        search.performClick();
        assertEquals("Departure city is required !", alertMessage());
        chooseAirport(dashboard, form.findViewById(R.id.fromairportcity), "Hyd");
        search.performClick();
        assertEquals("Arrival city is required !", alertMessage());
        // Picking the same airport for both boxes trips the third check, and no results screen
        // starts.
        chooseAirport(dashboard, form.findViewById(R.id.toairportcity), "Hyd");
        search.performClick();
        assertEquals("Departure and Arrival city cannot be same", alertMessage());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // Two cities in one country give type 1 for the round trip.
        chooseAirport(dashboard, form.findViewById(R.id.toairportcity), "Che");
        search.performClick();
        assertEquals(1, shadowOf(dashboard).getNextStartedActivity().getIntExtra("TravelType", -1));
        assertEquals(1, app().getTravelType());
        // A To city in another country gives type 2.
        chooseAirport(dashboard, form.findViewById(R.id.toairportcity), "Sin");
        search.performClick();
        assertEquals(2, shadowOf(dashboard).getNextStartedActivity().getIntExtra("TravelType", -1));
        assertEquals("SIN", app().getToAirportCode());

        // The older screen asks for the kind of round trip only within one country.
        FlightSearch screen = Robolectric.buildActivity(FlightSearch.class).setup().get();
        // Pressed without any airports picked here, the search starts at once with TravelType 2
        // and no dialog.
        screen.findViewById(R.id.flightsearch).performClick();
        Screens.idle();
        assertEquals(2, shadowOf(screen).getNextStartedActivity().getIntExtra("TravelType", -1));
        // Switching to one way sends no TravelType extra; Application gets type 0 and equal From
        // and To dates.
        screen.findViewById(R.id.oneway).performClick();
        screen.findViewById(R.id.flightsearch).performClick();
        Screens.idle();
        assertFalse(shadowOf(screen).getNextStartedActivity().hasExtra("TravelType"));
        assertEquals(0, app().getTravelType());
        assertEquals(app().getFromDate(), app().getToDate());
    }

    /** A recent search on the older screen searches its own airports and return date, not those picked last. */
    @Test
    public void recentSearchOnOlderScreenSearchesItsStoredAirports() {
        ActivityController<FlightSearch> c = Robolectric.buildActivity(FlightSearch.class);
        FlightSearch screen = c.setup().get();
        chooseAirport(screen, screen.findViewById(R.id.from), "Ben");
        chooseAirport(screen, screen.findViewById(R.id.to), "Del");
        screen.findViewById(R.id.flightsearch).performClick();
        // Confirming the dialog's default choice keeps the regular round trip, type 1.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(1, app().getTravelType());
        // The kept search is from two days ago, returning in five days.
        PreviousFlightSearch db = new PreviousFlightSearch(screen);
        // The stored departure is moved 2 days into the past and the return 5 days ahead.
        db.getWritableDatabase().execSQL("UPDATE flightsTable SET ZDEPTTIME = ?, ZARRIVALTIME = ?",
                new Object[]{DAY.format(date(-2)), DAY.format(date(5))});
        db.close();

        // Other airports are picked so the test can show that the recent search replaces them.
        chooseAirport(screen, screen.findViewById(R.id.from), "Mum");
        chooseAirport(screen, screen.findViewById(R.id.to), "Sin");
        // Resuming reloads the recent searches, including the edited dates.
        c.pause().resume();
        LinearLayout recent = screen.findViewById(R.id.previoussearch);
        assertEquals("Bengaluru", text(recent.getChildAt(0), R.id.from));
        recent.getChildAt(0).performClick();
        // Tapping the stored search puts its To city back on the form.
        assertEquals("New Delhi", text(screen.getWindow().getDecorView(), R.id.toCountry));
        screen.findViewById(R.id.flightsearch).performClick();
        AlertDialog kind = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue("a round trip within India asks for its kind", kind.isShowing());
        kind.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals("BLR", app().getFromAirportCode());
        assertEquals("DEL", app().getToAirportCode());
        // The past departure becomes today, while the future return stays 5 days ahead.
        assertEquals(DAY.format(date(0)), app().getFromDate());
        assertEquals(DAY.format(date(5)), app().getToDate());

        // A kept return date that has passed becomes tomorrow, on the form as in the search.
        db = new PreviousFlightSearch(screen);
        // Now the return is also in the past.
        db.getWritableDatabase().execSQL("UPDATE flightsTable SET ZARRIVALTIME = ?", new Object[]{DAY.format(date(-1))});
        db.close();
        c.pause().resume();
        recent.getChildAt(0).performClick();
        // A passed return becomes tomorrow on the form.
        assertEquals(DAY.format(date(1)).split(",")[0], text(screen.getWindow().getDecorView(), R.id.date1));
    }

    /**
     * From the return box a tap moves only the return date and a day before the departure is
     * ignored; from the departure box a tap starts a new range. The form's default return is the day
     * after the departure, or the departure itself on the last day the calendar offers.
     */
    @Test
    public void calendarChangesOnlyTheReturnFromTheReturnBox() {
        // The calendar is opened as the return box opens it: round trip, Return, departure in 3
        // days and return in 5.
        Intent fromReturnBox = new Intent(app(), CalendarView.class).putExtra("TripType", "Round Trip")
                .putExtra("DateType", "Return").putExtra("deptDate", DAY.format(date(3)))
                .putExtra("returnDate", DAY.format(date(5))).putExtra("ToDate", true);
        CalendarView calendar = Robolectric.buildActivity(CalendarView.class, fromReturnBox).setup().get();
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        // The range from day 3 to day 5 selects three dates, both ends included.
        assertEquals(3, picker.getSelectedDates().size());
        // A tap on day 8 moves only the return; the tap on day 1, before the departure, is
        // ignored, so days 3 to 8 make six selected dates.
        cell(picker, date(8)).performClick();
        cell(picker, date(1)).performClick();
        assertEquals(6, picker.getSelectedDates().size());
        shadowOf(calendar).clickMenuItem(R.id.done);
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals(DAY.format(date(3)), result.getStringExtra("deptDate"));
        assertEquals(DAY.format(date(8)), result.getStringExtra("returnDate"));
        // returnDay holds the weekday as the first three letters of Date.toString().
        assertEquals(date(8).toString().substring(0, 3), result.getStringExtra("returnDay"));

        // Without ToDate and with DateType Departure, a tap starts a new range instead of moving
        // the return.
        fromReturnBox.removeExtra("ToDate");
        calendar = Robolectric.buildActivity(CalendarView.class, fromReturnBox.putExtra("DateType", "Departure")).setup().get();
        picker = calendar.findViewById(R.id.calendar_view);
        cell(picker, date(8)).performClick();
        // After that tap the new range holds one date.
        assertEquals(1, picker.getSelectedDates().size());
        shadowOf(calendar).clickMenuItem(R.id.done);
        result = shadowOf(calendar).getResultIntent();
        assertEquals(DAY.format(date(8)), result.getStringExtra("deptDate"));
        // With only one date chosen, the return equals the departure.
        assertEquals(DAY.format(date(8)), result.getStringExtra("returnDate"));

        ActivityController<ActivityDashboard> c = Robolectric.buildActivity(ActivityDashboard.class);
        View form = flightsTab(c);
        form.findViewById(R.id.radiooneway).performClick();
        // One way first, so the calendar takes a single departure date before the trip becomes a
        // round trip.
        calendarTap(c.get(), form.findViewById(R.id.departurelayout), date(6));
        form.findViewById(R.id.radioroundtrip).performClick();
        // The default return is the day after departure: a departure in 6 days gives a return in
        // 7.
        assertEquals(DAY.format(date(7)).split(" ")[0], text(form, R.id.returndate));
        // The last day the calendar offers is one year from today minus one day.
        Calendar lastDay = Calendar.getInstance();
        lastDay.add(Calendar.YEAR, 1);
        lastDay.add(Calendar.DATE, -1);
        form.findViewById(R.id.radiooneway).performClick();
        calendarTap(c.get(), form.findViewById(R.id.departurelayout), lastDay.getTime());
        form.findViewById(R.id.radioroundtrip).performClick();
        // On that last day there is no next day to offer, so the default return equals the
        // departure.
        assertEquals(DAY.format(lastDay.getTime()).split(" ")[0], text(form, R.id.returndate));
        // The return month box shows the month as a "MMM" word.
        assertEquals(new SimpleDateFormat("MMM").format(lastDay.getTime()), text(form, R.id.returnmonth));
    }
}
