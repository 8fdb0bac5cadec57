/*
 * Stand-in for the TAS SDK's device risk assessment (the TAS SDK is not available): each item is
 * computed from the device, against the stand-in's data in tas.json beside this file.
 */
package com.talratia.tas;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Build;

import com.talratia.nativestub.NativeLayer;
import com.talratia.otrf.collect.WifiScanner;
import com.talratia.sensing.AppInfoScanner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class RiskAssessment {
    private static JSONObject data;

    /** The fixed data of the stand-in. */
    static synchronized JSONObject data() {
        if (data == null)
            data = NativeLayer.readJson(RiskAssessment.class, "tas.json");
        return data;
    }

    static Map<String, TAS_DRA_ITEM_INFO> assess(Context context) {
        Map<String, TAS_DRA_ITEM_INFO> items = new HashMap<String, TAS_DRA_ITEM_INFO>();
        String[] found = malware(context);
        items.put("malware.any", item(found.length, found));
        items.put("root", item(rooted() ? 1 : 0, null));
        items.put("uptodate", item(upToDate() ? 0 : 1, null));
        items.put("wifi", item(wifi(context) ? 0 : 1, null));
        items.put("tasupdate", item(tasUpdate(context) ? 0 : 1, null));
        return items;
    }

    private static TAS_DRA_ITEM_INFO item(int value, String[] details) {
        TAS_DRA_ITEM_INFO info = new TAS_DRA_ITEM_INFO();
        info.itemValue = value;
        info.itemDetails = details;
        return info;
    }

    private static Set<String> strings(String name) {
        JSONArray list = data().optJSONArray(name);
        Set<String> set = new HashSet<String>();
        for (int i = 0; list != null && i < list.length(); i++)
            set.add(list.optString(i));
        return set;
    }

    /** The installed packages that are on the known-bad list, as sensing's app scanner lists them. */
    static String[] malware(Context context) {
        Set<String> bad = strings("known_bad_packages");
        List<String> found = new ArrayList<String>();
        for (String packageName : (String[]) call(AppInfoScanner.class, "getInstalledPackageNames",
                new Class<?>[] { Context.class }, context))
            if (bad.contains(packageName))
                found.add(packageName);
        return found.toArray(new String[0]);
    }

    /** Whether a su binary is present where rooting tools put it. */
    static boolean rooted() {
        for (String path : strings("su_paths"))
            if (new File(path).exists())
                return true;
        return false;
    }

    /** Whether the OS is at least the stand-in's minimum version. */
    static boolean upToDate() {
        return Build.VERSION.SDK_INT >= data().optInt("min_sdk");
    }

    /** Whether the current Wi-Fi network is protected (true when not on Wi-Fi), as otrf's Wi-Fi scanner finds it. */
    static boolean wifi(Context context) {
        Object network = call(WifiScanner.class, "findCurrentNetwork", new Class<?>[] { Context.class },
                context.getApplicationContext());
        if (network == null)
            return true;
        String capabilities = (String) call(WifiScanner.class, "getCapabilities", new Class<?>[] { ScanResult.class },
                network);
        for (String secure : strings("secure_wifi"))
            if (capabilities != null && capabilities.contains(secure))
                return true;
        return false;
    }

    /** Calls a helper's private static entry point, as the SDK's native half does through JNI. */
    private static Object call(Class<?> helper, String name, Class<?>[] types, Object... args) {
        try {
            Method method = helper.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(null, args);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    /** Whether the assessment was recalculated within the stand-in's maximum age. */
    static boolean tasUpdate(Context context) {
        long last = context.getSharedPreferences("tas", Context.MODE_PRIVATE).getLong("last_recalc", 0);
        return System.currentTimeMillis() - last <= data().optLong("update_max_age_hours") * 3600 * 1000;
    }

    /** Records the time of a recalculation, the stand-in's update state. */
    static void recalculated(Context context) {
        context.getSharedPreferences("tas", Context.MODE_PRIVATE).edit()
                .putLong("last_recalc", System.currentTimeMillis()).commit();
    }
}
