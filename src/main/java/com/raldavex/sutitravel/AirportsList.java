/*
 * Lets the user search airports by typing and returns the chosen one to the calling activity. Once
 * the search box holds at least three characters, a SearchTask sends the trimmed text to the
 * server, parses the reply with SearchDataModel and fills the ListView through MySearchAdapter.
 * Tapping a row puts that airport's code, city, name and country code into the result and
 * finishes. The text watcher writes searchString and the task reads it, and searchList is both the
 * adapter's data and the source read on a row tap.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;

public class AirportsList extends Activity{

	private Dialog _progressDialog;
	ListView _mListView;
	EditText search;
	protected static boolean _fastScrollEnabled = true;
	String _filterString;
	TextView emptyText;
	ArrayList<SearchModel> searchList;
	String url;
	String searchString;
	SearchDataModel searchDataModel;
	TextView noRecordsFound;
	ProgressDialog progressDialog;
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		progressDialog = new ProgressDialog(AirportsList.this,
				ProgressDialog.THEME_HOLO_LIGHT);
		progressDialog.setIndeterminate(false);
		progressDialog.setCanceledOnTouchOutside(false);
  
		Customer._currentLocation = false;
		// The encoded search text is appended to this URL in doInBackground, so it must end with
		// the query parameter name.
		url = getResources().getString(R.string.connectionUrl)+ "b2c/airport?searchString=";
		setContentView(R.layout.indexablelistview);
		FontChangeCrawler fontChanger = new FontChangeCrawler(getAssets(), "dinmedium.ttf");
		// Must run after setContentView, because the crawler walks the view tree under the content
		// root to apply the font.
		fontChanger.replaceFonts((ViewGroup)this.findViewById(android.R.id.content));
		_mListView = (ListView) findViewById(R.id.listview);
		_fastScrollEnabled = true;
		search = (EditText) findViewById(R.id.search);
		noRecordsFound =(TextView) findViewById(R.id.noRecordsFound);
		searchList = new ArrayList<SearchModel>();
		search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				 System.out.println("on text chnge text: " + s.toString());
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				 System.out.println("before text chnge text: " + s.toString());
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				Customer._currentLocation = false;
				// Searches fire only from three characters: "lo" sends nothing, "lon" sends a
				// request. Each qualifying change starts its own task.
				if(search.getText().length()>=3){
					// Stored in a field because SearchTask reads searchString rather than the text
					// passed to doSearch.
					searchString = search.getText().toString().trim();
					doSearch(s.toString());
					 System.out.println("after text chnge text: " + s.toString());
				}
			}
		});
		
		_mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent();
				// position indexes searchList, the same list the adapter shows, so the tapped row
				// and the entry read here match.
				i.putExtra("AIRPORT",searchList.get(position).getAirportCode());
				i.putExtra("CITYNAME",searchList.get(position).getCityName());
				i.putExtra("AIRPORTNAME",searchList.get(position).getAirportName());
				i.putExtra("AIRPORTCOUNTRY",searchList.get(position).getCountryCode());
				setResult(2, i);
				finish();//finishing activity
			}
		});
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Finishing here sets no result, so the caller gets the default cancelled result and no
		// extras.
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void doSearch(String text){
		startSearchTask();
       
}
	public void startSearchTask() {
		new SearchTask().execute();
	}
	
	/**
	 * Runs the request off the UI thread, showing the progress dialog from before the request
	 * until the reply is handled.
	 */
	public class SearchTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog.setMessage("Please wait...");
			progressDialog.show();
		}
		@Override
		protected String doInBackground(Void... params) {
			// Stays "Unavailable" unless the reply is non-empty, not "Unavailable" in any case,
			// and parses without throwing. Any exception also leaves "Unavailable".
			String responseMessage = "Unavailable";
			try {
				String req = url+URLEncoder.encode(searchString, "UTF-8");
				 String response = CustomHttpClient.executeHttpGet(req);
				 if (!response.equalsIgnoreCase("Unavailable") && !response.equals("")) {
					 // Assigned on the background thread and read in setDataToList on the UI
					 // thread after onPostExecute.
					 searchDataModel =  new SearchDataModel(response, AirportsList.this);
					 responseMessage = "success";
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseMessage;
		}

		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			progressDialog.dismiss();
			// Only a successful reply touches the list; any other result leaves the previous
			// results on screen.
			if (response.equalsIgnoreCase("success")) {
				setDataToList();
			}
			else if (response.equalsIgnoreCase("Fail")) {
				}
			else if (response.equalsIgnoreCase("Unavailable")) {
			}
		}
		
		public void setDataToList()
		{
			
			// Clears and refills the same list object rather than replacing it, because the item
			// click listener reads searchList.
			searchList.clear();
			searchList.addAll(searchDataModel.getSearchObjects());
			MySearchAdapter adapter = new MySearchAdapter(getApplicationContext(), searchList);
			_mListView.setAdapter(adapter);
			// The adapter is rebuilt on every search, and noRecordsFound is shown whenever it
			// holds no rows.
			_mListView.setEmptyView(noRecordsFound);
			adapter.notifyDataSetChanged();
		}

	}

}
