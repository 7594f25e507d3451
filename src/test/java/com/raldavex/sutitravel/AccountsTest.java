/*
 * Drives the app's account screens under Robolectric: it builds each activity, types into its
 * fields, clicks, and checks toasts, dialogs, started intents and shared preferences. Most tests
 * first create their own account through direct HTTP posts to the server at StandIns.BASE_URL
 * (account, book, post), so each screen starts from known server state, and mobile() keeps numbers
 * from repeating. Replies arrive asynchronously, so tests wait with Screens.await. The dialog
 * helpers message() and alert() report only dialogs still showing, so a dismissed or cancelled
 * dialog cannot satisfy a later wait. Sign-in state lives in the "UserInfo" and "MyPrefs"
 * preference files, which the tests read to confirm login and logout.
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
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.raldavex.sutitravel.chatbot.ChatbotVoice;
import com.raldavex.sutitravel.travelnew.ActivityDashboard;
import com.raldavex.sutitravel.travelnew.ActivityProfile;
import com.raldavex.sutitravel.travelnew.LoginView;
import com.raldavex.sutitravel.travelnew.SignUp1;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Accounts;
import stubs.PaymentGateway;
import stubs.StandIns;

/**
 * Account jobs through the real screens against the backend stand-in: register, log in, forgot
 * password, profile, edit profile, the older screens, and the local logout on an expired token.
 */
