package com.ixlera.Solo;

import android.content.DialogInterface;
import android.view.View;

/**
 * The user notice's buttons: 开始 starts the licence check, 退出 closes the app.
 */
final class LicenseDialogListener implements DialogInterface.OnClickListener {
	private final SplashActivity activity;

	LicenseDialogListener(SplashActivity activity, View view) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE)
			activity.checkLicense();
		else
			activity.finish();
	}
}
