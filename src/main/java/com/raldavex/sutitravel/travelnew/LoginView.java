/*
 * Runs the sign-in screen: it checks that both fields are filled, AES-encrypts the user name and
 * password, and hands them to a background sign-in task. On a good answer it stores the access
 * token and uses it to fetch the user profile. The two network callbacks run in that order and
 * share the progress dialog field, each dismissing and clearing the dialog the previous step
 * showed. The profile answer is copied field by field into shared preferences before the screen
 * routes on, chosen by the "from" extra and the sign-up id. Helpers pick or shoot a photo and
 * decode it downsampled and turned upright by its EXIF orientation.
 */
package com.raldavex.sutitravel.travelnew;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.raldavex.sutitravel.AirportsPreviousSearch;
import com.raldavex.sutitravel.Application;
import com.raldavex.sutitravel.FontChangeCrawler;
import com.raldavex.sutitravel.ForgotPassword;
import com.raldavex.sutitravel.NetworkConnectionCompleted;
import com.raldavex.sutitravel.NetworkConnectivity;
import com.raldavex.sutitravel.R;
import com.raldavex.sutitravel.SignUp;
import com.raldavex.sutitravel.async.INetworkCompleted;
import com.raldavex.sutitravel.async.SignInAsyncTask;
import com.raldavex.sutitravel.chatbot.ChatbotVoice;
import com.raldavex.sutitravel.signinmodel.LoginModel;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click, touch and dialog listener and as the receiver for both network callbacks,
 * so the tasks it starts report back straight into this activity.
 */
