/*
 * Shows a full-screen splash image that fades in and then fades out, waits SPLASHTIME, then opens
 * the dashboard and finishes. The order comes from the animation listeners: the end of the fade-in
 * starts the fade-out, and the end of the fade-out posts the delayed start on splashHandler.
 * onDestroy drops that pending post.
 */
package com.raldavex.sutitravel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.raldavex.sutitravel.travelnew.ActivityDashboard;

public class SplashActivity extends Activity {

	/**
	 * The delay in milliseconds, 1.8 seconds, between the end of the fade-out and the start of the
	 * dashboard.
	 */
	private static final long SPLASHTIME = 1800;
	private Handler splashHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.splash);
		final ImageView splashImage = (ImageView) findViewById(R.id.splash);
		final ImageView logo = (ImageView) findViewById(R.id.logo);
		final Animation animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.fadein);
		final Animation animationFadeOut = AnimationUtils.loadAnimation(this, R.anim.fadeout);
		animationFadeIn.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				splashImage.startAnimation(animationFadeOut);
			}
		});
		animationFadeOut.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				splashHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// finish() removes the splash from the back stack, so pressing back from
						// the dashboard does not return to it.
						Intent i = new Intent(SplashActivity.this, ActivityDashboard.class);
						startActivity(i);
						finish();
					}
				}, SPLASHTIME);
			}
		});
		splashImage.startAnimation(animationFadeIn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A splash left before its delay ends starts no dashboard.
		splashHandler.removeCallbacksAndMessages(null);
	}

}
