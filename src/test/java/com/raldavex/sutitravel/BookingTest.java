/*
 * Tests the booking flow under Robolectric against the stubbed backend and gateway.
 * passengersIntent runs a search and seeds the Application's search state. PassengerDetails rows
 * are filled by launching PassengerInfo and feeding its result back. PaymentPage's WebView post is
 * captured by PostRecordingWebView and replayed to the server, and the page's script callback is
 * then called by hand so that Booking opens. Each test calls signIn first, which leaves a token in
 * "UserInfo" and a profile in "MyPrefs". The static PaymentGateway.decision decides whether a
 * payment succeeds, and unpaid resets it after every test.
 */
package com.raldavex.sutitravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.LoginView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Passengers, payment and booking: PassengerDetails, PassengerInfo, PaymentPage and Booking as the
 * app joins them, against the backend and payment stand-ins.
 */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BookingTest.PostRecordingWebView.class)
public class BookingTest {

    /** Records what a WebView was asked to post (Robolectric's WebView loads nothing). */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * Last URL given to postUrl; it stays null until the page posts, and a second post
         * overwrites the first.
         */
        String postedUrl;
        /**
         * Raw body of that post, which pay decodes as UTF-8 before sending it on.
         */
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    @After
    public void unpaid() {
        // Puts the static decision back to unpaid so a test that approved payments cannot leak
        // paid results into the next one; paymentResultComesBackThroughThePageScript relies on it
        // being false for its first pay.
        stubs.PaymentGateway.decision = t -> false;
    }

    @Test
    public void passengerDetailsTakesEveryPassengerThenOpensPayment() throws Exception {
        signIn();
        // A one-way domestic search with one adult, one child and one infant, so three passenger
        // rows are expected.
        PassengerDetails details = Robolectric.buildActivity(PassengerDetails.class,
                passengersIntent(0, "BLR", "DEL", 1, 1, 1)).setup().get();
        LinearLayout rows = details.findViewById(R.id.passengers);
        assertEquals(3, rows.getChildCount());
        // Expected type by row index; the loop fills only rows 0 and 1 and leaves the infant row
        // empty for the toast check.
        String[] types = {"ADT", "CHD", "INF"};
        for (int row = 0; row < 2; row++) {
            // fill returns the PassengerInfo it drove, whose launching intent carries the row's
            // type, its position and the travel type name.
            Intent request = fill(details, row, 1, "Ravi").getIntent();
            assertEquals(types[row], request.getStringExtra("passengertype"));
            assertEquals(row, request.getIntExtra("position", -1));
            assertEquals("Domestic", request.getStringExtra("travelTypeName"));
        }
        // With title index 1 and the names filled, the adult row shows title, first name and last
        // name joined by spaces.
        assertEquals("Mr Ravi Rao", ((TextView) rows.getChildAt(0)).getText().toString());
        // The infant row is still empty here, so continuing only shows the toast.
        details.findViewById(R.id.continueButton).performClick();
        assertEquals("Please enter the details of every passenger", ShadowToast.getTextOfLatestToast());
        // Title index 2 on the infant row, which is stored as "Miss" in the passenger list checked
        // at the end.
        fill(details, 2, 2, "Mira");
        details.findViewById(R.id.continueButton).performClick();
        // Every passenger is now filled but the email is empty, so the email field shows an error
        // and nothing is started.
        assertNotNull(((EditText) details.findViewById(R.id.email)).getError());
        assertNull(shadowOf(details).getNextStartedActivity());

        ((EditText) details.findViewById(R.id.email)).setText("ravi@mail.example");
        ((EditText) details.findViewById(R.id.mobile)).setText("9812345678");
        Screens.shot(details, "passenger-details");
        details.findViewById(R.id.continueButton).performClick();
        // With the contact filled, continuing starts PaymentPage.
        Intent payment = shadowOf(details).getNextStartedActivity();
        assertEquals(PaymentPage.class.getName(), payment.getComponent().getClassName());
        assertEquals("ATOM", payment.getStringExtra("paymentprovider"));
        assertEquals("ravi@mail.example", payment.getStringExtra("email"));
        // Amount and search key pass through from the details intent unchanged.
        assertEquals(details.getIntent().getStringExtra("amount"), payment.getStringExtra("amount"));
        assertEquals(details.getIntent().getStringExtra("searchKeyIndexRefs"), payment.getStringExtra("searchKeyIndexRefs"));
        assertEquals("Domestic", payment.getStringExtra("travelTypeName"));
        // The passengers travel as a serializable ArrayList under "arraylist", in row order.
        ArrayList<StorePassengerInformation> list = (ArrayList<StorePassengerInformation>) payment.getSerializableExtra("arraylist");
        assertEquals(3, list.size());
        assertEquals("CHD", list.get(1).passengerType);
        assertEquals("Mira", list.get(2).fname);
        assertEquals("Miss", list.get(2).title);
    }

