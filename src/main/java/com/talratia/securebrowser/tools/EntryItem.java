package com.talratia.securebrowser.tools;

import com.talratia.securebrowser.model.local_storage;
import com.talratia.securebrowser.model.model;

/**
 * One tile of the home grid: the resolved entry point and its stored row.
 */
public final class EntryItem {
	public model.entry_point entryPoint;
	/**
	 * The epr row the entry point was resolved from; delete and move work on it.
	 */
	public local_storage.epr record;

	public EntryItem(model.entry_point entryPoint, local_storage.epr record) {
		this.entryPoint = entryPoint;
		this.record = record;
	}
}
