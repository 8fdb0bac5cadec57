package com.talratia.taz.scanner;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.talratia.sensing.Logger;

/**
 * The Environment scanner collects the samples from various sensors, which provide the data on different
 * environmental conditions, such as temperature, pressure, and light, and also publishes the attributes
 * with the collected values. The attribute names match the names of the sensors.
 */
public final class EnvironmentScanner extends BaseScanner {

  /** The name of the environment scanner. */
  private static String tag = "EnvironmentScanner";

  /** Access to system services. */
  private SystemServices services = null;

  /** The list of available sensors. */
  private List<Sensor> availableSensors;

  /** The list of the registered sensors. */
  private List<Sensor> registeredSensors;

  /** The readings collected from the available sensors. */
  private JSONObject readings = new JSONObject();

  /** The sensor listener. */
  private SensorListener listener;

  /**
   * Listens to the environment sensors and remembers their readings.
   */
  private final class SensorListener implements SensorEventListener {

    /**
     * @see android.hardware.SensorEventListener#onAccuracyChanged(android.hardware.Sensor, int)
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
      // ignore
    }

    /**
     * A method called in case of any sensor change.
     * Builds a map of collected data and checks if all available sensors have delivered the data,
     * i.e. their samples. If they all did, the attributes are built out of these samples.
     * @see android.hardware.SensorEventListener#onSensorChanged(android.hardware.SensorEvent)
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
      float[] data = event.values;
      // The framework may reuse the event and its values array, so the values are copied into
      // boxed Floats before the callback returns.
      List values = new ArrayList<Float>(data.length);
      for (float datum : data) {
          values.add(Float.valueOf(datum));
      }
      JSONArray sensorValues = new JSONArray(values);
      try {
	      // Readings are keyed by sensor type name, so repeated events from one sensor overwrite
	      // its entry. The key count therefore tracks how many distinct sensors have reported.
	      readings.put(SensorNames.sensorTypeName(event.sensor.getType()), sensorValues);
      } catch (JSONException e) { }
      // This is reached once every available sensor has reported at least once. With no available
      // sensors, no events arrive and it is never reached.
      if (readings.length() == availableSensors.size()) {
          // all the available sensors have reported their data
        unregisterAllSensors();
        publishReadings();
      }
    }
  }

  /**
   * Publishes the remembered readings as attributes to the attribute sink.
   */
  protected void publishReadings() {
    // Attributes are rebuilt only when some sensor has a reading. Otherwise the existing
    // attribute set stays as it is.
    if (readings.length() > 0) {
      super.resetAttributes();
      for (Iterator<String> iterator = readings.keys(); iterator.hasNext();) {
        String key = iterator.next();
        try {
          super.putAttribute(key, (JSONArray) readings.get(key));
          Logger.debug("putAttribute: adding Environment scanner key: " + key);
        } catch (JSONException e) {
          Logger.warn("putAttribute: Environment scanner, key: " + key + "  was not found");
        }
      }
    }
  }

  /**
   * Constructs an EnvironmentScanner.
   * @param services Access to system services.
   */
  public EnvironmentScanner(SystemServices services) {
    this.services = services;
    SensorManager sm = this.services.getSensorManager();
    // Only ambient temperature, light and pressure are considered. Sensors the device lacks are
    // skipped, so the list holds zero to three entries.
    availableSensors = new ArrayList<Sensor>();
    registeredSensors = new ArrayList<Sensor>();
    Sensor s;
    s = sm.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE);
    if (s != null) {
      availableSensors.add(s);
    }
    s = sm.getDefaultSensor(Sensor.TYPE_LIGHT);
    if (s != null) {
      availableSensors.add(s);
    }
    s = sm.getDefaultSensor(Sensor.TYPE_PRESSURE);
    if (s != null) {
      availableSensors.add(s);
    }
    listener = new SensorListener();
  }

  /**
   * Unregisters all sensor listeners.
   */
  private synchronized void unregisterAllSensors() {
    SensorManager sm = services.getSensorManager();
    for (Sensor s : availableSensors) {
      // The contains check makes repeated calls harmless. This method runs both from the sensor
      // callback and from onStop.
      if (registeredSensors.contains(s)) {
        sm.unregisterListener(listener, s);
        registeredSensors.remove(s);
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
   * Called when the scanner starts; registers the listener for all available sensors.
   */
  @Override
  protected void onStart() {
    // Each run starts without the readings and attributes of an earlier run.
    readings = new JSONObject();
    super.resetAttributes();
    SensorManager sm = services.getSensorManager();
    for (Sensor s : availableSensors) {
      // registeredSensors records which listeners still need unregistering.
      sm.registerListener(listener, s, SensorNames.samplingPeriodUs);
      registeredSensors.add(s);
    }
  }

  /**
   * Unregisters the sensors and publishes the collected attributes.
   */
  @Override
  protected void onStop() {
    // The readings of the sensors that reported are published, even if some sensor never did.
    unregisterAllSensors();
    publishReadings();
    flushAttributes();
  }
}
