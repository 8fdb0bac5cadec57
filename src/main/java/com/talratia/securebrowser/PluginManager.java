/*
 * Loads plugins named in the whisk_plugins.properties asset when constructed and looks them up by
 * alias or by position. Every "plugin.<alias>" entry names a class that is created through its
 * no-argument constructor and wrapped in a PluginBinding, which attaches itself to the plugin as
 * its host; a class that fails to load is logged and left out. The "pluginOrder" property, split
 * on commas, sets the index order for getPluginByIndex. PluginBinding gives each plugin
 * server-side settings, a local settings store and the application context.
 */
package com.talratia.securebrowser;

import android.content.Context;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.plugins.Plugin;
import com.talratia.securebrowser.plugins.PluginSettings;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public final class PluginManager {
    List<String> pluginOrder;
    HashMap<String, PluginBinding> plugins;

    Context context;


    PluginManager(Context ctx) {
        this.context = ctx;
        loadPlugins();
    }


    private void loadPlugins() {
        this.plugins = new HashMap<String, PluginBinding>();

        // Load our properties file.
        Properties p = new Properties();

        InputStream is = null;

        try {
            is = context.getAssets().open("whisk_plugins.properties");
            // A missing or unreadable asset is only logged, leaving the properties empty.
            p.load(is);
        } catch (java.io.IOException e) {
            log.logError("Couldn't find whisk plugins: " + e);
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ee) {
                }
            }
        }

        // Find all properties starting with "plugin." the rest of the property name is our alias.
        for (String pluginProperty : (Set<String>) (Set) p.keySet()) {
            if (pluginProperty.startsWith("plugin.")) {
                String alias = pluginProperty.substring("plugin.".length());
                String clsName = (String) p.get(pluginProperty);

                log.logDebug("Loading plugin class " + clsName + " as " + alias);

                try {
                    @SuppressWarnings("unchecked")
                    Class<Plugin> pluginCls =
                            (Class<Plugin>) Class.forName(clsName);

                    Plugin plugin = pluginCls.newInstance();
                    PluginBinding binding =
                            new PluginBinding(alias, plugin);

                    this.plugins.put(alias, binding);
                } catch (Throwable t) {
                    log.logError("Couldn't load plugin " + clsName + ", t=" + t);
                }
            }
        }

        String order = p.getProperty("pluginOrder");
        // Split on commas without trimming: "a,b" gives ["a","b"], while "a, b" gives ["a"," b"];
        // Arrays.asList returns a fixed-size list.
        this.pluginOrder = Arrays.asList(order.split("\\,"));
    }


    public final Plugin getPluginByIndex(int index) {
        if (index < 0 || index >= pluginOrder.size()) return null;

        // An alias listed in the order but absent from the map, such as one that failed to load,
        // makes getPluginByName throw.
        return getPluginByName(pluginOrder.get(index));
    }

    public final Plugin getPluginByName(String name) {
        PluginBinding b = this.plugins.get(name);
        if (b == null) {
            throw new RuntimeException("Could not find plugin " + name);
        }

        return b.plugin;
    }

    final class PluginBinding implements PluginSettings {
        Plugin plugin;
        String pluginName;

        PluginBinding(String name, Plugin plugin) {
            this.plugin = plugin;
            this.pluginName = name;

            plugin.attachHost(this);
        }

        /* PluginSettings Interface Definitions */

        @Override
        public final String getPluginId() {
            // Every binding returns the application's version string, independent of the plugin.
            return ((whisk_application) context.getApplicationContext()).getGeneralInfo()._version;
        }

        @Override
        public final String getSetting(String name) {
            // Read-only value from the server configuration: plugin "vpn" asking for "mode" reads
            // file "plugin_vpn_server.json" in "tsb.server-conf" and its key "plugin_config.mode".
            String cfg = natives.getConfigStringValue("tsb.server-conf",
                                                      "plugin_" +
                                                      this.pluginName +
                                                      "_server.json");
            return natives.getJsonKey(cfg, "plugin_config." + name);
        }

        @Override
        public final void putSetting(final String name, final String value) {
            final String key = this.pluginName + "." + name;
            // Written to the local "plugin-settings" store under "<plugin>.<name>", which is the
            // key getProperty reads, not the one getSetting reads.
            natives.setConfigStringValue("plugin-settings", key, value);
        }

        @Override
        public final String getProperty(String name) {
            // Keys are prefixed with the plugin name.
            String key = pluginName + "." + name;

            // Just pull a key off the local settings store.
            return natives.getConfigStringValue("plugin-settings", key);
        }

        @Override
        public final Object getObject(String name) {
            // Return a named object if we have access to it.

            if (name.equals("com.talratia.appcontext")) {
                return context;

            } else {
                throw new RuntimeException("Whisk plugin host service not available: " + name);
            }
        }
    }
}