@RunWith(StandInsRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountsTest {

    /**
     * Both passwords must pass the app's 6 to 15 character rule checked in
     * passwordChangesRefuseBadInput: "secret12" has 8 characters and "newpass99" has 9, while the
     * 5-character "wrong" used there fails it.
     */
    private static final String PASSWORD = "secret12";
    private static final String NEW_PASSWORD = "newpass99";

    /**
     * book() sets the gateway to approve every payment; the field is static, so it is put back to
     * declining after each test to keep approvals from reaching later tests.
     */
    @After
    public void unpaid() {
        PaymentGateway.decision = t -> false;
    }

    /**
     * Walks the full register path: the Register link starts SignUp1 for a result, and its submit
     * finishes and passes the mobile number to SendOTPActivity. The OTP screen finishes with
     * result code 1 once the server accepts the code read from Accounts.lastOtp.
     */
    @Test
    public void registerWithOtpThenLogIn() throws Exception {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        login.findViewById(R.id.register).performClick();
        ShadowActivity.IntentForResult toSignUp = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(SignUp1.class.getName(), toSignUp.intent.getComponent().getClassName());
        SignUp1 signUp = Robolectric.buildActivity(SignUp1.class, toSignUp.intent).setup().get();
        String mobile = mobile();
        fill(signUp, "Asha", "Rao", email(mobile), mobile);
        Screens.shot(signUp, "accounts-1-signup");
        signUp.findViewById(R.id.signupButton).performClick();
        Screens.await(signUp::isFinishing);
        Intent toOtp = shadowOf(signUp).getNextStartedActivity();
        assertEquals(mobile, toOtp.getStringExtra("mobile"));

        SendOTPActivity otp = Robolectric.buildActivity(SendOTPActivity.class, toOtp).setup().get();
        otp.findViewById(R.id.resend).performClick();
        // The resend button is hidden while the countdown runs; idling afterwards lets pending
        // main-thread work, such as the countdown's update of timertxt, run before the text is
        // read.
        Screens.await(() -> otp.findViewById(R.id.resend).getVisibility() == View.GONE);
        Screens.idle();
        assertTrue(text(otp, R.id.timertxt).startsWith("Seconds remaining: "));
        type(otp, R.id.otp, Accounts.lastOtp(mobile));
        type(otp, R.id.password, PASSWORD);
        type(otp, R.id.confirmPassword, PASSWORD);
        Screens.shot(otp, "accounts-1-otp");
        otp.findViewById(R.id.submit_btn).performClick();
        Screens.await(otp::isFinishing);
        assertEquals(1, shadowOf(otp).getResultCode());
        assertEquals("Your Registration is Seccessful", ShadowToast.getTextOfLatestToast());

        // The new account logs in by its email, which shows the password set on the OTP screen
        // reached the server; the stored token shows the session was saved.
        assertTrue(logIn(new Intent(), email(mobile), PASSWORD).isFinishing());
        assertFalse(prefs("UserInfo").getString("token", "").isEmpty());
    }

    @Test
    public void signUpShowsFieldAndServerErrors() throws Exception {
        SignUp1 signUp = Robolectric.buildActivity(SignUp1.class).setup().get();
        // Each row holds the first name, email, mobile, the field expected to carry the error, and
        // the error text. "As" has two letters, "asha@mail" has no dot after the at sign, and
        // "98765" has five digits; the other inputs in each row are the valid values used
        // elsewhere.
        Object[][] cases = {
                {"As", "asha@mail.example", "9876543210", R.id.firstName, "First Name is too short"},
                {"Asha", "asha@mail", "9876543210", R.id.email, "Please enter valid email address"},
                {"Asha", "asha@mail.example", "98765", R.id.mobileNumber, "Please enter valid mobile number"}};
        for (Object[] c : cases) {
            fill(signUp, (String) c[0], "Rao", (String) c[1], (String) c[2]);
            signUp.findViewById(R.id.signupButton).performClick();
            assertEquals(c[4], String.valueOf(((EditText) signUp.findViewById((int) c[3])).getError()));
        }
        // account() registers the number on the server, and the "other" prefix keeps the email
        // new, so the refusal comes from the mobile number.
        String taken = account(PASSWORD);
        fill(signUp, "Asha", "Rao", "other" + email(taken), taken);
        signUp.findViewById(R.id.signupButton).performClick();
        Screens.await(() -> message() != null);
        assertEquals("This mobile number is already registered", message());

        SendOTPActivity otp = Robolectric.buildActivity(SendOTPActivity.class,
                new Intent().putExtra("mobile", taken)).setup().get();
        // The mismatch toast is checked without waiting, so that check runs before any request.
        // Only once the passwords match does the code "123456" go to the server, which answers
        // with the invalid-OTP alert and leaves the screen open.
        type(otp, R.id.otp, "123456");
        type(otp, R.id.password, PASSWORD);
        type(otp, R.id.confirmPassword, NEW_PASSWORD);
        otp.findViewById(R.id.submit_btn).performClick();
        assertEquals("Password not matching", ShadowToast.getTextOfLatestToast());
        type(otp, R.id.confirmPassword, PASSWORD);
        otp.findViewById(R.id.submit_btn).performClick();
        Screens.await(() -> alert() != null);
        assertEquals("Invalid or expired OTP", alert());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void offlineAlertShowsAgainAfterBack() {
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        SignUp1 signUp = Robolectric.buildActivity(SignUp1.class).setup().get();
        // Clearing the active network on both activities' ConnectivityManager makes each submit
        // fail its connectivity check before any request.
        for (Activity a : new Activity[]{login, signUp})
            shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        type(login, R.id.usrid, "asha@mail.example");
        type(login, R.id.pwd, PASSWORD);
        fill(signUp, "Asha", "Rao", "asha@mail.example", "9876543210");
        // Even values of i click Login and odd values click Sign up, so each screen is tried
        // twice. Cancelling the alert each round makes alert() return null again, so the next
        // await can pass only on a newly shown alert.
        for (int i = 0; i < 4; i++) {
            (i % 2 == 0 ? login.findViewById(R.id.login) : signUp.findViewById(R.id.signupButton)).performClick();
            Screens.await(() -> alert() != null);
            assertEquals("You must connect to a wifi or cellular data network", alert());
            ShadowAlertDialog.getLatestAlertDialog().cancel();
        }
    }

    @Test
    public void logInSavesSessionAndOpensMyTrips() throws Exception {
        String mobile = account(PASSWORD);
        LoginView login = Robolectric.buildActivity(LoginView.class, new Intent().putExtra("from", 5)).setup().get();
        EditText pwd = login.findViewById(R.id.pwd);
        type(login, R.id.usrid, email(mobile));
        type(login, R.id.pwd, "wrongpass");
        assertEquals(View.VISIBLE, login.findViewById(R.id.pwdvisibility).getVisibility());
        // eyeicon switches the field to visible-password input and eyeicon_cross switches it back
        // to masked text; the two asserts check both directions.
        login.findViewById(R.id.eyeicon).performClick();
        assertEquals(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pwd.getInputType());
        Screens.shot(login, "accounts-2-login");
        login.findViewById(R.id.eyeicon_cross).performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType());
        login.findViewById(R.id.login).performClick();
        Screens.await(() -> message() != null);
        assertEquals("Invalid Email or Password", message());
        // Tapping OK on the app's custom dialog dismisses it before the retry with the right
        // password.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();

        type(login, R.id.pwd, PASSWORD);
        // Remember me is ticked before the successful login; the second screen below relies on it.
        login.findViewById(R.id.remember).performClick();
        login.findViewById(R.id.login).performClick();
        Screens.await(login::isFinishing);
        assertEquals("Log in successful", ShadowToast.getTextOfLatestToast());
        // Accounts.userIdForToken maps the saved token back to a user on the server, which shows
        // the stored token is a live session and not just a non-empty string.
        assertNotNull(Accounts.userIdForToken(prefs("UserInfo").getString("token", "")));
        assertEquals("Asha", prefs("MyPrefs").getString("firstName", ""));
        assertEquals(mobile, prefs("MyPrefs").getString("mobile", ""));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(ActivityDashboard.class.getName(), next.getComponent().getClassName());
        // The "from" extra of 5 given to LoginView is handed on unchanged to ActivityDashboard.
        assertEquals(5, next.getIntExtra("from", 0));

        // Remember me: the password comes back when the user id loses focus.
        LoginView again = Robolectric.buildActivity(LoginView.class).setup().get();
        type(again, R.id.usrid, email(mobile));
        // Requesting focus on usrid and then on pwd is how the test makes the user id lose focus.
        again.findViewById(R.id.usrid).requestFocus();
        again.findViewById(R.id.pwd).requestFocus();
        assertEquals(PASSWORD, text(again, R.id.pwd));
    }

    @Test
    public void logInGoesWhereTheCallerAsks() throws Exception {
        String mobile = account(PASSWORD);
        // Each row holds the intent LoginView starts with, the activity it should open next, and
        // the "from" extra that activity should get. from 2 opens ChatbotVoice; id 3 opens the
        // dashboard with from 5; no extra opens it with 0; from 88 finishes without starting
        // anything. Logging in with the mobile number shows it works as a user id as well as
        // email.
        Object[][] cases = {
                {new Intent().putExtra("from", 2), ChatbotVoice.class, 0},
                {new Intent().putExtra("id", 3), ActivityDashboard.class, 5},
                {new Intent(), ActivityDashboard.class, 0},
                {new Intent().putExtra("from", 88), null, 0}};
        for (Object[] c : cases) {
            LoginView login = logIn((Intent) c[0], mobile, PASSWORD);
            assertTrue(login.isFinishing());
            Intent next = shadowOf(login).getNextStartedActivity();
            // null stands for "no activity started", so both sides pass through the same null
            // mapping before the class names are compared.
            assertEquals(c[1] == null ? null : ((Class<?>) c[1]).getName(),
                    next == null ? null : next.getComponent().getClassName());
            assertEquals(c[2], next == null ? 0 : next.getIntExtra("from", 0));
        }
    }

    @Test
    public void forgotPasswordSetsNewPasswordByOtp() throws Exception {
        String mobile = account(PASSWORD);
        LoginView login = Robolectric.buildActivity(LoginView.class).setup().get();
        login.findViewById(R.id.forgotpwd).performClick();
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        // A fresh number from mobile() has not been registered, which produces the not-registered
        // alert.
        type(forgot, R.id.emailid, mobile());
        forgot.findViewById(R.id.sendForgotPwdButton).performClick();
        Screens.await(() -> alert() != null);
        assertEquals("This mobile number is not registered", alert());

        type(forgot, R.id.emailid, mobile);
        Screens.shot(forgot, "accounts-3-forgot");
        forgot.findViewById(R.id.sendForgotPwdButton).performClick();
        Screens.await(forgot::isFinishing);
        Intent toOtp = shadowOf(forgot).getNextStartedActivity();
        // id 1 marks the OTP screen's entry from forgot password; that screen then reports
        // "Generated password successfully" instead of the registration toast.
        assertEquals(1, toOtp.getIntExtra("id", 0));
        SendOTPActivity otp = Robolectric.buildActivity(SendOTPActivity.class, toOtp).setup().get();
        type(otp, R.id.otp, Accounts.lastOtp(mobile));
        type(otp, R.id.password, NEW_PASSWORD);
        type(otp, R.id.confirmPassword, NEW_PASSWORD);
        otp.findViewById(R.id.submit_btn).performClick();
        Screens.await(otp::isFinishing);
        assertEquals("Generated password successfully", ShadowToast.getTextOfLatestToast());

        // logIn returns as soon as the app's dialog appears, so message() right after it reads
        // that dialog: the old password is refused and the new one is accepted.
        logIn(new Intent(), mobile, PASSWORD);
        assertEquals("Invalid Email or Password", message());
        assertTrue(logIn(new Intent(), mobile, NEW_PASSWORD).isFinishing());
    }

    @Test
    public void profileFromHomeAvatar() throws Exception {
        String mobile = account(PASSWORD);
        // The booking gives the account one flight, which the profile shows as 1 booked and 1
        // upcoming because book() searches some days ahead.
        book(mobile);
        logIn(new Intent(), email(mobile), PASSWORD);
        ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class).setup().get();
        dashboard.findViewById(R.id.profile_image).performClick();
        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class,
                shadowOf(dashboard).getNextStartedActivity()).setup().get();
        assertEquals("Asha Rao", text(profile, R.id.username1));
        assertEquals(mobile, text(profile, R.id.usermobile));
        assertEquals("1", text(profile, R.id.no_of_flights));
        assertEquals("1", text(profile, R.id.upcomingcount));

        profile.findViewById(R.id.my_wallet).performClick();
        // The balance view becomes visible only after my_wallet is tapped, and the await covers
        // that delay; a new account reads "Rs. 00".
        Screens.await(() -> profile.findViewById(R.id.walletBalance).getVisibility() == View.VISIBLE);
        assertEquals("Current Balance : Rs. 00", text(profile, R.id.walletBalance));
        profile.findViewById(R.id.resetpassword).performClick();
        type(profile, R.id.oldpassword, PASSWORD);
        type(profile, R.id.newpassword, NEW_PASSWORD);
        type(profile, R.id.confirmpassword, NEW_PASSWORD);
        Screens.shot(profile, "accounts-4-profile");
        profile.findViewById(R.id.resetpass_submit).performClick();
        Screens.await(() -> "Password changed successfully".equals(ShadowToast.getTextOfLatestToast()));

        profile.findViewById(R.id.terms).performClick();
        // page() opens the started intent in WebViewActivity and returns the URL its WebView
        // loaded, so the address is checked end to end.
        assertEquals("https://www.travelsite.example/flight/#/site-footer/terms", page(shadowOf(profile).getNextStartedActivity()));
        profile.findViewById(R.id.policy).performClick();
        assertEquals("https://www.travelsite.example/flight/#/site-footer/privacy", page(shadowOf(profile).getNextStartedActivity()));
        profile.findViewById(R.id.rateus).performClick();
        assertEquals("market://details?id=com.raldavex.sutitravel", shadowOf(profile).getNextStartedActivity().getDataString());
        profile.findViewById(R.id.fbookedview).performClick();
        Intent trips = shadowOf(profile).getNextStartedActivity();
        // The booked-flights row opens the dashboard with from 5, the same value
        // logInSavesSessionAndOpensMyTrips expects.
        assertEquals(ActivityDashboard.class.getName(), trips.getComponent().getClassName());
        assertEquals(5, trips.getIntExtra("from", 0));

        ActivityProfile again = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        again.findViewById(R.id.logoutbutton).performClick();
        // Logout is confirmed in the app's yes/no dialog. Afterwards both preference files have
        // lost their session keys and the dashboard is started.
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        assertTrue(again.isFinishing());
        assertFalse(prefs("UserInfo").contains("token"));
        assertFalse(prefs("MyPrefs").contains("firstName"));
        assertEquals(ActivityDashboard.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // Logging in with NEW_PASSWORD confirms the reset from the profile screen took effect on
        // the server.
        assertTrue(logIn(new Intent(), mobile, NEW_PASSWORD).isFinishing());
    }

    @Test
    public void editProfileLoadsSavesAndUploadsPhotos() throws Exception {
        String mobile = account(PASSWORD);
        logIn(new Intent(), mobile, PASSWORD);
        // The controller is kept so the profile can be paused and resumed after the edit screen
        // saves.
        ActivityController<ActivityProfile> profileScreen = Robolectric.buildActivity(ActivityProfile.class).setup();
        ActivityProfile profile = profileScreen.get();
        profile.findViewById(R.id.editprofileiconlayout).performClick();
        MyProfile edit = Robolectric.buildActivity(MyProfile.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        // The edit screen fills its fields asynchronously, so the test waits for the first name
        // before reading the others.
        Screens.await(() -> "Asha".equals(field(edit, R.id.firstname)));
        assertEquals("Rao", field(edit, R.id.lastname));
        assertEquals(mobile, field(edit, R.id.mobile));

        // Camera: the shot is shown, uploaded and its file removed.
        edit.findViewById(R.id.editUserIcon).performClick();
        // Item 0 of the photo chooser is the camera. The test acts as the camera by writing a red
        // JPEG at the EXTRA_OUTPUT path, then returns RESULT_OK with no data.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        File shot = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        jpeg(shot, Color.RED);
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        Screens.await(() -> "Uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        Screens.shot(edit, "accounts-5-camera-photo");
        assertEquals(Color.RED, colour(((ImageView) edit.findViewById(R.id.userProfileImageView)).getDrawable()));
        // After the upload the captured file is deleted, so its path no longer exists.
        assertFalse(shot.exists());

        // Gallery: the picked image is shown and uploaded.
        ShadowToast.reset();
        // The toasts were reset above, so the next await needs a new "Uploaded successfully" and
        // not the camera's. Item 1 is the gallery; a URI with authority gallery.test followed by
        // the file's absolute path lets Gallery return that path.
        File picked = new File(edit.getCacheDir(), "picked.jpg");
        jpeg(picked, Color.BLUE);
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        edit.findViewById(R.id.editUserIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://gallery.test" + picked.getAbsolutePath())));
        Screens.await(() -> "Uploaded successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(Color.BLUE, colour(((ImageView) edit.findViewById(R.id.userProfileImageView)).getDrawable()));

        floatText(edit, R.id.oldpwd, PASSWORD);
        floatText(edit, R.id.newpwd, NEW_PASSWORD);
        floatText(edit, R.id.confirmpwd, NEW_PASSWORD);
        edit.findViewById(R.id.updatePassword).performClick();
        Screens.await(() -> "Password updated successfully".equals(alert()));

        floatText(edit, R.id.firstname, "Meera");
        Screens.shot(edit, "accounts-5-edit-profile");
        edit.findViewById(R.id.updateProfile).performClick();
        Screens.await(edit::isFinishing);
        // Pausing and resuming the kept profile refreshes it, so the edited first name shows as
        // "Meera Rao".
        profileScreen.pause().resume();
        assertEquals("Meera Rao", text(profile, R.id.username1));
        // The profile, refreshed, shows the uploaded image.
        profile.findViewById(R.id.my_wallet).performClick();
        ImageView photo = profile.findViewById(R.id.profile_image1);
        // Picasso delivers its decoded images in batches after 200 ms of the (paused) clock.
        Screens.await(() -> {
            // Each poll advances 250 ms, more than the 200 ms delay, so every attempt can release
            // a pending batch.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return colour(photo.getDrawable()) == Color.BLUE;
        });
        Screens.shot(profile, "accounts-5-profile-after-edit");
        assertTrue(logIn(new Intent(), mobile, NEW_PASSWORD).isFinishing());
    }

    @Test
    public void editProfileIgnoresUnreadablePhotosAndHandsTheProfileToPayment() throws Exception {
        String mobile = account(PASSWORD);
        logIn(new Intent(), mobile, PASSWORD);
        // With paymentpage set, saving starts PaymentPage with the profile's details as the edit
        // screen finishes.
        MyProfile edit = Robolectric.buildActivity(MyProfile.class,
                new Intent().putExtra("paymentpage", true).putExtra("amount", "4500")).setup().get();
        Screens.await(() -> mobile.equals(field(edit, R.id.mobile)));
        // The camera leaves no file and the gallery picks a missing one; tapping the photo then shows nothing.
        ShadowToast.reset();
        Robolectric.setupContentProvider(Gallery.class, "gallery.test");
        // Item 0 (camera) leaves nothing at its output path, and item 1 (gallery) names gone.jpg,
        // which is never created; both receive the same result data.
        for (int item = 0; item < 2; item++) {
            edit.findViewById(R.id.editUserIcon).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
            shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery.test" + new File(edit.getCacheDir(), "gone.jpg"))));
            edit.findViewById(R.id.userProfileImageView).performClick();
        }
        Screens.idle();
        // After idling there is no toast at all, so neither attempt led to an upload or an error
        // message.
        assertNull(ShadowToast.getTextOfLatestToast());

        floatText(edit, R.id.city, "Pune");
        edit.findViewById(R.id.updateProfile).performClick();
        Screens.await(edit::isFinishing);
        Intent payment = shadowOf(edit).getNextStartedActivity();
        assertEquals(PaymentPage.class.getName(), payment.getComponent().getClassName());
        assertEquals(email(mobile), payment.getStringExtra("email"));
        assertEquals(mobile, payment.getStringExtra("mobile"));
        // city is the value just typed, so the payment extras come from the saved form; name joins
        // the first and last names.
        assertEquals("Pune", payment.getStringExtra("city"));
        assertEquals("Asha Rao", payment.getStringExtra("name"));
        // Building PaymentPage from this intent checks that it starts with these extras.
        Robolectric.buildActivity(PaymentPage.class, payment).setup();
    }

    @Test
    public void passwordChangesRefuseBadInput() throws Exception {
        String mobile = account(PASSWORD);
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class).setup().get();
        type(change, R.id.oldpwd, PASSWORD);
        type(change, R.id.newpwd, NEW_PASSWORD);
        type(change, R.id.confirmpwd, NEW_PASSWORD);
        shadowOf(change).clickMenuItem(R.id.save);
        // Without a login the save is refused on the device with an alert, which is checked
        // without waiting.
        assertEquals("Please login to change the password", alert());

        logIn(new Intent(), mobile, PASSWORD);
        // A mismatched confirmation is caught on the device with no wait. A matching pair with a
        // wrong old password needs the server, hence the await.
        type(change, R.id.confirmpwd, "newpass98");
        shadowOf(change).clickMenuItem(R.id.save);
        assertEquals("New password and confirm password must be same", alert());
        type(change, R.id.oldpwd, "wrongpass");
        type(change, R.id.confirmpwd, NEW_PASSWORD);
        shadowOf(change).clickMenuItem(R.id.save);
        Screens.await(() -> "Old password is incorrect".equals(alert()));

        ActivityProfile profile = Robolectric.buildActivity(ActivityProfile.class).setup().get();
        profile.findViewById(R.id.resetpassword).performClick();
        type(profile, R.id.oldpassword, "wrong");
        type(profile, R.id.newpassword, NEW_PASSWORD);
        type(profile, R.id.confirmpassword, "newpass98");
        profile.findViewById(R.id.resetpass_submit).performClick();
        // When both the old password and the confirmation are wrong, the confirm field reports the
        // mismatch. Once it matches, "wrong" (5 characters) fails the 6 to 15 rule with no
        // request, and only "wrongpass" reaches the server.
        assertEquals("New Password and Confirm Password must be same", error(profile, R.id.confirmpassword));
        type(profile, R.id.confirmpassword, NEW_PASSWORD);
        profile.findViewById(R.id.resetpass_submit).performClick();
        assertEquals("Old Password must be in between 6 to 15 characters", error(profile, R.id.oldpassword));
        type(profile, R.id.oldpassword, "wrongpass");
        profile.findViewById(R.id.resetpass_submit).performClick();
        Screens.await(() -> "Old password is incorrect".equals(alert()));
        profile.findViewById(R.id.fbookedview).performClick();
        // The account has no bookings, so the booked row shows a toast instead of opening the
        // dashboard.
        assertEquals("Sorry, You don't have any bookings", ShadowToast.getTextOfLatestToast());

        MyProfile edit = Robolectric.buildActivity(MyProfile.class).setup().get();
        Screens.await(() -> mobile.equals(field(edit, R.id.mobile)));
        floatText(edit, R.id.oldpwd, "wrongpass");
        floatText(edit, R.id.newpwd, NEW_PASSWORD);
        // The confirmation differs only in letter case, so this checks that the comparison is
        // case-sensitive.
        floatText(edit, R.id.confirmpwd, NEW_PASSWORD.toUpperCase(Locale.ROOT));
        edit.findViewById(R.id.updatePassword).performClick();
        assertEquals("New Password and Confirm Password must be same",
                String.valueOf(((FloatLabelTextView) edit.findViewById(R.id.confirmpwd)).mEditText.getError()));
        floatText(edit, R.id.confirmpwd, NEW_PASSWORD);
        edit.findViewById(R.id.updatePassword).performClick();
        Screens.await(() -> "Old password is incorrect".equals(alert()));
        // "98765" has five digits and is refused by the same mobile rule as on sign-up.
        floatText(edit, R.id.mobile, "98765");
        edit.findViewById(R.id.updateProfile).performClick();
        assertEquals("Please enter valid mobile number",
                String.valueOf(((FloatLabelTextView) edit.findViewById(R.id.mobile)).mEditText.getError()));
        // The original password still works, so none of the refused changes altered it.
        assertTrue(logIn(new Intent(), mobile, PASSWORD).isFinishing());
    }

    @Test
    public void olderDashBoardDrawerMenuAndSignOut() throws Exception {
        DashBoard dashboard = Robolectric.buildActivity(DashBoard.class).setup().get();
        Screens.idle();
        // When signed out, the header reads "Login" and the menu offers the login item.
        assertEquals("Login", text(dashboard, R.id.userName));
        assertTrue(menu(dashboard).findItem(R.id.login).isVisible());
        shadowOf(dashboard).clickMenuItem(R.id.login);
        assertEquals(LoginView.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.mytrips).performClick();
        // My trips when signed out starts an intent with id 3, the id that
        // logInGoesWhereTheCallerAsks maps to the dashboard with from 5.
        assertEquals(3, shadowOf(dashboard).getNextStartedActivity().getIntExtra("id", 0));
        dashboard.findViewById(R.id.flights).performClick();
        assertEquals(FlightSearch.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        dashboard.findViewById(R.id.share).performClick();
        // Share and feedback go through a chooser, so the intent that was built is read from its
        // EXTRA_INTENT.
        Intent share = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        dashboard.findViewById(R.id.feedback).performClick();
        Intent feedback = shadowOf(dashboard).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", feedback.getType());
        dashboard.findViewById(R.id.support).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(dashboard).getNextStartedActivity().getAction());

        String mobile = account(PASSWORD);
        logIn(new Intent(), mobile, PASSWORD);
        String token = prefs("UserInfo").getString("token", "");
        ActivityController<DashBoard> screen = Robolectric.buildActivity(DashBoard.class).setup();
        DashBoard signedIn = screen.get();
        // The navigation button is looked up through the window's decor view. Idling for one
        // second lets pending main-thread work finish before the header is read.
        signedIn.getWindow().getDecorView().findViewById(R.id.navigationMenuImageView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Asha", text(signedIn, R.id.userName));
        Screens.shot(signedIn, "accounts-6-dashboard");
        signedIn.findViewById(R.id.mytrips).performClick();
        assertEquals(MyTrips.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        signedIn.findViewById(R.id.userDetails).performClick();
        assertEquals(MyProfile.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
        assertTrue(menu(signedIn).findItem(R.id.logout).isVisible());
        shadowOf(signedIn).clickMenuItem(R.id.logout);
        Screens.await(() -> "Logged out successfully".equals(ShadowToast.getTextOfLatestToast()));
        // The logout reaches the server: the token no longer maps to a user, and the local token
        // is gone.
        assertNull(Accounts.userIdForToken(token));
        assertFalse(prefs("UserInfo").contains("token"));
        // Pausing and resuming redraws the header from the cleared preferences, so it shows
        // "Login" again.
        screen.pause().resume();
        assertEquals("Login", text(signedIn, R.id.userName));
    }

    @Test
    public void settingsChangePassword() throws Exception {
        String mobile = account(PASSWORD);
        logIn(new Intent(), mobile, PASSWORD);
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        settings.findViewById(R.id.changepwd).performClick();
        ChangePassword change = Robolectric.buildActivity(ChangePassword.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(change, R.id.oldpwd, PASSWORD);
        type(change, R.id.newpwd, NEW_PASSWORD);
        type(change, R.id.confirmpwd, NEW_PASSWORD);
        Screens.shot(change, "accounts-6-change-password");
        shadowOf(change).clickMenuItem(R.id.save);
        Screens.await(() -> "Password changed successfully".equals(alert()));
        // The success alert's positive button closes ChangePassword.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.idle();
        assertTrue(change.isFinishing());
        assertTrue(logIn(new Intent(), mobile, NEW_PASSWORD).isFinishing());
    }

    @Test
    public void olderSignUpSendsOtp() throws Exception {
        // SignUp, the older screen, uses the same field ids as SignUp1, so fill() works on both.
        // Its submit goes straight to SendOTPActivity after the server has issued an OTP.
        SignUp signUp = Robolectric.buildActivity(SignUp.class).setup().get();
        String mobile = mobile();
        fill(signUp, "Asha", "Rao", email(mobile), mobile);
        Screens.shot(signUp, "accounts-6-older-signup");
        signUp.findViewById(R.id.signupButton).performClick();
        Screens.await(signUp::isFinishing);
        Intent toOtp = shadowOf(signUp).getNextStartedActivity();
        assertEquals(SendOTPActivity.class.getName(), toOtp.getComponent().getClassName());
        assertEquals(mobile, toOtp.getStringExtra("mobile"));
        assertNotNull(Accounts.lastOtp(mobile));
    }

    @Test
    public void tokenSignedOutElsewhereLogsOutHomeAndMyTrips() throws Exception {
        String mobile = account(PASSWORD);
        // Runs once with from 0 and once with from 5. Each time the token is signed out on the
        // server directly, so the app learns of it only when the dashboard uses the token.
        for (int from : new int[]{0, 5}) {
            logIn(new Intent(), mobile, PASSWORD);
            post("wsUser/signout", new JSONObject().put("token", prefs("UserInfo").getString("token", "")).toString());
            ActivityDashboard dashboard = Robolectric.buildActivity(ActivityDashboard.class,
                    new Intent().putExtra("from", from)).setup().get();
            // The dashboard clears both preference files when the token is rejected; only with
            // from 5 does it also show the expired-login text in its empty view.
            Screens.await(() -> !prefs("UserInfo").contains("token"));
            assertFalse(prefs("MyPrefs").contains("firstName"));
            if (from == 5) {
                Screens.await(() -> "Login Expired, Please Login Again".equals(text(dashboard, R.id.empty)));
                Screens.shot(dashboard, "accounts-7-login-expired");
            }
        }
    }

    /** A gallery stand-in for the image picker: the picked content URI's path is the image file. */
    public static class Gallery extends ContentProvider {
        /**
         * Only query and getType matter to the picker; the write methods change nothing and report
         * no rows.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row has one value, the URI path, so the caller must ask for exactly one column;
            // MatrixCursor rejects a row whose length differs from the projection. A URI with
            // authority gallery.test and path "/cache/picked.jpg" yields "/cache/picked.jpg".
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Every URI is reported as JPEG, whatever file it names.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static String mobile() {
        String n = String.valueOf(System.nanoTime());
        // A nanoTime of 123456789012345 gives "9" plus "789012345", that is "9789012345": ten
        // digits starting with 9, changing from call to call. substring needs nanoTime to have at
        // least nine digits.
        return "9" + n.substring(n.length() - 9);
    }

    private static String email(String mobile) {
        return "u" + mobile + "@mail.example";
    }

    private static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE; through the application context these are the same files the
        // screens write.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    private static String post(String path, String body) throws Exception {
        // setDoOutput(true) makes HttpURLConnection send a POST. getInputStream throws IOException
        // on an error status, so a refused request fails the test instead of returning a body.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIns.BASE_URL + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Signs up "Asha Rao" and sets the password with the OTP on the server; returns the mobile number. */
    private static String account(String password) throws Exception {
        String mobile = mobile();
        post("b2c/user/signup", new JSONObject().put("firstName", "Asha").put("lastName", "Rao")
                .put("email", email(mobile)).put("mobile", mobile).toString());
        // The password is encrypted with SendOTPActivity.encryptAES, the same as a registration
        // through the screen; the OTP is whatever the server last issued for this number.
        String secret = SendOTPActivity.encryptAES(password);
        post("b2c/user/verify_otp", new JSONObject().put("mobile", mobile).put("guestOtp", Accounts.lastOtp(mobile))
                .put("password", secret).put("conformPassword", secret).toString());
        return mobile;
    }

    /** Books the cheapest one-way flight a few days ahead for the account, paid at the gateway. */
    private static void book(String mobile) throws Exception {
        // Logs in with PASSWORD rather than a parameter, so this works only for accounts created
        // with that password.
        String token = new JSONObject(CustomHttpClient.executeHttpPostLogin(LoginView.encryptAES(mobile),
                LoginView.encryptAES(PASSWORD), StandIns.BASE_URL)).getString("access_token");
        JSONArray flights = new JSONArray();
        // Searches one-way from three days ahead and moves a day further until a date returns any
        // flights; the date is written as day, short English month and year.
        for (int day = 3; flights.length() == 0; day++) {
            String date = LocalDate.now().plusDays(day).format(DateTimeFormatter.ofPattern("dd MMM, yyyy", Locale.ENGLISH));
            flights = new JSONObject(post("b2c/flight/search", new JSONObject().put("tripType", "OW").put("departOn", date)
                    .put("origin", "BLR").put("destination", "DEL").put("adults", 1).toString())).getJSONArray("flights");
        }
        JSONObject flight = flights.getJSONObject(0);
        // The cheaper of the two fares is paid: totalFare 5200 and discountedTotalFare 4800 give
        // 4800.
        int fare = Math.min(flight.getInt("totalFare"), flight.getInt("discountedTotalFare"));
        PaymentGateway.decision = t -> true;
        // The amount is sent encrypted with the fixed prefix shown. The first "TXN" followed by
        // digits in the gateway's reply becomes the booking's paymentId.
        Matcher txn = Pattern.compile("TXN\\d+").matcher(post("b2b/pg/paymentRedirection?access_token=" + token,
                "encryptedTotalAmount=" + LoginView.encryptAES("abcdeTRVL@" + fare)));
        assertTrue(txn.find());
        // The flight is picked by the searchKey and index from the search, and statusCode 200
        // confirms the booking.
        JSONObject reply = new JSONObject(post("b2c/authUser/flight/book-ticket?access_token=" + token, new JSONObject()
                .put("paymentId", txn.group())
                .put("passengerInfo", new JSONArray().put(new JSONObject().put("firstName", "Asha").put("lastName", "Rao")))
                .put("searchKeyIndexRefs", new JSONObject().put("searchKey", flight.getString("searchKey"))
                        .put("index", flight.getInt("index"))).toString()));
        assertEquals(200, reply.getInt("statusCode"));
    }

    /** Types the user id and password on a LoginView started with intent and taps Login. */
    private static LoginView logIn(Intent intent, String user, String password) {
        // Waiting for either outcome lets callers check failures too: a finishing screen means
        // success, and message() holds the app's error dialog otherwise.
        LoginView login = Robolectric.buildActivity(LoginView.class, intent).setup().get();
        type(login, R.id.usrid, user);
        type(login, R.id.pwd, password);
        login.findViewById(R.id.login).performClick();
        Screens.await(() -> login.isFinishing() || message() != null);
        return login;
    }

    /**
     * Sets the four sign-up fields by id; used for both SignUp and SignUp1.
     */
    private static void fill(Activity signUp, String first, String last, String email, String mobile) {
        type(signUp, R.id.firstName, first);
        type(signUp, R.id.lastName, last);
        type(signUp, R.id.email, email);
        type(signUp, R.id.mobileNumber, mobile);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * String.valueOf turns a missing error into "null", so an absent error fails the equality
     * check instead of throwing.
     */
    private static String error(Activity a, int id) {
        return String.valueOf(((EditText) a.findViewById(id)).getError());
    }

    private static void floatText(Activity a, int id, String text) {
        ((FloatLabelTextView) a.findViewById(id)).setText(text);
    }

    /**
     * FloatLabelTextView wraps its EditText; this helper and floatText read and write through the
     * wrapper.
     */
    private static String field(Activity a, int id) {
        return ((FloatLabelTextView) a.findViewById(id)).getText().toString();
    }

    /** The message of the app's own alert (custom_dialog_box) on screen, or null. */
    private static String message() {
        // Only the app's own dialog has dialog_message. A dismissed dialog counts as none, so
        // waits need a newly shown one.
        Dialog d = ShadowDialog.getLatestDialog();
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.dialog_message);
        return t == null ? null : t.getText().toString();
    }

    /** The message, else the title, of the AlertDialog on screen (not a progress dialog), or null. */
    private static String alert() {
        AlertDialog a = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog is a kind of AlertDialog, so without this check a loading spinner would
        // be read as the answer; an empty message falls back to the title.
        if (a == null || !a.isShowing() || a instanceof ProgressDialog) return null;
        CharSequence m = shadowOf(a).getMessage();
        return String.valueOf(m != null && m.length() > 0 ? m : shadowOf(a).getTitle());
    }

    /** The options menu as the activity creates and prepares it. */
    private static Menu menu(Activity a) {
        // A new menu is built on each call, so it reflects the sign-in state at that moment.
        Menu menu = new PopupMenu(a, a.getWindow().getDecorView()).getMenu();
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** The page WebViewActivity loads for this intent. */
    private static String page(Intent intent) {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
    }

    private static void jpeg(File file, int colour) throws Exception {
        // Writes a solid 64×64 colour at JPEG quality 95; mkdirs creates the camera's output
        // folder if it is missing.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Pure red, green or blue as the centre of a bitmap drawable comes closest to, else 0. */
    private static int colour(Drawable d) {
        if (!(d instanceof BitmapDrawable) || ((BitmapDrawable) d).getBitmap() == null) return 0;
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        // Sums the channel differences of the centre pixel and treats a total under 60 as a match,
        // which tolerates JPEG and scaling error: a pixel (250, 3, 2) against red gives 5+3+2=10
        // and returns RED.
        int p = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        for (int c : new int[]{Color.RED, Color.GREEN, Color.BLUE})
            if (Math.abs(Color.red(p) - Color.red(c)) + Math.abs(Color.green(p) - Color.green(c))
                    + Math.abs(Color.blue(p) - Color.blue(c)) < 60) return c;
        return 0;
    }
}
