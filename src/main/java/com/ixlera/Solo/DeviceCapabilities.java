package com.ixlera.Solo;

import android.os.Build;

/**
 * What the device's Android version allows.
 */
public final class DeviceCapabilities {
	/** Advanced haptics need Android 2.1 or later. */
	public static boolean supportsAdvancedHaptics = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1;
}