public class LoginView extends Activity implements DialogInterface.OnClickListener, View.OnTouchListener,
        View.OnClickListener, INetworkCompleted, NetworkConnectionCompleted {
    /**
     * Request code for the camera intent; onActivityResult matches on it to choose the photo
     * branch.
     */
    private static final int TAKE_PHOTO = 1;
    /**
     * Name of the preferences file that receives the fetched profile fields.
     */
    public static final String MyPREFERENCES = "MyPrefs";

    private ImageView userProfileImageView;
    private boolean _imageFromCamera = false;
    private Bitmap selectedBitmap;
    private String fileName;
    /**
     * Path of the photo file, set by startCamera or by the gallery branch and read back when the
     * result arrives; empty until one of them runs.
     */
    private String _absoluteFileName = "";
    public static final int mAbsoluteTime = 24;

    /**
     * Request code for the gallery pick intent, matched in onActivityResult.
     */
    private static final int SELECT_PICTURE = 4;
    public static final String _cardspreference = "MyPrefs1";
    /**
     * Preferences file for the session: token and email after sign-in, then first name and the
     * serialized profile after the profile call.
     */
    public static String _preferenceName = "UserInfo";
    private EditText _pwd;
    private EditText _usrid;
    CheckBox remember;
    ProgressDialog _progressDlg;
    String agenturl;
    SharedPreferences pref;
    /**
     * Set from the launching intent's "id" extra or from the sign-up result; a value of 3 makes
     * the dashboard open with from set to 5.
     */
    int id;
    /**
     * Access token from the sign-in answer; it must be set before setprofileRequestObject builds
     * its URL.
     */
    String token;
    int fromSignUp;
    ImageView eyeicon, eyeicon_cross;
    RelativeLayout pwdvisibility;
    /**
     * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the cipher bytes as
     * Base64 text. Key and IV bytes both come from the same literal, which must encode to 16 bytes
     * to be a valid AES-128 key and CBC IV. Any exception is printed and null is returned, so a
     * caller can get null for either credential.
     */
    public static String encryptAES(String myValue) {
        try {
            byte dataBytes[] = myValue.getBytes("UTF-8");
            byte keyBytes[] = "AES_KEY_16_BYTES".getBytes("UTF-8");
            IvParameterSpec initVector = new IvParameterSpec("AES_KEY_16_BYTES".getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeySpec = new SecretKeySpec(keyBytes, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, initVector);
            byte[] encryptedDataInBytes = cipher.doFinal(dataBytes);
            // Base64 turns the cipher bytes into printable text so they can travel as a string.
            byte[] base64Bytes = Base64.encodeBase64(encryptedDataInBytes);
            return new String(base64Bytes);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("", "On Create is calling in LoginView");
        // From API 23 the window resizes when the keyboard opens; older versions leave the layout
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        } else {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        }
        // Must come before setContentView, because window features can't be requested once content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.login);
        Window window = this.getWindow();

// draw the system bar background and clear FLAG_TRANSLUCENT_STATUS flag:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

// finally change the color
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryDarktab));



        // Created here so onPause always has a dialog to check; the two request methods later
        // replace it with their own spinner.
        _progressDlg = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        _progressDlg.setIndeterminate(false);
        _progressDlg.setCanceledOnTouchOutside(false);

        if (getIntent().hasExtra("id")) {
            id = getIntent().getIntExtra("id", 0);
            Log.v("LOGINVIEW", "ONCREATE id : " + id);
        }

        // Walks every view under the content root to apply the font, so it must run after
        // setContentView.
        FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "dinmedium.ttf");
        fontChanger.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));

        _usrid = (EditText) findViewById(R.id.usrid);
        _pwd = (EditText) findViewById(R.id.pwd);
        _usrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the user-name field loses focus, a password saved under that name by a
                // remembered sign-in is written into the password box; a null or empty lookup
                // leaves the box as it is.
                if (!hasFocus) {
                    AirportsPreviousSearch airportsSearchClass = new AirportsPreviousSearch(
                            getApplicationContext());
                    if (airportsSearchClass
                            .retrievePwdForUserName(_usrid.getText()
                                    .toString()) != null &&
                            !airportsSearchClass
                                    .retrievePwdForUserName(_usrid.getText()
                                            .toString()).equalsIgnoreCase("")) {
                        _pwd.setText(airportsSearchClass
                                .retrievePwdForUserName(_usrid.getText()
                                        .toString()));
                    }
                }
            }
        });

        TextView textView = (TextView) findViewById(R.id.register);
        // The span underlines the whole label so it reads as a link.
        SpannableString content = new SpannableString("Register");
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);

        TextView forgotpwd = (TextView) findViewById(R.id.forgotpwd);



        SpannableString forgotpassword = new SpannableString("Forgot Password?");
        forgotpassword.setSpan(new UnderlineSpan(), 0, forgotpassword.length(), 0);
        forgotpwd.setText(forgotpassword);

        eyeicon=(ImageView) findViewById(R.id.eyeicon);
        eyeicon_cross=(ImageView) findViewById(R.id.eyeicon_cross);
        pwdvisibility=(RelativeLayout) findViewById(R.id.pwdvisibility);


        // Shows the password in clear text, swaps which eye icon is visible, and puts the cursor
        // back at the end after the input type changes.
        eyeicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeicon.setVisibility(View.INVISIBLE);
                eyeicon_cross.setVisibility(View.VISIBLE);
                _pwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                _pwd.setSelection(_pwd.getText().toString().length());
            }
        });
        eyeicon_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                eyeicon_cross.setVisibility(View.INVISIBLE);
                eyeicon.setVisibility(View.VISIBLE);
                // Masks the password again with the text class plus password variation, the same
                // type the watcher restores when the box is emptied.
                _pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                _pwd.setSelection(_pwd.getText().toString().length());
            }
        });
        _pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The toggle shows only while the box holds non-blank text; clearing it also
                // resets to the masked type and the default icon, so a new entry starts hidden.
                if(_pwd.getText().toString().trim().length()>0){
                    pwdvisibility.setVisibility(View.VISIBLE);
                }
                else{
                    eyeicon_cross.setVisibility(View.INVISIBLE);
                    eyeicon.setVisibility(View.VISIBLE);
                    _pwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdvisibility.setVisibility(View.INVISIBLE);
                }
            }
        });
        // These three views share onClick(View), which tells them apart by id.
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.forgotpwd).setOnClickListener(this);

        remember = (CheckBox) findViewById(R.id.remember);
        remember.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {


            }
        });

    }


    @Override
    public void onPause() {
        super.onPause();
        // A showing dialog is dismissed when the activity pauses, so it is not left attached to a
        // window that may be going away.
        if (_progressDlg != null) {
            if (_progressDlg.isShowing()) {
                _progressDlg.dismiss();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();


    }

    /**
     * Returns true only when an active network exists and reports itself both connected and
     * available; any missing piece gives false.
     */
    public boolean checkNetworkAtStart() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        if (activeNetworkInfo == null) {
            return false;
        } else if (!activeNetworkInfo.isConnected()) {
            return false;
        } else if (!activeNetworkInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Dims a pressed view to 70 percent and restores full opacity on release or cancel;
        // returning false lets the view still handle the touch, so clicks keep firing.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            setAlphaForView(view, 0.7f);
        } else if ((motionEvent.getAction() == MotionEvent.ACTION_CANCEL)
                || (motionEvent.getAction() == MotionEvent.ACTION_UP)) {
            setAlphaForView(view, 1f);
        }
        return false;
    }

    /**
     * A zero-length animation with fill-after applies the alpha at once and keeps it after the
     * animation ends.
     */
    private void setAlphaForView(View v, float alpha) {
        AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
        animation.setDuration(0);
        animation.setFillAfter(true);
        v.startAnimation(animation);
    }

    @Override
    public void onClick(View v) {

        // Register opens the sign-up screen for a result with request code 1, and the answer comes
        // back through onActivityResult.
        if (R.id.register == v.getId()) {
            startActivityForResult(
                    new Intent(this, SignUp1.class), 1);
        } else if (v.getId() == R.id.login) {

            // An empty field stops the login with a focused error message; the request starts only
            // when both fields are filled.
            if (_usrid.getText().toString().equalsIgnoreCase("")) {
                _usrid.requestFocus();
                _usrid.setError("Username is required");
            } else if (_pwd.getText().toString().equalsIgnoreCase("")) {
                _pwd.requestFocus();
                _pwd.setError("Password is required");
            } else {
                setLoginRequestObject();
            }
        }
        else if (v.getId() == R.id.forgotpwd) {
            startActivity(new Intent(this, ForgotPassword.class));
        }
    }

    /**
     * Encrypts both credentials, shows a progress dialog and starts the sign-in task with it,
     * passing this activity twice. The answer is read by networkConnectionFinished, which
     * dismisses the same dialog through the shared field.
     */
    private void setLoginRequestObject() {
        String strUsrName = _usrid.getText().toString();
        String pwd = _pwd.getText().toString();
        String encryptdUsername = encryptAES(strUsrName);
        String encryptpwd = encryptAES(pwd);
        _progressDlg = SignUp.ShowCusotmDialog("Logging in...", this);
        _progressDlg.show();
        SignInAsyncTask signInTask = new SignInAsyncTask(
                _progressDlg, encryptdUsername, encryptpwd, this,
                this);
        signInTask.execute();
    }

    /**
     * Shows a modal alert with the given title and text that only its OK button closes. It is
     * static so the callbacks and other screens can call it with any context.
     */
    static void showAlert(String title, String message, Context context) {
        // custom dialog
        final Dialog dialog = new Dialog(context);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.custom_dialog_box);
        TextView dialog_title = (TextView) dialog.findViewById(R.id.dialog_title);
        TextView dialog_msg = (TextView) dialog.findViewById(R.id.dialog_message);
        dialog_title.setText(title);
        dialog_msg.setText(message);
        Button okBtn = (Button) dialog.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        // Stretches the dialog window to the full screen width, with a height that fits its
        // content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    //open a gallery to choose an image.


    private void startGallery() {

        // The picked image comes back to onActivityResult under SELECT_PICTURE.
        Intent intent = new Intent(Intent.ACTION_PICK);

        intent.setType("image/*");

        startActivityForResult(intent, SELECT_PICTURE);

    }

    /**
     * Names the photo by the current time, makes sure the DCIM folder exists, keeps the full path
     * in _absoluteFileName, and asks the camera app to write the image there; onActivityResult
     * then reads that same path.
     */
    private void startCamera() {
        //naming the captured image after the current date and time

        DateFormat df = new SimpleDateFormat("yyyy-mm-dd-hh-mm-ss");
        Log.v("ImageGridFragment", "Date is-->" + df.format(new Date()));

        try {
            fileName = df.format(new Date());
        } catch (Exception e) {
            e.printStackTrace();
        }
        File file = new File(Environment.getExternalStorageDirectory() + "/DCIM/");
        // mkdirs leaves an existing folder unchanged, so calling it on every capture is harmless.
        file.mkdirs();
        File cameraFile = new File(file, fileName);
        Uri uri = Uri.fromFile(cameraFile);
        _absoluteFileName = cameraFile.getAbsolutePath();

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(intent, TAKE_PHOTO);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Photo and gallery results are handled only on RESULT_OK. Otherwise the later branch runs
        // only when the result code equals the request code, for example sign-up opened with code
        // 1 returning result 1; its "signup" extra then sets id for the routing in
        // networkConnectionCompleted.
        if (resultCode == RESULT_OK) {

            if (requestCode == TAKE_PHOTO) {

                if (resultCode == RESULT_OK) {

                    _imageFromCamera = true;
                    ExifInterface exif = null;

                    try {
                        exif = new ExifInterface(_absoluteFileName);
                    } catch (IOException e) {
                        _imageFromCamera = false;
                        e.printStackTrace();
                    } catch (Exception e) {
                        _imageFromCamera = false;
                        e.printStackTrace();
                    }

                    // EXIF orientation 6, 3 and 8 mean the stored pixels must turn 90, 180 and 270
                    // degrees clockwise to stand upright; any other value is decoded as it is.
                    if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("6")) {
                        selectedBitmap = adjustOrientation(_absoluteFileName, 90);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("3")) {
                        selectedBitmap = adjustOrientation(_absoluteFileName, 180);
                    } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("8")) {
                        selectedBitmap = adjustOrientation(_absoluteFileName, 270);
                    } else {
                        selectedBitmap = decodeFile(_absoluteFileName);
                    }

                    // The upright bitmap is shown, and its file path is stored on the application
                    // object.
                    userProfileImageView.setImageBitmap(selectedBitmap);
                    ((Application) this.getApplication()).setUserImageFilePath(_absoluteFileName);

                }

            } else if (requestCode == SELECT_PICTURE) {

                if (resultCode == RESULT_OK) {

                    // Resolves the content URI to a file path through the MediaStore DATA column,
                    // because ExifInterface and decodeFile here take a path.
                    Uri selectedImageUri = data.getData();
                    String[] projection = {MediaStore.MediaColumns.DATA};
                    Cursor cursor = getContentResolver().query(selectedImageUri,
                            projection, null, null, null);
                    // Only the first row is read, since the picked URI names a single image.
                    cursor.moveToFirst();
                    String selectedImagePath = cursor.getString(cursor
                            .getColumnIndex(projection[0]));

                    try {
                        DateFormat df = new SimpleDateFormat("yyyy-mm-dd-hh-mm-ss");
                        fileName = df.format(new Date());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cursor.close();

                    File tempFile = new File(selectedImagePath);
                    _absoluteFileName = tempFile.getAbsolutePath();

                    ExifInterface exif = null;

                    try {
                        exif = new ExifInterface(selectedImagePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    String orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);

                    try {

                        // Same orientation mapping as the camera branch; an exception while
                        // decoding or rotating is caught and printed, leaving selectedBitmap as it
                        // was.
                        if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("6")) {
                            selectedBitmap = adjustOrientation(selectedImagePath, 90);
                        } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("3")) {
                            selectedBitmap = adjustOrientation(selectedImagePath, 180);
                        } else if (exif.getAttribute(ExifInterface.TAG_ORIENTATION).equals("8")) {
                            selectedBitmap = adjustOrientation(selectedImagePath, 270);
                        } else {
                            selectedBitmap = decodeFile(tempFile.getAbsolutePath());
                        }
                        userProfileImageView.setImageBitmap(selectedBitmap);
                        ((Application) this.getApplication()).setUserImageFilePath(_absoluteFileName);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }

            }
        } else if (requestCode == resultCode) {
            // result of the sign-up screen
            id = data.getIntExtra("signup", 0);
            Log.v("LOGINVIEW", "ONACTIVITY RESULT id : " + id);

        }

    }

    /**
     * Decodes the file downsampled and returns a rotated copy; the matrix turns it by the given
     * degrees, and the filter flag smooths the resampled pixels. Width and height are those of the
     * already reduced bitmap.
     */
    public Bitmap adjustOrientation(String photoPath, int orientation) {
        Bitmap bmp = decodeFile(photoPath);
        int width = bmp.getWidth(), height = bmp.getHeight();
        android.graphics.Matrix mtx = new android.graphics.Matrix();
        mtx.postRotate(orientation);

        bmp = Bitmap.createBitmap(bmp, 0, 0, width, height, mtx, true);

        return bmp;
    }

    //decodes image and scales it to reduce memory consumption
    public Bitmap decodeFile(String filePath) {

        // The bounds-only pass fills outWidth and outHeight without allocating any pixels.
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(filePath, o);

        int orgWidth = o.outWidth;
        int orgHeight = o.outHeight;             // The new size we want to scale to
        int IMAGE_WIDTH = 512;
        int IMAGE_HEIGHT = 512;
        // The sample size is the smaller whole ratio to 512. A 3000 by 2000 image gives min(5, 3)
        // = 3, which the decoder rounds down to the power of two 2, yielding 1500 by 1000. An
        // image under 512 on a side gives 0, which the decoder treats as 1 and decodes at full
        // size.
        int scale = Math.min(orgWidth / IMAGE_WIDTH, orgHeight / IMAGE_HEIGHT);
        // The second pass must clear the bounds-only flag to get real pixels back.
        o.inJustDecodeBounds = false;
        o.inSampleSize = scale;
        o.inPurgeable = true;
        return BitmapFactory.decodeFile(filePath, o);
    }


    /**
     * Reads the sign-in answer as a LoginModel. The dialog is dismissed and the field cleared
     * first, so setprofileRequestObject can set a fresh one; a null response shows a generic alert
     * instead.
     */
    @Override
    public void networkConnectionFinished(JSONObject response) {
        _progressDlg.dismiss();
        _progressDlg = null;
        if (response != null) {
            LoginModel model = new LoginModel(response);
            // An error text together with no access token counts as bad credentials; anything else
            // counts as a successful sign-in.
            if (model.getError() != ""
                    && (model.getAccess_token() == "")) {
                showAlert("Alert !",
                        "Invalid Email or Password", this);
            } else {
                try {
                    Log.e("LOGINVIEW*******", "Got response");
                    SharedPreferences preferences = getSharedPreferences(
                            _preferenceName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = preferences.edit();

                    // Only with Remember checked are the typed user name and password stored,
                    // which the focus listener in onCreate later reads back to prefill the
                    // password.
                    if (remember.isChecked()) {
                        AirportsPreviousSearch airportsSearchClass = new AirportsPreviousSearch(
                                getApplicationContext());
                        airportsSearchClass.updateLoggedUserDetails(_usrid
                                .getText().toString(), _pwd.getText().toString());
                        airportsSearchClass.close();
                    }
                    // Token and email go into UserInfo before the profile call, and the token
                    // field is set first because setprofileRequestObject puts it in the request
                    // URL.
                    prefsEditor.putString("token", model.getAccess_token());
                    token = model.getAccess_token();
                    prefsEditor.putString("userEmailId",_usrid.getText().toString());
                    prefsEditor.commit();

                    setprofileRequestObject();

                } catch (Exception e) {

                    Log.v("LOGINVIEW", "" + e.getMessage());
                    Log.v("LOGINVIEW", "" + e.getMessage());

                }
            }



        } else {
            LoginView.showAlert("Alert !",
                    "Unable to process the request. Please try again later.",
                    this);
            Log.v("up", "Empty response");
        }
        Log.v("LOGINVIEW", "Empty response");
    }


    private void sendDataToServer() {

    }

    /**
     * Builds a spinner dialog that the back key can't cancel, without showing it; the caller must
     * call show.
     */
    public static ProgressDialog ShowCusotmDialog(String message, Context context) {
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        return progressDialog;

    }

    /**
     * Fetches the profile for the signed-in user. It shows a waiting dialog, points a
     * NetworkConnectivity task at the profile path with the token as a query parameter, and sends
     * the email, agent URL and device type as JSON. The answer is handled by
     * networkConnectionCompleted, which dismisses this dialog.
     */
    public void setprofileRequestObject() {

      _progressDlg=  ShowCusotmDialog("Waiting...", LoginView.this);
        _progressDlg.show();


        NetworkConnectivity connectivity = new NetworkConnectivity(LoginView.this);
        connectivity._currentActivity = LoginView.this;
        connectivity._url = "b2c/authUser/getUserProfile?access_token=" + token;
        JSONObject profileRequestObject = new JSONObject();

        try {
            profileRequestObject.put("email", _usrid.getText().toString().trim());
            profileRequestObject.put("url", getResources().getString(
                    R.string.userAgentURL));
            profileRequestObject.put("deviceType", getString(R.string.deviceType));
            Log.d("TAG", "setprofileRequestObject: " + profileRequestObject.toString());
            connectivity._sendingJson = profileRequestObject;
            connectivity.execute();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // When the screen was opened with from = 2, the back key goes to the dashboard and closes
        // this screen instead of returning to the caller.
        if (getIntent().getIntExtra("from", 0) == 2) {

            startActivity(new Intent(LoginView.this, ActivityDashboard.class));
            finish();
        } else {

            super.onBackPressed();
        }
    }

    /**
     * Handles the profile answer. Only statusCode 200 is used: each profile field is copied into
     * MyPrefs, the image value goes to the application object, and the screen routes on. Other
     * codes and a null response show a generic alert, JSON errors are printed, and the method
     * always returns null.
     */
    @Override
    public NetworkConnectionCompleted networkConnectionCompleted(JSONObject response, boolean result) {

        _progressDlg.dismiss();
        _progressDlg = null;
        if (response != null) {
            Log.d("getprofile****", "networkConnectionCompleted: "+response.toString());
            try {
                if (response.has("statusCode") && response.getInt("statusCode") == 200) {
                    ProfileModel model  = new ProfileModel(response);

                    SharedPreferences preferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor prefsEditor = preferences.edit();

                    // Keeps both the model's toString and a Gson serialization; the Gson JSON is
                    // written to UserInfo under cardType further down.
                    prefsEditor.putString("userData", model.toString());
                    Gson gson = new Gson();
                    String json = gson.toJson(model);
                    prefsEditor.putString("firstName", model.getfirstName());
                    prefsEditor.putString("lastName", model.getlastName());
                    prefsEditor.putString("email", model.getemail());
                    prefsEditor.putString("mobile", model.getmobile());
                    prefsEditor.putString("zipcode", model.getzipcode());
                    prefsEditor.putString("dob", model.getdob());
                    prefsEditor.putString("passportexpiry", model.getpassportExpiry());
                    prefsEditor.putString("passportnumber", model.getpassportNumber());
                    prefsEditor.putString("airlinename", model.getairlineName());
                    prefsEditor.putString("airlinenumber", model.getairlineNumber());
                    prefsEditor.putString("address", model.getaddress());
                    prefsEditor.putString("city", model.getcity());
                    prefsEditor.putString("country", model.getcountry());
                    prefsEditor.putString("gender", model.getgender());
                    prefsEditor.putString("imageencoder", model.getimageEncoder());
                    prefsEditor.putString("state", model.getstate());
                    prefsEditor.putString("bookedflightscount", model.getbookedflightscount());
                    prefsEditor.putString("upcomingcount", model.getupcomingcount());
                    // The wallet balance is stored as text, like every other profile value here.
                    prefsEditor.putString("walletBalance", String.valueOf(model.getwalletBalance()));




                    // commit writes synchronously, so the next screen finds the values already
                    // saved.
                    prefsEditor.commit();

                    ((Application) getApplication()).setimageurl(model.getimageEncoder());

                    Toast.makeText(this, "Log in successful", Toast.LENGTH_LONG).show();

                    Intent intent = getIntent();

                    // from = 2 opens the voice chatbot, from = 88 just closes and returns to the
                    // caller, and any other value opens the dashboard, flagged with from = 5 when
                    // this screen came with 5 or sign-up set id to 3. finish only schedules the
                    // close, so the code below still runs.
                    if (intent.getIntExtra("from", 0) == 2) {
                        startActivity(new Intent(LoginView.this, ChatbotVoice.class));
                        finish();
                    } else if (intent.getIntExtra("from", 0) == 88) {
                        finish();
                    } else {
                        Intent dashboard = new Intent(this, ActivityDashboard.class);
                        if (intent.getIntExtra("from", 0) == 5 || id == 3) {
                            dashboard.putExtra("from", 5);
                        }
                        startActivity(dashboard);
                        finish();

                    }



                    // Writes the first name and the Gson form of the profile to UserInfo unless
                    // the model has an error text and no first name.
                    if (model.getError() != ""
                            && (model.getfirstName() == "")) {
                        LoginView.showAlert("Sorry !", " Please try again later", this);
                    } else {
                try {
                    Log.e("profile*******", "Got response " + model.toString());
                    SharedPreferences userInfoPreferences = getSharedPreferences(
                            _preferenceName, Context.MODE_PRIVATE);
                    SharedPreferences.Editor userInfoEditor = userInfoPreferences.edit();


                    userInfoEditor.putString("firstName", model.getfirstName());
                    userInfoEditor.putString("cardType", json);
                    Log.v("first and last name", model.getfirstName()+ model.getlastName());
                    userInfoEditor.commit();

                } catch (Exception e) {

                    Log.v("LOGINVIEW", "" + e.getMessage());
                    Log.v("LOGINVIEW", "" + e.getMessage());
                        }
                        }
                } else {
                    LoginView.showAlert("Sorry !",
                            "Unable to process the request. Please try again later.",
                            this);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        } else {
            LoginView.showAlert("Sorry !",
                    "Unable to process the request. Please try again later.",
                    this);

            Log.v("up", "Empty response");
        }



        return null;
    }

    @Override
    public void networkConnectioncompleted(JSONObject response) throws JSONException {

    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

    }


}
