/*
 * Runs the app's home screen: a transparent action bar with a custom menu icon, a side drawer with
 * a user block, and tiles that open flight search, trips or profile. Whether the user counts as
 * logged in is decided each time by whether the LoginView._preferenceName preferences hold a
 * "token" key, and that check drives the drawer's name text, the tile targets and which of the
 * login and logout menu items is visible. The displayed name and profile image come from the
 * Application object, which is filled from the "firstName" preference when its cached name is
 * null. Logging out sends the token through NetworkConnectivity, and the reply comes back in
 * networkConnectionCompleted, which clears the login preferences only when the status code is 200.
 */
package com.raldavex.sutitravel;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.legacy.app.ActionBarDrawerToggle;

import com.raldavex.sutitravel.travelnew.LoginView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the share, feedback and support rows, and as the receiver of the
 * logout reply from NetworkConnectivity.
 */
public class DashBoard extends Activity implements OnClickListener, NetworkConnectionCompleted {
	
	// navigation drawer
	  private DrawerLayout mDrawerLayout;
      /**
       * The drawer's content view; every open, close and isDrawerOpen call passes it to name which
       * drawer to act on.
       */
      LinearLayout _drawerPanel;
  	  private ActionBarDrawerToggle mDrawerToggle;

  	  // nav drawer title
  	  private CharSequence mDrawerTitle;

