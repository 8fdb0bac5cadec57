/*
 * Drives the sensing helpers through reflection after setting up Robolectric's fake system
 * services: a second installed package with a boot receiver, a roaming mobile network, location
 * fixes, two motion sensors, and threads started through the native bridge. Each test prepares the
 * shadow state, calls private or static members by name through call or make, and checks what they
 * return. A renamed member or a changed parameter list therefore fails at run time with a
 * reflection exception rather than at compile time. In the location test the waiting runs on a
 * worker thread, because fixes are delivered on the main looper that the test thread drives.
 */
package com.talratia.sensing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.talratia.taz.support.ReceiverInfo;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

/** The sensing entry points, called by reflection the way the native layer calls them. */
@RunWith(RobolectricTestRunner.class)
// The manifest's application class is part of the secure browser, not built with these packages.
@Config(application = Application.class)
public class SensingJobsTest {
    /**
     * Robolectric builds a fresh application for each test, so state set on its shadows in one
     * test is not seen by the next.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up a method declared on c itself, not an inherited one, with exactly these parameter
     * types, and lifts the access check before invoking it. Pass null as target for static
     * methods; anything the method throws comes back wrapped in InvocationTargetException.
     */
    static Object call(Class<?> c, Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /**
     * Uses whichever constructor getDeclaredConstructors lists first, and that order is
     * unspecified, so the class must declare exactly one constructor and args must match its
     * parameters.
     */
    static Object make(Class<?> c, Object... args) throws Exception {
        Constructor<?> k = c.getDeclaredConstructors()[0];
        k.setAccessible(true);
        return k.newInstance(args);
    }

    /**
     * Parameter list for the entry points that take only a Context.
     */
    private static final Class<?>[] CTX = { Context.class };

    @Test
    public void appAndDeviceFacts() throws Exception {
        // A second package with a non-localized label, so getAppLabel has a real label, "Other",
        // to return.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        other.applicationInfo = new android.content.pm.ApplicationInfo();
        other.applicationInfo.packageName = other.packageName;
        other.applicationInfo.nonLocalizedLabel = "Other";
        shadowOf(app.getPackageManager()).installPackage(other);
        // A BOOT_COMPLETED receiver in that package; getBootReceivers must report exactly this one
        // entry.
        ResolveInfo boot = new ResolveInfo();
        boot.activityInfo = new ActivityInfo();
        boot.activityInfo.packageName = "com.example.other";
        boot.activityInfo.name = "com.example.other.Boot";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), boot);
        // Turns on the non-market apps secure setting, which isNonMarketAppsEnabled has to read
        // back as true.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 1);
        // A connected mobile network, marked roaming, installed as the TYPE_MOBILE entry; both
        // isConnected and isRoaming are expected to see it.
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        mobile.setRoaming(true);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);

        Class<?> s = AppInfoScanner.class;
        Class<?>[] label = { Context.class, String.class };
        assertEquals("Other", call(s, null, "getAppLabel", label, app, "com.example.other"));
        // An unknown package yields an empty string, not null and not an exception.
        assertEquals("", call(s, null, "getAppLabel", label, app, "com.example.absent"));
        assertEquals(true, call(s, null, "isNonMarketAppsEnabled", CTX, app));
        ReceiverInfo[] receivers = (ReceiverInfo[]) call(s, null, "getBootReceivers", CTX, app);
        assertEquals(1, receivers.length);
        // The list must hold both the package installed above and the test app's own package.
        List<String> names = Arrays.asList((String[]) call(s, null, "getInstalledPackageNames", CTX, app));
        assertTrue(names.contains("com.example.other") && names.contains(app.getPackageName()));
        assertEquals(true, call(NetworkStatus.class, null, "isConnected", CTX, app));
        assertEquals(true, call(NetworkStatus.class, null, "isRoaming", CTX, app));
    }

    @Test
    public void oneLocationFix() throws Exception {
        // Both location permissions are granted before the factory is asked for a provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        final LocationProvider provider = (LocationProvider) call(LocationProviderFactory.class, null,
                "createLocationProvider", CTX, app);
        // With the platform location manager available, the factory returns the
        // LocationManagerProvider kind.
        assertTrue(provider instanceof LocationManagerProvider);
        assertTrue(provider.connect());
        // The fix is delivered on the main looper, so the waiting side is another thread.
        final AtomicReference<Location> got = new AtomicReference<>();
        // Blocks for up to 10000 in getLocation while the test thread delivers the fixes and runs
        // the main looper.
        Thread waiter = new Thread(() -> {
            try {
                got.set(provider.getLocation(10000));
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        waiter.start();
        // A network fix and then a GPS copy of the same position. Only the latitude, 48.2, is
        // asserted, so either fix satisfies the check.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(48.2);
        fix.setLongitude(16.4);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        Location gpsFix = new Location(fix);
        gpsFix.setProvider(LocationManager.GPS_PROVIDER);
        shadowOf(lm).simulateLocation(gpsFix);
        // Runs the queued main-looper work, where the location callbacks fire and release the
        // waiting thread.
        shadowOf(Looper.getMainLooper()).idle();
        // The join has a timeout, so a fix that never arrives fails at the assertion below instead
        // of hanging the test.
        waiter.join(10000);
        assertEquals(48.2, got.get().getLatitude(), 1e-9);
        // A new connect drops the old fix, and on the main thread no wait is made.
        assertTrue(provider.connect());
        // The test thread is Robolectric's main thread, so the 10000 timeout is not spent and the
        // result is null.
        assertNull(provider.getLocation(10000));
        assertTrue(provider.disconnect());
    }

    @Test
    public void deviceOrientation() throws Exception {
        SensorManager sm = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sm);
        // Both sensors are registered with the fake manager before startSensing, so the reader can
        // find them.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadow.addSensor(accel);
        shadow.addSensor(magnetic);
        // Builds the reader through its declared constructor, with the application as the only
        // argument.
        Object reader = make(MotionSensorReader.class, app);
        Class<?> r = MotionSensorReader.class;
        assertEquals(true, call(r, reader, "startSensing", new Class<?>[0]));
        // Flat on its back, top edge pointing to magnetic north, then tilted: the magnetic field
        // points north and down.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accel, new float[] { 0f, 0f, 9.81f }).build());
        // Only the accelerometer has reported so far, so a wait of 10 ends with no orientation.
        assertNull(call(r, reader, "awaitOrientation", new Class<?>[] { int.class }, 10));
        // The field has no x component, points north along y and down along z. With the top edge
        // toward north, azimuth, pitch and roll all come out as 0 within 1e-5.
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetic, new float[] { 0f, 20f, -40f }).build());
        double[] orientation = (double[]) call(r, reader, "awaitOrientation", new Class<?>[] { int.class }, 10);
        assertArrayEquals(new double[] { 0, 0, 0 }, orientation, 1e-5);
        // One reading per start: the listener is gone after the orientation is computed.
        assertTrue(shadow.getListeners().isEmpty());
        // stopSensing still returns true after the listener has already been removed.
        assertEquals(true, call(r, reader, "stopSensing", new Class<?>[0]));
    }

    @Test
    public void nativeThreadHop() throws Exception {
        // Clears earlier log entries so that only messages from the two threads started below are
        // matched.
        ShadowLog.clear();
        Class<?>[] types = { int.class, long.class };
        // Thread id 2 with argument 40 is expected to log a line starting "native b(40)"; id 7
        // with 0 is expected to be logged as an unknown thread id.
        call(NativeBridge.class, null, "startNativeThread", types, 2, 40L);
        call(NativeBridge.class, null, "startNativeThread", types, 7, 0L);
        // The threads run on their own schedule, so the TAZ log is polled every 20 ms for up to 10
        // s until both messages appear.
        long end = System.currentTimeMillis() + 10000;
        String ran = null;
        String unknown = null;
        while ((ran == null || unknown == null) && System.currentTimeMillis() < end) {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("TAZ")) {
                if (item.msg.startsWith("native b(40)")) ran = item.msg;
                if (item.msg.contains("unknown java thread id 7")) unknown = item.msg;
            }
            Thread.sleep(20);
        }
        // The message ends with the name of the thread the call ran on, and that name must differ
        // from the test thread's. This shows the work moved to another thread.
        assertTrue(ran, ran != null && !ran.endsWith(" on " + Thread.currentThread().getName()));
        // The logger names the class and method that logged.
        assertEquals("com.talratia.sensing.NativeBridge$NativeCallThread.run: unknown java thread id 7", unknown);
    }
}
