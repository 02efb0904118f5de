package com.ixlera.Solo;

/**
 * Shows the user notice, dialog 0, once the splash screen has been up for a moment.
 */
final class DelayedStartRunnable implements Runnable {
	private final SplashActivity activity;

	DelayedStartRunnable(SplashActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.showDialog(0);
	}
}
