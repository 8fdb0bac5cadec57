package com.talratia.securebrowser.tools;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;
import com.talratia.securebrowser.model.model;
import com.talratia.trf.utils.urlUtils;

public final class UrlTracker {
	public String url; 
	public boolean changed; 
	public boolean wasManaged;
	public model.site site; 
	
	/**
	 * Starts at site id 0 and not managed, so the first managed URL reports a change.
	 */
	public UrlTracker() {
		site = new model.site(0);
		wasManaged = false;
		changed = false;
	}
	
	public final void updateUrl(String nextUrl) {
		// centralized logic about detecting URL changes
		url = urlUtils.toASCII(nextUrl);
		model.site nextSite = new model.site(0, nextUrl);
		
		// the managed host and its ref may both change, so the site id
		// is tracked as well
		log.logDebug("about to call isManagedSite in native with thread number " + Thread.currentThread().getId() + " for URL " + nextUrl);
		// The ASCII form goes to the native check, while nextSite is built from the URL as given.
		boolean isManaged = natives.isManagedSite(url, nextSite);
		// True only when entering a managed site, or when moving between managed sites with
		// different ids. Leaving one gives false.
		changed = (!wasManaged && isManaged) || (isManaged && site._id != nextSite._id); 
		wasManaged = isManaged; 
		site = nextSite; 
	}
}
