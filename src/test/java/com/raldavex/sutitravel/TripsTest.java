/*
 * Checks My Trips and the Home tab against the stubs backend. State is seeded through BookingTest
 * helpers (sign-in, a paid booking) before the dashboard, Booking and MyTrips screens are built.
 * Lists and images are filled from background requests, so checks on them first wait with
 * Screens.await, which idles the main looper between polls. Other tests cover local sign-out on an
 * expired token, the lifetime of the offers pager's timer thread, and offline alerts that must
 * show again.
 */
package com.raldavex.sutitravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.raldavex.sutitravel.chatbot.ChatbotVoice;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.ActivityProfile;
import com.raldavex.sutitravel.travelnew.LoginView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

/** My Trips (the dashboard tab and the older screen) and the Home tab, against the stand-ins. */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BookingTest.PostRecordingWebView.class)
public class TripsTest {

    /**
     * Runs after every test, passed or failed. StandInsRunner shares the stubs classes across
     * sandboxes, so a payment decision left at approve would carry into the next test.
     */
    @After
    public void unpaid() {
        stubs.PaymentGateway.decision = t -> false;
    }

    /**
     * Reads a TextView below any parent, so it works on adapter rows that were never attached to a
     * window.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void myTripsListsTheBookingsAndOpensEachTicket() throws Exception {
        // The returned token is reused below to ask the backend for the booking list, so the
        // screen is compared against what the server stored.
        String token = BookingTest.signIn();
        BookingTest.paidBooking(BookingTest.passengersIntent(2, "BLR", "DEL", 1, 0, 0));
        // Index 0 is taken as this booking, matching the row at position 0 checked on screen.
        JSONObject trip = BookingTest.bookings(token).getJSONObject(0);
        String pnr = trip.getString("pnr");
        // The travel type a later round-trip search leaves behind.
        ((Application) RuntimeEnvironment.getApplication()).setTravelType(1);

        // The from extra 5 opens the dashboard with R.id.trips laid out; it is the same value the
        // chat's my trips reply sends.
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class,
                new Intent().putExtra("from", 5)).setup().get();
        ListView trips = dashboard.findViewById(R.id.trips);
        // The adapter is set only once the bookings request has answered. await idles the main
        // looper between polls so the posted result is applied.
        Screens.await(() -> trips.getAdapter() != null);
        // getView with a null convertView inflates a fresh row, so its fields can be read without
        // the ListView laying it out.
        View row = trips.getAdapter().getView(0, null, trips);
        assertEquals(trip.getString("bookingDate"), text(row, R.id.date));
        assertEquals("Bengaluru", text(row, R.id.from));
        assertEquals("New Delhi", text(row, R.id.to));
        assertEquals("\u20B9 " + trip.getInt("totalFare"), text(row, R.id.fare));
        assertEquals("1", text(row, R.id.passengers));
        assertEquals("CONFIRMED", text(row, R.id.status));
        Screens.shot(dashboard, "my-trips");
        // performItemClick runs the list's item-click listener, which records the Booking intent
        // read on the next line.
        trips.performItemClick(row, 0, 0);
        Booking booking = Robolectric.buildActivity(Booking.class, shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("PNR : " + pnr, booking.pnrText.getText().toString());
        assertEquals("Confirmed , " + trip.getString("bookingDate"), booking.bookedTimeTextView.getText().toString());
        assertEquals("New Delhi", booking.destinationTextView.getText().toString());
        // The icon is compared by the resource id it was created from; with the application's
        // travel type set to 1 above, it must be two_wayflight.
        assertEquals(R.drawable.two_wayflight, shadowOf(booking.typeImage.getDrawable()).getCreatedFromResId());
        Screens.shot(booking, "my-trips-ticket");
        BookingTest.saveTickets(booking, pnr);

        // The older MyTrips screen loads the same bookings on its own. Only its first row's origin
        // and the ticket it opens are checked.
        MyTrips older = Robolectric.buildActivity(MyTrips.class).setup().get();
        ListView list = older.findViewById(R.id.trips);
        Screens.await(() -> list.getAdapter() != null);
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Bengaluru", text(first, R.id.from));
        list.performItemClick(first, 0, 0);
        Booking fromOlder = Robolectric.buildActivity(Booking.class, shadowOf(older).getNextStartedActivity()).setup().get();
        assertEquals("PNR : " + pnr, fromOlder.pnrText.getText().toString());
        assertEquals("Bengaluru", fromOlder.startStationTextView.getText().toString());
        assertEquals(R.drawable.two_wayflight, shadowOf(fromOlder.typeImage.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void anExpiredTokenSignsTheUserOutLocally() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The same application object serves as Application, for the image URL, and as Context,
        // for the preference stores.
        Context context = app;
        // Runs once with from 0 and once with 5; only the from 5 pass lays out the My Trips empty
        // view checked at the end.
        for (int from : new int[]{0, 5}) {
            // The nanoTime suffix gives each pass a different token that no login ever issued.
            context.getSharedPreferences("UserInfo", 0).edit().putString("token", "expired" + System.nanoTime()).commit();
            // One value is seeded in each store the sign-out must clear: MyPrefs, the default
            // preferences and the application's image URL.
            context.getSharedPreferences("MyPrefs", 0).edit().putString("firstName", "Asha").commit();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString("traveltype", "1").commit();
            app.setimageurl("images/profile/U1.jpg");
            ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class,
                    new Intent().putExtra("from", from)).setup().get();
            // The token's removal is the signal that sign-out ran. The other stores are checked
            // without waiting, so they must be cleared no later than the token.
            Screens.await(() -> !context.getSharedPreferences("UserInfo", 0).contains("token"));
            assertFalse(context.getSharedPreferences("MyPrefs", 0).contains("firstName"));
            assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("traveltype"));
            assertNull(app.getimageurl());
            if (from == 5) {
                TextView empty = dashboard.findViewById(R.id.empty);
                // The empty view's visibility is awaited on its own, since it may change after the
                // preferences are cleared.
                Screens.await(() -> empty.getVisibility() == View.VISIBLE);
                assertEquals("Login Expired, Please Login Again", empty.getText().toString());
            }
        }
    }

    @Test
    public void homeShowsOffersAndUpcomingTripsAndOpensProfileAndChat() throws Exception {
        BookingTest.signIn();
        BookingTest.paidBooking(BookingTest.passengersIntent(0, "BLR", "DEL", 1, 0, 0));
        // Counts live Timer- threads before the dashboard exists, so the later comparison sees
        // exactly the one thread the screen adds.
        long timers = timers();
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class).setup();
        ActivityDashboard dashboard = controller.get();
        ViewPager pager = dashboard.findViewById(R.id.viewpager);
        RecyclerView upcoming = dashboard.findViewById(R.id.mRecyclerview);
        // Both adapters are set from separate background requests, so the wait covers both.
        Screens.await(() -> pager.getAdapter() != null && upcoming.getAdapter() != null);
        // Every image of every offer: the first offer has two.
        assertEquals(4, pager.getAdapter().getCount());
        // getChildAt(0) is the first page the pager has attached, which shows the first offer's
        // first image.
        ImageView banner = pager.getChildAt(0).findViewById(R.id.image_for_viewpager);
        // Waits until the image is a loaded bitmap whose pixel at (2, 2) equals the expected
        // colour 0xFF1E88E5, so an earlier or half-loaded drawable does not pass.
        Screens.await(() -> banner.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) banner.getDrawable()).getBitmap().getPixel(2, 2) == 0xFF1E88E5);
        // The one paid booking is the only upcoming trip.
        assertEquals(1, upcoming.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = upcoming.getAdapter();
        // The holder is created and bound by hand at position 0, so its views are filled without
        // waiting for the RecyclerView's layout.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(upcoming, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals("Bengaluru", text(holder.itemView, R.id.deptcity));
        assertEquals("New Delhi", text(holder.itemView, R.id.arrcity));
        assertEquals(BookingTest.date(10), text(holder.itemView, R.id.deptdate));
        // Advances the main looper by one second so posts due in that time run before the
        // screenshot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Screens.shot(dashboard, "home");
        // The page changes without any call from the test; await keeps idling until page 1 is
        // current, which shows the pager's timer is running.
        Screens.await(() -> pager.getCurrentItem() == 1);

        // With a token stored, the profile image opens ActivityProfile carrying the upcoming count
        // of 1.
        dashboard.findViewById(R.id.profile_image).performClick();
        Intent profile = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        assertEquals(1, profile.getIntExtra("upcomingcount", 0));
        // With the token removed, the same click must open LoginView instead, so the stored token
        // is checked on each click.
        dashboard.getSharedPreferences("UserInfo", 0).edit().remove("token").commit();
        dashboard.findViewById(R.id.profile_image).performClick();
        assertEquals(LoginView.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());

        View fab = dashboard.findViewById(R.id.fab);
        // Drains every recorded started intent, so the next one read can only come from the fab.
        while (shadowOf(dashboard).getNextStartedActivity() != null) {
            // what the dashboard started before: its permission request
        }
        // The fab gets a down touch and an up touch 50 ms apart rather than performClick, so its
        // touch handling runs as it would on a tap.
        long now = SystemClock.uptimeMillis();
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        fab.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        assertEquals(ChatbotVoice.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        // A second recorded intent would mean the tap opened the chat twice.
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        // The offers pager's timer ends with the screen.
        assertEquals(timers + 1, timers());
        // Destroying the activity must end the pager's timer thread. await polls because the
        // thread dies on its own schedule.
        controller.pause().stop().destroy();
        Screens.await(() -> timers() == timers);
    }

    /**
     * Counts alive threads in the whole JVM whose names start Timer-, the default naming of
     * java.util.Timer threads.
     */
    private static long timers() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-") && t.isAlive()).count();
    }

    @Test
    public void offlineAlertsShowAgainAfterOneIsLeftWithBack() throws Exception {
        BookingTest.signIn();
        Context context = RuntimeEnvironment.getApplication();
        // setActiveNetworkInfo(null) makes ConnectivityManager report no active network to any
        // code that asks.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // The second round shows that alerts left with back do not stop the next dashboard from
        // showing all three again.
        for (int round = 0; round < 2; round++) {
            // Offers, upcoming trips and my trips each show one alert.
            Robolectric.buildActivity(ActivityDashboard.class, new Intent().putExtra("from", 5)).setup();
            // offlineAlerts counts only dialogs still showing, so the first round's dismissed
            // alerts do not count in the second.
            Screens.await(() -> offlineAlerts().size() == 3);
            for (Dialog alert : offlineAlerts()) {
                // onBackPressed dismisses each alert the way the back key would.
                alert.onBackPressed();
            }
            Screens.idle();
        }
    }

    private static List<Dialog> offlineAlerts() {
        // ProgressDialog extends AlertDialog, so it is excluded to count only the alerts and not
        // the loading dialogs.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing() && d instanceof AlertDialog
                && !(d instanceof ProgressDialog)).collect(Collectors.toList());
    }
}
