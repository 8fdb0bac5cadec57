/*
 * A plugin has a name and a title, gives a fragment for an integer id, and is attached to a host
 * settings object.
 */
package com.talratia.securebrowser.plugins;

/**
 * Common plugin base class.
 *
 */
public abstract class Plugin {

    public abstract String getName();

    public abstract String getTitle();

    public abstract PluginFragment getFragment(int id);

    public abstract void attachHost(PluginSettings pluginSettings);

}
