package com.ixlera.Solo;

/**
 * Settings that the screens share while the app runs.
 */
public final class GlobalSettings {
	public static final GlobalSettings settings = new GlobalSettings();

	public boolean accelerometerAvailable;
	public boolean hapticsEnabled;
}
