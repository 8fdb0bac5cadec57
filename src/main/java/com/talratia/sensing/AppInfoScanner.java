/*
 * Reads facts about installed apps and install policy through PackageManager, the secure settings
 * store and a receiver query: an app's display label, whether installs from non-market sources are
 * allowed, the receivers registered for the boot-completed broadcast, and the names of all
 * installed packages. Each helper is static, takes a Context and keeps no state, so the helpers
 * can be called in any order.
 */
package com.talratia.sensing;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.talratia.taz.support.ReceiverInfo;
import com.talratia.taz.support.ReceiverQuery;

import java.util.ArrayList;
import java.util.List;

public final class AppInfoScanner extends ScannerBase
{
    AppInfoScanner()
    {
    }

    private static String getAppLabel(Context context, String packageName)
    {
        PackageManager packageManager = context.getPackageManager();
        // Starts empty so that a package that is not installed yields "" rather than null.
        String label = "";

        try
        {
            // A NameNotFoundException from getApplicationInfo skips the assignment, so the empty
            // label is returned.
            label = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, 0)).toString();
        }
        catch (PackageManager.NameNotFoundException x)
        {
        }

        return label;
    }

    private static boolean isNonMarketAppsEnabled(Context context)
    {
        // When the setting has never been written, the default 0 applies and the method reports
        // false; only a positive stored value counts as enabled.
        return Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.INSTALL_NON_MARKET_APPS, 0) > 0;
    }

    private static ReceiverInfo[] getBootReceivers(Context context)
    {
        ArrayList<ReceiverInfo> receivers = ReceiverQuery.queryReceivers(context, Intent.ACTION_BOOT_COMPLETED);
        int receiverCount = receivers.size();
        // Stays null when no receiver answers the boot-completed action, so callers get null
        // rather than an empty array.
        ReceiverInfo[] results = null;

        if (receiverCount > 0)
        {
            results = new ReceiverInfo[receiverCount];
            // The array is sized exactly to the list, so toArray fills it in place and returns it
            // rather than allocating a new one.
            receivers.toArray(results);
        }

        return results;
    }

    private static String[] getInstalledPackageNames(Context context)
    {
        // Flags 0 request only basic PackageInfo, which is enough because only packageName is
        // read.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        ArrayList<String> packageNames = new ArrayList<String>(packages.size());
        for (PackageInfo packageInfo : packages)
        {
            packageNames.add(packageInfo.packageName);
        }

        return packageNames.toArray(new String[packageNames.size()]);
    }
}
