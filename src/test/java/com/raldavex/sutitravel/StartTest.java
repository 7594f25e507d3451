/*
 * Drives the launch path in one test. It builds the splash, lets ten seconds of main-looper time
 * pass, then builds the dashboard from the intent the splash recorded. It switches bottom tabs,
 * recreates the dashboard and follows the My Trips tab to the login screen. Each activity is built
 * from the intent the previous one recorded, so the steps must run in this order. Screens.shot
 * saves a PNG once each screen has settled.
 */
package com.raldavex.sutitravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldavex.sutitravel.fragment.FlightFragment;
import com.raldavex.sutitravel.fragment.HomeFragment;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.LoginView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;


import java.time.Duration;

/**
 * The start: the launcher's splash, its fades and delay, then the dashboard and its tabs.
 * Screenshots of each screen go to target/screens/.
 */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void splashOpensDashboardWhoseTabsSwitch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Screens.shot(splash, "01-splash");
        // idleFor advances the paused main looper's clock by ten seconds and runs every post due
        // in that span, so any splash delay shorter than that has fired before the started intent
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // The controller is kept, not just the activity, because recreate later needs it to put
        // the dashboard through a configuration change.
        ActivityController<ActivityDashboard> controller = Robolectric.buildActivity(ActivityDashboard.class, next).setup();
        ActivityDashboard dashboard = controller.get();
        // A camera permission request that is interrupted answers with empty arrays.
        dashboard.onRequestPermissionsResult(100, new String[0], new int[0]);
        BottomNavigationView tabs = dashboard.findViewById(R.id.bottom_menu);
        // Three menu items here, while the recreated dashboard must hold five fragments; the two
        // counts are asserted separately.
        assertEquals(3, tabs.getMenu().size());
        Screens.shot(dashboard, "02-dashboard-home");

        tabs.setSelectedItemId(R.id.bottom_navigation_flights);
        Screens.idle();
        // Tab switches are checked through fragment hidden state, not through which views are on
        // screen.
        assertOnlyShown(dashboard, FlightFragment.class);
        Screens.shot(dashboard, "03-dashboard-flights");

        // Turned, the dashboard keeps its five tabs and the one shown, and they still switch.
        dashboard = controller.recreate().get();
        // recreate builds a new activity with a new view tree, so the tab bar must be looked up
        // again.
        tabs = dashboard.findViewById(R.id.bottom_menu);
        assertEquals(5, dashboard.getSupportFragmentManager().getFragments().size());
        assertOnlyShown(dashboard, FlightFragment.class);
        tabs.setSelectedItemId(R.id.bottom_navigation_home);
        Screens.idle();
        assertOnlyShown(dashboard, HomeFragment.class);

        // Selecting My Trips here switches no fragment: the dashboard starts LoginView with from=5
        // and finishes itself, which the next four lines check.
        tabs.setSelectedItemId(R.id.bottom_navigation_myTrips);
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginView.class.getName(), login.getComponent().getClassName());
        assertEquals(5, login.getIntExtra("from", 0));
        assertTrue(dashboard.isFinishing());
        // LoginView is built from the recorded intent only to take its screenshot.
        Screens.shot(Robolectric.buildActivity(LoginView.class, login).setup().get(), "04-login");
    }

    /**
     * Walks every fragment in the manager: an instance of shown must be visible and every other
     * one hidden. The simple class name is the failure message, so a wrongly visible fragment
     * names itself.
     */
    private static void assertOnlyShown(ActivityDashboard dashboard, Class<? extends Fragment> shown) {
        for (Fragment f : dashboard.getSupportFragmentManager().getFragments()) {
            assertEquals(f.getClass().getSimpleName(), shown.isInstance(f), !f.isHidden());
        }
    }
}
