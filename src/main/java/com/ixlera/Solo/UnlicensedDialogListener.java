package com.ixlera.Solo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * The unlicensed dialog's buttons: 再试 checks again, 购买 opens the app's market page, 退出
 * closes the app.
 */
final class UnlicensedDialogListener implements DialogInterface.OnClickListener {
	private final SplashActivity activity;
	private final Context context;

	UnlicensedDialogListener(SplashActivity activity, Context context) {
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.retryLicenseCheck();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			Intent market = new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + context.getPackageName()));
			market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(market);
		} else {
			activity.finish();
		}
	}
}
