package com.talratia.securebrowser.plugins;

/**
 * Registry used to look up {@link Plugin} instances by name.
 */
public interface PluginRegistry {

    /**
     * Returns the plugin registered under the given name.
     */
    public Plugin getPlugin(String pluginName);
}
