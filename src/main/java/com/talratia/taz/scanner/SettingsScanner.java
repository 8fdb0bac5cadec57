/*
 * Takes a one-time snapshot when started: audio state, screen brightness, orientation, motion
 * sensor descriptions and display metrics. It flushes the snapshot when stopped. Nothing is read
 * again during the scan window.
 */
package com.talratia.taz.scanner;

import android.content.ContentResolver;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.talratia.sensing.Logger;

final class SettingsScanner extends BaseScanner {
	private static String name = "SettingsScanner";

	private SystemServices scanContext = null;

	SettingsScanner(SystemServices scanContext) {
		this.scanContext = scanContext;
	}

	public final String getName2() {
		return name;
	}

	protected final void onStart() {
		AudioManager audioManager = this.scanContext.getAudioManager();
		// Ringer mode, orientation and densityDpi are stored as the platform's int values, not as
		// names.
		super.putAttribute("ringerMode", audioManager.getRingerMode());
		super.putAttribute("isMusicActive", audioManager.isMusicActive());
		super.putAttribute("isWiredHeadsetConnected", audioManager.isWiredHeadsetOn());
		super.putAttribute("streamRingVolume", audioManager.getStreamVolume(AudioManager.STREAM_RING));
		super.putAttribute("streamMusicVolume", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));

		ContentResolver conResolver= scanContext.getContext().getContentResolver();
		try {
			// A brightness setting that cannot be found throws SettingNotFoundException; only this
			// attribute is skipped.
			super.putAttribute("screenBrightness", Settings.System.getInt(conResolver, "screen_brightness"));
		} catch (Settings.SettingNotFoundException ex) {
			Logger.error("putAttribute: Failure to add screenBrightness attribute.   " + ex.getMessage());
		}

		super.putAttribute("orientation", scanContext.getContext().getResources().getConfiguration().orientation);

		// Uses MotionScanner's list of sensor types, so the sensors described here follow that
		// list. Each key comes from SensorNames.sensorTypeName, and each value is the sensor's
		// toString text.
		for (int sensorType : MotionScanner.MOTION_SENSOR_TYPES) {
			SensorManager sensorManager = scanContext.getSensorManager();
			Sensor sensor = sensorManager.getDefaultSensor(sensorType);
			// Linear acceleration falls back to the accelerometer. The fallback sensor is still
			// stored under linear acceleration's name.
			if ((sensor == null) && (sensorType == Sensor.TYPE_LINEAR_ACCELERATION)) {
				sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			}
			// A type with no default sensor, even after the fallback, is logged and left out.
			if (sensor != null) {
				super.putAttribute(SensorNames.sensorTypeName(sensorType), sensor.toString());
			} else {
				Logger.error("putAttribute: Failure to add sensor attribute:  " + SensorNames.sensorTypeName(sensorType));
			}
		}

		// display metrics
		DisplayMetrics metrics = scanContext.getContext().getResources().getDisplayMetrics();
		super.putAttribute("heightPixels", metrics.heightPixels);
		super.putAttribute("widthPixels", metrics.widthPixels);
		// xdpi and ydpi are float values; the other display attributes are ints.
		super.putAttribute("xdpi", metrics.xdpi);
		super.putAttribute("ydpi", metrics.ydpi);
		super.putAttribute("densityDpi", metrics.densityDpi);
	}


	protected final void onStop() {
		flushAttributes();
	}

}
