package com.ixlera.Solo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ixlera.libs.Factory;

/**
 * Splash screen that shows the version and starts StrumActivity. It also holds the license check
 * and its dialogs.
 */
public class SplashActivity extends CrashHandledActivity {
	private static final byte[] salt = {
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
	};
	private com.android.vending.licensing.s licenseChecker;
	private com.android.vending.licensing.p licenseCallback;
	
	public static int retryLimit = 4;

	Button startButton;
	Handler handler = new Handler();

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.splash);
		TextView smallprint = (TextView) findViewById(R.id.smallprint);
		startButton = (Button) findViewById(R.id.start_button);
		startButton.setOnClickListener(new StartClickListener(this));

		// If the version lookup fails, the small print stays unset and the splash screen carries
		// on.
		try {
			String version = getPackageManager().getPackageInfo(
					"com.ixlera.Solo", 0).versionName;
			smallprint.setText("版本 " + version
					+ "\nCopyright © 2010 Alex Sample");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The delayed start is posted through the view's queue and runs 500 ms after creation.
		smallprint.postDelayed(new DelayedStartRunnable(this), 500);
	}

	public final void startStrumActivity() {
		final Intent i = new Intent(this, StrumActivity.class);
		startActivity(i);
	}

	public final void checkLicense() {
		final String deviceId = Settings.Secure.getString(this
				.getContentResolver(), Settings.Secure.ANDROID_ID);
		licenseCallback = new LicenseResultListener(this);
		com.android.vending.licensing.AESObfuscator obf = new com.android.vending.licensing.AESObfuscator(
				salt,
				// The Android package name
				getPackageName(), deviceId);
		licenseChecker = new com.android.vending.licensing.s(
				this,
				new com.android.vending.licensing.ServerManagedPolicy(this, obf),
				// Your public licensing key
				"YOUR_BASE64_PUBLIC_KEY",
				"InitDataBase");
		licenseChecker.a(licenseCallback);
	}

	// Hands a license check result to the UI thread
	static void postLicenseResult(SplashActivity activity, int code, String message) {
		// The application context is handed on rather than the activity.
		Context applicationContext = activity.getApplicationContext();
		activity.handler.post(new LicenseResultRunnable(activity, message, code, applicationContext));
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful check continues to the StrumActivity
		if (requestCode == 5) {
			if (resultCode == RESULT_OK) {
				startActivity(new Intent(SplashActivity.this,
						StrumActivity.class));
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "Mobiroo license check failed",
						Toast.LENGTH_LONG).show();
				finish();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = super.onCreateDialog(id);
		if (dialog == null) {
			if (id == 0) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.notice,
						(ViewGroup) findViewById(R.id.notice_root));
				LicenseDialogListener licenseDialogListener = new LicenseDialogListener(
						this, view);

				dialog = new AlertDialog.Builder(this).setView(view)
						.setTitle("用户须知").setPositiveButton("开始",
								licenseDialogListener).setNegativeButton(
								"退出", licenseDialogListener).create();
			}
			if (id == 1) {
				View view = LayoutInflater.from(this).inflate(
						R.layout.unlicensed,
						(ViewGroup) findViewById(R.id.unlicensed_root));
				final Context c = this.getApplicationContext();
				UnlicensedDialogListener unlicensedDialogListener = new UnlicensedDialogListener(
						this, c);

				dialog = new AlertDialog.Builder(this).setView(view)
						.setPositiveButton("再试", unlicensedDialogListener)
						.setNeutralButton("购买", unlicensedDialogListener)
						.setNegativeButton("退出", unlicensedDialogListener)
						.create();
			}
		}
		// Every dialog returned here, including one from super, is given full-screen window flags.
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		return dialog;
	}

	@Override
	public final void retryLicenseCheck() {
		// This does nothing until checkLicense has created a checker.
		if (licenseChecker != null)
			licenseChecker.a();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen after it has been stopped closes it instead of showing the
		// splash again.
		finish();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only after the first creation.
		Factory.runOfferEngine(this);
	}
}
