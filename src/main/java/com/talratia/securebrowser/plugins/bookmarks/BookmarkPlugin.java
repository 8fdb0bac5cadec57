package com.talratia.securebrowser.plugins.bookmarks;

import android.content.Context;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.plugins.Plugin;
import com.talratia.securebrowser.plugins.PluginFragment;
import com.talratia.securebrowser.plugins.PluginSettings;
import com.talratia.securebrowser.tools.EntryPointList;
import com.talratia.securebrowser.whisk_application;

public class BookmarkPlugin extends Plugin {

	private PluginSettings host;

	@Override
	public final PluginFragment getFragment(final int id) {
		return BookmarkFragment.newInstance(id);
	}

	@Override
	public final String getName() {
		return "bookmarksPluginDash";
	}

	@Override
	public final void attachHost(final PluginSettings host) {
		this.host = host;

		// The host must hold a whisk_application under this key, or the cast fails.
		whisk_application appContext = (whisk_application) this.host.getObject("com.talratia.appcontext");

		// Create default bookmark entries if this is the first run of the
		// application
		if (appContext.firstRun) {

			// Runs only when firstRun is set, so the presets are seeded once.
			for (model.entry_point ep : EntryPointList.loadAll().getEntryPoints()) {

				// Exclude any hidden preset entry points
				if (ep._exclude_from_homescreen) {
					continue;
				}

				// Create a new entry point from the preset one
				model.entry_point entry = new model.entry_point();
				natives.getEntryPoint(ep._site._id, ep._id, entry, true);

				// Insert if not existing yet
				if (appContext.getLocalStorage().addEntryPoint(entry) == -1) {
					log.logWarning("default bookmark already exists");
				}
			}

			// Refresh the home entries after inserting the defaults
			appContext.getHomeEntries().invalidate();
		}
	}

	@Override
	public final String getTitle() {
		// host is only set in attachHost, so that must run first.
		return ((Context) host.getObject("com.talratia.appcontext")).getResources()
				.getString(R.string.bookmark_tab_title);
	}
}
