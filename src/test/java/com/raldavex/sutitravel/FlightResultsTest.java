/*
 * Robolectric tests that check the flight results screen (NavigationDrawer) and its filter drawer
 * against the response JSON that NavigationDrawer keeps in static fields. results() writes a
 * search into Application and starts the screen, and awaitRows() waits for the list to fill; the
 * tests read _responseJson, _oneWayList or _returnList only after that wait. Row text and the
 * extras of the Intent that starts ReviewFlights are compared with values taken from that JSON.
 * Filter rules are checked two ways: by tapping the drawer and waiting for the adapter count, and
 * by setting the drawer's fields directly and running FilterListThread synchronously through
 * kept(). settle() and drag() supply frame time and touch events so the sliding drawer and
 * RangeSeekBar react as they would on a device.
 */
package com.raldavex.sutitravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/** Results (NavigationDrawer with FlightDetails) and the filter drawer, against the backend stand-in. */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FlightResultsTest {

    /** "dd MMM, yyyy" of today plus days, as the search form keeps its dates. */
    static String day(int days) {
        // The Calendar starts at the current local time, and add() carries across month and year
        // ends, so day(30) still gives a valid date; the time of day is dropped by the pattern.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        // Callers take split(",")[0] of the result to get the day-and-month part that the results
        // title shows.
        return new SimpleDateFormat("dd MMM, yyyy").format(c.getTime());
    }

    /** Puts a search in Application as the search form's setValues does, then opens the results as the form does. */
    static NavigationDrawer results(int type, String from, String fromCity, String to, String toCity, String dept, String ret) {
        // Every field the search form sets is filled here; adults "1" with no children or infants
        // is what makes the title end in "1 ADT".
        Application app = (Application) RuntimeEnvironment.getApplication();
        app.setTravelType(type);
        app.setFromAirportCode(from);
        app.setToAirportCode(to);
        app.setFromCity(fromCity);
        app.setToCity(toCity);
        app.setFromDate(dept);
        app.setToDate(ret);
        app.setAdults("1");
        app.setChildren("0");
        app.setInfants("0");
        app.setClassType("Economy");
        // The tests pass TravelType 0 for one way, 1 for a round trip and 2 for a special return,
        // and use the same number for Application's travel type.
        Intent i = new Intent(app, NavigationDrawer.class).putExtra("TravelType", type);
        // setup() runs create, start and resume, so the returned screen has begun its search but
        // may not yet have rows; callers follow with awaitRows().
        return Robolectric.buildActivity(NavigationDrawer.class, i).setup().get();
    }

    static ListView list(NavigationDrawer d) {
        return d.findViewById(R.id.flights);
    }

    static int awaitRows(NavigationDrawer d) {
        // Both conditions are needed: the adapter must hold rows and the loading bar must be gone,
        // so the count read below is the final one and not a partial list.
        Screens.await(() -> list(d).getAdapter() != null && list(d).getAdapter().getCount() > 0
                && d.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        // Idling the main looper lets pending layout run, so getChildAt() on the list returns real
        // rows afterwards.
        Screens.idle();
        return list(d).getAdapter().getCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(NavigationDrawer d, int id) {
        return text(d.getWindow().getDecorView(), id);
    }

    static String title(NavigationDrawer d) {
        return text(d.getSupportActionBar().getCustomView(), R.id.actionbar_textview);
    }

    /**
     * Goes from a flight object to its segments array, then to one segment's itineraries, and
     * returns one leg; segment 0 is the onward trip and segment 1 the return.
     */
    static JSONObject leg(JSONObject flight, int segment, int itinerary) throws Exception {
        JSONArray its = flight.getJSONArray("segments").getJSONObject(segment).getJSONArray("itineraries");
        // A negative index counts from the end: with 3 itineraries, -1 gives index 2, the last
        // leg, whose arrivalTime is the trip's arrival.
        return its.getJSONObject(itinerary < 0 ? its.length() + itinerary : itinerary);
    }

    /** One way: rows with times, stops, fare, refundable mark and logo under a title of route, date and passengers. */
    @Test
    public void oneWayResultsListTheFlightsAndOpenTheReview() throws Exception {
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6));
        int rows = awaitRows(d);
        Screens.shot(d, "results-oneway");
        // Read after awaitRows so the static response belongs to this search and not to an earlier
        // test's search.
        JSONArray flights = NavigationDrawer._responseJson.getJSONArray("flights");
        assertEquals(flights.length(), rows);
        // The pattern allows any spacing around the arrow, whitespace before the date, and a
        // literal "|" before the passenger count.
        assertTrue(title(d), title(d).matches("Bengaluru *→ *New Delhi\\s+" + day(6).split(",")[0] + " \\| 1 ADT"));
        assertTrue(d.menu.findItem(R.id.filter).isVisible());
        // fileUploadProgress is a separate bar from loadingProgress, which awaitRows waits to be
        // gone.
        assertTrue("the loading bar moves", ((ProgressBar) d.findViewById(R.id.fileUploadProgress)).getProgress() > 0);
        // Only the rows on screen exist as child views; adding getFirstVisiblePosition maps child
        // i to its index in the flights array.
        for (int i = 0; i < list(d).getChildCount(); i++) {
            View row = list(d).getChildAt(i);
            JSONObject f = flights.getJSONObject(list(d).getFirstVisiblePosition() + i);
            assertEquals(leg(f, 0, 0).getString("departureTime"), text(row, R.id.deptTime));
            assertEquals(leg(f, 0, -1).getString("arrivalTime"), text(row, R.id.returntime));
            // Stops are itineraries minus one: 2 itineraries give "1 Stops"; the text keeps
            // "Stops" for every count.
            assertEquals((f.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1) + " Stops",
                    text(row, R.id.numberOfStops));
            // The row shows the discounted fare as a whole number after the rupee sign.
            assertEquals("₹ " + f.getInt("discountedTotalFare"), text(row, R.id.amount));
            assertEquals(f.getBoolean("refundable") ? "R" : "NR", text(row, R.id.refundable));
            // The airline label is built from the first leg only, as airlineCode, a dash, then
            // flightNumber.
            assertEquals(leg(f, 0, 0).getString("airlineCode") + "-" + leg(f, 0, 0).getString("flightNumber"), text(row, R.id.airlineName));
        }
        // The logo comes from the server (the no_logo placeholder shows until it does).
        Screens.await(() -> ((android.widget.ImageView) list(d).getChildAt(0).findViewById(R.id.airlineicon)).getDrawable()
                .getClass().getSimpleName().equals("PicassoDrawable"));

        // Position 1 rather than 0 shows that the tapped row's own index and flight reach the
        // review screen.
        shadowOf(list(d)).performItemClick(1);
        Intent review = shadowOf(d).getNextStartedActivity();
        assertEquals(ReviewFlights.class.getName(), review.getComponent().getClassName());
        assertEquals(flights.getJSONObject(1).toString(), review.getStringExtra("flightsJson"));
        assertEquals(flights.getJSONObject(1).getString("searchKey"), review.getStringExtra("searchKeyIndexRefs"));
        assertEquals(1, review.getIntExtra("index", -1));
        // TotalAmount is the lower of the two fares: a totalFare of 5200 and a discountedTotalFare
        // of 4999 give 4999.0, compared exactly.
        assertEquals(Math.min(flights.getJSONObject(1).getInt("totalFare"), flights.getJSONObject(1).getInt("discountedTotalFare")),
                review.getDoubleExtra("TotalAmount", 0), 0);
        assertEquals("Domestic", review.getStringExtra("travelTypeName"));
        assertEquals("1", review.getStringExtra("Adults"));
    }

    /** Round trip: pick the onward flight, then a refundable return; back goes to the onward list. */
    @Test
    public void roundTripPicksTheOnwardThenTheReturnFlight() throws Exception {
        // Type 1 round trip with the return two days after departure, so the title shows a date
        // range.
        NavigationDrawer d = results(1, "DEL", "New Delhi", "BOM", "Mumbai", day(6), day(8));
        awaitRows(d);
        assertEquals("Select a Departure Flight", text(d, R.id.flighttype));
        String from = day(6).split(",")[0], to = day(8).split(",")[0];
        // If both dates fall in the same month, the range drops the first month word ("d1 - d2
        // M"); otherwise both dates keep their month.
        String dates = from.split(" ")[1].equals(to.split(" ")[1]) ? from.split(" ")[0] + " - " + to : from + " - " + to;
        assertTrue(title(d), title(d).matches("New Delhi *⇄ *Mumbai\\s+" + dates + " \\| 1 ADT"));
        // The onward flight is taken before the tap, because the tap swaps the list over to the
        // return flights.
        JSONObject onward = NavigationDrawer._oneWayList.get(0);
        shadowOf(list(d)).performItemClick(0);
        // The heading changes and _returnList fills on the return search, so both are waited for
        // before rows are counted.
        Screens.await(() -> "Select a Return Flight".equals(text(d, R.id.flighttype)) && d._returnList.size() > 0);
        awaitRows(d);
        Screens.shot(d, "results-return");
        // The chosen onward flight's departure stays on screen above the return list.
        assertEquals(leg(onward, 0, 0).getString("departureTime"), text(d, R.id.departuredeptTime));
        // The return list runs the route the other way, so its first leg departs from BOM.
        assertEquals("BOM", leg(d._returnList.get(0), 0, 0).getString("departureAirportCode"));
        assertEquals(d._returnList.size(), list(d).getAdapter().getCount());

        // The first refundable return is picked so that returnRefundable can be checked; if none
        // were refundable, get() would run past the end and the test would fail.
        int back = 0;
        while (!d._returnList.get(back).getBoolean("refundable")) back++;
        JSONObject ret = d._returnList.get(back);
        shadowOf(list(d)).performItemClick(back);
        Intent review = shadowOf(d).getNextStartedActivity();
        assertEquals(onward.toString(), review.getStringExtra("flightsJson"));
        assertEquals(ret.toString(), review.getStringExtra("returnflightsJson"));
        assertEquals(ret.getString("searchKey"), review.getStringExtra("returnSearchKey"));
        // Onward and return each carry their own search key.
        assertNotEquals(review.getStringExtra("deptSearchKey"), review.getStringExtra("returnSearchKey"));
        // A round trip's total is the lower fare of the onward flight plus the lower fare of the
        // return flight.
        assertEquals(Math.min(onward.getInt("totalFare"), onward.getInt("discountedTotalFare"))
                + Math.min(ret.getInt("totalFare"), ret.getInt("discountedTotalFare")),
                review.getDoubleExtra("TotalAmount", 0), 0);
        assertTrue(review.getBooleanExtra("returnRefundable", false));

        // Back from the return list goes to the onward list instead of closing the screen.
        d.onBackPressed();
        assertEquals("Select a Departure Flight", text(d, R.id.flighttype));
        assertEquals(NavigationDrawer._oneWayList.size(), list(d).getAdapter().getCount());
    }

    /** Special return: one list of onward and return flights paired. */
    @Test
    public void specialReturnListsPairedFlights() throws Exception {
        NavigationDrawer d = results(2, "BLR", "Bengaluru", "BOM", "Mumbai", day(6), day(9));
        awaitRows(d);
        Screens.shot(d, "results-special-return");
        JSONObject pair = NavigationDrawer._oneWayList.get(0);
        View row = list(d).getChildAt(0);
        assertEquals(leg(pair, 0, 0).getString("departureTime"), text(row, R.id.deptTime));
        assertEquals(leg(pair, 1, 0).getString("departureTime"), text(row, R.id.arrivalDeptTime));
        assertEquals(leg(pair, 1, -1).getString("arrivalTime"), text(row, R.id.arrivalReturntime));
        assertEquals("BOM", leg(pair, 1, 0).getString("departureAirportCode"));
        shadowOf(list(d)).performItemClick(0);
        Intent review = shadowOf(d).getNextStartedActivity();
        assertEquals(2, review.getIntExtra("TravelType", -1));
        assertEquals(leg(pair, 1, -1).getString("arrivalTime"), review.getStringExtra("ArrivalTime"));
    }

    /** No flights and a failed search each show the code's message instead of a list; no filter is offered of an earlier search's flights. */
    @Test
    public void noFlightsOrNoReplyShowTheMessage() {
        // A search with flights runs first so that the static response holds an earlier search's
        // flights when the empty search runs.
        awaitRows(results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6)));
        // This route yields no flights, so the message replaces the list.
        NavigationDrawer d = results(0, "SIN", "Singapore", "LHR", "London", day(6), day(6));
        TextView message = d.findViewById(R.id.errorMsg);
        Screens.await(() -> message.getVisibility() == View.VISIBLE);
        assertEquals("No flights to display", message.getText().toString());
        // The filter stays hidden even though the earlier response is still held in the static
        // field.
        assertFalse(d.menu.findItem(R.id.filter).isVisible());
        assertEquals(View.GONE, d.findViewById(R.id.loadingProgress).getVisibility());
        Screens.shot(d, "results-none");
        // A null reply passed straight to the list's network callback shows the failure text in
        // the same message view.
        d.flights.networkConnectionCompleted(null, true);
        assertEquals("Unable to process the request. Please try again later.", message.getText().toString());
    }

    /** Apply filters the list by stops and refundable, then by airline; Reset restores it; closing without Apply rolls back. */
    @Test
    public void filterDrawerAppliesResetsAndRollsBack() throws Exception {
        // The filter checks below compare the list size with counts taken from this response.
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6));
        int all = awaitRows(d);
        // The response is kept in a local variable so the lambdas below count against this
        // search's flights.
        JSONObject response = NavigationDrawer._responseJson;
        // Frames are run before and after opening the drawer so it has a size and finishes sliding
        // before isDrawerOpen is read.
        settle(d);
        shadowOf(d).clickMenuItem(R.id.filter);
        settle(d);
        assertTrue(d.mDrawerLayout.isDrawerOpen(d._drawerLayout));
        // Non-stop onward and refundable are selected together; Apply keeps only flights that meet
        // both.
        d.findViewById(R.id.noStopsOnwardsButton).performClick();
        d._refundableSwitch.performClick();
        Screens.shot(d, "filter-drawer");
        d.findViewById(R.id.apply).performClick();
        // The expected count comes from the response itself: flights with zero onward stops that
        // are also refundable.
        int directRefundable = count(response, f -> stops(f) == 0 && f.getBoolean("refundable"));
        Screens.await(() -> list(d).getAdapter().getCount() == directRefundable);
        settle(d);
        // Checks that the filter both narrows the list and leaves something in it, so the
        // assertion above cannot pass on an unfiltered or empty list.
        assertTrue(directRefundable > 0 && directRefundable < all);
        assertTrue("Apply closes the drawer", !d.mDrawerLayout.isDrawerOpen(d._drawerLayout));

        // Reopening the drawer shows that the applied choices stay selected.
        shadowOf(d).clickMenuItem(R.id.filter);
        settle(d);
        assertTrue(d.findViewById(R.id.noStopsOnwardsButton).isSelected());
        // Reset restores every flight and clears the stop button, without needing Apply.
        d.findViewById(R.id.reset).performClick();
        Screens.await(() -> list(d).getAdapter().getCount() == all);
        assertTrue(!d.findViewById(R.id.noStopsOnwardsButton).isSelected());
        // Airlines are listed by name, while the response marks them by carrier code; "Skyline
        // Air" corresponds to "SK" in the count below.
        View skyline = airlineRow(d, "Skyline Air");
        skyline.performClick();
        d.findViewById(R.id.apply).performClick();
        int sk = count(response, f -> f.getString("validatingCarrier").equals("SK"));
        Screens.await(() -> list(d).getAdapter().getCount() == sk);
        // A second airline ticked and applied before the drawer closes joins the first.
        airlineRow(d, "Bluejet Airways").performClick();
        // Applying again while the drawer is still open adds the second carrier to the first.
        d.findViewById(R.id.apply).performClick();
        // matches() must cover the whole string, so only codes exactly "SK" or "BJ" are counted.
        int skBj = count(response, f -> f.getString("validatingCarrier").matches("SK|BJ"));
        Screens.await(() -> list(d).getAdapter().getCount() == skBj);
        settle(d);

        // Dragging the price bar and closing without Apply puts the bar and the price back.
        shadowOf(d).clickMenuItem(R.id.filter);
        settle(d);
        // The price thumbs change _maxPrice and its label as they move, before Apply.
        RangeSeekBar price = d.findViewById(R.id.pricerange_seek_bar_price);
        int max = d._maxPrice;
        // Moves the upper thumb from the right end to the middle.
        drag(price, 1.0, 0.5);
        assertTrue(d._maxPrice < max);
        assertEquals(String.valueOf(d._maxPrice), text(d, R.id.pricetext_range_max));
        // The filter menu item also closes the drawer; closing without Apply puts back the price,
        // the thumb position and the list as they were.
        shadowOf(d).clickMenuItem(R.id.filter);
        settle(d);
        assertTrue(!d.mDrawerLayout.isDrawerOpen(d._drawerLayout));
        assertEquals(max, d._maxPrice);
        assertEquals(1.0, price.getSafeNormalizedMaxValue(), 0);
        assertEquals(skBj, list(d).getAdapter().getCount());
    }

    /**
     * Scans the airline rows in order and returns the first one whose name matches; a missing name
     * fails the test with an AssertionError.
     */
    static View airlineRow(NavigationDrawer d, String name) {
        android.widget.LinearLayout rows = d.findViewById(R.id.airlinesview);
        for (int i = 0; i < rows.getChildCount(); i++)
            if (text(rows.getChildAt(i), R.id.airline).equals(name)) return rows.getChildAt(i);
        throw new AssertionError("no airline " + name);
    }

    /** Two seconds of frames: time passes and the window is drawn, which moves the sliding drawer. */
    static void settle(NavigationDrawer d) {
        // The decor view must already be laid out: Bitmap.createBitmap throws
        // IllegalArgumentException for a width or height of zero.
        View root = d.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 33 ms advance the clock by about 2 seconds in total, each frame followed by
        // a draw of the whole window.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(33));
            root.draw(canvas);
        }
    }

    /** Drags a thumb of the bar from one position (0..1) to another, as a finger would. */
    static void drag(RangeSeekBar bar, double from, double to) {
        // The track starts after the left padding plus 12 dp; at density 2 with no padding, start
        // is 24 px.
        float start = bar.getPaddingLeft() + 12 * bar.getResources().getDisplayMetrics().density;
        // The width works out to the view width minus both paddings minus 24 dp: a 400 px bar at
        // density 2 with no padding gives 352 px, so position 0.5 lands at x = 24 + 176 = 200.
        float width = bar.getWidth() - bar.getPaddingRight() - start - start + bar.getPaddingLeft();
        float y = bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Down, move and up share the same y at mid-height and are stamped 10 ms apart, so the bar
        // sees one drag of the thumb under the down point.
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, (float) (start + from * width), y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (float) (start + to * width), y, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, (float) (start + to * width), y, 0));
    }

    /**
     * Lets the JSON getters used in filter lambdas throw their checked exceptions, which
     * java.util.function.Predicate would not allow.
     */
    interface Check {
        boolean test(JSONObject f) throws Exception;
    }

    /**
     * Counts stops of the onward segment only; a special return's second segment is ignored here.
     */
    static int stops(JSONObject f) throws Exception {
        return f.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries").length() - 1;
    }

    /**
     * Takes the part before the first colon, so "09:45" gives 9.
     */
    static int hour(String time) {
        return Integer.parseInt(time.split(":")[0]);
    }

    /**
     * Returns the number of flights that pass the check; it reuses matching(), so it walks the
     * same flights in the same order.
     */
    static int count(JSONObject response, Check check) throws Exception {
        return matching(response, check).size();
    }

    /**
     * Keeps the response's order, so the lists of keys can be compared with FilterListThread's
     * output element by element.
     */
    static List<JSONObject> matching(JSONObject response, Check check) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        JSONArray flights = response.getJSONArray("flights");
        for (int i = 0; i < flights.length(); i++)
            if (check.test(flights.getJSONObject(i))) out.add(flights.getJSONObject(i));
        return out;
    }

    /** The flights FilterListThread keeps of the response under the drawer's current filter values. */
    static List<String> kept(NavigationDrawer d, JSONObject response, boolean specialReturn) {
        ArrayList<JSONObject> out = new ArrayList<>();
        // run() is called on the test thread instead of start(), so the list is filled when it
        // returns; the filter values are read from the screen's fields as they stand.
        new FilterListThread(response, d, out, d.flights, specialReturn).run();
        List<String> keys = new ArrayList<>();
        // Flights are compared by their "index" value, so the order and the membership of the two
        // lists must both match.
        for (JSONObject f : out) keys.add(f.optString("index"));
        return keys;
    }

    /**
     * Does the same mapping for the expected flights, so both sides of each assertion are lists of
     * "index" values.
     */
    static List<String> keys(List<JSONObject> flights) {
        List<String> keys = new ArrayList<>();
        for (JSONObject f : flights) keys.add(f.optString("index"));
        return keys;
    }

    /**
     * FilterListThread: no filter keeps all; hours are kept when min-1 < hour <= max-1 and a max of
     * 0 is off; price is inclusive at both ends; refundable, airline and stop filters; a single
     * result is always kept; special return filters its return leg (segment 1).
     */
    @Test
    public void filterListThreadRules() throws Exception {
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6));
        awaitRows(d);
        JSONObject r = NavigationDrawer._responseJson;
        // With no filter set, every flight is kept in its original order.
        assertEquals(keys(matching(r, f -> true)), kept(d, r, false));

        // The hour rule is min-1 < hour <= max-1, so min 9 and max 19 keep hours 9 through 18:
        // hour 8 is dropped and hour 19 is dropped.
        d._departureSeekBarMin = 9;
        d._departureSeekBarMax = 19;
        assertEquals(keys(matching(r, f -> hour(leg(f, 0, 0).getString("departureTime")) >= 9
                && hour(leg(f, 0, 0).getString("departureTime")) <= 18)), kept(d, r, false));
        // A max of 0 switches the departure filter off even though the min is still 9.
        d._departureSeekBarMax = 0;
        assertEquals(r.getJSONArray("flights").length(), kept(d, r, false).size());
        // Min 12 and max 13 keep arrivals in hour 12 only, measured on the last leg.
        d._arriveSeekBarMin = 12;
        d._arriveSeekBarMax = 13;
        assertEquals(keys(matching(r, f -> hour(leg(f, 0, -1).getString("arrivalTime")) == 12)), kept(d, r, false));
        d._arriveSeekBarMax = 0;

        // The first flight is taken as the cheapest, which priceRangeHoldsEveryFare also checks.
        JSONObject cheapest = r.getJSONArray("flights").getJSONObject(0);
        // With the min and the max both set to that fare, only flights with exactly that fare
        // pass, because both ends are inclusive.
        d._minPrice = d._maxPrice = cheapest.getInt("totalFare");
        assertEquals(keys(matching(r, f -> f.getInt("totalFare") == cheapest.getInt("totalFare"))), kept(d, r, false));
        // A max price of 0 switches the price filter off, so the airline and stop checks below see
        // every flight.
        d._maxPrice = 0;

        d._refundable = true;
        assertEquals(keys(matching(r, f -> f.getBoolean("refundable"))), kept(d, r, false));
        d._refundable = false;
        // The airline filter holds names; flights are matched by their carrier code.
        d._selectedAirlines.add("Skyline Air");
        assertEquals(keys(matching(r, f -> f.getString("validatingCarrier").equals("SK"))), kept(d, r, false));
        d._selectedAirlines.clear();
        d._onestopOnwards = true;
        // The guard makes sure the one-stop check compares a non-empty list.
        List<String> oneStop = keys(matching(r, f -> stops(f) == 1));
        assertTrue(oneStop.size() > 0);
        assertEquals(oneStop, kept(d, r, false));

        // A deep copy is made by reparsing the text, so replacing its flights leaves the shared
        // response untouched.
        JSONObject single = new JSONObject(r.toString());
        JSONObject direct = matching(r, f -> stops(f) == 0).get(0);
        single.put("flights", new JSONArray().put(direct));
        // The one-stop filter is still on, yet the lone direct flight is kept, because a response
        // with one result is never filtered out.
        assertEquals(Arrays.asList(direct.optString("index")), kept(d, single, false));
        d._onestopOnwards = false;

        // A special return search, type 2, whose flights carry a second segment for the return.
        d = results(2, "BLR", "Bengaluru", "BOM", "Mumbai", day(6), day(9));
        awaitRows(d);
        JSONObject sr = NavigationDrawer._responseJson;
        // The return departure window of 10 to 11 keeps hour 10 only and is read from segment 1.
        d._returnDepartureSeekBarMin = 10;
        d._returnDepartureSeekBarMax = 11;
        List<String> tenOClock = keys(matching(sr, f -> hour(leg(f, 1, 0).getString("departureTime")) == 10));
        // The window must drop some flights and keep some, so the comparison below really tests
        // the filter.
        assertTrue(tenOClock.size() > 0 && tenOClock.size() < sr.getJSONArray("flights").length());
        assertEquals(tenOClock, kept(d, sr, true));
        d._returnDepartureSeekBarMax = 0;
        // A direct return means segment 1 has a single itinerary.
        d._directReturn = true;
        assertEquals(keys(matching(sr, f -> f.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length() == 1)),
                kept(d, sr, true));
    }

    /**
     * RangeSeekBar: the full price range holds the lowest and highest fares, also with decimals at
     * either end; a dragged thumb reports adapter values and stops at the other thumb.
     */
    @Test
    public void priceRangeHoldsEveryFare() throws Exception {
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6));
        awaitRows(d);
        List<JSONObject> flights = matching(NavigationDrawer._responseJson, f -> true);
        // The first and last flights bound the fares, so the response is ordered by totalFare,
        // lowest first.
        assertEquals(flights.get(0).getInt("totalFare"), d._minPrice);
        assertEquals(flights.get(flights.size() - 1).getInt("totalFare"), d._maxPrice);

        // Fractional fares at both ends test how setDrawerValues turns them into the integer
        // range.
        d._minPriceFare = 2999.5;
        d._maxFarePrice = 8100.4;
        d.setDrawerValues();
        // Because _minPrice is an int, this means it must round down to 2999 or lower.
        assertTrue(d._minPrice + " <= 2999.5", d._minPrice <= 2999.5);
        // Likewise _maxPrice must round up to 8101 or higher, so no fare falls outside the bar.
        assertTrue(d._maxPrice + " >= 8100.4", d._maxPrice >= 8100.4);

        RangeSeekBar price = d.findViewById(R.id.pricerange_seek_bar_price);
        // Moves the lower thumb from the left end to the middle; the normalized value may be off
        // by up to 0.02.
        drag(price, 0, 0.5);
        assertEquals(0.5, price.getSafeNormalizedMinValue(), 0.02);
        assertEquals(String.valueOf(d._minPrice), text(d, R.id.pricetext_range_min));
        // Halfway between 2999 and 8101 is 5550; the 120 margin allows for the drag's pixel
        // rounding.
        assertTrue(Math.abs(d._minPrice - 5550) < 120);
        drag(price, 0.5, 1.0);
        // Dragging the lower thumb toward the right end stops at the upper thumb, so both end on
        // the same normalized value.
        assertEquals(price.getSafeNormalizedMaxValue(), price.getSafeNormalizedMinValue(), 0);
    }
}
