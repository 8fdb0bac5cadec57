package com.talratia.securebrowser.tools;

/**
 * Told when the home entries were rebuilt or changed.
 */
public interface EntriesListener {
	public void onEntriesChanged();
}
