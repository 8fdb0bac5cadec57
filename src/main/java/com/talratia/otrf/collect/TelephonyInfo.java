/*
 * Reads SIM and cell details from TelephonyManager, which is used only when READ_PHONE_STATE is
 * both declared in the manifest and granted at run time. When it is not available, each reader
 * logs an error and returns the empty string.
 */
package com.talratia.otrf.collect;

import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.talratia.trf.ManifestPermission;
import com.talratia.trf.RuntimePermission;

public final class TelephonyInfo
{

    private static TelephonyManager getTelephonyManager(Context context)
    {
        if (ManifestPermission.isPermissionAvailable(context, "android.permission.READ_PHONE_STATE") && RuntimePermission.checkPermission(context, "android.permission.READ_PHONE_STATE"))
            return (TelephonyManager)context.getSystemService("phone");
        else
            return null;
    }

    /**
     * Builds the SIM operator string with the location area code appended without a separator. For
     * example, operator 12345 and area code 678 give 12345678. The area code is left out when it
     * is 0 or negative, which covers non-GSM phones, a missing permission and GSM phones without a
     * cell location.
     */
    private static String getSimOperatorAndLac(Context context, boolean includeLac)
    {
        TelephonyManager telephonymanager = getTelephonyManager(context);
        if (telephonymanager == null)
        {
            Log2.logError("No TelephonyManager was found");
            return "";
        }
        String simOperator = telephonymanager.getSimOperator();
        int lac = 0;
        // The location area code is read only for GSM phones, and only when includeLac is true and
        // either coarse or fine location permission is granted.
        if (telephonymanager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM)
        {
            boolean granted = includeLac && hasLocationPermission(context);
            if (granted)
            {
                // The cast relies on the phone type checked above.
                GsmCellLocation cellLocation = (GsmCellLocation)telephonymanager.getCellLocation();
                if (cellLocation == null)
                    lac = 0;
                else
                    lac = cellLocation.getLac();
            } else
            {
                Log2.logError("Required Permissions for getting 'location area code' were not granted (ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION)");
            }
        }
        String result = "";
        if (simOperator != null && !simOperator.equals(""))
        {
            result = "".concat(simOperator);
        }
        if (lac > 0)
            result = result.concat(Integer.toString(lac));
        return result;
    }

    private static String getSimSerialNumber(Context context)
    {
        TelephonyManager telephonymanager = getTelephonyManager(context);
        if (telephonymanager == null)
        {
            Log2.logError("No TelephonyManager was found");
            return "";
        } else
        {
            // The telephony result is returned as is and may be null, unlike the empty string
            // returned when there is no manager.
            return telephonymanager.getSimSerialNumber();
        }
    }

    private static String getSubscriberId(Context context)
    {
        TelephonyManager telephonymanager = getTelephonyManager(context);
        if (telephonymanager == null)
        {
            Log2.logError("No TelephonyManager was found");
            return "";
        } else
        {
            return telephonymanager.getSubscriberId();
        }
    }

    /**
     * Coarse location is checked first. Fine location is only queried when coarse is not granted.
     */
    private static boolean hasLocationPermission(Context context)
    {
        int permission = context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION");
        if (permission != PackageManager.PERMISSION_GRANTED)
            permission = context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION");
        return permission == PackageManager.PERMISSION_GRANTED;
    }
}
