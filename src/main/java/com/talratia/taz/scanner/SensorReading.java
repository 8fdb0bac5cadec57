package com.talratia.taz.scanner;

import android.hardware.SensorEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores a single reading of sensor values.
 */
public final class SensorReading extends TimedEvent {

  /**
   * The type of the sensor.
   * @see android.hardware.Sensor#getType()
   */
  private final int sensorType;

  /**
   * The currently recorded values of the different sensors.
   * @see android.hardware.SensorEvent#values
   */
  private final float[] values;

  /**
   * The accuracy of this event.
   * @see android.hardware.SensorEvent#accuracy
   */
  private final int accuracy;

  /**
   * Constructs a new SensorReading from its single parts.
   * @param sensorType The type of the sensor.
   * @param values The currently recorded values of the different sensors.
   * @param timestamp The timestamp for this sensor reading.
   * @param accuracy The accuracy of this event. See android.hardware.SensorEvent.accuracy for details.
   */
  private SensorReading(int sensorType, float[] values, long timestamp, int accuracy) {
    super(timestamp);
    this.sensorType = sensorType;
    this.values = values;
    this.accuracy = accuracy;
  }

  /**
   * Constructs a new SensorReading.
   * @param sensorEvent The storage for the sensor's data.
   * @param timestamp The timestamp for this sensor reading.
   */
  public SensorReading(SensorEvent sensorEvent, long timestamp) {
    super(timestamp);
    this.sensorType = sensorEvent.sensor.getType();
    // This stores the event's own values array, not a copy. The framework may reuse that array, so
    // read the values before the callback returns.
    this.values = sensorEvent.values;
    this.accuracy = sensorEvent.accuracy;
  }

  /**
   * @return The recorded values.
   */
  @SuppressWarnings("unused")
  private float[] getValues() {
    return values;
  }

  /**
   * @return The accuracy of this event.
   * @see android.hardware.SensorEvent#accuracy
   */
  @SuppressWarnings("unused")
  private int getAccuracy() {
    return accuracy;
  }

  /**
   * @return The type of the sensor.
   */
  public int getSensorType() {
    return sensorType;
  }

  /**
   * @return Sensor values with timestamp
   */
  public List<Number> getValuesWithTimestamp() {
    List<Number> convertedValues = new ArrayList<Number>();
    // At least three values are required. Fewer throws ArrayIndexOutOfBoundsException, and any
    // extra values are dropped. Example: values {0.1, 9.8, 0.2} at timestamp 1500 give [0.1, 9.8,
    // 0.2, 1500].
    convertedValues.add(Float.valueOf(values[0]));
    convertedValues.add(Float.valueOf(values[1]));
    convertedValues.add(Float.valueOf(values[2]));
    convertedValues.add(Long.valueOf(timestamp));
    return convertedValues;
  }
}
