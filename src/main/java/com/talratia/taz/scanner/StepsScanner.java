/*
 * Counts the steps taken during a scan, using the step counter sensor. onStart registers for step
 * events, and the first event sets the base reading. Each later event reports the current reading
 * minus that base. onStop unregisters and flushes.
 */
package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.talratia.sensing.Logger;

public final class StepsScanner extends BaseScanner implements SensorEventListener {
	private final static String name = "StepsScanner";
	private SystemServices scanContext = null;
	private Sensor stepSensor = null;
	private int baseSteps  = -1;

	public StepsScanner(SystemServices scanContext)
	{
		this.scanContext = scanContext;
		// Without this sensor, isAvailable is false and the scanner is never added.
		this.stepSensor = this.scanContext.getSensorManager().getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
	}

	public final String getName2() {
		return name;
	}

	protected final void onStart() {
		if (this.stepSensor != null) {
			// Uses the shared sampling period that DeviceScanner sets before it builds scanners.
			scanContext.getSensorManager().registerListener(this, this.stepSensor, SensorNames.samplingPeriodUs);
		} else {
			Logger.error("putAttribute: stepSensor is null. STEP_COUNTER attribute will not be added");
		}
	}

	protected final void onStop() {
		if (this.stepSensor != null) {
			scanContext.getSensorManager().unregisterListener(this, this.stepSensor);
		}
		// Unregistering first keeps events from adding a count after the flush.
		flushAttributes();
	}

	public final boolean isAvailable() {
		return this.stepSensor != null;
	}

	public final void onAccuracyChanged(Sensor sensor, int accuracy) {}

	public final void onSensorChanged(SensorEvent event)
	{
		Sensor sensor = event.sensor;

		if (sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
			int steps = (int)event.values[0];
			if (this.baseSteps == -1) {
				// Example: a first reading of 1520 becomes the base and reports 0; a later reading
				// of 1534 reports 14.
				this.baseSteps = steps;
			}
			super.putAttribute("STEP_COUNTER", steps - this.baseSteps);
		}
	}

}
