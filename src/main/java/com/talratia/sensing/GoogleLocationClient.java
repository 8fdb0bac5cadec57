/*
 * Wraps the Google Play services fused location API behind LocationProvider, reaching every Play
 * services type by reflection so that the class loads and compiles without that library. The
 * constructor builds a GoogleApiClient through its Builder and registers a dynamic proxy as both
 * the connection callbacks and the failure listener. Each callback on that proxy signals the
 * locationAvailable condition. connect must be called first: it starts the client's connection,
 * which completes asynchronously. getLocation, called from a background thread, then blocks on the
 * condition while the client is still connecting, and afterwards reads the last known location if
 * the client ended up connected.
 */
package com.talratia.sensing;

import android.content.Context;
import android.location.Location;
import android.os.Looper;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class GoogleLocationClient implements LocationProvider
{

    /**
     * The built GoogleApiClient. It is volatile because the proxy callbacks and getLocation may
     * run on different threads from the one that built it.
     */
    private volatile Object googleClient;
    /**
     * Guards locationAvailable. The proxy callbacks and getLocation both take this lock before
     * signalling or waiting.
     */
    final Lock lock = new ReentrantLock();
    /**
     * Signalled on every connection callback, including success, suspension and failure, so
     * waiters wake whatever the outcome and then re-check the connecting state.
     */
    final Condition locationAvailable;
    private static final Object[] EMPTY_ARGS = new Object[0];

    GoogleLocationClient(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException, NoSuchFieldException,
            NoSuchMethodException, InvocationTargetException
    {
        Logger.debug("Enter");

        locationAvailable = lock.newCondition();

        // Each Class.forName throws ClassNotFoundException when Play services is absent. The
        // exception propagates out of the constructor so the caller can fall back to another
        // provider.
        Class connectionFailedListenerClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$OnConnectionFailedListener");
        Class connectionCallbacksClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$ConnectionCallbacks");
        Class locationServicesClass = Class.forName("com.google.android.gms.location.LocationServices");
        Class builderClass = Class.forName("com.google.android.gms.common.api.GoogleApiClient$Builder");

        // One proxy implements both listener interfaces, so a single object is passed to both
        // registration calls below.
        Object callbacks = Proxy.newProxyInstance(
                connectionCallbacksClass.getClassLoader(),
                new Class[] { connectionFailedListenerClass, connectionCallbacksClass },
                new ProxyInvocationHandler() {
                    @Override
                    protected Object handleProxyCall(Method method)
                    {
                        Logger.debug(method.getName());

                        // Signals under the lock, as Condition requires, waking any thread blocked
                        // in getLocation.
                        lock.lock();

                        try
                        {
                            locationAvailable.signalAll();
                        }
                        finally
                        {
                            lock.unlock();
                        }

                        return null;
                    }
                }
        );

        //build google api client
        Object googleApiClient = null;
        // Builder(Context) is looked up reflectively; the same builder object then receives the
        // listeners and the location API before build produces the client.
        Constructor builderCtor = builderClass.getConstructor(Context.class);
        if (builderCtor != null) {
            Logger.debug("Creating Google Services Location client...");
            googleApiClient = builderCtor.newInstance(context);
        }
        // Registers the proxy for connection failures, so a failed connect also wakes waiters
        // instead of leaving them until the timeout.
        googleApiClient.getClass().getMethod("addOnConnectionFailedListener", connectionFailedListenerClass).invoke(googleApiClient, callbacks);
        builderClass.getMethod("addConnectionCallbacks", connectionCallbacksClass).invoke(googleApiClient, callbacks);
        // Adds LocationServices.API, read from its static field, so the built client can serve
        // fused location calls.
        googleApiClient.getClass().getMethod("addApi", Class.forName("com.google.android.gms.common.api.Api")).invoke(googleApiClient,
                locationServicesClass.getField("API").get(null));
        googleClient = googleApiClient.getClass().getMethod("build").invoke(googleApiClient);

    }

    /**
     * Reads LocationServices.FusedLocationApi and calls its getLastLocation with the client. Any
     * reflective or runtime failure is logged and turns into null.
     */
    private Location getLastKnownLocation()
    {
        Location lastKnownLocation;

        try
        {
            Class locationServicesClass = Class.forName("com.google.android.gms.location.LocationServices");
            Object fusedApi = locationServicesClass.getField("FusedLocationApi").get(null);

            // The method is found by name alone on the FusedLocationProviderApi interface, so the
            // first overload named getLastLocation that getMethods lists is the one invoked with a
            // single client argument.
            lastKnownLocation = (Location) getMethod(Class.forName("com.google.android.gms.location.FusedLocationProviderApi"), "getLastLocation").
                    invoke(fusedApi, googleClient);
        }
        catch (Exception x)
        {
            lastKnownLocation = null;

            Logger.debug("Failed to invoke getLastLocation: " + x.getMessage());
        }

        return lastKnownLocation;
    }

    /**
     * Returns the first public method, including inherited ones, whose name matches, or null when
     * none does. Parameter types are ignored.
     */
    private static Method getMethod(Class ifc, String methodName)
    {
        for (Method method : ifc.getMethods())
        {
            if (methodName.equals(method.getName()))
            {
                return method;
            }
        }

        return null;
    }

    /**
     * Any reflection failure is logged and reported as not connected, so getLocation then returns
     * null.
     */
    private boolean isClientConnected()
    {
        boolean connected = false;

        try
        {
            connected = (Boolean)googleClient.getClass().getMethod("isConnected").invoke(googleClient);
        }
        catch (Exception x)
        {
            Logger.debug("Failed to invoke isConnected: " + x.getMessage());
        }

        return connected;
    }

    /**
     * Any failure reports false, which getLocation treats as no longer connecting and so ends its
     * wait.
     */
    private boolean isClientConnecting()
    {
        boolean connecting = false;

        try
        {
            connecting = (Boolean)googleClient.getClass().getMethod("isConnecting").invoke(googleClient);
        }
        catch (Exception x)
        {
            Logger.debug("Failed to invoke isConnected: " + x.getMessage());
        }

        return connecting;
    }

    /**
     * The timeout is in milliseconds. It applies to each wait on the condition, not to the call as
     * a whole: a wake-up that finds the client still connecting starts a fresh wait.
     */
    @Override
    public Location getLocation(int timeout) throws InterruptedException
    {
        //wait for location
        if (null != googleClient)
        {
            boolean ready = false;

            lock.lock();

            try
            {
                // Ends when the client has stopped connecting (ready), when the caller is on the
                // main thread, or when a wait times out; only the first case allows a location to
                // be read.
                while (true)
                {
                    if (!isClientConnecting())
                    {
                        ready = true;
                        break;
                    }

                    // Blocking the main thread would hang the UI and could stop the callbacks from
                    // being delivered, so the wait is skipped there and null results.
                    if (Looper.getMainLooper().getThread() == Thread.currentThread())
                    {
                        Logger.warning("Cannot retrieve location on main thread");
                        break;
                    }

                    //check if condition variable was signaled
                    if (!locationAvailable.await(timeout, TimeUnit.MILLISECONDS))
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

            //get location
            if (ready && isClientConnected())
            {
                return getLastKnownLocation();
            }
        }

        return null;
    }

    /**
     * Returns true once connect has been invoked without a reflective error; the connection itself
     * completes later and is reported through the proxy callbacks.
     */
    @Override
    public boolean connect()
    {
        boolean result = false;

        Logger.debug("Enter");

        if (null != googleClient)
        {
            try
            {
                googleClient.getClass().getMethod("connect").invoke(googleClient);

                result = true;
            } catch (Exception x)
            {
                Logger.debug("failure to connect to google location service: " + x.getMessage());
            }
        }

        return result;
    }

    /**
     * True only means the disconnect call was made without error. A client that was never built
     * gives false.
     */
    @Override
    public boolean disconnect()
    {
        boolean result = false;

        Logger.debug("Enter");

        if (null != googleClient)
        {
            try
            {
                googleClient.getClass().getMethod("disconnect").invoke(googleClient);

                result = true;
            } catch (Exception x)
            {
                Logger.debug("failure to disconnect from google location service: " + x.getMessage());
            }
        }

        return result;
    }

    /**
     * Gives the proxy Object semantics: it answers hashCode, equals and toString itself and
     * forwards every other interface call to handleProxyCall.
     */
    abstract class ProxyInvocationHandler implements InvocationHandler
    {
        protected abstract Object handleProxyCall(Method method);

        @Override
        public final Object invoke(Object proxy, Method method, Object[] args)
        {
            // Proxy passes null for no-argument methods; substituting the empty array lets each
            // branch test args.length directly.
            if (args == null)
            {
                args = EMPTY_ARGS;
            }

            // hashCode and toString are answered from this handler, so the proxy hashes and prints
            // as the handler does.
            if (args.length == 0 && method.getName().equals("hashCode"))
            {
                return hashCode();
            }
            else if (args.length == 1 && method.getName().equals("equals") && method.getParameterTypes()[0] == Object.class)
            {
                Object other = args[0];

                if (other == null)
                {
                    return false;
                }
                else if (proxy == other)
                {
                    return true;
                }

                // Null when other is not a proxy. equals(null) is then false, so a non-proxy is
                // never equal to this proxy.
                InvocationHandler otherInvocationHandler = Proxy.isProxyClass(other.getClass()) ? Proxy.getInvocationHandler(other) : null;
                Class<?> thisClass = proxy.getClass();

                boolean result;
                // Proxy classes are final, so isInstance is true only when other was generated
                // with this very proxy class.
                if (thisClass.isInstance(other))
                {
                    result = true;
                }
                else
                {
                    Class<?> otherClass = other.getClass();
                    // Otherwise other counts as a candidate only if it is a proxy declaring the
                    // same interfaces in the same order, for example another proxy built from the
                    // same two listener interfaces.
                    result = Proxy.isProxyClass(otherClass) && Arrays.equals(otherClass.getInterfaces(), thisClass.getInterfaces());
                }

                // The final answer compares invocation handlers, so two matching proxies are equal
                // only when they share this handler instance.
                return result ? equals(otherInvocationHandler) : false;
            }
            else if (args.length == 0 && method.getName().equals("toString"))
            {
                return toString();
            }

            // Every remaining call, such as a connection or failure callback, is passed on by
            // Method so that subclasses need not deal with arguments.
            return handleProxyCall(method);
        }

        /**
         * Identity comparison from Object, which is what equals(otherInvocationHandler) above
         * relies on.
         */
        @Override
        public boolean equals(Object other)
        {
            return super.equals(other);
        }

        @Override
        public String toString()
        {
            return super.toString();
        }

        @Override
        public int hashCode()
        {
            return super.hashCode();
        }
    }


}
