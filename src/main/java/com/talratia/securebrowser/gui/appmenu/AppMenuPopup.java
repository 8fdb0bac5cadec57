/*
 * Builds a modal list popup anchored on AppMenu's anchor view, with one row for each visible item
 * of AppMenu's menu. A click on a row closes the popup and then passes that row's MenuItem to the
 * activity's onOptionsItemSelected.
 */
package com.talratia.securebrowser.gui.appmenu;

import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import java.util.ArrayList;

/**
 * The popup list of the app menu: one row a visible item; a click is handed to the activity.
 */
public final class AppMenuPopup {
	public ListPopupWindow listPopup;

	AppMenuPopup(final AppMenu appMenu) {
		// items and titles are filled together, so one list position indexes both. The menu is
		// read only here, so later changes to it show only in a newly built popup.
		final ArrayList<MenuItem> items = new ArrayList<MenuItem>();
		ArrayList<CharSequence> titles = new ArrayList<CharSequence>();
		for (int i = 0; i < appMenu.menu.size(); i++) {
			MenuItem item = appMenu.menu.getItem(i);
			if (item.isVisible()) {
				items.add(item);
				titles.add(item.getTitle());
			}
		}
		listPopup = new ListPopupWindow(appMenu.activity);
		listPopup.setAnchorView(appMenu.anchorView);
		listPopup.setModal(true);
		listPopup.setAdapter(new ArrayAdapter<CharSequence>(appMenu.activity,
				android.R.layout.simple_list_item_1, titles) {
			@Override
			public boolean isEnabled(int position) {
				// A disabled item is still shown but cannot be clicked.
				return items.get(position).isEnabled();
			}
		});
		listPopup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup closes before the selection is dispatched.
				dismiss();
				appMenu.activity.onOptionsItemSelected(items.get(position));
			}
		});
	}

	final void show() {
		listPopup.show();
	}

	public final boolean isShowing() {
		return listPopup.isShowing();
	}

	public final void dismiss() {
		listPopup.dismiss();
	}
}