    @Test
    public void passengerFormChecksEachFieldAndPrefillsOnEdit() throws Exception {
        signIn();
        // Bombay to Dubai gives an international trip, so the passport fields are expected to
        // show.
        PassengerDetails details = Robolectric.buildActivity(PassengerDetails.class,
                passengersIntent(0, "BOM", "DXB", 1, 0, 0)).setup().get();
        ((LinearLayout) details.findViewById(R.id.passengers)).getChildAt(0).performClick();
        Intent request = shadowOf(details).getNextStartedActivity();
        assertEquals("International", request.getStringExtra("travelTypeName"));
        PassengerInfo info = Robolectric.buildActivity(PassengerInfo.class, request).setup().get();
        for (View v : new View[]{info.dob, info.passportnum, info.passportexpiry, info.nationality})
            assertEquals(View.VISIBLE, v.getVisibility());
        // Title index 1 is chosen first; it comes back as gender "male" and is shown again as "Mr"
        // on edit.
        info.title.mSpinnerText.setSelection(1);
        // Each done click stops at the first missing field in the order first name, date of birth,
        // passport number, passport expiry, and the test fills them one at a time.
        info.findViewById(R.id.done).performClick();
        assertEquals("First Name is required", info.firstName.mEditText.getError().toString());
        info.firstName.setText("Asha");
        info.lastName.setText("Rao");
        info.findViewById(R.id.done).performClick();
        assertEquals("Date of birth is required", info.dob.mEditText.getError().toString());
        // An adult is at least 13 years old.
        assertEquals(day(-13, 0), day(pick(info.dob).getMaxDate()));
        info.findViewById(R.id.done).performClick();
        assertEquals("Passport number is required", info.passportnum.mEditText.getError().toString());
        info.passportnum.setText("K1234567");
        info.findViewById(R.id.done).performClick();
        assertEquals("Passport expiry date is required", info.passportexpiry.mEditText.getError().toString());
        // The passport expiry picker cannot go before today; accepting it sets expiry to its start
        // date.
        assertEquals(day(0, 0), day(pick(info.passportexpiry).getMinDate()));
        Screens.shot(info, "passenger-info");
        info.findViewById(R.id.done).performClick();
        // With every field set, done finishes the screen with result code 0 for the row at
        // position 0, and with nationality "India - IN" although none was chosen.
        assertTrue(info.isFinishing());
        Intent result = shadowOf(info).getResultIntent();
        assertEquals(0, shadowOf(info).getResultCode());
        assertEquals("male", result.getStringExtra("gender"));
        assertEquals("India - IN", result.getStringExtra("nationality"));
        // The returned dob is the limit date formatted with DATE, for example day(-13, 0) turned
        // into "dd MMM, yyyy".
        assertEquals(DATE.format(new java.util.Date(day(-13, 0))), result.getStringExtra("dob"));
        // Hands the result back as onActivityResult would, so the row keeps the data that the next
        // click prefills.
        shadowOf(details).receiveResult(request, 0, result);

        ((LinearLayout) details.findViewById(R.id.passengers)).getChildAt(0).performClick();
        PassengerInfo edit = Robolectric.buildActivity(PassengerInfo.class,
                shadowOf(details).getNextStartedActivity()).setup().get();
        assertEquals("Asha", edit.firstName.getText().toString());
        assertEquals("Mr", edit.title.mSpinnerText.getSelectedItem());
        assertEquals(result.getStringExtra("dob"), edit.dob.getText().toString());
        assertEquals("K1234567", edit.passportnum.getText().toString());
        assertEquals("India - IN", edit.nationality.mSpinnerText.getSelectedItem());

        // On a device in another language the nationalities keep their English names and the
        // dates their English months, as stored and sent.
        Locale english = Locale.getDefault();
        // Locale.setDefault is JVM-wide, so the English default is restored in finally; otherwise
        // later tests would parse and format dates in German.
        Locale.setDefault(Locale.GERMANY);
        try {
            ((LinearLayout) details.findViewById(R.id.passengers)).getChildAt(0).performClick();
            PassengerInfo german = Robolectric.buildActivity(PassengerInfo.class,
                    shadowOf(details).getNextStartedActivity()).setup().get();
            assertEquals("India - IN", german.nationality.mSpinnerText.getSelectedItem());
            // Accepting the picker again under German must write the same English-month string
            // that was stored.
            pick(german.dob);
            assertEquals(result.getStringExtra("dob"), german.dob.getText().toString());
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void passengerTypesChooseTitlesDomesticFieldsAndAgeLimits() throws Exception {
        signIn();
        // Domestic trip with one passenger of each type, opened one by one below.
        PassengerDetails details = Robolectric.buildActivity(PassengerDetails.class,
                passengersIntent(0, "BLR", "DEL", 1, 1, 1)).setup().get();
        LinearLayout rows = details.findViewById(R.id.passengers);
        PassengerInfo[] infos = new PassengerInfo[3];
        for (int row = 0; row < 3; row++) {
            rows.getChildAt(row).performClick();
            infos[row] = Robolectric.buildActivity(PassengerInfo.class,
                    shadowOf(details).getNextStartedActivity()).setup().get();
            assertEquals(View.GONE, infos[row].passportnum.getVisibility());
            assertEquals(View.GONE, infos[row].nationality.getVisibility());
            // Domestic rows hide passport and nationality; the adult at row 0 also has no date of
            // birth, while child and infant need one.
            assertEquals(row == 0 ? View.GONE : View.VISIBLE, infos[row].dob.getVisibility());
        }
        // Title lists differ by type: index 3 is "Mrs" for the adult, while index 2 is "Miss" for
        // the child.
        assertEquals("Mrs", infos[0].title.mSpinnerText.getItemAtPosition(3));
        assertEquals("Miss", infos[1].title.mSpinnerText.getItemAtPosition(2));
        // A child is 2 to 12 years old, an infant under 2.
        DatePicker child = pick(infos[1].dob);
        assertEquals(day(-12, 0), day(child.getMinDate()));
        assertEquals(day(-2, 0), day(child.getMaxDate()));
        DatePicker infant = pick(infos[2].dob);
        assertEquals(day(-2, 0), day(infant.getMinDate()));
        assertEquals(day(0, 0), day(infant.getMaxDate()));
        // Gender follows the title: Mstr is male, Miss female.
        infos[2].title.mSpinnerText.setSelection(1);
        infos[1].title.mSpinnerText.setSelection(2);
        // The dates were already accepted by pick above, so names are all that is left for done to
        // succeed.
        for (PassengerInfo info : new PassengerInfo[]{infos[1], infos[2]}) {
            info.firstName.setText("Kid");
            info.lastName.setText("Rao");
            info.findViewById(R.id.done).performClick();
        }
        assertEquals("female", shadowOf(infos[1]).getResultIntent().getStringExtra("gender"));
        assertEquals("male", shadowOf(infos[2]).getResultIntent().getStringExtra("gender"));
        // The infant at position 2 returns result code 2, as the adult at position 0 returned 0 in
        // the previous test.
        assertEquals(2, shadowOf(infos[2]).getResultCode());
    }

    @Test
    public void paymentResultComesBackThroughThePageScript() throws Exception {
        signIn();
        // paymentIntent fills one domestic adult and the contact, giving the intent that
        // PaymentPage is opened with.
        Intent payment = paymentIntent(passengersIntent(0, "BLR", "DEL", 1, 0, 0));
        // The gateway stand-in answers unpaid: no booking, the page closes.
        PaymentPage unpaid = pay(payment);
        assertTrue(unpaid.isFinishing());
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        // A fresh page: back asks for confirmation, and yes finishes it.
        PaymentPage page = Robolectric.buildActivity(PaymentPage.class, payment).setup().get();
        Screens.shot(page, "payment");
        page.onBackPressed();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Do you want to cancel the Transaction", ((TextView) ask.findViewById(R.id.message)).getText().toString());
        ask.findViewById(R.id.yesbutton).performClick();
        assertTrue(page.isFinishing());

        // The form reaches the gateway as typed, an address with spaces and '&' included.
        RuntimeEnvironment.getApplication().getSharedPreferences("MyPrefs", 0).edit().putString("address", "4 Park St & Lane").commit();
        stubs.PaymentGateway.decision = t -> true;
        Intent booking = shadowOf(pay(payment)).getNextStartedActivity();
        assertEquals(Booking.class.getName(), booking.getComponent().getClassName());
        // The "paymentid" extra that Booking receives looks up the gateway's transaction.
        stubs.PaymentGateway.Transaction paid = stubs.PaymentGateway.transaction(booking.getStringExtra("paymentid"));
        assertTrue(paid.isPaid());
        // The intent's amount string, parsed, must equal the charged amount to within 0.001.
        assertEquals(Double.parseDouble(payment.getStringExtra("amount")), paid.amount, 0.001);
        assertEquals("4 Park St & Lane", paid.form.get("address"));
        assertEquals(payment.getStringExtra("searchKeyIndexRefs"), booking.getStringExtra("searchKeyIndexRefs"));
        assertEquals(1, ((ArrayList<?>) booking.getSerializableExtra("arraylist")).size());
    }

    @Test
    public void paidBookingConfirmsAndSavesTheTicket() throws Exception {
        // The token is kept to list this account's bookings afterwards.
        String token = signIn();
        Booking booking = paidBooking(passengersIntent(0, "BOM", "DXB", 2, 0, 0));
        Screens.shot(booking, "booking");
        assertEquals("Success!", booking.satusHeadingTextView.getText().toString());
        assertEquals("Mumbai", booking.startStationTextView.getText().toString());
        assertEquals("Dubai", booking.destinationTextView.getText().toString());
        // The booked date is date(10), the departure date that passengersIntent searched with.
        assertEquals("Confirmed , " + date(10), booking.bookedTimeTextView.getText().toString());
        JSONArray trips = bookings(token);
        // One way gives a single booking for the new account.
        assertEquals(1, trips.length());
        String pnr = trips.getJSONObject(0).getString("pnr");
        assertEquals("PNR : " + pnr, booking.pnrText.getText().toString());
        JSONArray travellers = trips.getJSONObject(0).getJSONArray("passengerInfo");
        assertEquals(2, travellers.length());
        // The second traveller carries fill's passport and the country code of "Guinea-Bissau -
        // GW" as nationality.
        assertEquals("K7654321", travellers.getJSONObject(1).getString("passportNumber"));
        assertEquals("GW", travellers.getJSONObject(1).getString("nationality"));
        saveTickets(booking, pnr);
    }

    @Test
    public void roundTripBooksEachLegInItsOwnRequestAndSavesBothTickets() throws Exception {
        String token = signIn();
        // Travel type 1 runs two one-way searches, and the booking makes one request per leg.
        Booking booking = paidBooking(passengersIntent(1, "BLR", "DEL", 1, 0, 0));
        JSONArray trips = bookings(token);
        assertEquals(2, trips.length());
        // Bookings come newest first, so index 0 is the return leg (destination BLR) and index 1
        // is the departure.
        String returnPnr = trips.getJSONObject(0).getString("pnr"), deptPnr = trips.getJSONObject(1).getString("pnr");
        assertEquals("DEL", trips.getJSONObject(1).getString("destination"));
        assertEquals("BLR", trips.getJSONObject(0).getString("destination"));
        assertEquals("DEPT PNR : " + deptPnr + " , RETURN PNR : " + returnPnr, booking.pnrText.getText().toString());
        saveTickets(booking, deptPnr, returnPnr);
    }

    @Test
    public void refusedBookingsShowTheFailureCardOrTheAlert() throws Exception {
        signIn();
        Booking first = paidBooking(passengersIntent(0, "BLR", "DEL", 1, 0, 0));
        // The same payment again: the server refuses it (402) and the failure card shows.
        Booking again = booked(first.getIntent());
        assertEquals(View.VISIBLE, again.confirmationLayout.getVisibility());
        assertEquals("Sorry...!", again.satusHeadingTextView.getText().toString());
        assertEquals(View.GONE, again.printTicketButton.getVisibility());
        // An expired session answers without a statusCode: an alert whose OK opens the dashboard.
        RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putString("token", "expired").commit();
        Booking expired = booked(first.getIntent());
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable process the request please try again later", shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertEquals(ActivityDashboard.class.getName(), shadowOf(expired).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- helpers ----

    /** The passengers filled and the contact given in PassengerDetails: the intent it opens PaymentPage with. */
    static Intent paymentIntent(Intent passengers) {
        // A new PassengerDetails for each call; the number of rows decides how many forms are
        // filled.
        PassengerDetails details = Robolectric.buildActivity(PassengerDetails.class, passengers).setup().get();
        int rows = ((LinearLayout) details.findViewById(R.id.passengers)).getChildCount();
        // Every row gets title index 1 whatever its type.
        for (int row = 0; row < rows; row++)
            fill(details, row, 1, "Guest");
        ((EditText) details.findViewById(R.id.email)).setText("guest@mail.example");
        ((EditText) details.findViewById(R.id.mobile)).setText("9812345678");
        details.findViewById(R.id.continueButton).performClick();
        // Null if continue did not start anything, for example when a row stayed empty.
        return shadowOf(details).getNextStartedActivity();
    }

    /**
     * Opens PaymentPage, posts to the gateway stand-in what its WebView was asked to post, and
     * calls the interface the page registered as "Android" as the answered page's script does.
     */
    static PaymentPage pay(Intent payment) throws Exception {
        // The post must already have happened when setup returns, since postedUrl is read right
        // away and a null would throw.
        PaymentPage page = Robolectric.buildActivity(PaymentPage.class, payment).setup().get();
        WebView web = page.findViewById(R.id.webView1);
        // The answered page reaches the app only through script, so JavaScript must be enabled.
        assertTrue(web.getSettings().getJavaScriptEnabled());
        PostRecordingWebView shadow = Shadow.extract(web);
        // The page posts under BASE_URL; stripping it leaves the path that post prefixes again, so
        // the same request reaches the server.
        String html = post(shadow.postedUrl.substring(stubs.StandIns.BASE_URL.length()),
                new String(shadow.postedData, StandardCharsets.UTF_8));
        // Finds the callback in the reply HTML: for Android.closeActivity("1", "abc") the groups
        // are "1" (one digit) and "abc" (word characters).
        Matcher script = Pattern.compile("Android\\.closeActivity\\(\"(\\d)\", \"(\\w+)\"\\)").matcher(html);
        // The HTML is the failure message, so a missing callback shows what the server answered.
        assertTrue(html, script.find());
        ((PaymentPage) shadow.getJavascriptInterface("Android")).closeActivity(script.group(1), script.group(2));
        return page;
    }

    /** Passengers, a paid payment (set by the test) and the Booking screen it opens, once answered. */
    static Booking paidBooking(Intent passengers) throws Exception {
        // Approves every payment until @After resets the decision.
        stubs.PaymentGateway.decision = t -> true;
        return booked(shadowOf(pay(paymentIntent(passengers))).getNextStartedActivity());
    }

    static Booking booked(Intent intent) {
        Booking booking = Robolectric.buildActivity(Booking.class, intent).setup().get();
        // Booking is returned only after its progressDialog field is null, that is, after its
        // booking request has been answered.
        Screens.await(() -> booking.progressDialog == null);
        return booking;
    }

    /** The token's bookings from the stand-in, newest first. */
    static JSONArray bookings(String token) throws Exception {
        // myBookings takes the token as a query parameter and an empty JSON body.
        return new JSONObject(post("b2c/authUser/flight/myBookings?access_token=" + token, "{}")).getJSONArray("bookings");
    }

    /** SAVE AS PDF: each ticket is saved to Downloads as PNR.pdf. */
    static void saveTickets(Booking booking, String... pnrs) throws Exception {
        // Tickets are expected in the public Downloads directory, named by PNR.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        booking.printTicketButton.performClick();
        // Waits for any toast, then requires the success text before checking the files.
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Downloaded ticket successfully.Please check in Downloads folder", ShadowToast.getTextOfLatestToast());
        for (String pnr : pnrs) {
            byte[] pdf = java.nio.file.Files.readAllBytes(new File(downloads, pnr + ".pdf").toPath());
            // Decoded as ISO-8859-1 so each byte maps to one character and the "%PDF" header
            // compares exactly.
            assertTrue(pnr, new String(pdf, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        }
    }

    /** Opens the date picker of a PassengerInfo date field as a touch does and accepts its date. */
    static DatePicker pick(FloatLabelTextView field) {
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at (5, 5) with equal down and event times is enough to open the
        // field's picker.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the date the picker currently shows.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screens.idle();
        // The picker is returned so callers can check its min and max dates.
        return dialog.getDatePicker();
    }

    /** The start of a day some years and days from today, in millis. */
    static long day(int years, int days) {
        // For example day(-13, 0) moves today back 13 years and then truncates it to local
        // midnight.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        c.add(Calendar.DAY_OF_MONTH, days);
        return day(c.getTimeInMillis());
    }

    static long day(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        // Setting the six fields does not clear milliseconds, so they are zeroed next; otherwise
        // equal days could differ by up to 999 ms.
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * Fills one passenger row through PassengerInfo as a user does (title, names, the picker's
     * dates, a passport when asked for) and hands its result back to PassengerDetails.
     */
    static PassengerInfo fill(PassengerDetails details, int row, int title, String first) {
        ((LinearLayout) details.findViewById(R.id.passengers)).getChildAt(row).performClick();
        // The request is kept so the result can be delivered against it.
        Intent request = shadowOf(details).getNextStartedActivity();
        PassengerInfo info = Robolectric.buildActivity(PassengerInfo.class, request).setup().get();
        info.title.mSpinnerText.setSelection(title);
        info.firstName.setText(first);
        info.lastName.setText("Rao");
        // Date of birth shows for child, infant and international rows; the picker's initial date
        // is accepted.
        if (info.dob.getVisibility() == View.VISIBLE) pick(info.dob);
        if (info.passportnum.getVisibility() == View.VISIBLE) {
            info.passportnum.setText("K7654321");
            pick(info.passportexpiry);
            // The nationality is chosen by its position in the form's own country list.
            info.nationality.mSpinnerText.setSelection(info.countries.indexOf("Guinea-Bissau - GW"));
        }
        info.findViewById(R.id.done).performClick();
        // Passes on PassengerInfo's own result code and intent, exactly as it finished.
        shadowOf(details).receiveResult(request, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
        return info;
    }


    /**
     * Month names come from the default locale when the class is initialised; later
     * Locale.setDefault calls do not change this formatter.
     */
    static final SimpleDateFormat DATE = new SimpleDateFormat("dd MMM, yyyy");

    /**
     * Searches depart at date(10), and round trips return at date(14).
     */
    static String date(int daysFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, daysFromNow);
        return DATE.format(c.getTime());
    }

    /** POSTs a body to the stand-in server, returns the reply text. */
    static String post(String path, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(stubs.StandIns.BASE_URL + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Codes of 400 and above read the error stream, so refusals such as 402 still return their
        // body.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** A new account signed in as LoginView leaves it: the token in UserInfo, the profile in MyPrefs. */
    static String signIn() throws Exception {
        // A new ten-digit mobile per call: "9" followed by nanoTime mod 10^9, zero-padded, so 1234
        // gives "9000001234".
        String mobile = "9" + String.format("%09d", System.nanoTime() % 1000000000L);
        post("b2c/user/signup", new JSONObject().put("firstName", "Asha").put("lastName", "Rao")
                .put("email", mobile + "@mail.example").put("mobile", mobile).toString());
        // Signup is completed with the OTP the account stub recorded and a password encrypted the
        // way SendOTPActivity does it.
        String password = SendOTPActivity.encryptAES("Secret@12");
        post("b2c/user/verify_otp", new JSONObject().put("guestOtp", stubs.Accounts.lastOtp(mobile))
                .put("password", password).put("conformPassword", password).put("mobile", mobile).toString());
        // Login encrypts both user name and password with LoginView's encryptAES, and the reply's
        // access_token is kept.
        String token = new JSONObject(post("b2c/user/login", new JSONObject()
                .put("userName", LoginView.encryptAES(mobile)).put("password", LoginView.encryptAES("Secret@12"))
                .toString())).getString("access_token");
        // Stores the token and profile under the preference names and keys that the screens read.
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("UserInfo", 0).edit().putString("token", token).commit();
        context.getSharedPreferences("MyPrefs", 0).edit().putString("firstName", "Asha").putString("lastName", "Rao")
                .putString("mobile", mobile).putString("email", mobile + "@mail.example").putString("country", "India").commit();
        return token;
    }

    /** The cheapest flight of a stand-in search, as b2c/flight/search answers it. */
    static JSONObject search(String from, String to, String tripType, int adults, int children, int infants) throws Exception {
        // Every search uses departure date(10), return date(14) and class "Y".
        JSONObject reply = new JSONObject(post("b2c/flight/search", new JSONObject().put("tripType", tripType)
                .put("departOn", date(10)).put("returnOn", date(14)).put("origin", from).put("destination", to)
                .put("adults", adults).put("children", children).put("infants", infants).put("travelClass", "Y")
                .toString()));
        // The first flight of the reply is taken.
        JSONObject flight = reply.getJSONArray("flights").getJSONObject(0);
        // Copies the reply-level travelType onto the flight, so passengersIntent can read it from
        // the flight alone.
        flight.put("travelType", reply.getString("travelType"));
        return flight;
    }

    static int fare(JSONObject flight) throws Exception {
        // The lower of the two fares: 5000 total and 4500 discounted gives 4500.
        return Math.min(flight.getInt("totalFare"), flight.getInt("discountedTotalFare"));
    }

    /**
     * Searches as the flight tab does (travel type 0 one way, 1 two one-way legs, 2 "SR"), sets the
     * Application's search state and builds the intent ReviewFlights opens PassengerDetails with.
     */
    static Intent passengersIntent(int travelType, String from, String to, int adults, int children, int infants) throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // Sets the Application's search state before the search, as the flight tab leaves it.
        app.setTravelType(travelType);
        app.setFromAirportCode(from);
        app.setToAirportCode(to);
        app.setFromDate(date(10));
        // One way returns on its departure day; other types return at date(14).
        app.setToDate(travelType == 0 ? date(10) : date(14));
        app.setAdults("" + adults);
        app.setChildren("" + children);
        app.setInfants("" + infants);
        app.setClassType("Economy");
        // Travel type 2 searches "SR"; types 0 and 1 search one way.
        JSONObject dept = search(from, to, travelType == 2 ? "SR" : "OW", adults, children, infants);
        JSONArray legs = dept.getJSONArray("segments").getJSONObject(0).getJSONArray("itineraries");
        app.setFromCity(legs.getJSONObject(0).getString("departureAirportCity"));
        // Cities come from the first leg's departure and the last leg's arrival, so a route with
        // stops names its final destination.
        app.setToCity(legs.getJSONObject(legs.length() - 1).getString("arrivalAirportCity"));
        Intent intent = new Intent(app, PassengerDetails.class);
        intent.putExtra("flightsJson", dept.toString());
        if (travelType == 1) {
            JSONObject ret = search(to, from, "OW", adults, children, infants);
            // Round trip: the legs are priced separately and summed as an int, so fares 4500 and
            // 3800 give "8300.0".
            intent.putExtra("amount", Double.toString(fare(dept) + fare(ret)));
            intent.putExtra("returnflightsJson", ret.toString());
            intent.putExtra("deptSearchKey", dept.getString("searchKey"));
            intent.putExtra("deptIndex", dept.getInt("index"));
            intent.putExtra("returnSearchKey", ret.getString("searchKey"));
            intent.putExtra("returnindex", ret.getInt("index"));
            intent.putExtra("deptTravelTypeName", dept.getString("travelType"));
            // The return travel type name is put explicitly as null.
            intent.putExtra("returnTravelTypeName", (String) null);
        } else {
            // Single-request trips carry one amount, key, index and travel type name.
            intent.putExtra("amount", Double.toString(fare(dept)));
            intent.putExtra("searchKeyIndexRefs", dept.getString("searchKey"));
            intent.putExtra("index", dept.getInt("index"));
            intent.putExtra("travelTypeName", dept.getString("travelType"));
        }
        return intent;
    }
}
