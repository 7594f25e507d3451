/*
 * Exercises the ChatbotVoice screen against the chatbot and backend in stubs, one user job per
 * test. The jobs are the greeting, typed, voiced and button messages, flight choice, bookings,
 * navigation replies, and saving and restoring the chat. Tests act through open, send and reply,
 * and read the screen back through rows and through view-tree searches for buttons and lists.
 * Accounts, bookings and fare checks go straight over HTTP to StandIns.BASE_URL through call,
 * while login only writes the preferences the app reads. chat always holds the most recently
 * opened screen, and every helper reads that instance.
 */
package com.raldavex.sutitravel.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.PassengerDetails;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.Screens;
import com.raldavex.sutitravel.SendOTPActivity;
import com.raldavex.sutitravel.StandInsRunner;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Accounts;
import stubs.FlightSearch;
import stubs.PaymentGateway;
import stubs.StandIns;

/**
 * The chat against the chatbot stand-in: each job through the real ChatbotVoice screen,
 * started as the Home tab starts it; screenshots in target/screens/chat-*.png.
 */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class ChatbotTest {

    /**
     * Twenty days ahead keeps every searched and booked date in the future.
     */
    private static final LocalDate DAY = LocalDate.now().plusDays(20);
    private ChatbotVoice chat;

    @Test
    public void newChatSendsInitAndShowsTheGreetingWithButtons() {
        open();
        // Row 0 is the greeting and rows 1 to 5 are its button titles, so a fresh chat has six
        // rows, the count later tests count from.
        assertTrue(rows().get(0), rows().get(0).startsWith("Hi! I am your travel assistant"));
        assertEquals(List.of("Book a flight", "Search flights", "My trips", "Login", "Show Bookings"), rows().subList(1, 6));
        // The title must also exist as a real Button in the drawn view tree, not only as an
        // adapter row.
        assertNotNull(view(Button.class, "Show Bookings"));
        Screens.shot(chat, "chat-1-greeting");
    }

    @Test
    public void typedMessageIsSentWithTheIconOrEnterAndAnswered() {
        open();
        // Enter is pressed before anything is typed; the count staying at six shows an empty input
        // sends nothing.
        input().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("Enter on an empty input sends nothing", 6, rows().size());
        type("Book a flight");
        chat.findViewById(R.id.voiceSendIcon).performClick();
        reply();
        assertEquals("Book a flight", rows().get(6));
        // The answer to Book a flight takes one row, so hello below lands at row 8.
        assertTrue(rows().get(7), rows().get(7).startsWith("Tell me your trip"));
        // The input is cleared once the message is sent.
        assertEquals("", input().getText().toString());

        type("hello");
        input().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        reply();
        assertEquals("hello", rows().get(8));
        // hello is row 8 and its answer row 9, so rows 10 to 14 are five buttons starting with
        // Book a flight, giving 15 rows.
        assertEquals("Book a flight", rows().get(10));
        assertEquals(15, rows().size());
        Screens.shot(chat, "chat-2-typed");
    }

    @Test
    public void voiceInputFillsTheInputAndIsSentWithTheNextTap() {
        open();
        chat.findViewById(R.id.voiceSendIcon).performClick();
        // A cancelled recognizer result with null data must leave the input empty.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("", input().getText().toString());

        chat.findViewById(R.id.voiceSendIcon).performClick();
        Intent speech = shadowOf(chat).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
        // Two candidates are returned in ranked order; the first is the one expected in the input.
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(List.of("show bookings", "show booking")));
        shadowOf(chat).receiveResult(speech, Activity.RESULT_OK, result);
        assertEquals("show bookings", input().getText().toString());
        // Still six rows: a voice result only fills the input, and the next icon tap sends it.
        assertEquals(6, rows().size());

        chat.findViewById(R.id.voiceSendIcon).performClick();
        reply();
        assertEquals(List.of("show bookings", "Please log in to see your bookings.", "Login"), rows().subList(6, 9));
        // Login arrives as a button row, and no screen starts on its own.
        assertNull(shadowOf(chat).getNextStartedActivity());
        Screens.shot(chat, "chat-3-voice");
    }

    @Test
    public void tappedButtonSendsItsTitleAndShowsTheAnswer() {
        open();
        // view finds the Button by its exact title in the drawn tree; clicking it sends that
        // title, which becomes row 6.
        view(Button.class, "Search flights").performClick();
        reply();
        assertEquals("Search flights", rows().get(6));
        assertTrue(rows().get(7), rows().get(7).startsWith("Tell me the route and date to fill in the flight search"));
        Screens.shot(chat, "chat-4-button");
    }

    @Test
    public void chosenOneWayFlightLeadsToPassengerDetails() {
        // A backend account whose token sits in the app's preferences, so choosing a flight goes
        // on to passenger details rather than login.
        login(newUser());
        open();
        // date writes the day as d MMM yyyy in English, for example 5 Mar 2030, inside the message
        // text.
        send("flights from BLR to DEL on " + date(DAY) + " for 2 adults");
        RecyclerView list = list();
        // More than one result, so picking the child at 0 is a real choice among several.
        assertTrue(list.getAdapter().getItemCount() > 1);
        // The first card's number and price are read now, to compare with the message and intent
        // after the click.
        TextView number = list.getChildAt(0).findViewById(R.id.flightnumber), price = list.getChildAt(0).findViewById(R.id.price);
        Screens.shot(chat, "chat-5-flights");
        list.getChildAt(0).performClick();
        reply();
        // The choice is echoed as a Selected flight - number row.
        assertTrue(rows().contains("Selected flight - " + number.getText()));

        Intent next = started(PassengerDetails.class);
        assertNull("one screen only", shadowOf(chat).getNextStartedActivity());
        // The card shows the rupee sign and a space before the intent's amount extra.
        assertEquals(price.getText().toString(), "\u20b9 " + next.getStringExtra("amount"));
        // Asks the backend's fare-change again for the searchKey and index the intent carries; an
        // equal totalFare shows the intent points at the chosen fare.
        JsonObject now = json(call("b2c/flight/fare-change", "{\"searchKeyIndexRef\":{\"searchKey\":\""
                + next.getStringExtra("searchKeyIndexRefs") + "\",\"index\":" + next.getIntExtra("index", -1) + "}}"));
        assertEquals(next.getStringExtra("amount"), now.get("totalFare").getAsString());
        assertEquals("Domestic", next.getStringExtra("travelTypeName"));
        assertEquals(11, next.getIntExtra("id", 0));
        // The chat also writes the search into the Application: travel type 0, the adults count as
        // text, both airport codes and the date in FlightSearch.DATE form.
        Application app = (Application) chat.getApplication();
        assertEquals(0, app.getTravelType());
        assertEquals("2", app.getAdults());
        assertEquals("BLR", app.getFromAirportCode());
        assertEquals("DEL", app.getToAirportCode());
        assertEquals(DAY.format(FlightSearch.DATE), app.getFromDate());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void chosenSpecialReturnLeadsToPassengerDetailsWithBothLegs() {
        login(newUser());
        open();
        send("flights from Bengaluru to Dubai on " + date(DAY) + " returning on " + date(DAY.plusDays(7)));
        RecyclerView list = list();
        TextView back = list.getChildAt(0).findViewById(R.id.return_dept_date);
        // The card's return date shows the return day in FlightSearch.DATE form.
        assertEquals(DAY.plusDays(7).format(FlightSearch.DATE), back.getText().toString());
        Screens.shot(chat, "chat-5-special-return");
        list.getChildAt(0).performClick();
        reply();

        Intent next = started(PassengerDetails.class);
        // Both legs share one searchKey and index, so the depart, return and outbound extras all
        // carry the same values.
        assertEquals(next.getStringExtra("searchKeyIndexRefs"), next.getStringExtra("deptSearchKey"));
        assertEquals(next.getStringExtra("deptSearchKey"), next.getStringExtra("returnSearchKey"));
        assertEquals(next.getIntExtra("index", -1), next.getIntExtra("returnindex", -2));
        assertEquals("International", next.getStringExtra("returnTravelTypeName"));
        // This route sets the Application's travel type to 2.
        assertEquals(2, ((Application) chat.getApplication()).getTravelType());
    }

    @Test
    public void myBookingsListsTheBookingsAndATappedOneSavesItsTicket() throws Exception {
        // The booking is made and paid for on the backend before the app holds the token, so the
        // chat must fetch it.
        String[] user = newUser();
        String pnr = book(user[1]);
        login(user);
        open();
        send("my bookings");
        // all rather than find, because exactly one visible bookings list must exist; a second
        // visible one fails the count.
        List<RecyclerView> lists = all(chat.getWindow().getDecorView(), RecyclerView.class, v -> v.getId() == R.id.recyclerView && v.isShown());
        assertEquals("one bookings list", 1, lists.size());
        RecyclerView bookings = lists.get(0);
        assertEquals(1, bookings.getAdapter().getItemCount());
        TextView ticket = bookings.getChildAt(0).findViewById(R.id.btn);
        assertEquals("Ticket " + pnr, ticket.getText().toString());
        Screens.shot(chat, "chat-6-bookings");

        ticket.performClick();
        reply();
        // The last row is the bot's answer naming the PNR.
        assertTrue(rows().get(rows().size() - 1), rows().get(rows().size() - 1).startsWith("Here is the e-ticket of PNR " + pnr));
        // The PDF is expected in the public Downloads directory under the PNR.
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pnr + ".pdf");
        // The download finishes on another thread. ISO_8859_1 maps each byte to one char, and
        // waiting for a trimmed %%EOF ending keeps a partly written file from passing.
        Screens.await(() -> pdf.isFile() && new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF"));
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));

        // A ticket the server answers with an error leaves no empty file under its name.
        File missing = new File(pdf.getParentFile(), "NOSUCH.pdf");
        // The file is created first, so the check shows that downloadFile removes an existing file
        // when the server answers with an error.
        missing.createNewFile();
        // The tickets address is made from the chatbot URL by swapping its webhooks/rest/webhook
        // path.
        FileDownloader.downloadFile(chat.getString(R.string.chatbotUrl).replace("webhooks/rest/webhook", "tickets/NOSUCH.pdf"), missing);
        assertTrue(!missing.exists());
    }

    @Test
    public void navigationRepliesOpenMyTripsLoginAndTheFilledInSearch() {
        // Logged out, "my trips" asks for a login, and its Login button opens the login screen.
        open();
        send("my trips");
        // Logged out, my trips starts nothing and only answers in rows.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertTrue(rows().contains("Please log in to see your trips."));
        view(Button.class, "Login").performClick();
        reply();
        assertEquals(2, started(LoginView.class).getIntExtra("from", 0));
        assertNull("one screen only", shadowOf(chat).getNextStartedActivity());

        // Logged in and in a fresh chat, the same message navigates: the dashboard opens with
        // from=5 and the chat finishes.
        login(newUser());
        open();
        send("my trips");
        Intent trips = started(ActivityDashboard.class);
        assertEquals(5, trips.getIntExtra("from", 0));
        assertNull("one screen only", shadowOf(chat).getNextStartedActivity());
        assertTrue(chat.isFinishing());

        open();
        // One message carries route, both dates, passengers and cabin; the dashboard built from
        // the resulting intent must show each in its search form.
        send("search flights from BLR to DEL on " + date(DAY) + " returning on " + date(DAY.plusDays(3)) + " for 2 adults in business");
        Intent search = started(ActivityDashboard.class);
        assertNull("one screen only", shadowOf(chat).getNextStartedActivity());
        assertEquals(2, search.getIntExtra("from", 0));
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class, search).setup().get();
        // The origin view shows the code while the destination view shows the city name.
        assertEquals("BLR", text(dashboard, R.id.fromairportcity));
        assertEquals("New Delhi", text(dashboard, R.id.toairportname));
        assertEquals("2 Adults", text(dashboard, R.id.adulttext));
        assertEquals("Business", text(dashboard, R.id.classtypetextview));
        // replaceFirst strips one leading zero from the shown return day, so single-digit days
        // compare with getDayOfMonth.
        assertEquals(String.valueOf(DAY.plusDays(3).getDayOfMonth()), text(dashboard, R.id.returndate).replaceFirst("^0", ""));
        assertTrue(((android.widget.RadioButton) dashboard.findViewById(R.id.radioroundtrip)).isChecked());
        Screens.shot(dashboard, "chat-7-search-filled-in");
    }

    @Test
    public void closingWithCrossUpOrBackSavesTheChatThatIsRestoredNextTime() {
        login(newUser());
        open();
        view(Button.class, "Book a flight").performClick();
        reply();
        // Taken after the button's answer, so the saved chat includes that answer.
        List<String> before = rows();
        chat.findViewById(R.id.crossIconIV).performClick();
        assertTrue(chat.isFinishing());

        open();
        List<String> restored = rows();
        // On restore, rows 0 to 5 are the first greeting block again, then the answer that was row
        // 7 sits at row 6. The echoed button title is not restored, row 7 starts a Welcome back
        // greeting, and there are 13 rows.
        assertEquals(before.subList(0, 6), restored.subList(0, 6));
        assertEquals("the button's answer", before.get(7), restored.get(6));
        assertTrue(restored.get(7), restored.get(7).startsWith("Welcome back!"));
        assertEquals(13, restored.size());
        Screens.shot(chat, "chat-8-restored");

        send("hello");
        // clickMenuItem(android.R.id.home) acts as the action bar's Up arrow.
        shadowOf(chat).clickMenuItem(android.R.id.home);
        assertTrue(chat.isFinishing());
        open();
        // hello follows the 13 earlier rows at row 13, and the next Welcome back comes right after
        // it, so its answer was not kept.
        assertEquals("hello", rows().get(13));
        assertTrue(rows().get(14).startsWith("Welcome back!"));

        send("thanks");
        // Back is the third way out, and it must save the chat too.
        chat.onBackPressed();
        assertTrue(chat.isFinishing());
        open();
        // Only the message's presence is checked, not its position.
        assertTrue(rows().contains("thanks"));
    }

    @Test
    public void chosenFlightWithoutLoginLeadsToLogin() {
        open();
        send("flights from BOM to DEL on " + date(DAY));
        list().getChildAt(0).performClick();
        reply();
        // Without a token, a chosen flight opens LoginView with the id extra 3.
        assertEquals(3, started(LoginView.class).getIntExtra("id", 0));
    }

    @Test
    public void savedNavigationRepliesDoNotNavigateAgainWhenRedrawn() {
        login(newUser());
        open();
        send("my trips");
        // started consumes the dashboard intent, so whatever is recorded after reopening is new.
        started(ActivityDashboard.class);
        open();
        // Redrawing the saved my trips reply must not start the dashboard again.
        assertNull(shadowOf(chat).getNextStartedActivity());
        assertTrue(rows().contains("my trips"));
        // Six rows from the end is Welcome back, the start of the six-row greeting block that ends
        // a restored chat.
        assertTrue(rows().get(rows().size() - 6).startsWith("Welcome back!"));
        assertTrue(!chat.isFinishing());
    }

    // ---- helpers ----

    private ChatbotVoice open() {
        // As after the user allowed the storage the screen asks for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setup takes the screen to resumed; reply then waits for the first request the new chat
        // makes.
        chat = Robolectric.buildActivity(ChatbotVoice.class, new Intent(RuntimeEnvironment.getApplication(), ChatbotVoice.class)).setup().get();
        reply();
        return chat;
    }

    /** Waits until the request's progress dialog is gone, then lets the screen draw. */
    private void reply() {
        // Takes the latest dialog at call time as this request's progress dialog; if it is already
        // dismissed, the wait ends at once.
        Dialog loading = ShadowDialog.getLatestDialog();
        Screens.await(() -> !loading.isShowing());
        // One more idle runs what the answer posted, so rows and views are current.
        Screens.idle();
    }

    private void send(String message) {
        type(message);
        chat.findViewById(R.id.voiceSendIcon).performClick();
        reply();
    }

    private void type(String message) {
        input().setText(message);
    }

    private EditText input() {
        return chat.findViewById(R.id.editText1);
    }

    /** The chat's rows: each message, button title or form text. */
    private List<String> rows() {
        ListView lv = chat.findViewById(R.id.listView1);
        List<String> rows = new ArrayList<>();
        // Reads the adapter, not child views, so rows scrolled off screen are included.
        for (int i = 0; i < lv.getAdapter().getCount(); i++) rows.add(((OneComment) lv.getAdapter().getItem(i)).comment);
        return rows;
    }

    private RecyclerView list() {
        // Only shown lists with id recyclerView1; the last in drawing order is the newest flight
        // list.
        return find(chat.getWindow().getDecorView(), RecyclerView.class, v -> v.getId() == R.id.recyclerView1 && v.isShown());
    }

    private <T extends TextView> T view(Class<T> type, String text) {
        // contentEquals compares directly with the view's CharSequence text.
        return find(chat.getWindow().getDecorView(), type, v -> text.contentEquals(v.getText()));
    }

    /** The last view of a type that matches, in drawing order. */
    private static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        List<T> found = all(root, type, test);
        // null when nothing matches.
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    private static <T extends View> List<T> all(View root, Class<T> type, Predicate<T> test) {
        List<T> found = new ArrayList<>();
        // Pre-order: a parent comes before its children, and children keep their index order, so
        // the result follows drawing order.
        if (type.isInstance(root) && test.test(type.cast(root))) found.add(type.cast(root));
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(all(((ViewGroup) root).getChildAt(i), type, test));
        return found;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Intent started(Class<?> screen) {
        Intent next = shadowOf(chat).getNextStartedActivity();
        assertNotNull("started " + screen.getSimpleName(), next);
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private static String date(LocalDate day) {
        return day.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.ENGLISH));
    }

    /** A fresh account on the backend stand-in, logged in there: {email, token}. */
    private static String[] newUser() {
        // For n = 123456789012345 the mobile is 9 plus the last nine digits, 9789012345. The full
        // nanoTime value makes the email unique, so repeated calls create separate accounts.
        String n = String.valueOf(System.nanoTime()), mobile = "9" + n.substring(n.length() - 9), email = "chat" + n + "@mail.example";
        call("b2c/user/signup", "{\"firstName\":\"Asha\",\"lastName\":\"Rao\",\"email\":\"" + email + "\",\"mobile\":\"" + mobile + "\"}");
        // The OTP step gets a password encrypted by SendOTPActivity.encryptAES, while login below
        // uses LoginView.encryptAES.
        String password = SendOTPActivity.encryptAES("Chat1234");
        // Accounts.lastOtp reads the OTP the server recorded for this mobile; the test can read it
        // because the stubs classes are shared.
        call("b2c/user/verify_otp", "{\"mobile\":\"" + mobile + "\",\"guestOtp\":\"" + Accounts.lastOtp(mobile)
                + "\",\"password\":\"" + password + "\",\"conformPassword\":\"" + password + "\"}");
        String token = json(call("b2c/user/login", "{\"userName\":\"" + LoginView.encryptAES(email)
                + "\",\"password\":\"" + LoginView.encryptAES("Chat1234") + "\"}")).get("access_token").getAsString();
        return new String[]{email, token};
    }

    /** The app's state after a login: the token in UserInfo, the profile's email in MyPrefs. */
    private static void login(String[] user) {
        Context app = RuntimeEnvironment.getApplication();
        // Only preferences are written; no login screen runs.
        app.getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).edit().putString("token", user[1]).commit();
        app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit().putString("email", user[0]).commit();
    }

    /** A paid one-way booking of the token's user, made on the backend stand-in; its PNR. */
    private static String book(String token) {
        JsonObject flight = json(call("b2c/flight/search", "{\"origin\":\"BLR\",\"destination\":\"DEL\",\"departOn\":\""
                + DAY.format(FlightSearch.DATE) + "\",\"adults\":1,\"tripType\":\"OW\"}")).getAsJsonArray("flights").get(0).getAsJsonObject();
        // Pays the lower of the two fares; for example, 5400 and 5100 give 5100.
        int fare = Math.min(flight.get("totalFare").getAsInt(), flight.get("discountedTotalFare").getAsInt());
        // Payment is approved only around the redirection call and reset in finally, so a failing
        // call still leaves later payments refused.
        PaymentGateway.decision = t -> true;
        String page;
        try {
            page = call("b2b/pg/paymentRedirection?access_token=" + token, "encryptedTotalAmount=" + LoginView.encryptAES("ab3deTRVL@" + fare));
        } finally {
            PaymentGateway.decision = t -> false;
        }
        // The transaction id is taken from the returned page by its TXN plus digits pattern and
        // then sent as paymentId.
        Matcher txn = Pattern.compile("TXN\\d+").matcher(page);
        assertTrue(txn.find());
        // Books index 0 under the search's key for one adult passenger and returns the response's
        // pnr.
        return json(call("b2c/authUser/flight/book-ticket?access_token=" + token, "{\"paymentId\":\"" + txn.group()
                + "\",\"travelType\":\"Domestic\",\"searchKeyIndexRefs\":{\"searchKey\":\"" + flight.get("searchKey").getAsString()
                + "\",\"index\":0},\"passengerInfo\":[{\"passengerTitle\":\"MS\",\"firstName\":\"Asha\",\"lastName\":\"Rao\","
                + "\"gender\":\"F\",\"dateOfBirth\":\"\",\"passengerType\":\"ADT\"}]}")).get("pnr").getAsString();
    }

    private static JsonObject json(String text) {
        return JsonParser.parseString(text).getAsJsonObject();
    }

    private static String call(String path, String body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(StandIns.BASE_URL + path).openConnection();
            // setDoOutput makes HttpURLConnection send a POST carrying the body written below.
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            // getInputStream throws IOException on an HTTP error status, which becomes an
            // AssertionError below.
            return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
