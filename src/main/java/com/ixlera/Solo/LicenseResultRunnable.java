package com.ixlera.Solo;

import android.content.Context;
import android.widget.Toast;

/**
 * Acts on a licence check result on the UI thread: a licensed app goes on to the strum screen,
 * any other answer shows the unlicensed dialog, 1.
 */
final class LicenseResultRunnable implements Runnable {
	static final int LICENSED = 0;

	private final SplashActivity activity;
	private final String message;
	private final int code;
	private final Context context;

	LicenseResultRunnable(SplashActivity activity, String message, int code, Context context) {
		this.activity = activity;
		this.message = message;
		this.code = code;
		this.context = context;
	}

	@Override
	public void run() {
		if (code == LICENSED) {
			activity.startStrumActivity();
			return;
		}
		if (message != null)
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		activity.showDialog(1);
	}
}
