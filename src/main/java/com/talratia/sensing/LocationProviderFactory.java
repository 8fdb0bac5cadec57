/*
 * Chooses a LocationProvider: the Play services fused client when Play services reports itself
 * available and its classes load, otherwise the platform LocationManager provider. Every failure
 * in the Play services path is logged and leads to the fallback, so a provider is always returned.
 */
package com.talratia.sensing;

import android.content.Context;

import java.lang.reflect.Method;

public final class LocationProviderFactory
{
    private static LocationProvider createLocationProvider(Context context)
    {
        LocationProvider locationProvider = null;

        boolean googlePlayServicesAvailable = false;

        try
        {
            Class googleApiAvailabilityClass = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method isGooglePlayServicesAvailable = googleApiAvailabilityClass.getMethod("isGooglePlayServicesAvailable", Context.class);
            // GooglePlayServicesUtil is reached by reflection so the class loads without Play
            // services. A status of 0 is ConnectionResult.SUCCESS; any other code, or any
            // exception, leaves the flag false.
            googlePlayServicesAvailable = (Integer) isGooglePlayServicesAvailable.invoke(null, context) == 0;
        }
        catch (Exception x)
        {
            Logger.debug(x.toString());
        }

        if (googlePlayServicesAvailable)
        {
            try
            {
                // This constructor throws if any Play services class or member is missing, which
                // leaves locationProvider null and triggers the fallback below.
                locationProvider = new GoogleLocationClient(context);

                Logger.info("using google play services");
            }
            catch (Exception x)
            {
                Logger.debug(x.toString());
            }
        }

        //fall back to location manager
        if (null == locationProvider)
        {
            Logger.info("using location manager");

            // Also reached when the availability check succeeded but building the Play services
            // client failed.
            locationProvider = new LocationManagerProvider(context);
        }

        return locationProvider;
    }
}
