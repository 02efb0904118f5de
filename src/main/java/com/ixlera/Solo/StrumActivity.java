package com.ixlera.Solo;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

/**
 * The strum screen. It notes whether the device has an accelerometer; its menu opens the
 * settings.
 */
public class StrumActivity extends Activity {
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		GlobalSettings.settings.accelerometerAvailable =
				sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("设置");
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		startActivity(new Intent(this, SettingsActivity.class));
		return true;
	}
}
