/*
 * Shows either the terms page or the privacy page in a WebView that has JavaScript enabled, chosen
 * by the "click" intent extra. A contextual action mode serves as the title bar. Closing that mode
 * runs onDestroyActionMode, which clears the field and finishes the activity.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.ActionMode.Callback;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WebViewActivity extends Activity {

	ActionMode _actionMode;
	private TextView tv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		// startActionMode calls onCreateActionMode, which returns true so the mode actually
		// starts; its title is set below.
		_actionMode = startActionMode(_actionModeCallback);
		WebView webView = (WebView) findViewById(R.id.webView1);
		// Setting a WebViewClient keeps page navigation inside this view instead of handing links
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		String click = getIntent().getStringExtra("click");
		// The comparison ignores case, and any value other than "opentermsandconditions" shows the
		// privacy page.
		if (click.equalsIgnoreCase("opentermsandconditions")) {
			_actionMode.setTitle("TERMS & CONDITIONS");
			webView.loadUrl("https://www.travelsite.example/flight/#/site-footer/terms");
			System.out.println("WebViewActivity.onCreate" + webView.getUrl());
		} else {
			_actionMode.setTitle("PRIVACY POLICY");
			webView.loadUrl("https://www.travelsite.example/flight/#/site-footer/privacy");
			System.out.println("WebViewActivity.onCreate" + webView.getUrl());
		}
	}

	private void customizeCAB() {
		// getIdentifier returns 0 when the platform has no such id, so the lookups below are
		// skipped in that case.
		int closeButtonId = Resources.getSystem().getIdentifier("action_mode_close_button", "id", "android");
		if (closeButtonId != 0) {
			View closeButton = findViewById(closeButtonId);
			if (closeButton != null) {
				// The cast assumes the close button is a LinearLayout; its second child is taken
				// as the text label, which is then hidden.
				View closeLabel = ((LinearLayout) closeButton).getChildAt(1);
				if (closeLabel != null) {
					tv = (TextView) closeLabel;
					tv.setText("Close");
					tv.setTextColor(Color.WHITE);
					tv.setVisibility(View.GONE);
				}
			}
		}

	}

	private Callback _actionModeCallback = new Callback() {
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			return true;
		}

		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			// Returning false tells the framework that the action mode's menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			return false;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode) {
			_actionMode = null;
			finish();
		}
	};
}