  	  // used to store app title
  	  private CharSequence mTitle;
  	  /**
  	   * Set when a logout request starts and dismissed, then nulled, in the reply callback, which
  	   * expects it to be non-null.
  	   */
  	  private ProgressDialog _progressDlg;
 	  TextView actionBarTitleTextview;
 	  ImageView navigationMenuImageView;
 	  ActionBar actionBar;
 	  private ImageView userProfileImageView;
 	  TextView userProfileNameTextView;
	

   	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
  	    // Window features must be requested before setContentView adds content, or the framework
  	    // throws; the overlay mode lets the content draw under the action bar.
  	    getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.dashboard);
		// Runs after setContentView so the crawler finds the inflated views under the content
		// root.
		FontChangeCrawler fontChanger = new FontChangeCrawler(getResources().getAssets(),"dinmedium.ttf");
		fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
		ColorDrawable colorDrawable = new ColorDrawable(Color.WHITE);
		getActionBar().setBackgroundDrawable(colorDrawable);
		// The alpha is changed on the same drawable the action bar already holds, so the bar
		// becomes fully transparent.
		colorDrawable.setAlpha(0);
		// The cast assumes the home icon's parent is a FrameLayout; the 20 px left margin moves
		// the icon in from the edge.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getActionBarImageView().getLayoutParams();
		params.leftMargin = 20;
		getActionBarImageView().setLayoutParams(params);
		// Must run before the drawer listener and the icon click listener below, because both use
		// navigationMenuImageView, which this call assigns.
		initActionBar();
	
		mTitle = mDrawerTitle = getTitle();

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.appicon1, //nav menu toggle icon
				R.string.drawer_open, // nav drawer open - description for accessibility
				R.string.drawer_close // nav drawer close - description for accessibility
		) {
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				// The menu icon sits 5 px right while the drawer is closed and 5 px left while it
				// is open.
				navigationMenuImageView.setTranslationX(5.0f);
		         
				// calling onPrepareOptionsMenu() to show action bar icons
				invalidateOptionsMenu();
			}

			public void onDrawerOpened(View drawerView) {
			    super.onDrawerOpened(drawerView); 
			    navigationMenuImageView.setTranslationX(-5.0f);
			  
			    // Each time the drawer opens, the user block is refreshed: the default avatar is
			    // shown without a token, and the name is shown only when both "token" and
			    // "firstName" exist, otherwise "Login".
			    SharedPreferences sharedPreferences = getSharedPreferences(LoginView._preferenceName , Context.MODE_PRIVATE);
				if(!sharedPreferences.contains("token")){
					userProfileImageView.setImageDrawable(getResources().getDrawable(R.drawable.userimage));
				} 
				TextView usernameTextView = (TextView)findViewById(R.id.userName);
				if(sharedPreferences.contains("token") && sharedPreferences.contains("firstName")) {
					// The preference is copied only when the cached name is null, so a name
					// already cached is kept as it is.
					if(((Application)getApplication()).getUserName() == null){
						((Application)getApplication()).setUserName(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).getString("firstName", ""));
					}
					usernameTextView.setText(((Application)getApplication()).getUserName());  
			    }else{
			    	usernameTextView.setText("Login");
			    }
			    // calling onPrepareOptionsMenu() to hide action bar icons
				invalidateOptionsMenu();
			}
		};
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		// _drawerPanel is assigned further down, but it is only read when the icon is clicked,
		// which is after onCreate has finished.
		navigationMenuImageView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (mDrawerLayout.isDrawerOpen(_drawerPanel)) {
					mDrawerLayout.closeDrawer(_drawerPanel);
				} else {
					mDrawerLayout.openDrawer(_drawerPanel);
				}
			}
		});
		
		_drawerPanel = (LinearLayout) findViewById(R.id.list_slidermenu);
		userProfileImageView = (ImageView)findViewById(R.id.userIcon);
	    RelativeLayout userDetails = (RelativeLayout)findViewById(R.id.userDetails);
	    // Tapping the user block opens the profile when a token exists, otherwise the login screen
	    // with id 1; the trips tile passes id 3 instead.
	    userDetails.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent intent;
				if(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("token")){
			    	intent = new Intent(getApplicationContext(), 
							MyProfile.class);
					startActivity(intent);
			    }else{
					intent = new Intent(getApplicationContext(), 
							LoginView.class);
					intent.putExtra("id", 1);
					startActivity(intent);
			    }     
			}
	    });	  
	    RelativeLayout flights = (RelativeLayout)findViewById(R.id.flights);
	    flights.setOnClickListener(new OnClickListener() {
			  	  
		    @Override
		    public void onClick(View v) {
		    	  Intent intent = new Intent(DashBoard.this, FlightSearch.class);
				  startActivity(intent);    
		    }
		});
		
	    RelativeLayout mytrips = (RelativeLayout)findViewById(R.id.mytrips);
	    mytrips.setOnClickListener(new OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
			   if(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("token")){
				  Intent intent = new Intent(getApplicationContext(), 
						MyTrips.class);
				  startActivity(intent);
			   }else{
				  Intent intent = new Intent(getApplicationContext(), 
						LoginView.class);
				  intent.putExtra("id", 3);
				  startActivity(intent);
			   }         	   
			}
	    });
	    
		LinearLayout share = (LinearLayout)findViewById(R.id.share);
		LinearLayout feedback = (LinearLayout)findViewById(R.id.feedback);
	    LinearLayout support  = (LinearLayout)findViewById(R.id.support);
	    
	    // All three rows dispatch to this activity's onClick(View), which tells them apart by view
	    // id.
	    share.setOnClickListener(DashBoard.this);
	    feedback.setOnClickListener(DashBoard.this);
	    support.setOnClickListener(DashBoard.this);	      
	}
   	
    @Override
    protected void onResume() {
	  // Repeats the drawer's name logic so the name is correct on return from login or profile
	  // screens, without waiting for the drawer to open.
	  super.onResume();
	  TextView usernameTextView = (TextView)findViewById(R.id.userName);
  	  if(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("token") 
				&& getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).contains("firstName")) {
		  if(((Application)getApplication()).getUserName() == null){
			  ((Application)getApplication()).setUserName(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE).getString("firstName", ""));
	  	  }
		  usernameTextView.setText(((Application)getApplication()).getUserName()); 
  	  }else{ 
          usernameTextView.setText("Login");
	  }
  	  
  	  if(((Application)getApplication()).getUserImageFilePath() != null)
  	  {
	  	  File imageFile = new File(((Application)getApplication()).getUserImageFilePath());
	  	  if(imageFile.exists()){
	  		    // Clearing the drawable first makes the ImageView reload even when the path is
	  		    // unchanged, since setImageURI skips a URI equal to the current one.
	  		    userProfileImageView.setImageDrawable(null);
	  		    userProfileImageView.setImageURI(Uri.parse(imageFile.getAbsolutePath()));
	  	  }
  	  }
      // Triggers onPrepareOptionsMenu again so the login and logout items match the current token.
      invalidateOptionsMenu();      	
	}

	private ImageView getActionBarImageView() {
		// On API levels above Honeycomb this returns the platform home icon view whose layout
		// params onCreate adjusts.
		return (ImageView) findViewById(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB ? android.R.id.home
				: 0);
	}

	/**
	 * Replaces the default title and icon with the inflated toolbar layout, stretched to fill the
	 * bar; DISPLAY_SHOW_CUSTOM alone as the display options leaves only the custom view shown.
	 */
	private void initActionBar() {
		
		actionBar = getActionBar();
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflator.inflate(R.layout.toolbar, null);
		navigationMenuImageView=(ImageView) view.findViewById(R.id.navigationMenuImageView);
		 
		actionBar.setCustomView(view, new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		// Sets the first visibility of the two items; onPrepareOptionsMenu repeats the same rule
		// on every invalidation.
		if(getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE)
				.contains("token")){
			menu.findItem(R.id.logout).setVisible(true);
			menu.findItem(R.id.login).setVisible(false);
		}else{
			menu.findItem(R.id.logout).setVisible(false);
			menu.findItem(R.id.login).setVisible(true);
		}	
		return true;
	}

	/* Called whenever we call invalidateOptionsMenu() */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// If the nav drawer is open, hide action items related to the content
		// view
		boolean drawerOpen = mDrawerLayout.isDrawerOpen(_drawerPanel);
		// While the drawer is open all three items are hidden; once it closes, the overflow
		// returns and the token again picks login or logout.
		if (drawerOpen){
			menu.findItem(R.id.action_overflow).setVisible(false);
			menu.findItem(R.id.logout).setVisible(false);
			menu.findItem(R.id.login).setVisible(false);
	    }else{
	    	menu.findItem(R.id.action_overflow).setVisible(true);
	    	if(getSharedPreferences(LoginView._preferenceName, 
	    			Context.MODE_PRIVATE).contains("token")){
				menu.findItem(R.id.logout).setVisible(true);
				menu.findItem(R.id.login).setVisible(false);
			}else{   
				menu.findItem(R.id.logout).setVisible(false);
				menu.findItem(R.id.login).setVisible(true);
			}	
	    }
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// handle item selection
		int itemId = item.getItemId();
		// The login and logout items are handled first; the separate home check below still runs,
		// and the superclass result is returned in every case.
		if (itemId == R.id.login) {
			startActivity(new Intent(this, LoginView.class));
		} else if (itemId == R.id.logout) {
			prepareLogoutCallToServer();
		}
		// Toggles the drawer the same way the custom menu icon does.
		if (item.getItemId() == android.R.id.home) {
			if (mDrawerLayout.isDrawerOpen(_drawerPanel)) {
				invalidateOptionsMenu();
				mDrawerLayout.closeDrawer(_drawerPanel);
			} else {
				invalidateOptionsMenu();
				mDrawerLayout.openDrawer(_drawerPanel);
			}
		} 
		return super.onOptionsItemSelected(item);
	}
    
	/**
	 * Builds each row's image by name: the label is lowercased, spaces and dots become underscores
	 * and "dash_" is prefixed, so "My Trips" looks up the drawable "dash_my_trips". Row views are
	 * reused through convertView.
	 */
	public class DashboardListAdapter extends BaseAdapter {
		private String[] items;
	
		public DashboardListAdapter(String[] items) {
			this.items = items;
		}
	
		@Override
		public int getCount() {
			return items.length;
		}
	
		@Override
		public Object getItem(int position) {
			return items[position];
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = inflater.inflate(R.layout.dashboard_items, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.imageView);
	
			Drawable image = null;
			// An unknown name makes getIdentifier return 0, and getDrawable then throws. The
			// exception is caught, and the row shows no image.
			try {
				String imageName = "dash_"
						+ items[position].toLowerCase().replace(" ", "_")
								.replace(".", "_");
				image = getResources().getDrawable(
						getResources().getIdentifier(imageName, "drawable",
								getPackageName()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			imageView.setImageDrawable(image);
	
			return convertView;
		}
	}
	
	private void prepareLogoutCallToServer(){
    	try {
			JSONObject jsonObject = new JSONObject();			
			// The "MyPrefs" store is wiped at once, before the server answers; the login
			// preferences are cleared only later, in the reply callback.
			SharedPreferences preferences  = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
			if (preferences != null) {
				preferences.edit().clear().commit();
			}
		    // With no stored token, an empty string is sent.
		    String token = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE)
	   		.getString("token","");
		    
			_progressDlg = SignUp.ShowCusotmDialog("Logging out...",DashBoard.this);
			_progressDlg.show();
			NetworkConnectivity _network = new NetworkConnectivity(DashBoard.this);
			// Setting the current activity is what routes the reply to this class's
			// networkConnectionCompleted.
			_network._currentActivity = DashBoard.this;
			_network._url = "wsUser/signout";

			jsonObject.put("token", token);
			jsonObject.put("deviceType", getResources().getString(R.string.deviceType)); 
			jsonObject.put("url", getResources().getString(R.string.userAgentURL));
			_network._sendingJson = jsonObject;
			_network.execute();
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	@Override
	public void onClick(View view) {	
		// Dispatches by the view id of the row that was tapped.
		if (view.getId() == R.id.flights) {
			Intent intent = new Intent(DashBoard.this, FlightSearch.class);
			startActivity(intent);
		}
		else if (view.getId() == R.id.share) {
			Intent share = new Intent();
			// Opens a chooser of apps that accept a plain text share.
			share.setAction(Intent.ACTION_SEND);
			share.setType("text/plain");
			share.putExtra(Intent.EXTRA_TEXT, "https://");
			startActivity(Intent.createChooser(share, "Share"));
		} else if (view.getId() == R.id.feedback) {
			Intent feedback = new Intent(android.content.Intent.ACTION_SEND);
			// The message/rfc822 type narrows the chooser to email apps; the recipient and CC
			// extras must be string arrays.
			feedback.setType("message/rfc822");
			feedback.putExtra(Intent.EXTRA_EMAIL,
					new String[] { "contact@example.com" });
			feedback.putExtra(Intent.EXTRA_CC,
					new String[] { "team@example.com" });
			feedback.putExtra(Intent.EXTRA_SUBJECT, "Wayfarer Feedback");
			startActivity(Intent.createChooser(feedback, "Send Feedback"));
		} else if (view.getId() == R.id.support) {
			// ACTION_DIAL opens the dialer with the number filled in but does not place the call.
			Intent support = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ "555 010 0199"));
			startActivity(support);
		}
	}
	
		
	/**
	 * Handles the logout reply. A statusCode of 200 clears the login preferences, refreshes the
	 * menu, deletes the cached profile image file and shows a toast; any other code shows the
	 * server's errorMessage; a reply without statusCode, or a null reply, shows a generic alert.
	 * If errorMessage is absent, getString throws and the exception is only printed, so no alert
	 * appears. The method always returns null.
	 */
	@Override
	public NetworkConnectionCompleted networkConnectionCompleted(JSONObject responseJsonObject, boolean isJsonObject) {
		  
		 _progressDlg.dismiss();
		 _progressDlg = null; 
		 try{
			if(responseJsonObject != null){
				if(responseJsonObject.has("statusCode")){		  
					if(responseJsonObject.getInt("statusCode") == 200){  
						SharedPreferences preferences = getSharedPreferences(LoginView._preferenceName, Context.MODE_PRIVATE); 
	    		        preferences.edit().clear().commit();
	    		        this.invalidateOptionsMenu();
	    		        
	    		        // A null or empty image path skips file deletion.
	    		        if(((Application)getApplication()).getUserImageFilePath()!= null && 
	    		        		!((Application)getApplication()).getUserImageFilePath().equalsIgnoreCase("")){
	    		        	File file = new File(((Application)getApplication()).getUserImageFilePath());
		    				 if(file.exists()){
		    					 file.delete(); 
		    					 Log.i("", "File deleted successfully");
		    				 }
	    		         }  
						Toast.makeText(getApplicationContext(), "Logged out successfully", Toast.LENGTH_LONG).show();
					}else{
						showAlert("Fail!", responseJsonObject.getString("errorMessage"));	
						
					}
				}else {
					showAlert("Fail!","Unable to process the request. Please try again later.");
				}
			}else {
				showAlert("Fail","Unable to process the request. Please try again later.");
			}
		 }catch(JSONException e){
			  e.printStackTrace();
		 }
		 return null; 
    }
	 
	/**
	 * Shows a one-button alert; the null listener on OK just dismisses it.
	 */
	private void showAlert(String title, String msg) {
		final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				DashBoard.this);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setPositiveButton("OK", null);
		alertDialogBuilder.create().show();
   }
}
