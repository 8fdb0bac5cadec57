/*
 * Reports the state of the mobile data network from ConnectivityManager: whether it is connected
 * and whether it is roaming. Wi-Fi and other network types are not consulted, so a device on Wi-Fi
 * alone reads as not connected.
 */
package com.talratia.sensing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkStatus extends ScannerBase
{
    private static boolean isConnected(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A missing ConnectivityManager is treated as offline rather than allowed to throw.
        if (null == connectivityManager)
        {
            return false;
        }

        // getNetworkInfo returns null for TYPE_MOBILE on devices without a mobile radio, which is
        // reported as not connected.
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return null == mobileInfo ? false : mobileInfo.isConnected();
    }
    private static boolean isRoaming(Context context)
    {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (null == connectivityManager)
        {
            return false;
        }

        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Without mobile network info roaming reads as false; otherwise the platform's roaming
        // flag is returned.
        return null != mobileInfo && mobileInfo.isRoaming();
    }
}
