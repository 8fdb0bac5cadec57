package com.talratia.taz.scanner;

import android.hardware.Sensor;

/**
 * Provides a utility function to extract English names describing the types of various sensors.
 */
public final class SensorNames {

  /** A sampling period of zero microseconds. */
  public static final int FASTEST_SAMPLING_PERIOD_US = 0;

  /**
   * The delay parameter (microseconds) of the registerListener in SensorManager,
   * which indicates how frequently the sensor events are generated.
   * It can be either one of the following constants or the corresponding delay in microseconds.
   * <ul>
   * <li>SENSOR_DELAY_NORMAL is the default rate, suitable for screen orientation changes.</li>
   * <li>SENSOR_DELAY_UI is also a sampling rate appropriate for user interface (UI) elements.</li>
   * <li>SENSOR_DELAY_GAME rate is appropriate for games.</li>
   * <li>SENSOR_DELAY_FASTEST as the name states, gets samples as fast as possible.</li>
   * </ul>
   */
  public static int samplingPeriodUs = 10000; // 100 Hz

  /**
   * Not instantiable.
   */

  private SensorNames() {
    // Do nothing
  }


  /**
   * Returns the English name of a sensor type.
   * @param sensorType The type of the sensor.
   * @return The English name of a sensor type.
   */
  public static String sensorTypeName(int sensorType) {
    // Any type not listed below returns the empty string, never null.
    String name = "";
    switch (sensorType) {
      // The names match the suffixes of the Sensor TYPE_ constants. The scanners use them as
      // attribute keys.
      case Sensor.TYPE_ACCELEROMETER:
        name = "ACCELEROMETER";
        break;
      case Sensor.TYPE_AMBIENT_TEMPERATURE:
        name = "AMBIENT_TEMPERATURE";
        break;
      case Sensor.TYPE_GAME_ROTATION_VECTOR:
        name = "GAME_ROTATION_VECTOR";
        break;
      case Sensor.TYPE_GEOMAGNETIC_ROTATION_VECTOR:
        name = "GEOMAGNETIC_ROTATION_VECTOR";
        break;
      case Sensor.TYPE_GRAVITY:
        name = "GRAVITY";
        break;
      case Sensor.TYPE_GYROSCOPE:
        name = "GYROSCOPE";
        break;
      case Sensor.TYPE_GYROSCOPE_UNCALIBRATED:
        name = "GYROSCOPE_UNCALIBRATED";
        break;
      case Sensor.TYPE_LIGHT:
        name = "LIGHT";
        break;
      case Sensor.TYPE_LINEAR_ACCELERATION:
        name = "LINEAR_ACCELERATION";
        break;
      case Sensor.TYPE_MAGNETIC_FIELD:
        name = "MAGNETIC_FIELD";
        break;
      case Sensor.TYPE_MAGNETIC_FIELD_UNCALIBRATED:
        name = "MAGNETIC_FIELD_UNCALIBRATED";
        break;
      case Sensor.TYPE_PRESSURE:
        name = "PRESSURE";
        break;
      case Sensor.TYPE_PROXIMITY:
        name = "PROXIMITY";
        break;
      case Sensor.TYPE_RELATIVE_HUMIDITY:
        name = "RELATIVE_HUMIDITY";
        break;
      case Sensor.TYPE_ROTATION_VECTOR:
       name = "ROTATION_VECTOR";
       break;
      case Sensor.TYPE_SIGNIFICANT_MOTION:
        name = "SIGNIFICANT_MOTION";
        break;
      case Sensor.TYPE_STEP_COUNTER:
        name = "STEP_COUNTER";
        break;
      case Sensor.TYPE_STEP_DETECTOR:
        name = "STEP_DETECTOR";
        break;
      default:
        break;
    }
    return  name;
  }

  /**
   * Returns the name of an activity type.
   * @param type A type describing the probable current activity, one of:
   * STILL, ON_FOOT, WALKING, RUNNING, IN_VEHICLE, ON_BICYCLE, TILTING, UNKNOWN
   * @return return value A string describing the activity, or the number for other types.
   */
  @SuppressWarnings("unused")
  private static String activityName(int type) {
    // The case values are raw integers. 6 has no case, so like any other unlisted value it falls
    // through to its decimal string: 6 becomes "6".
    String name;
    switch (type) {
      case 0:
        name = "IN_VEHICLE";
        break;
      case 1:
        name = "ON_BICYCLE";
        break;
      case 2:
        name = "ON_FOOT";
        break;
      case 8:
        name = "RUNNING";
        break;
      case 3:
        name = "STILL";
        break;
      case 5:
        name = "TILTING";
        break;
      case 4:
        name = "UNKNOWN";
        break;
      case 7:
        name = "WALKING";
        break;
      default:
        name = String.valueOf(type);
        break;
    }
    return name;
  }

}
