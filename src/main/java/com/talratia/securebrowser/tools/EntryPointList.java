/*
 * Wraps the entry points returned by the native layer in a list: loadAll fetches them once, and
 * getEntryPoints builds an array from the list's current contents.
 */
package com.talratia.securebrowser.tools;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;

import java.util.ArrayList;

/**
 * Lists the entry points in whisk and provides access to the list
 *
 */
public final class EntryPointList {
	public ArrayList<model.entry_point> entryPoints;
	
	/**
	 * 100 is only the starting capacity; longer arrays still fit.
	 */
	private EntryPointList(model.entry_point[] entryPoints) {
		this.entryPoints = new ArrayList<model.entry_point>(100);
		int length = entryPoints.length;
		for (int i = 0; i < length; ++i) {
			this.entryPoints.add(entryPoints[i]);
		}
	}

	public static EntryPointList loadAll() {
		model.entry_point[] entryPoints = (model.entry_point[]) natives.getAllEntryPoints(model.entry_point.class, false);
		return new EntryPointList(entryPoints);
	}

	public final model.entry_point[] getEntryPoints() {
		return entryPoints.toArray(new model.entry_point[entryPoints.size()]);
	}
}
