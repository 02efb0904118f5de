package com.ixlera.Solo;

/**
 * Receives the licence checker's answer and hands it to the splash screen's UI thread.
 */
final class LicenseResultListener implements com.android.vending.licensing.p {
	private final SplashActivity activity;

	LicenseResultListener(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void a(int code, String message) {
		SplashActivity.postLicenseResult(activity, code, message);
	}
}
