/*
 * Hosts the tab fragments in one container and switches tabs by hiding the active fragment and
 * showing another, with mActiveFragment tracking which one is visible. On create it stores the
 * device ANDROID_ID in MyPrefs, asks for camera permission if it is missing, removes the bus and
 * hotels menu items, and opens on My Trips or Flights when the "from" extra is 5 or 2. Selecting
 * My Trips without a stored token starts LoginView with from=5 and finishes this activity. Back
 * from a non-home tab returns to Home, and back on Home closes the app.
 */
package com.raldavex.sutitravel.travelnew;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.fragment.BusFragment;
import com.raldavex.sutitravel.fragment.FlightFragment;
import com.raldavex.sutitravel.fragment.HomeFragment;
import com.raldavex.sutitravel.fragment.HotelsFragment;
import com.raldavex.sutitravel.fragment.MyTripsFragment;

import java.lang.reflect.Field;
import java.util.List;

public class ActivityDashboard extends AppCompatActivity {


    public static String _preferenceName = "UserInfo";
    /**
     * Request code matched in onRequestPermissionsResult.
     */
    private static final int MY_CAMERA_REQUEST_CODE = 100;

    Fragment mHomeFragment;
    Fragment mFlightsFragment;
    Fragment mHotelsFragment;
    Fragment mBusFragment;
    Fragment mMyTripsFragment;
    /**
     * The visible tab; each switch hides this fragment, shows the target and then reassigns this
     * field.
     */
    Fragment mActiveFragment;
    FragmentManager fragmentManager;

