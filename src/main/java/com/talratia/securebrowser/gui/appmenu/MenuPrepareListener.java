package com.talratia.securebrowser.gui.appmenu;

import android.view.Menu;

/**
 * A menu handler with a callback for setting up the state of menu items.
 */
public interface MenuPrepareListener {
	/**
	 * Lets the handler set the state of the given menu's items.
	 */
	void prepareMenu(Menu menu);
}
