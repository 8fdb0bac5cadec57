package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import com.talratia.sensing.Logger;

/**
 * A motion sensor scanner.
 */
public final class MotionScanner extends BaseScanner implements SensorEventListener {

  /** The name of the scanner. */
  private static String tag = "MotionSensorScanner";

  /** The available motion sensors for this scanner. */
  public static final int[] MOTION_SENSOR_TYPES = {
    Sensor.TYPE_GRAVITY,
    Sensor.TYPE_LINEAR_ACCELERATION,
    Sensor.TYPE_GAME_ROTATION_VECTOR,
    Sensor.TYPE_MAGNETIC_FIELD,
  };

  /** Access to system services. */
  private SystemServices services = null;

  /** The trackers, used to translate sensor time into system time. */
  private Map<Integer, ClockSync> trackers;

  /**
   * The sensor readings by type. Note: these are the current readings that are not yet published as attributes.
   */
  private Map<Integer, JSONArray> readingsByType;

  /**
   * Constructs a new MotionScanner.
   * @param services Access to system services.
   */
  public MotionScanner(SystemServices services) {
    trackers = new HashMap<Integer, ClockSync>();
    readingsByType = new HashMap<Integer, JSONArray>();
    this.services = services;
    for (int s : MOTION_SENSOR_TYPES) {
      // Every listed type gets its own tracker and an empty reading array up front, so lookups by
      // a listed type never return null.
      trackers.put(s, new ClockSync());
      readingsByType.put(s, new JSONArray());
    }
  }

  /**
   * Creates a sensor reading entry for an event.
   * @param event The event.
   */
  @SuppressWarnings("unused")
  private void handleEvent(SensorEvent event) {
    // This repeats the recording logic of onSensorChanged, without its catch block.
    ClockSync tracker = trackers.get(event.sensor.getType());
    if (tracker != null) {
      if (tracker.isReady()) {
        long realTimeStamp = tracker.toEventTime(event.timestamp);
          // convert the sensor timestamp
        SensorReading sensorReading = new SensorReading(event, realTimeStamp);
        readingsByType.get(sensorReading.getSensorType()).put(new JSONArray(sensorReading.getValuesWithTimestamp()));
            // record the reading, but not publish yet
      } else {
        tracker.addSample(event.timestamp);
          // collect samples to synchronize the sensor clock
      }
    }
  }

  /**
   * Updates the registration of the motion sensors.
   * @param sensorManager The sensor manager.
   * @param activate Indicates, if the sensors shall be registered or unregistered.
   * @param delay The sampling period in microseconds.
   */
  private void updateSensorRegistration(SensorManager sensorManager, boolean activate, int delay) {
    for (int sensorType : MOTION_SENSOR_TYPES) {
      Sensor sensor = sensorManager.getDefaultSensor(sensorType);
      if (sensor == null) {
        // If no linear-acceleration sensor exists, the accelerometer is registered instead. Its
        // events carry TYPE_ACCELEROMETER, which gets a tracker and readings of its own.
        if (sensorType == Sensor.TYPE_LINEAR_ACCELERATION) {
          sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
          if (sensor != null && !trackers.containsKey(Sensor.TYPE_ACCELEROMETER)) {
            trackers.put(Sensor.TYPE_ACCELEROMETER, new ClockSync());
            readingsByType.put(Sensor.TYPE_ACCELEROMETER, new JSONArray());
          }
        }
      }
      if (sensor != null) {
        if (activate) {
          // Every motion sensor gets the same sampling period. With the default of 10000 µs, that
          // is about 100 events per second per sensor.
          sensorManager.registerListener(this, sensor, delay);
        } else {
          sensorManager.unregisterListener(this, sensor);
        }
      }
    }
  }

  /**
   * @return The name of this scanner.
   */
  @Override
  public String getName2() {
    return tag;
  }

  /**
   * Called when the scanner starts; registers the motion sensors.
   */
  @Override
  protected void onStart() {
    SensorManager sensorManager = services.getSensorManager();
    updateSensorRegistration(sensorManager, true, SensorNames.samplingPeriodUs);
  }

  /**
   * Unregisters the motion sensors and publishes the collected readings as attributes.
   */
  @Override
  protected void onStop() {
    SensorManager sensorManager = services.getSensorManager();
    // The delay argument plays no part when unregistering.
    updateSensorRegistration(sensorManager, false, SensorNames.samplingPeriodUs);
    for (Map.Entry<Integer, JSONArray> entry : readingsByType.entrySet()) {
      // Every listed type is published, with an empty array when no reading was recorded. The next
      // start records into new arrays, so a later stop publishes only its own readings.
      super.putAttribute(SensorNames.sensorTypeName(entry.getKey()), entry.getValue());
      entry.setValue(new JSONArray());
      Logger.debug("putAttribute: adding attribute: " + SensorNames.sensorTypeName(entry.getKey()));
    }
    flushAttributes();
  }

  /**
   * Called when the sensor reports an event update.
   * Remembers the event in the reading set, which will be published, when the scanner stops.
   * @param event The current sensor event.
   * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
   */
  @Override
  public void onSensorChanged(SensorEvent event) {
    try {
      if (false) {
        // never taken; only declares the exception handled below
        throw new InterruptedException();
      }
      ClockSync tracker = trackers.get(event.sensor.getType());
      if (tracker != null) {
        // Until the tracker reports ready, an event only feeds its timestamp to the tracker and is
        // not recorded.
        if (tracker.isReady()) {
          long realTimeStamp = tracker.toEventTime(event.timestamp);
            // convert the sensor timestamp
          SensorReading sensorReading = new SensorReading(event, realTimeStamp);
          readingsByType.get(sensorReading.getSensorType()).put(new JSONArray(sensorReading.getValuesWithTimestamp()));
              // record the reading, but not publish yet
        } else {
          tracker.addSample(event.timestamp);
            // collect samples to synchronize the sensor clock
        }
      }
    } catch (InterruptedException e) {
      Logger.debug("Failure to handle event.  " + e.getMessage());
      StackTraceElement[] stack = e.getStackTrace();
      for (StackTraceElement el : stack) {
        Logger.debug("Sensor Handler   " + el.toString());
      }
    }
  }

  /**
   * Ignored; accuracy changes are not tracked.
   * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
   */
  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // do nothing
  }
}
