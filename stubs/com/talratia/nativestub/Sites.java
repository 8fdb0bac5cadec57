/*
 * Stand-in for the native layer's protected sites (libwhisk is not available): the preset
 * business sites of nativelayer.json and the user sites known in this run, and the entry point
 * references that local storage keeps for them.
 */
package com.talratia.nativestub;

import com.talratia.securebrowser.model.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class Sites {
    /** User sites by id, as their dumps describe them: id, title, url, favicon. */
    static final Map<Integer, JSONObject> userSites = new LinkedHashMap<Integer, JSONObject>();

    /**
     * The browser configuration last fetched by forceBrowserConfUpdates, kept in the native layer's
     * configuration store; null before the first update.
     */
    static JSONObject conf() {
        String stored = NativeLayer.context == null ? null
                : NativeLayer.config("tsb.browser-conf").getString("conf", null);
        try {
            return stored == null ? null : new JSONObject(stored);
        } catch (org.json.JSONException e) {
            return null;
        }
    }

    /** The preset sites of the current configuration: an update keeps only the sites it lists. */
    static JSONArray presets() {
        JSONArray sites = NativeLayer.data().optJSONArray("sites");
        JSONObject conf = conf();
        if (conf == null)
            return sites;
        JSONArray kept = new JSONArray();
        JSONArray ids = conf.optJSONArray("sites");
        for (int i = 0; i < sites.length(); i++)
            for (int j = 0; j < ids.length(); j++)
                if (sites.optJSONObject(i).optInt("id") == ids.optInt(j))
                    kept.put(sites.optJSONObject(i));
        return kept;
    }

    static void applyConf(JSONObject update) {
        NativeLayer.config("tsb.browser-conf").edit().putString("conf", update.toString()).commit();
    }

    static int confVersion() {
        JSONObject conf = conf();
        return (conf != null ? conf : NativeLayer.data()).optInt("conf_version");
    }

    static JSONObject preset(int siteId) {
        JSONArray sites = presets();
        for (int i = 0; i < sites.length(); i++)
            if (sites.optJSONObject(i).optInt("id") == siteId)
                return sites.optJSONObject(i);
        return null;
    }

    /** Fills a preset entry point; its reference is "b:site:entry point". */
    static void fillPreset(JSONObject site, JSONObject ep, model.entry_point out) {
        out._site = new model.site(site.optInt("id"), site.optString("title"));
        out._site._type = model.SITE_TYPE_BUSINESS;
        out._id = ep.optInt("id");
        out._name = ep.optString("name");
        out._home_url = ep.optString("home_url");
        out._icon_name = ep.optString("icon");
        out._ref = ref("b:" + out._site._id + ":" + out._id);
    }

    /** Fills a user site's entry point; its reference is "u:site". */
    static void fillUser(JSONObject dump, model.entry_point out) {
        fillUser(dump, new model.user_site(), out);
    }

    /** Fills the given user site and its entry point from the dump. */
    static void fillUser(JSONObject dump, model.user_site site, model.entry_point out) {
        site._id = dump.optInt("id");
        site._title = dump.optString("title");
        site._type = model.SITE_TYPE_USER;
        site._favicon_path = dump.optString("favicon");
        out._site = site;
        out._id = site._id;
        out._name = site._title;
        out._home_url = dump.optString("url");
        out._icon_name = "";
        out._ref = ref("u:" + site._id);
        set(site, "_dump", dump.toString().getBytes(StandardCharsets.UTF_8));
        set(site, "_entry_point", out);
    }

    static model.entry_point_ref ref(String text) {
        model.entry_point_ref ref = new model.entry_point_ref();
        ref._data = text.getBytes(StandardCharsets.UTF_8);
        return ref;
    }

    /** Resolves a stored reference; false when the site or entry point is gone. */
    static boolean resolve(byte[] ref, model.entry_point out) {
        if (ref == null)
            return false;
        String[] parts = new String(ref, StandardCharsets.UTF_8).split(":");
        try {
            if (parts[0].equals("b") && parts.length == 3) {
                JSONObject site = preset(Integer.parseInt(parts[1]));
                JSONArray eps = site == null ? new JSONArray() : site.optJSONArray("entry_points");
                for (int i = 0; i < eps.length(); i++)
                    if (eps.optJSONObject(i).optInt("id") == Integer.parseInt(parts[2])) {
                        fillPreset(site, eps.optJSONObject(i), out);
                        return true;
                    }
            } else if (parts[0].equals("u") && parts.length == 2) {
                JSONObject dump = userSites.get(Integer.parseInt(parts[1]));
                if (dump != null) {
                    fillUser(dump, out);
                    return true;
                }
            }
        } catch (NumberFormatException e) {
            return false;
        }
        return false;
    }

    /** The protected site (preset or user site) that a URL's host belongs to, or null. */
    static model.site siteForUrl(String url) {
        String host = host(url);
        if (host == null)
            return null;
        JSONArray sites = presets();
        for (int i = 0; i < sites.length(); i++) {
            JSONObject site = sites.optJSONObject(i);
            JSONArray hosts = site.optJSONArray("hosts");
            for (int j = 0; hosts != null && j < hosts.length(); j++)
                if (host.equals(hosts.optString(j)) || host.endsWith("." + hosts.optString(j))) {
                    model.site found = new model.site(site.optInt("id"), site.optString("title"));
                    found._type = model.SITE_TYPE_BUSINESS;
                    return found;
                }
        }
        for (JSONObject dump : userSites.values())
            if (host.equals(host(dump.optString("url")))) {
                model.site found = new model.site(dump.optInt("id"), dump.optString("title"));
                found._type = model.SITE_TYPE_USER;
                return found;
            }
        return null;
    }

    static String host(String url) {
        try {
            String host = new URI(url.contains("://") ? url : "http://" + url).getHost();
            return host == null ? null : host.toLowerCase();
        } catch (Exception e) {
            return null;
        }
    }

    /** Sets a private field, as the native layer does through JNI. */
    static void set(Object target, String name, Object value) {
        try {
            Field field = target.getClass().getDeclaredField(name);
            field.setAccessible(true);
            field.set(target, value);
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }
}
