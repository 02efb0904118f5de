package com.ixlera.Solo;

import android.view.View;

/**
 * The splash screen's start button: starts the licence check.
 */
final class StartClickListener implements View.OnClickListener {
	private final SplashActivity activity;

	StartClickListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.checkLicense();
	}
}
