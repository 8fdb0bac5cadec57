/*
 * Provides a one-shot coarse location through the platform LocationManager, used when Play
 * services is not available. connect clears any earlier result and asks for a single update
 * delivered on the main looper. The callback stores the location, signals waiters and deregisters
 * itself. getLocation, run on a background thread, waits on the condition up to the timeout and
 * returns the stored location only if one arrived. A single lock covers the stored result, the
 * flag and the listener registration across the callback and caller threads.
 */
package com.talratia.sensing;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class LocationManagerProvider implements LocationProvider
{
    /**
     * Set only by the callback and cleared by connect, so getLocation can tell a fresh fix from
     * the null left by a reset.
     */
    private volatile boolean locationReceived;
    private volatile Location lastLocation;
    private LocationCallback locationListener;
    private LocationManager locationManager;

    /**
     * Shared by connect, disconnect, getLocation and the callback, so a reset cannot interleave
     * with a location being stored.
     */
    private final Lock lock;

    //wait for location update
    private final Condition locationCondition;

    LocationManagerProvider(Context context)
    {
        lastLocation = null;
        lock = new ReentrantLock();
        locationCondition = lock.newCondition();
        locationReceived = false;
        locationManager = null;
        locationListener = null;

        Logger.debug("Enter");

        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        locationListener = new LocationCallback();
    }

    private boolean requestLocationUpdates()
    {
        Logger.debug("Enter");

        // Coarse accuracy lets LocationManager choose a network-based provider, which usually
        // answers faster than GPS.
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);

        try
        {
            // The update is delivered on the main looper, which is why getLocation refuses to wait
            // on the main thread: it would block the thread that must deliver the callback.
            locationManager.requestSingleUpdate(criteria, locationListener, Looper.getMainLooper());

            return true;
        }
        catch (IllegalArgumentException x)
        {
            // An IllegalArgumentException, for example when no provider matches the criteria, and
            // a SecurityException when location permission is missing, are both logged and lead to
            // the false return below.
            Logger.error("requestSingleUpdate: " + x.getMessage());
        }
        catch (SecurityException x)
        {
            Logger.error("requestSingleUpdate: " + x.getMessage());
        }

        Logger.error("Failed to register location listener");

        return false;
    }

    private boolean removeLocationUpdates()
    {
        Logger.debug("Enter");

        try
        {
            locationManager.removeUpdates(locationListener);

            return true;
        }
        catch (IllegalArgumentException x)
        {
            Logger.error("remove updates: " + x.getMessage());
        }

        return false;
    }

    /**
     * The timeout is in milliseconds per wait, not an overall deadline.
     */
    @Override
    public Location getLocation(int timeout) throws InterruptedException
    {
        lock.lock();

        boolean ready = false;

        try
        {
            while (true)
            {
                if (locationReceived)
                {
                    ready = true;
                    break;
                }

                // Waiting here would block the main looper that delivers onLocationChanged, so the
                // loop gives up and returns null.
                if (Looper.getMainLooper().getThread() == Thread.currentThread())
                {
                    Logger.warning("Cannot retrieve location on main thread");
                    break;
                }

                //check if condition variable was signaled
                if (!locationCondition.await(timeout, TimeUnit.MILLISECONDS)) {
                    // A timed-out wait leaves ready false, so null is returned even if a fix
                    // arrives just after.
                    Logger.debug("Timeout");
                    break;
                }
            }
        }
        finally
        {
            lock.unlock();
        }

        // Returns null unless a fix arrived during this wait cycle. The stored Location can itself
        // be whatever the platform delivered.
        return ready && locationReceived ? lastLocation : null;
    }

    @Override
    public boolean connect()
    {
        Logger.debug("Enter");

        lock.lock();

        // Clears the previous result before the new request, so getLocation cannot return a fix
        // from an earlier connect.
        lastLocation = null;
        locationReceived = false;

        boolean result = requestLocationUpdates();

        lock.unlock();

        return result;
    }

    @Override
    public boolean disconnect()
    {
        Logger.debug("Enter");

        lock.lock();

        // Removal is attempted regardless of state. Its result is not reported and disconnect
        // always returns true.
        removeLocationUpdates();

        lock.unlock();

        return true;
    }

    /**
     * Runs on the main looper. Under the lock it stores the location, sets the flag, wakes all
     * waiters and then removes itself, keeping each connect to a single fix.
     */
    private final class LocationCallback implements LocationListener
    {
        @Override
        public void onLocationChanged(Location location)
        {
            Logger.debug("Enter");

            lock.lock();

            lastLocation = location;
            locationReceived = true;

            locationCondition.signalAll();

            // Removing updates also covers the case where the single-update request delivers more
            // than once.
            removeLocationUpdates();

            lock.unlock();
        }

        /* required */
        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }

    }
}
