/*
 * Gathers device and platform facts: ABI, SDK level and release strings, a device identifier,
 * screen size in inches, time zone offset, the installed WebView version and a random UUID. It
 * also has two checks that run shell utilities. The device identifier comes from a chain that
 * tries the telephony ID first, then the build serial, then the fixed default set in the static
 * initializer.
 */
package com.talratia.otrf.collect;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.talratia.trf.ManifestPermission;
import com.talratia.trf.RuntimePermission;
import com.talratia.trf.utils.ShellUtils;

import java.util.Date;
import java.util.TimeZone;
import java.util.UUID;

public final class DeviceInfo extends ResultBase
{

    private static String sdkPrefix;
    private static String defaultDeviceId;

    @SuppressLint("InlinedApi")
    private static String getAbi()
    {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            return android.os.Build.SUPPORTED_ABIS[0];
        else
            return android.os.Build.CPU_ABI;
    }

    /**
     * Returns null unless READ_PHONE_STATE is both declared in the manifest and granted at run
     * time. It also returns null when no telephony service exists.
     */
    private static String getDeviceId(Context context)
    {
        String deviceId = null;
        if (ManifestPermission.isPermissionAvailable(context, "android.permission.READ_PHONE_STATE") && RuntimePermission.checkPermission(context, "android.permission.READ_PHONE_STATE"))
        {
            TelephonyManager telephonymanager = (TelephonyManager)context.getSystemService("phone");
            if (telephonymanager != null)
                deviceId = telephonymanager.getDeviceId();
        }
        return deviceId;
    }

    /**
     * Each step is tried only when the one before gave null. The result is therefore non-null as
     * long as defaultDeviceId is set, which the static initializer does before any method can run.
     */
    private static String getDeviceIdOrFallback(Context context)
    {
        String deviceId = getDeviceId(context);
        if (deviceId != null)
        {
            Log2.logError("Device ID - " + deviceId);
        } else
        {
            String serial = getSerialNumber();
            if (serial != null)
            {
                Log2.logError("Device Serial No. - " + serial);
                deviceId = serial;
            } else
            {
                Log2.logError("Device ID - using default");
                deviceId = defaultDeviceId;
            }
        }
        return deviceId;
    }

    /**
     * Width and height in inches are pixels divided by the per-axis density. For example,
     * 1080x1920 pixels at 480 dpi on both axes gives 2.25 and 4.0 inches, and a diagonal of about
     * 4.59.
     */
    private static double getScreenDiagonalInches(Context context)
    {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getMetrics(displaymetrics);
        float widthInches = displaymetrics.widthPixels / displaymetrics.xdpi;
        float heightInches = displaymetrics.heightPixels / displaymetrics.ydpi;
        return Math.sqrt(widthInches * widthInches + heightInches * heightInches);
    }

    private static String getSerialNumber()
    {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD)
            return null;
        else
            return android.os.Build.SERIAL;
    }

    private static String getWebViewVersion(Context context)
    {
        String version = null;
        PackageManager packagemanager = context.getPackageManager();
        PackageInfo info = null;
        try
        {
            info = packagemanager.getPackageInfo("com.google.android.webview", 0);
        }
        catch (PackageManager.NameNotFoundException namenotfoundexception)
        {
            // WebView package not installed
        }
        if (info != null)
        {
            version = info.versionName;
        }
        return version;
    }

    private static int getSdkVersion()
    {
        return android.os.Build.VERSION.SDK_INT;
    }

    private static int getTimezoneOffsetMinutes()
    {
        // The offset includes any daylight saving in effect at the current moment, and integer
        // division drops leftover seconds. For example, 19800000 ms gives 330 minutes, and a zone
        // west of UTC gives a negative value.
        return TimeZone.getDefault().getOffset((new Date()).getTime()) / 1000 / 60;
    }

    private static String getBuildIncremental()
    {
        return android.os.Build.VERSION.INCREMENTAL;
    }

    /**
     * Any exception from the shell helper is reported as false, so false covers both a negative
     * answer and a failure to run.
     */
    private static boolean isValidIdentifier(String command)
    {
        boolean valid = false;
        try
        {
            valid = ShellUtils.runCommand(command);
        }
        catch (Exception exception)
        {
            // treated as invalid
        }
        return valid;
    }

    private static boolean isValidNumber(String command)
    {
        boolean valid = false;
        try
        {
            valid = ShellUtils.isProcessRunning(command);
        }
        catch (Exception exception)
        {
            // treated as invalid
        }
        return valid;
    }

    private static String generateUuid()
    {
        return UUID.randomUUID().toString();
    }

    private static String getReleaseVersion()
    {
        return android.os.Build.VERSION.RELEASE;
    }

    static 
    {
        sdkPrefix = "TRF";
        defaultDeviceId = "123456789012345";
    }
}
