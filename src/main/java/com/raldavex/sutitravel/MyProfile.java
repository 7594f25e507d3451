/*
 * Shows and edits the signed-in user's profile, password and profile picture on one screen, and
 * sends every change to the server as JSON through NetworkConnectivity. onCreate sets up the
 * fields and spinners and then asks the server for the profile. Four requests (load profile, save
 * profile, change password, upload picture) all answer through networkConnectionCompleted. Each
 * request sets the flags passwordUpdateServiceCall and _uploadPicToServer before it runs, and the
 * callback reads those flags to know which response it has. A picture taken with the camera or
 * picked from the gallery is turned upright from its EXIF orientation, shown, saved as a path in
 * preferences and in Application, and then uploaded.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldavex.sutitravel.travelnew.LoginView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyProfile extends Activity implements  NetworkConnectionCompleted, DialogInterface.OnClickListener{

	/**
	 * Name of the preference file that keeps a local copy of the profile fields. The login token
	 * is read from a different file, the one named by LoginView._preferenceName.
	 */
	final public static String  MyPREFERENCES = "MyPrefs";
	/**
	 * Opened in onCreate. sendDataToServer writes to it, and the payment hand-off reads "email"
	 * and "state" from it.
	 */
	SharedPreferences preferences;
	private FloatLabelTextView _firstName;
	private FloatLabelTextView _lastName;
	private FloatLabelSpinner _gender;
	private FloatLabelTextView _mobile;
	private FloatLabelTextView _address;
	private FloatLabelTextView _city;
	private FloatLabelSpinner _country;
	private FloatLabelTextView _zipCode;
	private FloatLabelTextView oldPwd;
	private FloatLabelTextView newPwd;
	private FloatLabelTextView confirmPwd;
	TextView updateProfile;
	TextView updatePassword;
	String oldPassword;
	String newPassword;
	String conformNewPassword;
	ArrayList<String> countries;
	ArrayAdapter<String> nationalityAdapter;
	/**
	 * Set to true when Update Profile is tapped. A later successful profile response then leaves
	 * this screen, either to the payment page or by finishing.
	 */
	boolean save = false;
	/**
	 * Each request method creates and shows this dialog. The callback dismisses it and sets it
	 * back to null, so only one request is expected to be in flight at a time.
	 */
	private ProgressDialog _progressDlg;
	Application allInfo = new Application();
	/**
	 * Request codes that onActivityResult uses to tell a camera result from a gallery result.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int SELECT_PICTURE = 4;
	private String filepath;
	private ImageView userProfileImageView;
	private String fileName;
	/**
	 * True only while the current picture came from the camera. A successful upload deletes that
	 * camera file.
	 */
	private boolean _imageFromCamera=false;
	/**
	 * Path of the picture now in use. An empty string means there is none, and tapping the avatar
	 * then does nothing.
	 */
	private String _absoluteFileName="";
	/**
	 * Decoded and rotated picture. uploadPicToServer compresses it and then sets it to null.
	 */
	private Bitmap selectedBitmap;
	/**
	 * When true, the callback handles the response as a password or picture response instead of a
	 * profile response; _uploadPicToServer picks between those two.
	 */
	public boolean passwordUpdateServiceCall=false;
	/**
	 * The Base64 JPEG is kept after sending so the callback can write the same bytes to the local
	 * icon file once the upload succeeds.
	 */
	String encodedImage;
	public boolean _uploadPicToServer=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// The overlay feature must be requested before setContentView. With it, the transparent
		// action bar set below is drawn over the content.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);


		setContentView(R.layout.myprofile);

		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setTitle("My Info");
		getActionBar().setDisplayShowHomeEnabled(false);

		save = false;

		preferences = MyProfile.this.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

		// This runs after setContentView, so the content view tree already exists when
		// replaceFonts walks it.
		FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "dinmedium.ttf");

		fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));

		// Restores the path of the last saved picture so that tapping the avatar can show it full
		// size.
		if (((Application)getApplication()).getUserImageFilePath() != null) {
			_absoluteFileName = ((Application)getApplication()).getUserImageFilePath();
		}
		ImageView homeIcon = (ImageView)findViewById(android.R.id.home);
		// The cast assumes the home icon sits in a FrameLayout. The margins and padding only
		// change its spacing.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) homeIcon.getLayoutParams();
		lp.bottomMargin = 0;
		lp.topMargin = 0;
		lp.rightMargin = 10;
		lp.leftMargin = 10;
		homeIcon.setPadding(10, 10, 10, 10);
		homeIcon.setLayoutParams(lp);


		userProfileImageView = (ImageView) findViewById(R.id.userProfileImageView);

		updatePassword = (TextView) findViewById(R.id.updatePassword);
		updateProfile = (TextView) findViewById(R.id.updateProfile);


		_firstName = (FloatLabelTextView) findViewById(R.id.firstname);
		// Each text field gets the custom Filter plus a length cap: 50 characters for the names,
		// 13 for mobile, 250 for address, 100 for city and 6 for zip code.
		_firstName.mEditText.setFilters(new InputFilter[]{new Filter(true, false, false),new InputFilter.LengthFilter(50)});

		_lastName = (FloatLabelTextView) findViewById(R.id.lastname);
		_lastName.mEditText.setFilters(new InputFilter[]{new Filter(true, false, false),new InputFilter.LengthFilter(50)});

		_mobile = (FloatLabelTextView) findViewById(R.id.mobile);
		_mobile.mEditText.setFilters(new InputFilter[]{new Filter(false, false, true),new InputFilter.LengthFilter(13)});

		_address = (FloatLabelTextView) findViewById(R.id.address);
		_address.mEditText.setFilters(new InputFilter[]{new Filter(false, false, false), new InputFilter.LengthFilter(250)});

		_city = (FloatLabelTextView) findViewById(R.id.city);
		_city.mEditText.setFilters(new InputFilter[]{new Filter(false, false, false),new InputFilter.LengthFilter(100)});

		_country = (FloatLabelSpinner)findViewById(R.id.country);

		_zipCode = (FloatLabelTextView) findViewById(R.id.zipcode);
		_zipCode.mEditText.setFilters(new InputFilter[]{new Filter(false, true,false),new InputFilter.LengthFilter(6)});

		_gender = (FloatLabelSpinner) findViewById(R.id.gender);

		oldPwd = (FloatLabelTextView) findViewById(R.id.oldpwd);
		newPwd= (FloatLabelTextView) findViewById(R.id.newpwd);
		confirmPwd= (FloatLabelTextView) findViewById(R.id.confirmpwd);

		// Hides the typed characters in all three password fields.
		oldPwd.mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPwd.mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		confirmPwd.mEditText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);

		RelativeLayout _userProfileIconBackground = (RelativeLayout) findViewById(R.id.userProfileIconBackground);

		ImageView _editUserIcon = (ImageView) findViewById(R.id.editUserIcon);

		// Offers a choice of source for a new picture. Item 0 opens the camera and item 1 opens
		// the gallery.
		_editUserIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CharSequence[] items = { "Camera", "Gallery" };
				AlertDialog.Builder builder = new AlertDialog.Builder(MyProfile.this);
				builder.setTitle("Pick an option");
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							startCamera();
						} else if (item == 1) {
							startGallery();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Shows the current picture full size in a dialog without a title, decoding it again from
		// _absoluteFileName each time.
		userProfileImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (_absoluteFileName != null && !_absoluteFileName.equalsIgnoreCase("")) {
					final Dialog showProfileImageDialog = new Dialog(MyProfile.this);
					showProfileImageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					showProfileImageDialog.setContentView(R.layout.activity_profile_pic);

					ImageView profileImageView = (ImageView)showProfileImageDialog.findViewById(R.id.profilePicImageView);

					// If the EXIF data can't be read, no dialog is shown and the camera flag is
					// cleared.
					ExifInterface exif = null;
					try {
						exif = new ExifInterface(_absoluteFileName);
					} catch (IOException e) {
						_imageFromCamera = false;
						e.printStackTrace();
						return;
					}catch(Exception e){
						_imageFromCamera = false;
						e.printStackTrace();
						return;
					}
					// EXIF orientation tag values 6, 3 and 8 map to rotations of 90, 180 and 270
					// degrees. Any other value, or no tag at all, decodes the picture as stored.
					if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 90);
					} else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 180);
					} else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 270);
					} else {
						selectedBitmap = decodeFile(_absoluteFileName);
					}
					profileImageView.setImageBitmap(selectedBitmap);

					showProfileImageDialog.show();
				}
			}
		});

		updatePassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The trimmed values are stored in fields because validatePasswordBlock and
				// sendChangePasswordDataToServer read them from there.
				oldPassword = oldPwd.getText().toString().trim();
				newPassword = newPwd.getText().toString().trim();
				conformNewPassword = confirmPwd.getText().toString().trim();

				validatePasswordBlock();
			}
		});

		updateProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// save is set before validation, so it stays true even when a check below fails.
				save = true;
				// Only the first failed check is reported, by focusing the field and setting an
				// error on it. The empty check uses the raw text, so a first name of two spaces
				// passes it and then fails the trimmed length check as too short.
				if (_firstName.getText().toString().equalsIgnoreCase("")) {
					_firstName.requestFocus();
					_firstName.mEditText.setError("First Name is required");

				} else if (_firstName.getText().toString().trim().length() <2 ) {
					_firstName.requestFocus();
					_firstName.mEditText.setError("First Name is too short");
				} else if (_lastName.getText().toString().equalsIgnoreCase("")) {
					_lastName.requestFocus();
					_lastName.mEditText.setError("Last Name is required");
				} else if (_lastName.getText().toString().trim().length() < 1) {
					_lastName.requestFocus();
					_lastName.mEditText.setError("Last Name is too short");

				}

				else if (_mobile.getText().toString().equalsIgnoreCase("")) {
					_mobile.requestFocus();
					_mobile.mEditText.setError("Mobile number is required");
				}

				else if(_mobile.getText().toString().trim().length() < 10){
					_mobile.requestFocus();
					_mobile.mEditText.setError("Please enter valid mobile number");

				} else {
					sendDataToServer();
				}
			}
		});

		// The gender spinner is filled from a string-array resource. The callback selects position
		// 1 for "Male" and position 2 for any other value.
		SpinnerAdapter genderAdapter = new SpinnerAdapter(MyProfile.this, R.layout.customspinnertext,this.getResources().getStringArray(R.array.gender));
		genderAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_gender.mSpinnerText.setAdapter(genderAdapter);

		countries= new ArrayList<String>();

		// The placeholder takes position 0, so each country's spinner position is its index in the
		// Application list plus one. The callback searches this combined list.
		countries.add("Select Country");
		countries.addAll(((Application)getApplication()).getCountryList());


		SpinnerAdapter countryAdapter = new SpinnerAdapter(MyProfile.this, R.layout.customspinnertext, countries);
		_country.mSpinnerText.setAdapter(countryAdapter);
		countryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);


		// Both flags are still false here, so the callback treats this response as profile data.
		getDataFromServer();
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The up arrow finishes the activity. The event is still passed on to super.
		case android.R.id.home:
			this.finish();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sends the current picture. Setting both flags to true sends the response to the upload
	 * branch of the callback.
	 */
	private void uploadPicToServer() {
		_progressDlg = SignUp.ShowCusotmDialog("Uploading...", this);
		_progressDlg.show();

		NetworkConnectivity network = new NetworkConnectivity(this);
		network._currentActivity = this;
		network._url = "wsUser/profileImage";
		_uploadPicToServer=true;
		passwordUpdateServiceCall=true;

		JSONObject json = new JSONObject();

		try {
			SharedPreferences loginPreferences = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
			// If no token is stored, an empty string is sent.
			json.put("token", loginPreferences.getString("token", ""));
			json.put("url", getResources().getString(R.string.userAgentURL));
			json.put("deviceType", getString(R.string.deviceType));

			if (selectedBitmap != null) {
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// JPEG at quality 50, encoded with Base64.DEFAULT, which wraps lines. If there is
				// no bitmap, the request is sent without an "imageEncoder" field.
				selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 50,stream);
				encodedImage = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
				selectedBitmap = null;
				json.put("imageEncoder", encodedImage);
			}
			json.put("operation", "Save");

			network._sendingJson = json;
			network.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes all form fields to the local MyPrefs copy before the request is sent, whatever the
	 * server later answers. Only first name, last name and mobile go to the server.
	 */
	private void sendDataToServer() {
		_progressDlg = SignUp.ShowCusotmDialog("Saving...", this);
		_progressDlg.show();

		NetworkConnectivity network = new NetworkConnectivity(this);
		network._currentActivity = this;
		// Setting this flag to false makes the callback treat the response as profile data, where
		// the save flag then decides whether to leave the screen.
		passwordUpdateServiceCall = false;
		network._url = "wsUser/updateProfile";

		JSONObject json = new JSONObject();

		try {
			SharedPreferences.Editor  editor = preferences.edit();

			editor.putString("firstName", _firstName.getText().toString());
			editor.putString("lastName",_lastName.getText().toString());
			editor.putString("mobile",_mobile.getText().toString());
			editor.putString("zipcode", _zipCode.getText().toString());
			editor.putString("address", _address.getText().toString());
			editor.putString("city", _city.getText().toString());
			// The stored country is the full text of the spinner item, which is the placeholder if
			// nothing was chosen.
			editor.putString("country",_country.mSpinnerText.getSelectedItem().toString() );

			editor.commit();

			Log.v("MYPROFILE", preferences.getString("firstName", "") +" : "+preferences.getString("lastName", "") +":"+preferences.getString("mobile", "")+":"+preferences.getString("zipcode", "")+":"+preferences.getString("address", "") +" : "+preferences.getString("city", "") +":"+preferences.getString("country", ""));

			json.put("firstName", _firstName.getText().toString());
			json.put("lastName", _lastName.getText().toString());
			json.put("mobile", _mobile.getText().toString());

			SharedPreferences loginPreferences = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
			json.put("token", loginPreferences.getString("token",""));
			json.put("url", getResources().getString(R.string.userAgentURL));
			json.put("deviceType", getString(R.string.deviceType));

			network._sendingJson = json;
			network.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the old and new passwords that validatePasswordBlock has already checked. Clearing
	 * _uploadPicToServer makes the callback take the password branch.
	 */
	private void sendChangePasswordDataToServer() {
		_progressDlg = SignUp.ShowCusotmDialog("Waiting...", this);
		_progressDlg.show();

		NetworkConnectivity network = new NetworkConnectivity(this);
		network._currentActivity = this;
		passwordUpdateServiceCall = true;
		_uploadPicToServer = false;
		network._url = "wsUser/changePassword";

		JSONObject json = new JSONObject();

		try {
			SharedPreferences loginPreferences = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
			json.put("token", loginPreferences.getString("token",""));
			json.put("oldPassword", oldPassword);
			json.put("password", newPassword);

			json.put("url", getResources().getString(R.string.userAgentURL));
			json.put("deviceType", getString(R.string.deviceType));

			network._sendingJson = json;
			network.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requests the stored profile. The token is added only if the login preferences contain it,
	 * and the other fields are always sent.
	 */
	private void getDataFromServer() {
		_progressDlg = SignUp.ShowCusotmDialog("Updating...", this);
		_progressDlg.show();

		NetworkConnectivity network = new NetworkConnectivity(this);
		network._currentActivity = this;
		network._url = "wsUser/myProfile";

		JSONObject json = new JSONObject();

		try {
			if (getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("token")) {
				json.put("token", getSharedPreferences(LoginView._preferenceName,Context.MODE_PRIVATE).getString("token",""));
			}
			json.put("url", getResources().getString(R.string.userAgentURL));
			json.put("deviceType", getString(R.string.deviceType));

			network._sendingJson = json;
			network.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public NetworkConnectionCompleted networkConnectionCompleted(JSONObject response, boolean incompleteData) {
		// This assumes a request method created the dialog. Setting it to null afterwards drops it
		// until the next request.
		_progressDlg.dismiss();
		_progressDlg = null;

		if (response != null) {
			Log.v("MyProfile", "response : " + response);

			try {
					if (response.has("statusCode")) {
						if (response.getInt("statusCode") == 200) {

							// On every success, before the kind of response is known, the current
							// first name is saved to the login preferences and to Application. A
							// profile load then replaces it with the server value below.
							SharedPreferences sharedPreference = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE);
							Editor sharedPrefEditor =  sharedPreference.edit();
							sharedPrefEditor.putString("firstName", _firstName.getText().toString());
							((Application)getApplication()).setUserName(_firstName.getText().toString());
							sharedPrefEditor.commit();

							if (!passwordUpdateServiceCall) {



								if (response.has("firstName")) {
									((Application)getApplication()).setUserName(response.getString("firstName"));
									sharedPrefEditor.commit();
									_firstName.setText(response.getString("firstName"));
								}

								if (response.has("lastName")) {
									_lastName.setText(response.getString("lastName"));
								}
								// The gender comparison ignores case. Any value other than "Male",
								// including an empty one, selects position 2.
								if (response.has("gender")) {
									if (response.getString("gender").equalsIgnoreCase("Male")) {
										_gender.mSpinnerText.setSelection(1);
									}else {
										_gender.mSpinnerText.setSelection(2);	
									}
								}
								if (response.has("mobile")) {
									_mobile.setText(response.getString("mobile"));
								}
								if (response.has("zipcode")) {
									_zipCode.setText(response.getString("zipcode"));
								}
								if (response.has("address")) {
									_address.setText(response.getString("address"));
								}
								if (response.has("city")) {
									_city.setText(response.getString("city"));
								}
								// Items are compared on the text before the first "-", trimmed and
								// ignoring case. For example, "Spain - ES" from the server and
								// "Spain-ES" in the list both become "spain". The first match
								// wins, and if nothing matches the selection is left unchanged.
								if (response.has("country")) {
									for (int i= 0; i < countries.size(); i++ ) {
										Log.v("MY PROFILE", "COUNTRIES LIST  : "+countries.get(i)+i);

										String countryFromServer=response.getString("country").trim();

										if (countries.get(i).split("-")[0].trim().equalsIgnoreCase(countryFromServer.split("-")[0].trim())) {
											_country.mSpinnerText.setSelection(i);
											break;
										}
									}
								}
								// Copies the values now on screen, after the server values have
								// been filled in, into the login preferences.
								Editor editor = sharedPreference.edit();

								editor.putString("firstName", _firstName.getText().toString());
								editor.putString("lastName",_lastName.getText().toString());
								editor.putString("mobile",_mobile.getText().toString());
								editor.putString("zipcode", _zipCode.getText().toString());
								editor.putString("address", _address.getText().toString());
								editor.putString("city", _city.getText().toString());
								editor.putString("country",_country.mSpinnerText.getSelectedItem().toString() );

								editor.commit();

								// This runs only after Update Profile was tapped. If the activity
								// was opened with the "paymentpage" extra, the contact details and
								// booking extras are passed on to PaymentPage. Otherwise the
								// screen just closes.
								if(save){
									if(getIntent().hasExtra("paymentpage")){

										Intent intent = new Intent(MyProfile.this,PaymentPage.class);

										intent.putExtra("mobile",_mobile.getText().toString());
										intent.putExtra("email",preferences.getString("email", ""));
										intent.putExtra("city",_city.getText().toString());
										intent.putExtra("address",_address.getText().toString());
										intent.putExtra("country",_country.mSpinnerText.getSelectedItem().toString());
										intent.putExtra("zipcode", _zipCode.getText().toString());
										// Booking data from the incoming intent is passed through
										// unchanged. Missing int extras become 0.
										intent.putExtra("arraylist",getIntent().getSerializableExtra("arraylist"));
										intent.putExtra("state",preferences.getString("state", ""));
										intent.putExtra("amount",getIntent().getStringExtra("amount"));
										intent.putExtra("name",  _firstName.getText().toString() + " " + _lastName.getText().toString());
										intent.putExtra("paymentprovider", "ATOM");


										// Travel type 1 passes separate departure and return
										// search keys and indexes. Every other type passes a
										// single key, index and type name.
										if (((Application)getApplication()).getTravelType() == 1) {
											intent.putExtra("deptSearchKey",getIntent().getStringExtra("deptSearchKey"));
											intent.putExtra("deptIndex",getIntent().getIntExtra("deptIndex", 0));
											intent.putExtra("returnSearchKey",getIntent().getStringExtra("returnSearchKey"));
											intent.putExtra("returnindex",getIntent().getIntExtra("returnindex",0));
											Log.v("LOGIN VIEW", " dept TRAVEL TYPE "+getIntent().getStringExtra("deptTravelTypeName"));
											Log.v("LOGIN VIEW ", "return TRAVEL TYPE "+getIntent().getStringExtra("returnTravelTypeName"));
											intent.putExtra("deptTravelTypeName" ,getIntent().getStringExtra("deptTravelTypeName"));
											intent.putExtra("returnTravelTypeName", getIntent().getStringExtra("returnTravelTypeName"));
										}else {
											intent.putExtra("searchKeyIndexRefs",getIntent().getStringExtra("searchKeyIndexRefs"));
											intent.putExtra("index",getIntent().getIntExtra("index",0));
											intent.putExtra("travelTypeName", getIntent().getStringExtra("travelTypeName"));
										}

										startActivity(intent);

										finish();
									}else{

										finish();
									}
								}

							}else {
								// The camera file is deleted only for camera pictures. The
								// uploaded bytes are then written to IconsFolder/user_icon.png
								// under internal storage, creating the folder and the file if
								// needed.
								if (_uploadPicToServer) {
									try {
										if (_imageFromCamera) {
											_imageFromCamera = false;
											File fileObj = new File(_absoluteFileName);
											fileObj.delete();
										}
										File iconsFolder = new File(getFilesDir(), "IconsFolder");
										if(!iconsFolder.exists()) {
											iconsFolder.mkdir();
										}
										File fileToWrite = new File(iconsFolder, "user_icon.png");
										if (!fileToWrite.exists()) {
											fileToWrite.createNewFile();
										}
										if (fileToWrite.canWrite()) {
											// The bytes are decoded from encodedImage, which was
											// kept from the upload request, so the local copy
											// matches what the server received.
											byte[] decodedBytes = Base64.decode(encodedImage, Base64.DEFAULT);
											FileOutputStream out = new FileOutputStream(fileToWrite);
											out.write(decodedBytes);
											out.close();
										}
										Toast.makeText(this,"Uploaded successfully",Toast.LENGTH_LONG).show();
									} catch (IOException e) {
										e.printStackTrace();
									}
									
								} else {
									// Updates the stored credentials for the email in the login
									// preferences, using the new-password field text. This must
									// happen before the fields are cleared below.
									AirportsPreviousSearch db = new AirportsPreviousSearch(this.getApplicationContext());
									db.updateLoggedUserDetails(sharedPreference.getString("userEmailId", ""),newPwd.getText().toString());
									db.close();
									oldPwd.mEditText.setText("");
									newPwd.mEditText.setText("");
									confirmPwd.mEditText.setText("");
									showAlert("Success", "Password updated successfully");
								}
								
								
							}



						} else {
							showAlert("Fail", response.getString("errorMessage"));
						}
					} else {
						showAlert("Fail", "Unable to process the request. Please try again later.");
					}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			showAlert("Fail", "Unable to process the request. Please try again later.");
		}

		return null;
	}
	/**
	 * Adapter for both spinners. One constructor takes an array (gender) and the other takes a
	 * list (countries). getView inflates a new row on each call, never reusing convertView, and
	 * sets black text. Drop-down rows use the drop-down resource set in onCreate.
	 */
	class SpinnerAdapter extends  ArrayAdapter<String> {


		List<String> countriesList;
		String[] values;
		public SpinnerAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
			values=objects;
		}
		public SpinnerAdapter(Context context, int textViewResourceId,
				List<String> objects) {
			super(context, textViewResourceId, objects);
			countriesList=objects;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			LayoutInflater inflter = getLayoutInflater();
			View row=inflter.inflate(R.layout.customspinnertext, parent, false);

			TextView label=(TextView)row.findViewById(R.id.customtext);
			if (values!=null) {
				label.setText(values[pos]);	
			}
			else if(countriesList!=null){
				// In the list case, the text comes from the activity's countries field, which is
				// the same list onCreate passes to this constructor.
				label.setText(countries.get(pos));	
			}

			label.setTextColor(Color.BLACK);

			return row;
		}
	}

	/**
	 * A dialog with a title, a message and an OK button with no listener, which closes it.
	 */
	private void showAlert(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton("OK", null);
		AlertDialog alert = builder.create();
		alert.show();
	}

	private void startGallery() {
		// The result comes back to onActivityResult with SELECT_PICTURE.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType("image/*");
		startActivityForResult(i, SELECT_PICTURE);
	}

	/**
	 * Builds a file name from the current time and points the camera at that file under DCIM on
	 * external storage. The path is saved in _absoluteFileName before the camera starts, because
	 * the result intent is not used to find the file.
	 */
	private void startCamera() {
		DateFormat df = new SimpleDateFormat("yyyy-mm-dd-hh-mm-ss");
		Log.v("ImageGridFragment",	"Date is-->" + df.format(new Date()));
		try {
			fileName = df.format(new Date());
		} catch (Exception e) {
			e.printStackTrace();
		}


		File file = new File(Environment.getExternalStorageDirectory()+ "/DCIM/");
		file.mkdirs();
		File newFile = new File(file, fileName);

		Uri outputFileUri = Uri.fromFile(newFile);

		_absoluteFileName = newFile.getAbsolutePath();

		Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
		startActivityForResult(intent, TAKE_PHOTO);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled. A cancelled camera or gallery leaves the current picture
		// unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == TAKE_PHOTO) {

				if (resultCode == Activity.RESULT_OK) {

					// This is set before EXIF is read and cleared again if reading fails, so it is
					// left true only for a usable camera file.
					_imageFromCamera=true;

					ExifInterface exif = null;
					try {
						exif = new ExifInterface(_absoluteFileName);
					} catch (IOException e) {
						_imageFromCamera=false;
						e.printStackTrace();
						return;
					}catch(Exception e){
						_imageFromCamera=false;
						e.printStackTrace();
						return;
					}
					if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 90);
					} else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 180);
					} else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(_absoluteFileName, 270);
					} else {
						selectedBitmap = decodeFile(_absoluteFileName);
					}
					userProfileImageView.setImageBitmap(selectedBitmap);
					// The path is saved both in the login preferences and in Application, where
					// onCreate and onResume read it back.
					Editor editor = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).edit();
					editor.putString("userProfileImagePath", _absoluteFileName);
					editor.commit();



					((Application)getApplication()).setUserImageFilePath(_absoluteFileName);

					uploadPicToServer();
				}
			} else if (requestCode == SELECT_PICTURE) {

				// The picked content URI is turned into a file path by reading the MediaStore DATA
				// column of the first row.
				Uri selectedImageUri = data.getData();
				String[] projection = { MediaStore.MediaColumns.DATA };
				Cursor cursor = getContentResolver().query(selectedImageUri,projection, null, null, null);
				cursor.moveToFirst();

				String selectedImagePath = cursor.getString(cursor.getColumnIndex(projection[0]));


				cursor.close();



				File file = new File(selectedImagePath);
				_absoluteFileName = file.getAbsolutePath();

				ExifInterface exif = null;
				try {
					exif = new ExifInterface(selectedImagePath);
				} catch (IOException e) {
					// If the picked file's EXIF data can't be read, the method returns without
					// showing or uploading anything.
					e.printStackTrace();
					return;
				}


				// Any failure while decoding, showing or uploading is only printed.
				try {
					if ("6".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(selectedImagePath, 90);
					} else if ("3".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(selectedImagePath, 180);
					} else if ("8".equals(exif.getAttribute(ExifInterface.TAG_ORIENTATION))) {
						selectedBitmap = adjustOrientation(selectedImagePath, 270);
					} else {
						selectedBitmap = decodeFile(file.getAbsolutePath());
					}
					userProfileImageView.setImageBitmap(selectedBitmap);
					Editor editor = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).edit();
					editor.putString("userProfileImagePath", selectedImagePath);
					editor.commit();
					((Application)getApplication()).setUserImageFilePath(selectedImagePath);

					uploadPicToServer();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the picture downsampled by decodeFile, then rotates it by degrees with a filtered
	 * matrix. For 90 and 270 degrees the result has width and height swapped.
	 */
	public Bitmap adjustOrientation(String path, int degrees) {
		Bitmap bitmap = decodeFile(path);
		int orgW = bitmap.getWidth();
		int orgH = bitmap.getHeight();
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, orgW, orgH, matrix, true);
		return bitmap;
	}

	public Bitmap decodeFile(String pathName) {
		// Decode image size
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathName, options);

		// Find the correct scale value.
		final int REQUIRED_SIZE = 512;
		int width_tmp = options.outWidth, height_tmp = options.outHeight;
		// Integer division keeps the shorter side at 512 or more before rounding. For a 4000x3000
		// picture this gives min(7, 5) = 5. BitmapFactory rounds that down to a power of two, 4,
		// which decodes at 1000x750. A picture under 512 on either side gives 0, which the decoder
		// treats as 1, meaning full size.
		int scale = Math.min(width_tmp / REQUIRED_SIZE, height_tmp
				/ REQUIRED_SIZE);

		// Decode with inSampleSize
		options.inJustDecodeBounds = false;
		options.inSampleSize = scale;
		options.inPurgeable = true;
		return BitmapFactory.decodeFile(pathName, options);
	}

	/**
	 * The checks run in order and only the first failure is reported. The fields must not be
	 * empty, the confirmation must equal the new password, and each password must be 6 to 16
	 * characters inclusive. For example, a 5-character new password is rejected on the
	 * new-password field.
	 */
	private void validatePasswordBlock(){

		if(oldPassword.length() <= 0){
			oldPwd.requestFocus();
			oldPwd.mEditText.setError("Old Password cannot be empty");
		}else if(newPassword.length()==0){
			newPwd.requestFocus();
			newPwd.mEditText.setError("New Password cannot be empty");
		}else if(conformNewPassword.length()==0){
			confirmPwd.requestFocus();
			confirmPwd.mEditText.setError("Confirm Password cannot be empty");
		}else if(!conformNewPassword.equals(newPassword)){
			confirmPwd.requestFocus();
			confirmPwd.mEditText.setError("New Password and Confirm Password must be same");
		}else if((oldPassword.length()>=6 && oldPassword.length()<=16)){
			if(newPassword.length()>=6 && newPassword.length()<=16){
				if(conformNewPassword.length()>=6 && conformNewPassword.length()<=16){
					sendChangePasswordDataToServer();
				}else{
					confirmPwd.requestFocus();
					confirmPwd.mEditText.setError("Confirm Password must be in between 6 to 15 characters");
				}
			}else{
				newPwd.requestFocus();
				newPwd.mEditText.setError("New Password must be in between 6 to 15 characters");
			}
		}else {
			oldPwd.requestFocus();
			oldPwd.mEditText.setError("Old Password must be in between 6 to 15 characters");
		}

	}

	/**
	 * A title-only dialog. Its OK button calls this activity's onClick, which dismisses it.
	 */
	public void showAlert(String message){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(message);
		builder.setPositiveButton("OK",  this);
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onClick(DialogInterface d, int which) {
		d.dismiss();
	}


	@Override
	protected void onResume() {
		super.onResume();

		if (((Application)getApplication()).getUserImageFilePath() != null) {
			
			File file = new File(((Application)getApplication()).getUserImageFilePath());
			if (file.exists()) {
				userProfileImageView.setImageDrawable(null);
				userProfileImageView.setImageURI(Uri.parse(file.getAbsolutePath()));
			}
		}
	}
}
