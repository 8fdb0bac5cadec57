package com.talratia.securebrowser.gui.appmenu;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import com.talratia.securebrowser.R;

import java.util.ArrayList;

/**
 * Main logic class that represents the state of the app menu.
 */
public class AppMenu {

	/** Reference to the activity where the menu is shown. */
	final Activity activity;

	public AppMenuPopup popup;

	private final ArrayList<Object> items;

	public Menu menu;

	/** The menu anchor view found in the activity. */
	final View anchorView;

	/** Responsible for automatically scrolling the popup, and dispatching clicks to the view under the user's finger. */
	AutoScroller autoScroller;

	/** The resource id of the menu to show. */
	final int menuResId;

	final MenuPrepareListener prepareListener;

	/** Creates and sets up the App Menu. */
	public AppMenu(Activity activity, MenuPrepareListener prepareListener) {
		this.activity = activity;
		this.prepareListener = prepareListener;

		items = new ArrayList<>();
		menuResId = R.menu.activity_browser_menu;

		anchorView = activity.findViewById(R.id.menu_anchor_stub);
		assert anchorView != null : "Using AppMenu requires to have menu_anchor_stub view";
	}

	/** Returns whether or not the menu is currently showing. */
	public final boolean isShowing() {
		return popup != null && popup.isShowing();
	}

	/** Shows the menu anchored at the anchor view, with a fresh menu prepared by the listener. */
	public final void show() {
		menu = new PopupMenu(activity, anchorView).getMenu();
		activity.getMenuInflater().inflate(menuResId, menu);
		prepareListener.prepareMenu(menu);
		popup = new AppMenuPopup(this);
		popup.show();
	}

	final void refreshItems() {
		for (int i = 0; i < items.size(); i++) {
			// the items are read but not used
			items.get(i);

		}
	}

}
