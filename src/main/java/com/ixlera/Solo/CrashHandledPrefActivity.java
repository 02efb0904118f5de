package com.ixlera.Solo;

import android.preference.PreferenceActivity;

/**
 * Base of the app's preference screens. Leaving the screen resets the offer engine's state.
 */
public abstract class CrashHandledPrefActivity extends PreferenceActivity {
	public abstract void resetAdState();

	@Override
	protected void onPause() {
		super.onPause();
		resetAdState();
	}
}
