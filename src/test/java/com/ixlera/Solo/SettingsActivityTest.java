package com.ixlera.Solo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.ixlera.libs.Factory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	private String noticeAfterSetting(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowAlertDialog.getLatestDialog() == null ? null : shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	@Test
	public void strumScreenNotesTheAccelerometerAndItsMenuOpensSettings() {
		StrumActivity strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
		assertFalse(GlobalSettings.settings.accelerometerAvailable);

		shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		strum = Robolectric.buildActivity(StrumActivity.class).setup().get();
		assertTrue(GlobalSettings.settings.accelerometerAvailable);
		assertTrue(shadowOf(strum).clickMenuItem(0));
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(strum).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void accelerometerOptionFollowsTheDevice() {
		GlobalSettings.settings.accelerometerAvailable = true;
		assertTrue(Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("StrumOnAccelerometer").isEnabled());
		GlobalSettings.settings.accelerometerAvailable = false;
		Preference accel = Robolectric.buildActivity(SettingsActivity.class).setup().get().findPreference("StrumOnAccelerometer");
		assertFalse(accel.isEnabled());
		assertEquals("重力感应传感器无法使用", accel.getSummary());
	}

	@Test
	public void chordSelectionFollowsMultiTouch() {
		prefs.edit().putBoolean("多点触控", true).putBoolean("StrumOnChordSelection", true).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		CheckBoxPreference chord = (CheckBoxPreference) settings.findPreference("StrumOnChordSelection");
		assertFalse(chord.isChecked() || chord.isEnabled());
		assertNull(ShadowAlertDialog.getLatestDialog());

		assertNull(noticeAfterSetting("多点触控", false));
		assertTrue(chord.isEnabled());
		assertEquals("多点触控", noticeAfterSetting("多点触控", true));
		assertFalse(chord.isEnabled());
	}

	@Test
	public void audioNoticeShowsOnlyWhenSwitchedOnAndIntegrityCheckIsRemoved() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertNull(settings.findPreference("IntegrityCheck"));
		assertNull(noticeAfterSetting("AudioProcessing", false));
		assertEquals("音频加工", noticeAfterSetting("AudioProcessing", true));
	}

	@Test
	public void hapticsAreTurnedOffWhereUnsupported() {
		DeviceCapabilities.supportsAdvancedHaptics = false;
		GlobalSettings.settings.hapticsEnabled = true;
		try {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			assertFalse(settings.findPreference("Haptics_Enabled").isEnabled());
			assertFalse(settings.findPreference("AdvancedHaptics").isEnabled());
			assertFalse(GlobalSettings.settings.hapticsEnabled);
		} finally {
			DeviceCapabilities.supportsAdvancedHaptics = true;
		}
	}

	@Test
	public void leavingTheScreenStopsTheOfferEngine() {
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
		assertFalse(Factory.isStop);
		controller.pause();
		assertTrue(Factory.isStop);
	}
}
