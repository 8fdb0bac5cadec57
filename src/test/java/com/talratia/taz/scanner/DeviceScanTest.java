/*
 * Runs one complete device scan the way the native layer does. A separate thread blocks in
 * scanDevice while the test thread acts as the main thread. The test waits until the scan's
 * finisher is queued on the GeneralWorker looper, then injects light, step and gravity readings,
 * resumes a second screen and sends it a three-point swipe. Finally it idles the main looper until
 * the scan thread returns its JSON, where each scanner's results sit under the scanner's name. A
 * second test runs a TouchScanner twice to check that each run reports only the swipes taken
 * during that run.
 */
package com.talratia.taz.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/**
 * One device scan as the native layer starts it: from a thread of its own, while the app's main
 * thread delivers sensor events, resumes a screen and takes a swipe.
 */
@RunWith(RobolectricTestRunner.class)
// The manifest's application class is part of the secure browser, not built with these packages.
@Config(application = Application.class)
public class DeviceScanTest {
    /**
     * A fresh Robolectric application for each test; the sensor, wifi and battery state below is
     * set on it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void deviceScan() throws Exception {
        // Adds the light, step counter and gravity sensors whose readings the environment, steps
        // and motion results are later checked for.
        ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        Sensor steps = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_GRAVITY);
        sensors.addSensor(light);
        sensors.addSensor(steps);
        sensors.addSensor(gravity);
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        // A sticky battery broadcast with level 80, which the performance result has to repeat as
        // batteryLevel.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 80).putExtra("voltage", 4200).putExtra("temperature", 300));
        // The scan starts on one screen; the swipe comes on the next one, opened during the scan.
        Robolectric.buildActivity(Activity.class).setup();
        // The second screen is only created here; it is started and resumed in the middle of the
        // scan, after the sensor readings.
        ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).create();
        View touchable = new View(screen.get());
        screen.get().setContentView(touchable);

        // scanDevice takes a Context, two ints (passed as 1000 and 20000) and a
        // semicolon-separated list of seven scanner names.
        final Method scanDevice = DeviceScanner.class.getDeclaredMethod("scanDevice",
                Context.class, int.class, int.class, String.class);
        scanDevice.setAccessible(true);
        final AtomicReference<String> out = new AtomicReference<>();
        // scanDevice blocks until the scan ends, and the main looper must keep advancing
        // meanwhile, so the call runs on a thread of its own.
        Thread nativeThread = new Thread(() -> {
            try {
                out.set((String) scanDevice.invoke(null, app, 1000, 20000,
                        "SETTINGS;CONNECTIVITY;ENVIRONMENT;MOTION;TOUCH;STEPS;PERFORMANCE"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        nativeThread.start();
        // The scan has started all scanners once its finisher waits on the worker looper.
        long end = System.currentTimeMillis() + 20000;
        // Readings sent before the scanners register would reach no listener, so injection waits
        // until the finisher is posted.
        while (!finisherPosted() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }

        // A single light reading of 400, expected back as LIGHT[0].
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] { 400f }).build());
        // Two step counter totals, 1200 and then 1215; the reported STEP_COUNTER is their
        // difference, 15.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[] { 1200f }).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(steps, new float[] { 1215f }).build());
        // Two readings set the motion clock, the third is kept.
        long t = 5_000_000_000L;
        for (int i = 0; i < 3; i++) {
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(gravity, new float[] { 0f, 0f, 9.8f })
                    .setTimestamp(t + i * 10_000_000L).build());
            // SystemClock.sleep advances Robolectric's clock, so the readings also arrive 10 ms
            // apart in uptime.
            SystemClock.sleep(10);
        }
        screen.start().resume();
        // Down at (10,20), move to (30,40), up at (50,60), at 0, 5 and 9 ms. This gives one swipe
        // of three points; the last point has x 50 and holds down + 9 at index 4.
        long down = SystemClock.uptimeMillis();
        touchable.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        touchable.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_MOVE, 30f, 40f, 0));
        touchable.dispatchTouchEvent(MotionEvent.obtain(down, down + 9, MotionEvent.ACTION_UP, 50f, 60f, 0));

        // Each round advances the main looper by 500 ms of simulated time, so the scan's timed
        // work can run, then waits up to 50 ms of real time for the scan thread.
        while (nativeThread.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            nativeThread.join(50);
        }
        JSONObject result = new JSONObject(out.get());
        assertTrue(result.getJSONObject("SettingsScanner").has("ringerMode"));
        assertTrue(result.getJSONObject("ConnectivityScanner").getBoolean("isWifiEnabled"));
        assertEquals(400, result.getJSONObject("EnvironmentScanner").getJSONArray("LIGHT").getInt(0));
        assertEquals(15, result.getJSONObject("StepsScanner").getInt("STEP_COUNTER"));
        JSONArray motion = result.getJSONObject("MotionSensorScanner").getJSONArray("GRAVITY");
        assertEquals(1, motion.length());
        assertEquals(9.8, motion.getJSONArray(0).getDouble(2), 1e-6);
        JSONObject performance = result.getJSONObject("PerformanceScanner");
        assertEquals(80, performance.getInt("batteryLevel"));
        // PSS comes from the test JVM's own memory figures, so the check only asks for a positive
        // total.
        assertTrue(performance.getInt("memoryTotalPSS") > 0);
        JSONArray swipes = result.getJSONObject("TouchScanner").getJSONArray("Swipes");
        assertEquals(1, swipes.length());
        JSONArray swipe = swipes.getJSONArray(0);
        assertEquals(3, swipe.length());
        assertEquals(50, swipe.getJSONArray(2).getDouble(0), 1e-6);
        assertEquals(down + 9, swipe.getJSONArray(2).getLong(4));
    }

    @Test
    public void touchScanRunTwice() throws Exception {
        // The activity is fully set up before the scanner is built, so the scanner attaches to a
        // resumed screen.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        View touchable = new View(screen);
        screen.setContentView(touchable);
        // The services are initialized from the application and pointed at the screen, which the
        // touch scanner uses to receive the touches.
        SystemServices services = new SystemServices();
        services.initialize(app);
        services.setActivity(screen);
        TouchScanner scanner = new TouchScanner(services, new ScanCollector(services));
        AtomicReference<JSONObject> report = new AtomicReference<>();
        // collect takes a callback; the assertions right after stop show that the report has been
        // handed to it by then.
        scanner.collect(report::set);
        long down = SystemClock.uptimeMillis();
        touchable.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10f, 20f, 0));
        touchable.dispatchTouchEvent(MotionEvent.obtain(down, down + 5, MotionEvent.ACTION_UP, 50f, 60f, 0));
        // The report now holds the single swipe from down to up.
        scanner.stop();
        assertEquals(1, report.get().getJSONArray("Swipes").length());
        // The second run took no swipe, so it reports none.
        scanner.collect(report::set);
        scanner.stop();
        assertEquals(0, report.get().getJSONArray("Swipes").length());
    }

    /**
     * Searches all Robolectric loopers for the one on the thread named GeneralWorker. A nonzero
     * next scheduled task time means work is queued there, which is taken as the scan's finisher
     * waiting. Returns false while no such thread exists yet.
     */
    private static boolean finisherPosted() {
        for (Looper looper : org.robolectric.shadows.ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("GeneralWorker")
                    && !shadowOf(looper).getNextScheduledTaskTime().isZero()) {
                return true;
            }
        }
        return false;
    }
}
