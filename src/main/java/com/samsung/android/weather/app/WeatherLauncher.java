package com.samsung.android.weather.app;

/**
 * The launcher entry of the manifest (its component is the app icon that the settings switch on
 * and off). It is the splash itself, so a launch runs the splash's own work with the launch intent.
 */
public class WeatherLauncher extends WeatherBaseActivity {
}
