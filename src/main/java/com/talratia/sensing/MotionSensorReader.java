/*
 * Measures device orientation once per session from the accelerometer and the magnetic field
 * sensor. startSensing clears the stored orientation and registers one listener for both sensors.
 * The listener keeps the latest reading of each sensor, and as soon as both have arrived it turns
 * them into a rotation matrix and then azimuth, pitch and roll. It stores those values,
 * unregisters the sensors and signals waiters. awaitOrientation, called off the main thread,
 * blocks until that happens or the timeout passes. A single lock guards the shared orientation
 * array and ready flag between the sensor thread and the waiting thread.
 */
package com.talratia.sensing;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class MotionSensorReader
{
    /**
     * Three axes are used for sensor readings and three angles for the orientation that
     * SensorManager.getOrientation fills in, which are azimuth, pitch and roll in radians.
     */
    final int valueCount = 3;

    /**
     * Written in place under the lock by the listener and zero-filled by startSensing. The array
     * reference itself never changes.
     */
    private volatile double[] orientation;
    private volatile boolean orientationReady;

    private SensorManager sensorManager;
    private SensorCallback sensorListener;

    private final Lock lock;
    private final Condition orientationCondition;

    /**
     * Listener and SensorManager are created once here and reused by every start and stop cycle.
     */
    private MotionSensorReader(Context context)
    {
        orientation = new double[valueCount];
        orientationReady = false;
        sensorManager = null;
        sensorListener = null;
        lock = new ReentrantLock();
        orientationCondition = lock.newCondition();

        Logger.debug("Enter");

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

        sensorListener = new SensorCallback();
    }

    //Computes the device orientation from accelerometer and magnetic field readings
    private final class SensorCallback implements SensorEventListener
    {
        /**
         * Sixteen entries make this a 4x4 matrix, a size getRotationMatrix accepts and
         * getOrientation reads.
         */
        private volatile float[] rotationMatrix;
        private volatile float[] magneticValues;
        private volatile float[] accelerometerValues;

        /**
         * Each flag becomes true on the first reading of its sensor since the last reset. Both are
         * needed before an orientation is computed.
         */
        private boolean accelerometerReady;
        private boolean magneticReady;

        SensorCallback()
        {
            rotationMatrix = new float[16];
            magneticValues = new float[valueCount];
            accelerometerValues= new float[valueCount];

            accelerometerReady = false;
            magneticReady = false;
        }

        /**
         * Called when sensors are registered again, so a reading from an earlier session cannot
         * combine with a new one.
         */
        public final void reset()
        {
            accelerometerReady = false;
            magneticReady = false;
        }

        /* Required */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            switch (event.sensor.getType())
            {
                case Sensor.TYPE_MAGNETIC_FIELD:
                    // Only the first three values, x, y and z, are kept from each event.
                    System.arraycopy(event.values, 0, magneticValues, 0, valueCount);
                    magneticReady = true;
                    break;
                case Sensor.TYPE_ACCELEROMETER:
                    System.arraycopy(event.values, 0, accelerometerValues, 0, valueCount);
                    accelerometerReady = true;
                    break;
                default:
                    // Events from any other sensor type are ignored and never trigger a
                    // computation.
                    return;
            }

            // Every event after both flags are set recomputes the orientation. Within one session
            // the first such computation usually ends it, because the sensors are unregistered
            // below.
            if (accelerometerReady && magneticReady)
            {
                // The inclination matrix is not needed, so null is passed for it.
                SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
                float[] localOrientation = new float[valueCount];
                SensorManager.getOrientation(rotationMatrix, localOrientation);

                Logger.debug("Got orientation info = " +
                        String.format("(%+.6f,%+.6f,%+.6f)", localOrientation[0], localOrientation[1], localOrientation[2]));

                lock.lock();

                try
                {
                    for (int i = 0; i < valueCount; i++)
                    {
                        orientation[i] = localOrientation[i];
                    }

                    // Unregistering inside the locked section makes the reading one-shot: later
                    // events, if any are delivered, overwrite the same array.
                    unregisterSensors();

                    // Set after the values are copied and before signalling, so a woken waiter
                    // sees a complete array.
                    orientationReady = true;
                    orientationCondition.signalAll();
                }
                finally
                {
                    lock.unlock();
                }
            }
        }

    }

    /**
     * Clears the listener's readiness flags and then registers both sensors at the UI delivery
     * rate. Any registration failure undoes everything and returns false.
     */
    private boolean registerSensors()
    {
        boolean result = true;

        Logger.debug("Enter");

        sensorListener.reset();

        //Register motion sensors
        result &= sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        // The && skips the magnetic sensor when the accelerometer registration already failed.
        // registerListener returns false for a null sensor on a device that lacks it.
        result = result && sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);

        if (!result) {
            Logger.error("Failed to register motion listeners");
            // Removes the listener from whichever sensors did register, so a half-registered
            // session leaves nothing behind.
            sensorManager.unregisterListener(sensorListener);
        }

        return result;
    }

    /**
     * The timeout is in milliseconds per wait. The loop stops as soon as an orientation is ready,
     * when called on the main thread, or when a wait times out.
     */
    private double[] awaitOrientation(int timeout) throws InterruptedException
    {
        Logger.debug("Enter");

        lock.lock();

        boolean ready = false;

        try
        {
            while (true)
            {
                if (orientationReady)
                {
                    ready = true;
                    break;
                }

                // Blocking the main thread would stall the UI, so null is returned there without
                // waiting.
                if (Looper.getMainLooper().getThread() == Thread.currentThread())
                {
                    Logger.warning("Cannot retrieve motion on main thread");
                    break;
                }

                //check if condition variable was signaled
                if (!orientationCondition.await(timeout, TimeUnit.MILLISECONDS))
                {
                    Logger.debug("Timeout");
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        // The caller receives the shared array itself, not a copy, so the next startSensing
        // zero-fills it in place.
        return ready && orientationReady ? orientation : null;
    }

    private void unregisterSensors()
    {
        Logger.debug("Enter");
        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * Under the lock, the stored orientation is cleared and the ready flag reset before
     * registering, so awaitOrientation cannot return values from a previous session.
     */
    private boolean startSensing()
    {
        boolean result = true;

        Logger.debug("Enter");

        lock.lock();

        Arrays.fill(orientation, 0);
        orientationReady = false;

        result = registerSensors();

        lock.unlock();

        return result;
    }

    /**
     * Unregistering is harmless when the listener already removed itself after a reading, and this
     * always reports true.
     */
    private boolean stopSensing()
    {
        Logger.debug("Enter");

        lock.lock();

        unregisterSensors();

        lock.unlock();

        return true;
    }

}
