package com.ixlera.Solo;

import android.app.Activity;

/**
 * Base of the app's licence-checked screens.
 */
public abstract class CrashHandledActivity extends Activity {
	public abstract void retryLicenseCheck();
}
