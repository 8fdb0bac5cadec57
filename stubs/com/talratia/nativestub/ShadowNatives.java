/*
 * Stand-in for the native layer behind com.talratia.securebrowser.jni.natives (libwhisk is not
 * available). Events and config updates that the native layer sends to its server are logged.
 */
package com.talratia.nativestub;

import android.content.Context;
import android.util.Log;

import com.talratia.securebrowser.jni.native_services;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.site_checkup_manager;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.lang.reflect.Method;

@Implements(natives.class)
public class ShadowNatives {
    static final String TAG = "natives";

    static String origin;

    /** Each test starts with a fresh process state of the native layer. */
    @Resetter
    public static void reset() {
        origin = null;
        Sites.userSites.clear();
    }

    @Implementation
    protected static boolean init(Context context) {
        NativeLayer.context = context.getApplicationContext();
        // The native layer restores the stored user sites at start.
        callService("iterate_user_sites", new Class<?>[] { int.class, int.class }, 0, 0);
        return true;
    }

    @Implementation
    protected static boolean init_minimal(Context context) {
        NativeLayer.context = context.getApplicationContext();
        return true;
    }

    @Implementation
    protected static boolean getInfo(model.general_info info) {
        JSONObject data = NativeLayer.data();
        info._version = data.optString("version");
        info._support_url = data.optString("support_url");
        info._agent_key = data.optString("agent_key");
        info._conf_version = data.optInt("conf_version");
        info._tas_conf_version = data.optInt("tas_conf_version");
        return true;
    }

    @Implementation
    protected static void setSdkOrigin(String sdkOrigin) {
        origin = sdkOrigin;
        Log.i(TAG, "event sdk_origin {\"origin\":\"" + sdkOrigin + "\"}");
    }

    @Implementation
    protected static boolean sendMobileRapportInstalledEvent() {
        Log.i(TAG, "event mobile_rapport_installed {\"origin\":\"" + origin + "\",\"version\":\""
                + NativeLayer.data().optString("version") + "\"}");
        return true;
    }

    @Implementation
    protected static String getConfigStringValue(String section, String key) {
        return NativeLayer.config(section).getString(key, null);
    }

    @Implementation
    protected static void setConfigStringValue(String section, String key, String value) {
        NativeLayer.config(section).edit().putString(key, value).commit();
    }

    @Implementation
    protected static String getJsonKey(String json, String key) {
        if (json == null)
            return null;
        try {
            Object node = new JSONObject(json);
            for (String part : key.split("\\.")) {
                if (!(node instanceof JSONObject) || !((JSONObject) node).has(part))
                    return null;
                node = ((JSONObject) node).get(part);
            }
            return node.toString();
        } catch (Exception e) {
            return null;
        }
    }

    // Protected sites (the Dashboards issue)

    @Implementation
    protected static boolean resolveEntryPointRef(byte[] ref, model.entry_point entryPoint) {
        return Sites.resolve(ref, entryPoint);
    }

    @Implementation
    protected static boolean iterateUserSitesCB(byte[] site, int startPageLoc, int startSiteLoc) {
        try {
            JSONObject dump = new JSONObject(new String(site, "UTF-8"));
            Sites.userSites.put(dump.getInt("id"), dump);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "bad user site dump: " + e);
            return false;
        }
    }

    /** Calls a private method of native_services, as the native layer does through JNI. */
    static Object callService(String name, Class<?>[] types, Object... args) {
        try {
            Method method = native_services.class.getDeclaredMethod(name, types);
            method.setAccessible(true);
            return method.invoke(new native_services(), args);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    // The browser (the browser issue)

    @Implementation
    protected static boolean isManagedSite(String url, model.site site) {
        model.site found = Sites.siteForUrl(url);
        if (found == null)
            return false;
        site._id = found._id;
        site._title = found._title;
        site._type = found._type;
        return true;
    }

    @Implementation
    protected static String getTsbVersionString() {
        return NativeLayer.data().optString("tsb_version");
    }

    @Implementation
    protected static void checkupInit(site_checkup_manager.checkup_thread thread, String url) {
        Checkup.init(thread, url);
    }

    @Implementation
    protected static void checkupRun() {
        Checkup checkup = Checkup.current();
        if (checkup != null)
            checkup.run();
    }

    @Implementation
    protected static void checkupAbort() {
        Checkup.abort();
    }

    @Implementation
    protected static void checkupShutdown() {
        Checkup.shutdown();
    }
}