    BottomNavigationView mBottomNavigationView;
    private ProgressDialog _progressDlg;
    /**
     * Value of the "from" extra: 5 opens My Trips, 2 opens Flights, and any other value leaves
     * Home showing.
     */
    int fromScreen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_dashboard);
        Intent intent = getIntent();
        Window window = getWindow();
        // Drawing the system bar backgrounds and clearing translucent status are both needed for
        // setStatusBarColor to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));

        // The id is written on every create, so it is restored even after MyTripsFragment clears
        // MyPrefs on an expired login.
        String deviceid = Settings.Secure.getString(getApplicationContext().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID);
        SharedPreferences.Editor editor = getSharedPreferences("MyPrefs", MODE_PRIVATE).edit();
        editor.putString("deviceid", deviceid);
        editor.commit();

        // The user's answer only produces a toast in onRequestPermissionsResult.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[]{Manifest.permission.CAMERA},MY_CAMERA_REQUEST_CODE);
        }
        fromScreen = intent.getIntExtra("from",0);
        // Must run before the starting-tab branch below, which uses fragmentManager and
        // mActiveFragment.
        initFragments();
        mBottomNavigationView = (BottomNavigationView) findViewById(R.id.bottom_menu);

        // After these removals the code treats menu index 0 as Home, 1 as Flights and 2 as My
        // Trips.
        mBottomNavigationView.getMenu().removeItem(R.id.bottom_navigation_bus);
        mBottomNavigationView.getMenu().removeItem(R.id.bottom_navigation_hotels);

        if (fromScreen == 5) {
            mBottomNavigationView.getMenu().getItem(0).setChecked(false);
            mBottomNavigationView.getMenu().getItem(2).setChecked(true);
            fragmentManager.beginTransaction().hide(mActiveFragment).show(mMyTripsFragment).commit();
            mActiveFragment = mMyTripsFragment;
        } else if (fromScreen == 2){
            mBottomNavigationView.getMenu().getItem(0).setChecked(false);
            mBottomNavigationView.getMenu().getItem(1).setChecked(true);
            fragmentManager.beginTransaction().hide(mActiveFragment).show(mFlightsFragment).commit();
            mActiveFragment = mFlightsFragment;
        }
        mBottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                switch (item.getItemId()) {
                    case R.id.bottom_navigation_home: {

                        mBottomNavigationView.getMenu().getItem(1).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(2).setChecked(false);
                        fragmentManager.beginTransaction().hide(mActiveFragment).show(mHomeFragment).commit();
                        mActiveFragment = mHomeFragment;

                        return true;
                    }
                    case R.id.bottom_navigation_flights: {

                        mBottomNavigationView.getMenu().getItem(2).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(0).setChecked(false);
                        fragmentManager.beginTransaction().hide(mActiveFragment).show(mFlightsFragment).commit();
                        mActiveFragment = mFlightsFragment;

                        return true;
                    }
                    case R.id.bottom_navigation_hotels: {

                        mBottomNavigationView.getMenu().getItem(4).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(1).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(0).setChecked(false);
                        fragmentManager.beginTransaction().hide(mActiveFragment).show(mHotelsFragment).commit();
                        mActiveFragment = mHotelsFragment;

                        return true;
                    }
                    case R.id.bottom_navigation_bus: {

                        mBottomNavigationView.getMenu().getItem(4).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(1).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(0).setChecked(false);
                        fragmentManager.beginTransaction().hide(mActiveFragment).show(mBusFragment).commit();
                        mActiveFragment = mBusFragment;

                        return true;
                    }
                    case R.id.bottom_navigation_myTrips:
                        System.out.println("ActivityDashboard.onNavigationItemSelected mytrips");
                        SharedPreferences sharedPreferences = getSharedPreferences(_preferenceName, MODE_PRIVATE);
                        String token = sharedPreferences.getString("token", "");

                        // 5 is the value that makes onCreate open the My Trips tab.
                        if (token.equalsIgnoreCase(""))
                        {
                            Intent intent = new Intent(ActivityDashboard.this,LoginView.class);
                            intent.putExtra("from",5);
                            startActivity(intent);
                            finish();
                        } else {
                            mBottomNavigationView.getMenu().getItem(1).setChecked(false);
                            mBottomNavigationView.getMenu().getItem(0).setChecked(false);
                            // Showing the fragment triggers its onHiddenChanged(false), which
                            // requests the bookings.
                            fragmentManager.beginTransaction().hide(mActiveFragment).show(mMyTripsFragment).commit();
                            mActiveFragment = mMyTripsFragment;
                        }

                        return true;
                    default: {
                        mBottomNavigationView.getMenu().getItem(1).setChecked(false);
                        mBottomNavigationView.getMenu().getItem(2).setChecked(false);
                        fragmentManager.beginTransaction().hide(mActiveFragment).show(mHomeFragment).commit();
                        mActiveFragment = mHomeFragment;

                        return true;
                    }
                }
            }
        });
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MY_CAMERA_REQUEST_CODE) {

            // An interrupted request delivers empty arrays.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                Toast.makeText(this, "camera permission granted", Toast.LENGTH_LONG).show();

            } else {

                Toast.makeText(this, "camera permission denied", Toast.LENGTH_LONG).show();

            }

        }
    }
    /**
     * Creates the tab fragments and adds them to fragment_layout in a fixed order: Flights,
     * Hotels, Bus and My Trips hidden, then Home shown. Each add is a separate committed
     * transaction, and Home starts as mActiveFragment.
     */
    private void initFragments() {

        mHomeFragment = new HomeFragment();
        mFlightsFragment = new FlightFragment();
        mHotelsFragment = new HotelsFragment();
        mBusFragment = new BusFragment();
        mMyTripsFragment = new MyTripsFragment();

        mActiveFragment = mHomeFragment;

        fragmentManager = getSupportFragmentManager();
        // After a configuration change the fragment manager has already restored the tabs, in the
        // order they were added below; those are used, with the one left shown as the active tab.
        if (!fragmentManager.getFragments().isEmpty()) {
            List<Fragment> restored = fragmentManager.getFragments();
            // These indices depend on the add order below, so changing one means changing the
            // other.
            mFlightsFragment = restored.get(0);
            mHotelsFragment = restored.get(1);
            mBusFragment = restored.get(2);
            mMyTripsFragment = restored.get(3);
            mHomeFragment = restored.get(4);
            for (Fragment fragment : restored) {
                // If more than one fragment is visible, the last one in list order becomes active.
                if (!fragment.isHidden()) mActiveFragment = fragment;
            }
            return;
        }
        // Adding every tab up front and hiding it keeps each fragment instance and its view across
        // tab switches instead of recreating them.
        fragmentManager.beginTransaction().add(R.id.fragment_layout, mFlightsFragment).hide(mFlightsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_layout, mHotelsFragment).hide(mHotelsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_layout, mBusFragment).hide(mBusFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_layout, mMyTripsFragment).hide(mMyTripsFragment).commit();
        fragmentManager.beginTransaction().add(R.id.fragment_layout, mHomeFragment).commit();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_dashboard, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back on Home leaves the app: finishAffinity also finishes the activities below this one
        // that share its affinity. On any other tab, back returns to Home instead.
        if (mBottomNavigationView.getMenu().getItem(0).isChecked()) {
            super.onBackPressed();
            finishAffinity();
        } else {
            mBottomNavigationView.getMenu().getItem(1).setChecked(false);
            mBottomNavigationView.getMenu().getItem(2).setChecked(false);
            mBottomNavigationView.getMenu().getItem(0).setChecked(true);
            fragmentManager.beginTransaction().hide(mActiveFragment).show(mHomeFragment).commit();
            mActiveFragment = mHomeFragment;
        }
        }

    public static class BottomNavigationViewHelper {

        /**
         * Uses reflection to set the menu view's private mShiftingMode field to false, then sets
         * each item view to its menu item's checked state. If the field is missing or cannot be
         * written, it only logs the error.
         */
        private static void disableShiftMode(BottomNavigationView view) {
            BottomNavigationMenuView menuView = (BottomNavigationMenuView) view.getChildAt(0);
            try {
                Field shiftingMode = menuView.getClass().getDeclaredField("mShiftingMode");
                shiftingMode.setAccessible(true);
                shiftingMode.setBoolean(menuView, false);
                for (int i = 0; i < menuView.getChildCount(); i++) {
                    BottomNavigationItemView item = (BottomNavigationItemView) menuView.getChildAt(i);
    /*noinspection RestrictedApi*/
                    item.setChecked(item.getItemData().isChecked());
                }
            } catch (NoSuchFieldException e) {
                Log.e("BNVHelper", "Unable to get shift mode field", e);
            } catch (IllegalAccessException e) {
                Log.e("BNVHelper", "Unable to change value of shift mode", e);
            }
        }
    }
}
