/*
 * Stand-in for the native layer behind com.talratia.securebrowser.jni.natives (libwhisk is not
 * available). Events and config updates that the native layer sends to its server are logged.
 */
package com.talratia.nativestub;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.talratia.securebrowser.jni.native_services;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.site_checkup_manager;
import com.talratia.securebrowser.tools.branding_info;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

@Implements(natives.class)
public class ShadowNatives {
    static final String TAG = "natives";

    static String origin;

    @Implementation
    protected static boolean init(Context context) {
        NativeLayer.context = context.getApplicationContext();
        // The native layer restores the stored user sites at start.
        Sites.userSites.clear();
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
        info._conf_version = Sites.confVersion();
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

    // Protected sites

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

    @Implementation
    protected static Object[] getAllEntryPoints(Class<?> clazz, boolean arraylist) {
        List<Object> all = new ArrayList<Object>();
        JSONArray sites = Sites.presets();
        for (int i = 0; i < sites.length(); i++) {
            JSONArray eps = sites.optJSONObject(i).optJSONArray("entry_points");
            for (int j = 0; j < eps.length(); j++) {
                model.entry_point ep = (model.entry_point) newInstance(clazz);
                Sites.fillPreset(sites.optJSONObject(i), eps.optJSONObject(j), ep);
                all.add(ep);
            }
        }
        return all.toArray((Object[]) Array.newInstance(clazz, all.size()));
    }

    @Implementation
    protected static boolean getEntryPoint(int siteId, int entryPointId, model.entry_point out, boolean b) {
        return Sites.resolve(("b:" + siteId + ":" + entryPointId).getBytes(), out);
    }

    /** Whether a protected site (preset or user site) covers the URL; fills its entry point. */
    @Implementation
    protected static boolean isUsedURL(String url, model.entry_point out) {
        model.site site = Sites.siteForUrl(url);
        if (site == null)
            return false;
        if (site._type == model.SITE_TYPE_USER)
            return Sites.resolve(("u:" + site._id).getBytes(), out);
        JSONObject ep = Sites.preset(site._id).optJSONArray("entry_points").optJSONObject(0);
        return Sites.resolve(("b:" + site._id + ":" + ep.optInt("id")).getBytes(), out);
    }

    /** The host without "www.", e.g. "www.example.com/a" gives "example.com"; "" if none. */
    @Implementation
    protected static String deriveSiteNameFromUrl(String url) {
        String host = Sites.host(url.trim());
        return host == null ? "" : host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * Makes a user site for the name and URL, with a new id and its favicon, and registers it. Ids
     * are never handed out twice: the next one is kept in the configuration store.
     */
    @Implementation
    protected static boolean getUserSite(String name, String url, Object userObject) {
        int id = NativeLayer.config("user-sites").getInt("next_id", 1001);
        NativeLayer.config("user-sites").edit().putInt("next_id", id + 1).commit();
        String host = Sites.host(url);
        if (host == null)
            return false;
        String origin = url.contains("://") ? url.substring(0, url.indexOf("://") + 3) : "http://";
        int port = URI.create(url.contains("://") ? url : "http://" + url).getPort();
        String favicon = (String) callService("get_favicon_filename",
                new Class<?>[] { Context.class, int.class, String.class, boolean.class },
                NativeLayer.context, id, origin + host + (port > 0 ? ":" + port : ""), true);
        try {
            JSONObject dump = new JSONObject().put("id", id).put("title", name).put("url", url)
                    .put("favicon", favicon);
            Sites.userSites.put(id, dump);
            Sites.fillUser(dump, (model.user_site) userObject, new model.entry_point());
            return true;
        } catch (Exception e) {
            Log.e(TAG, "user site: " + e);
            return false;
        }
    }

    @Implementation
    protected static boolean clearDNSCache() {
        Log.i(TAG, "dns cache cleared");
        return true;
    }

    /** A binary value (an image) of the configuration, kept there base64-encoded; null when absent. */
    @Implementation
    protected static byte[] getConfigBinaryValue(String section, String key) {
        String value = NativeLayer.config(section).getString(key, null);
        try {
            return value == null ? null : Base64.decode(value, Base64.DEFAULT);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Fills each field "_x" of the branding from the value "x" of the stand-in's data. */
    @Implementation
    protected static boolean getConfigurable(branding_info info) {
        JSONObject data = NativeLayer.data();
        try {
            for (Field field : branding_info.class.getFields()) {
                String key = field.getName().substring(1);
                if (data.has(key))
                    field.set(info, field.getType() == int.class ? data.getInt(key)
                            : field.getType() == boolean.class ? data.getBoolean(key) : data.getString(key));
            }
            return true;
        } catch (Exception e) {
            Log.e(TAG, "branding: " + e);
            return false;
        }
    }

    /** Fetches the newest browser configuration (the stand-in's "conf_update") and posts "tsb.conf_updated". */
    @Implementation
    protected static void forceBrowserConfUpdates() {
        JSONObject update = NativeLayer.data().optJSONObject("conf_update");
        if (update != null)
            Sites.applyConf(update);
        model.event_object event = new model.event_object();
        event._name = "tsb.conf_updated";
        callService("event_bus_on_event", new Class<?>[] { model.event_object.class }, event);
    }

    @Implementation
    protected static void confUpdated() {
        Log.i(TAG, "event conf_updated {\"conf_version\":" + Sites.confVersion() + "}");
    }

    private static Object newInstance(Class<?> clazz) {
        try {
            return clazz.newInstance();
        } catch (Exception e) {
            throw new IllegalStateException(clazz.getName(), e);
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

    // The browser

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
