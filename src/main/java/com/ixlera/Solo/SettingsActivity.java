package com.ixlera.Solo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ixlera.libs.Factory;

/**
 * Preference screen that turns off options the device cannot support and keeps the chord-selection
 * strum option in step with the stored multi-touch value.
 */
public class SettingsActivity extends CrashHandledPrefActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	static {
		// Loading this class calls MultiTouch.isSupported() once. Any Throwable it raises,
		// including a linkage error, is swallowed so that it cannot stop this class from loading.
		try {
			MultiTouch.isSupported();
		} catch (Throwable x) {
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		addPreferencesFromResource(R.xml.preferences);
		
		Preference accelController = findPreference("StrumOnAccelerometer");
		
		boolean accelIsEnabled = GlobalSettings.settings.accelerometerAvailable;
		// Only the enabled state and summary change here; the stored accelerometer value is left
		// as it is.
		accelController.setEnabled(accelIsEnabled);
		
		if (!accelIsEnabled){
			final String ACCEL_DISABLED_COMMENT = "重力感应传感器无法使用";
			accelController.setSummary(ACCEL_DISABLED_COMMENT);
		}
		
		CheckBoxPreference multiTouch = (CheckBoxPreference) findPreference("多点触控");
		// When multi-touch is unsupported, the stored value is forced to false and committed, so
		// every reader of this key sees multi-touch off.
		if (!MultiTouch.isSupported()){
			multiTouch.setEnabled(false);
			multiTouch.setChecked(false);
			multiTouch.setSummary("不可用，多点触控模式仅支持 Android 2.0 以上设备");
			multiTouch.getEditor().commit();
		}
		
		if (!DeviceCapabilities.supportsAdvancedHaptics){
			CheckBoxPreference hapticPref = (CheckBoxPreference)findPreference("Haptics_Enabled");
			hapticPref.setEnabled(false);
			hapticPref.setChecked(false);
			hapticPref.getEditor().commit();
			// The in-memory setting is cleared as well, because the checkbox only writes the
			// stored preference.
			GlobalSettings.settings.hapticsEnabled = false;
			
			PreferenceScreen hapticScreen = (PreferenceScreen) findPreference("AdvancedHaptics");
			hapticScreen.setEnabled(false);
			hapticScreen.setSummary("不可用，高级触觉反馈仅支持 Android 2.1+");
			hapticScreen.getEditor().commit();
		}
		
		// The integrity check option is always removed from the screen, whatever the device
		// supports.
		PreferenceCategory pc = (PreferenceCategory)findPreference("OtherSettings");
		CheckBoxPreference intcheck = (CheckBoxPreference)findPreference("IntegrityCheck");
		pc.removePreference(intcheck);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		// The listener is registered before the first sync, so later changes also reach
		// updateChordSelectionPref.
		prefs.registerOnSharedPreferenceChangeListener(this);
		// Passing false keeps the first sync from showing the multi-touch notice.
		updateChordSelectionPref(false, prefs);
	}

	@Override
	public final void resetAdState() {
		Factory.setStop();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		super.onCreateDialog(id);
		Dialog dialog = null;
		switch (id) {
		case 1:
			View view = LayoutInflater.from(this).inflate(
					R.layout.notice_multitouch,
					(ViewGroup) findViewById(R.id.notice_root));
			dialog = new AlertDialog.Builder(this).setView(view)
					.setTitle("多点触控")
					.setPositiveButton(android.R.string.ok, null).create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
			
		case 2:
			view = LayoutInflater.from(this).inflate(R.layout.notice_audio,
					(ViewGroup) findViewById(R.id.notice_root));
			dialog = new AlertDialog.Builder(this).setView(view)
					.setTitle("音频加工").setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
			
		case 3:
			view = LayoutInflater.from(this).inflate(R.layout.notice_integrity_check,
					(ViewGroup) findViewById(R.id.notice_root));
			dialog = new AlertDialog.Builder(this).setView(view)
					.setTitle("检查完整性").setPositiveButton(android.R.string.ok, null)
					.create();
			dialog.getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			break;
		}
		return dialog;
	}

	/**
	 * showNotice says whether to show the multi-touch notice. While multi-touch is stored as on, the
	 * option is unchecked and disabled. Otherwise it is re-enabled, but its checked state is not
	 * restored.
	 */
	private void updateChordSelectionPref(boolean showNotice, SharedPreferences sharedpreferences) {
		CheckBoxPreference preference = (CheckBoxPreference) findPreference("StrumOnChordSelection");
		if(sharedpreferences.getBoolean("多点触控", false)) {
			preference.setEnabled(false);
			preference.setChecked(false);
			preference.setSummary("无法在多点触控模式下使用");
			if(showNotice)
				try {
					// A failure to show the notice is ignored, so it cannot interrupt handling of
					// the preference change.
					showDialog(1);
				} catch(Exception exception) { }
		} else {
			preference.setEnabled(true);
			preference.setSummary("当选中和弦栏的和弦时立即弹奏");
		}
	}

	@Override
	public void onSharedPreferenceChanged(
			SharedPreferences sharedpreferences, String key) {
		if (key.equals("多点触控"))
			updateChordSelectionPref(true, sharedpreferences);
		// Notices appear only when an option is switched on, never when it is switched off.
		if (key.equals("AudioProcessing") && sharedpreferences.getBoolean("AudioProcessing", false))
			try {
				showDialog(2);
			} catch(Exception exception) { }
		if (key.equals("IntegrityCheck") && sharedpreferences.getBoolean("IntegrityCheck", false))
			try {
				showDialog(3);
			} catch(Exception exception) { }
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Factory.runOfferEngine(this);
	}

	@Override
	protected void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this);
		super.onDestroy();
	}
}
