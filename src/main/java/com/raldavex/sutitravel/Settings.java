/*
 * Shows a settings screen whose one button opens ChangePassword. It gives the action bar a black
 * background, an up arrow and a padded home icon, applies a bold font across the views, and closes
 * when the home item is tapped.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class Settings  extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);

		FontChangeCrawler fontAppliier = new FontChangeCrawler(getAssets(),"MyriadPro-Bold.otf");
		// Runs after setContentView, because the content views exist only from that point.
		fontAppliier.replaceFonts((ViewGroup) this.findViewById(android.R.id.content));


		getActionBar().setTitle("Settings");

		ImageView view = (ImageView)this.findViewById(android.R.id.home);
		// The cast assumes the home icon sits in a FrameLayout; the margins and padding add 10
		// pixels around it.
		FrameLayout.LayoutParams params = (android.widget.FrameLayout.LayoutParams) view.getLayoutParams();
		params.bottomMargin = 0;
		params.topMargin = 0;
		params.rightMargin = 10;
		params.leftMargin = 10;
		view.setPadding(10, 10, 10, 10);
		view.setLayoutParams(params);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

		Button changepassword=(Button)findViewById(R.id.changepwd);
		changepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),ChangePassword.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// finish() does not end the method; the item still goes to super, and the return value
			// comes from there.
			finish();
		}
		return super.onOptionsItemSelected(item);
	}
}
