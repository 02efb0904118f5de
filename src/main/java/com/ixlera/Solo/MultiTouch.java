package com.ixlera.Solo;

import android.os.Build;

/**
 * Multi-touch support, which needs Android 2.0 or later.
 */
public final class MultiTouch {
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR;
	}
}
