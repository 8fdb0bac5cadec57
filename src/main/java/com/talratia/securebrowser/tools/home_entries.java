package com.talratia.securebrowser.tools;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.local_storage;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.whisk_application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The entries of the home grid, in stored order, resolved from local storage.
 */
public final class home_entries {
	private final whisk_application app;
	private final List<EntryItem> entries = new ArrayList<EntryItem>();
	private EntriesListener listener;

	public home_entries(whisk_application app) {
		this.app = app;
		invalidate();
	}

	public final synchronized List<EntryItem> get_all() {
		return entries;
	}

	/**
	 * Returns the entry at the position, or null past the end.
	 */
	public final synchronized EntryItem get(int position) {
		return position >= 0 && position < entries.size() ? entries.get(position) : null;
	}

	public final synchronized boolean is_name_exists(String name) {
		for (EntryItem item : entries)
			if (item.entryPoint._name != null && item.entryPoint._name.equalsIgnoreCase(name))
				return true;
		return false;
	}

	public final synchronized boolean is_url_exists(String url) {
		for (EntryItem item : entries)
			if (item.entryPoint._home_url != null && item.entryPoint._home_url.contains(url))
				return true;
		return false;
	}

	public final void set_listener(EntriesListener listener) {
		this.listener = listener;
	}

	/**
	 * Rebuilds the list from local storage; references that no longer resolve drop out. The
	 * listener is called at once, on the calling thread.
	 */
	public final void invalidate() {
		synchronized (this) {
			entries.clear();
			Iterator<local_storage.epr> iter = app.getLocalStorage().listEntryPoints();
			while (iter.hasNext()) {
				local_storage.epr record = iter.next();
				model.entry_point entryPoint = new model.entry_point();
				if (natives.resolveEntryPointRef(record.ref._data, entryPoint))
					entries.add(new EntryItem(entryPoint, record));
			}
		}
		if (listener != null)
			listener.onEntriesChanged();
	}

	public final void delete_entry(int position) {
		EntryItem item = get(position);
		if (item == null)
			return;
		if (item.entryPoint._site != null && item.entryPoint._site._type == model.SITE_TYPE_USER)
			app.getLocalStorage().replaceSite(item.record, item.entryPoint._site);
		else
			app.getLocalStorage().deleteEntryPoint(item.record);
		invalidate();
	}

	/**
	 * Swaps the entries at from and to: the earlier one moves onto the later, then the later
	 * onto the earlier one's old position.
	 */
	public final void switch_positions(int from, int to) {
		EntryItem source = get(from), target = get(to);
		if (source == null || target == null || from == to)
			return;
		EntryItem first = from < to ? source : target, second = from < to ? target : source;
		app.getLocalStorage().moveEntryPoint(first.record, second.record);
		app.getLocalStorage().moveEntryPoint(second.record, first.record);
		invalidate();
	}
}
