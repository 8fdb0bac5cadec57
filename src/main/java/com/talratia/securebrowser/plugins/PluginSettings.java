/*
 * Gives a plugin its id, named properties, string settings it can store and read by key, and named
 * objects.
 */
package com.talratia.securebrowser.plugins;

public interface PluginSettings {

    public String getPluginId();

    public String getProperty(String propertyName);

    public void putSetting(String key, String value);
    public String getSetting(String key);

    public Object getObject(String name);
}
