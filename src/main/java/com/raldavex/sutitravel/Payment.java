/*
 * Displays the payment screen layout and adds no behaviour of its own.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.os.Bundle;

public class Payment extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.payment);
	}
}
