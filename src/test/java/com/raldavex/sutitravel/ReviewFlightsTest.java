/*
 * Robolectric tests that drive the review screen from flight results: a row tap in
 * NavigationDrawer starts ReviewFlights, whose texts, leg views, dialogs and Continue button are
 * checked for one-way, round-trip and special-return searches. Helpers from FlightResultsTest
 * build the results screen and wait for its rows. The helpers here open the review, read texts,
 * sign in by writing a token to shared preferences, and wait for the next started screen.
 * Fare-check outcomes are injected by building the activity's inner task classes by reflection,
 * setting their reply field and calling onPostExecute directly. A last test covers the FareRules
 * screen and the results CalendarView1 hands back.
 */
package com.raldavex.sutitravel;

import static com.raldavex.sutitravel.FlightResultsTest.awaitRows;
import static com.raldavex.sutitravel.FlightResultsTest.day;
import static com.raldavex.sutitravel.FlightResultsTest.list;
import static com.raldavex.sutitravel.FlightResultsTest.results;
import static com.raldavex.sutitravel.FlightResultsTest.stops;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavex.sutitravel.travelnew.LoginView;
import com.squareup.timessquare.CalendarPickerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

/** ReviewFlights (itinerary, fare rules, baggage, fare check, Continue), FareRules and CalendarView1, against the backend stand-in. */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReviewFlightsTest {

    /** Taps the row of the results and opens the review the tap starts. */
    static ReviewFlights review(NavigationDrawer d, int row) {
        // The results screen starts the review with an intent that Robolectric records rather than
        // launches. getNextStartedActivity removes that intent from the queue, so it can be read
        // only once. setup() then drives the new activity through its lifecycle.
        shadowOf(list(d)).performItemClick(row);
        Intent started = shadowOf(d).getNextStartedActivity();
        assertEquals(ReviewFlights.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ReviewFlights.class, started).setup().get();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if no view has that id.
     */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Dialog overload, used for the custom alerts whose message lives in R.id.dialog_message.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Signs in as LoginView leaves it: a token in UserInfo. */
    static void signedIn() {
        // commit() writes synchronously, so the token is stored before the next Continue click.
        // nanoTime gives each call a distinct token.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", Context.MODE_PRIVATE).edit()
                .putString("token", "token-" + System.nanoTime()).commit();
    }

    /** Opens the dialog of the view and waits for its text view to show the server's answer. */
    static String dialogText(Activity a, int view, int textView) {
        a.findViewById(view).performClick();
        // The click has just opened this dialog, so it is the most recently created alert.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView answer = dialog.findViewById(textView);
        // The answer view stays hidden until the reply arrives; reading it earlier could give text
        // that did not come from the server.
        Screens.await(() -> answer.getVisibility() == View.VISIBLE);
        String shown = answer.getText().toString();
        // The positive button closes the dialog, and idle() runs the queued UI work before the
        // caller goes on.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        return shown;
    }

    /** Continue: waits for the started screen. */
    static Intent proceed(Activity a) {
        a.findViewById(R.id.continueButton).performClick();
        // A one-element array lets the lambda store what it finds, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // The assignment inside the condition both polls and keeps the first non-null intent.
        // Because each read removes the intent from the queue, keeping it here is the only way to
        // return it.
        Screens.await(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0];
    }

    /** One way: itinerary and fare; baggage and fare rules from the server; Continue asks for a login, then opens the passengers. */
    @Test
    public void reviewShowsTheTripAndContinuesToThePassengers() throws Exception {
        // The leading 0 selects a one-way search; the other tests pass 1 for a round trip and 2
        // for a special return.
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(6));
        awaitRows(d);
        int row = 0;
        while (stops(NavigationDrawer._oneWayList.get(row)) != 1) row++;
        JSONObject flight = NavigationDrawer._oneWayList.get(row);
        ReviewFlights review = review(d, row);
        Screens.shot(review, "review-oneway");
        assertEquals("Bengaluru - New Delhi", text(review, R.id.flighttype));
        LinearLayout legs = review.findViewById(R.id.reviewflights);
        // With one stop the itinerary has two legs: the first departs from BLR and the second
        // arrives in DEL.
        assertEquals(2, legs.getChildCount());
        assertEquals("BLR", ((TextView) legs.getChildAt(0).findViewById(R.id.fromcity)).getText().toString());
        assertEquals("DEL", ((TextView) legs.getChildAt(1).findViewById(R.id.tocity)).getText().toString());
        assertEquals("Economy", ((TextView) legs.getChildAt(1).findViewById(R.id.flightclasstype)).getText().toString());
        // The shown fare is the lower of the two fares. For example, totalFare 5400 and
        // discountedTotalFare 5100 show "₹ 5100".
        int fare = Math.min(flight.getInt("totalFare"), flight.getInt("discountedTotalFare"));
        assertEquals("₹ " + fare, text(review, R.id.reviewFlightsAmount));

        String baggage = dialogText(review, R.id.deptrefundable, R.id.baggagerulestext);
        // The regex allows one or more spaces between "Adult" and "15 Kg". The string is also
        // passed as the failure message, so a mismatch prints what was shown.
        assertTrue(baggage, baggage.matches("Adult +15 Kg\nCabin Baggage : 7kg"));
        String rules = dialogText(review, R.id.farerules, R.id.farerulestext);
        assertTrue(rules, rules.contains("Non-refundable"));

        // Without a stored token, Continue starts LoginView with the "from" extra asserted below,
        // and the review stays open to resume afterwards.
        review.findViewById(R.id.continueButton).performClick();
        Intent login = shadowOf(review).getNextStartedActivity();
        assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
        assertEquals(88, login.getIntExtra("from", 0));
        assertFalse(review.isFinishing());

        signedIn();
        Intent passengers = proceed(review);
        assertEquals(PassengerDetails.class.getName(), passengers.getComponent().getClassName());
        // The amount extra is text formatted from a floating-point value, so a fare of 5100
        // arrives as "5100.0".
        assertEquals(fare + ".0", passengers.getStringExtra("amount"));
        assertEquals(flight.toString(), passengers.getStringExtra("flightsJson"));
        assertEquals(flight.getString("searchKey"), passengers.getStringExtra("searchKeyIndexRefs"));
        assertEquals(flight.getInt("index"), passengers.getIntExtra("index", -1));
        assertEquals("Domestic", passengers.getStringExtra("travelTypeName"));
        // A one-way trip carries no return flight JSON.
        assertFalse(passengers.hasExtra("returnflightsJson"));
    }

    /** Round trip: both legs and their sum; the return's baggage is the return fare's; Continue checks both legs; the return leg's replies. */
    @Test
    public void roundTripReviewChecksBothLegs() throws Exception {
        NavigationDrawer d = results(1, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(8));
        awaitRows(d);
        JSONObject onward = NavigationDrawer._oneWayList.get(0);
        shadowOf(list(d)).performItemClick(0);
        // In a round trip the first tap picks the onward flight and fills _returnList. awaitRows
        // then waits for the return rows before review() taps the first of them.
        Screens.await(() -> d._returnList.size() > 0);
        awaitRows(d);
        JSONObject back = d._returnList.get(0);
        ReviewFlights review = review(d, 0);
        Screens.shot(review, "review-roundtrip");
        assertEquals(View.VISIBLE, review.findViewById(R.id.returnlayout).getVisibility());
        assertEquals("New Delhi - Bengaluru", text(review, R.id.returnflighttype));
        // For a round trip the total is the sum of each leg's lower fare. For example, 5100 + 4800
        // shows "₹ 9900".
        int fare = Math.min(onward.getInt("totalFare"), onward.getInt("discountedTotalFare"))
                + Math.min(back.getInt("totalFare"), back.getInt("discountedTotalFare"));
        assertEquals("₹ " + fare, text(review, R.id.reviewFlightsAmount));

        // Were the return's Baggage asked with the onward fare, a fare the server has dropped would show nothing.
        String onwardKey = review.searchKey;
        // A unique value replaces the onward key for the baggage dialog. It is restored below so
        // that Continue sends the real onward key.
        review.searchKey = "dropped-" + System.nanoTime();
        assertTrue(dialogText(review, R.id.returnrefundable, R.id.baggagerulestext).contains("15 Kg"));
        review.searchKey = onwardKey;

        signedIn();
        Intent passengers = proceed(review);
        assertEquals(PassengerDetails.class.getName(), passengers.getComponent().getClassName());
        assertEquals(fare + ".0", passengers.getStringExtra("amount"));
        assertEquals(onward.getString("searchKey"), passengers.getStringExtra("deptSearchKey"));
        assertEquals(back.getString("searchKey"), passengers.getStringExtra("returnSearchKey"));
        assertEquals(back.getInt("index"), passengers.getIntExtra("returnindex", -1));
        assertEquals(back.toString(), passengers.getStringExtra("returnflightsJson"));
        assertEquals("Domestic", passengers.getStringExtra("deptTravelTypeName"));

        // The return leg's reply: a JSON null new fare counts as the searched one; a fare no longer
        // sold shows only the not-available message, even with a total that matches.
        reply(task(review, "ReturnFareChangeTask"), "_responseJson",
                new JSONObject().put("isFareChange", true).put("backToSearch", false).put("totalFare", JSONObject.NULL));
        // A JSON null totalFare keeps the searched sum, so the passengers intent still carries
        // fare + ".0".
        assertEquals(fare + ".0", shadowOf(review).getNextStartedActivity().getStringExtra("amount"));
        // backToSearch true wins even though totalFare equals the searched sum: only the
        // not-available message appears.
        reply(task(review, "ReturnFareChangeTask"), "_responseJson",
                new JSONObject().put("isFareChange", true).put("backToSearch", true).put("totalFare", fare));
        assertEquals("The flight you choose is not available. Please select another flight.",
                text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        // The earlier intent was already read at the first reply, so null here shows this reply
        // started nothing.
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** Round trip: an onward fare no longer sold shows only the not-available message; the return leg is not priced and no passengers screen opens. */
    @Test
    public void roundTripWithAnOnwardFareNoLongerSoldGoesNoFurther() throws Exception {
        NavigationDrawer d = results(1, "BLR", "Bengaluru", "DEL", "New Delhi", day(6), day(8));
        awaitRows(d);
        shadowOf(list(d)).performItemClick(0);
        Screens.await(() -> d._returnList.size() > 0);
        awaitRows(d);
        ReviewFlights review = review(d, 0);
        // An unknown search key makes the onward fare check report the fare as gone.
        review.searchKey = "no-such-search";
        signedIn();
        review.findViewById(R.id.continueButton).performClick();
        // Waits for the alert and for every fare check started, the return leg's included, to end.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Two conditions must both hold: a dialog with a dialog_message view has been shown, and
        // no progress dialog is still showing.
        Screens.await(() -> shown.stream().anyMatch(x -> x.findViewById(R.id.dialog_message) != null)
                && shown.stream().noneMatch(x -> x instanceof ProgressDialog && x.isShowing()));
        // Every shown dialog is either a progress dialog or not an AlertDialog, so no fare-change
        // alert appeared. The not-available message comes from a plain Dialog.
        assertTrue("no fare message", shown.stream().allMatch(x -> x instanceof ProgressDialog || !(x instanceof AlertDialog)));
        assertEquals("The flight you choose is not available. Please select another flight.",
                text(ShadowDialog.getLatestDialog(), R.id.dialog_message));
        assertNull(shadowOf(review).getNextStartedActivity());
    }

    /** Special return: both legs of the one result; the return's baggage is that result's. */
    @Test
    public void specialReturnReviewShowsBothLegs() throws Exception {
        NavigationDrawer d = results(2, "BLR", "Bengaluru", "BOM", "Mumbai", day(6), day(9));
        awaitRows(d);
        JSONObject pair = NavigationDrawer._oneWayList.get(0);
        ReviewFlights review = review(d, 0);
        assertEquals("Mumbai - Bengaluru", text(review, R.id.returnflighttype));
        assertEquals(pair.getJSONArray("segments").getJSONObject(1).getJSONArray("itineraries").length(),
                ((LinearLayout) review.findViewById(R.id.reviewflights1)).getChildCount());
        assertEquals("₹ " + Math.min(pair.getInt("totalFare"), pair.getInt("discountedTotalFare")), text(review, R.id.reviewFlightsAmount));
        assertTrue(dialogText(review, R.id.returnrefundable, R.id.baggagerulestext).contains("15 Kg"));
    }

    /**
     * The inner class is looked up by its binary name, Outer$Inner, and built with its first
     * declared constructor. The review is passed for both parameters, so newInstance fails if that
     * constructor takes a different number of arguments.
     */
    static Object task(ReviewFlights review, String name) throws Exception {
        Class<?> k = Class.forName(ReviewFlights.class.getName() + "$" + name);
        Constructor<?> c = k.getDeclaredConstructors()[0];
        c.setAccessible(true);
        return c.newInstance(review, review);
    }

    /** Runs the fare check's result step with the server's reply, as the task does when the reply arrives. */
    static void reply(Object task, String field, JSONObject reply) throws Exception {
        // getDeclaredField searches only the task class itself, not its superclasses.
        Field f = task.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(task, reply);
        // The method is found by its Object parameter. null is passed as the result, so the step
        // depends on the reply field set just above.
        Method post = task.getClass().getDeclaredMethod("onPostExecute", Object.class);
        post.setAccessible(true);
        // The cast makes null a single argument rather than a null varargs array.
        post.invoke(task, (Object) null);
        // Runs queued main-thread work so that any dialog or started screen exists before the
        // caller asserts.
        Screens.idle();
    }

    /**
     * The fare check's answers: a fare the server no longer sells goes back to the search; a changed
     * fare is shown and OK goes on with it; a reply without a verdict or no reply (either leg) shows
     * the code's message.
     */
    @Test
    public void fareCheckAnswers() throws Exception {
        NavigationDrawer d = results(0, "BLR", "Bengaluru", "HYD", "Hyderabad", day(6), day(6));
        awaitRows(d);
        shadowOf(list(d)).performItemClick(0);
        Intent started = shadowOf(d).getNextStartedActivity();
        JSONObject flight = new JSONObject(started.getStringExtra("flightsJson"));
        int fare = Math.min(flight.getInt("totalFare"), flight.getInt("discountedTotalFare"));
        signedIn();

        // Round-tripping through toString gives a separate copy, so changing its searchKey leaves
        // flight untouched for the later checks.
        JSONObject gone = new JSONObject(flight.toString()).put("searchKey", "no-such-search");
        ReviewFlights review = Robolectric.buildActivity(ReviewFlights.class,
                new Intent(started).putExtra("flightsJson", gone.toString())).setup().get();
        review.findViewById(R.id.continueButton).performClick();
        Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("The flight you choose is not available. Please select another flight.", text(alert, R.id.dialog_message));
        // OK on the not-available alert finishes the review, sending the user back to the results.
        alert.findViewById(R.id.ok_btn).performClick();
        assertTrue(review.isFinishing());

        review = Robolectric.buildActivity(ReviewFlights.class, started).setup().get();
        // backToSearch false with a higher totalFare yields the increase alert. For example, a
        // fare of 5100 becomes 5400, and the message ends with a difference of 300.
        reply(task(review, "FareChangeTask"), "_responseJson",
                new JSONObject().put("isFareChange", true).put("backToSearch", false).put("totalFare", fare + 300));
        AlertDialog changed = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fare Amount Increased", shadowOf(changed).getTitle().toString());
        assertTrue(shadowOf(changed).getMessage().toString().endsWith("Fare Difference      : 300"));
        // Accepting goes on with the new fare, so the started screen's amount is (fare + 300) +
        // ".0".
        changed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals((fare + 300) + ".0", shadowOf(review).getNextStartedActivity().getStringExtra("amount"));

        // This reply has no isFareChange key, so the code shows the server's message under the
        // title "Sorry", for both the onward and the return task.
        JSONObject noVerdict = new JSONObject().put("statusCode", 500).put("message", "Fare service unavailable");
        reply(task(review, "FareChangeTask"), "_responseJson", noVerdict);
        assertEquals("Sorry", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertEquals("Fare service unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        reply(task(review, "ReturnFareChangeTask"), "_responseJson", noVerdict);
        assertEquals("Fare service unavailable", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // With no reply at all, the alert uses the different title "Sorry.." and stays showing.
        reply(task(review, "ReturnFareChangeTask"), "_responseJson", null);
        assertEquals("Sorry..", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** FareRules, started with a fareCode and serviceProvider, shows the rules; CalendarView1 returns a date or a range as CalendarView does. */
    @Test
    public void fareRulesScreenAndSecondCalendar() {
        Context app = RuntimeEnvironment.getApplication();
        FareRules rules = Robolectric.buildActivity(FareRules.class,
                new Intent(app, FareRules.class).putExtra("fareCode", "Flexi").putExtra("serviceProvider", "GDS")).setup().get();
        TextView text = rules.findViewById(R.id.farerulestext);
        // The rules arrive asynchronously, so the test waits until the text view holds something.
        Screens.await(() -> text.getText().length() > 0);
        Screens.shot(rules, "fare-rules");
        assertTrue(text.getText().toString(), text.getText().toString().contains("Cancellation : Refundable."));
        assertTrue(text.getText().toString().contains("Fare family : Flexi"));

        Intent range = new Intent(app, CalendarView1.class).putExtra("TripType", "Round Trip").putExtra("DateType", "Departure")
                .putExtra("deptDate", day(2)).putExtra("returnDate", day(3));
        CalendarView1 calendar = Robolectric.buildActivity(CalendarView1.class, range).setup().get();
        CalendarPickerView picker = calendar.findViewById(R.id.calendar_view);
        // In Round Trip mode two taps select a range, here from date(4) to date(8).
        FlightSearchFormTest.cell(picker, FlightSearchFormTest.date(4)).performClick();
        FlightSearchFormTest.cell(picker, FlightSearchFormTest.date(8)).performClick();
        Screens.shot(calendar, "calendar1-range");
        // The done item finishes with result code 1 and an intent carrying both dates.
        shadowOf(calendar).clickMenuItem(R.id.done);
        assertEquals(1, shadowOf(calendar).getResultCode());
        Intent result = shadowOf(calendar).getResultIntent();
        assertEquals(day(4), result.getStringExtra("deptDate"));
        assertEquals(day(8), result.getStringExtra("returnDate"));
        // returnDay is the first three characters of the date's toString.
        assertEquals(FlightSearchFormTest.date(8).toString().substring(0, 3), result.getStringExtra("returnDay"));

        Intent oneWay = new Intent(app, CalendarView1.class).putExtra("TripType", "One Way").putExtra("deptDate", day(2));
        calendar = Robolectric.buildActivity(CalendarView1.class, oneWay).setup().get();
        // In One Way mode a single tap finishes with the result, with no done item needed.
        FlightSearchFormTest.cell(calendar.findViewById(R.id.calendar_view), FlightSearchFormTest.date(5)).performClick();
        assertTrue(calendar.isFinishing());
        assertEquals(1, shadowOf(calendar).getResultCode());
        assertEquals(day(5), shadowOf(calendar).getResultIntent().getStringExtra("deptDate"));
    }
}
