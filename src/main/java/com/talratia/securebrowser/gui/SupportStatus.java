/*
 * Builds a drawable resource name from an ordered list of status sources and passes it to
 * showStatus, which subclasses implement. Each source is linked back to its owner when added, so a
 * value change can trigger refresh.
 */
package com.talratia.securebrowser.gui;

import java.util.ArrayList;

abstract public class SupportStatus {

	private ArrayList<StatusSource> statusSources;	
	
	
	public SupportStatus() {		
		statusSources = new ArrayList<StatusSource>();
	}
	
	/**
	 * Appends "_" plus each non-empty value in insertion order: sources "on" then "message" give
	 * "ic_support_on_message", and an empty value is skipped.
	 */
	public final void refresh() {
        String suffix = "";
        
        int count = statusSources.size();
        for (int i=0;i<count;++i) {
            String value = statusSources.get(i).getValue();
            if (value.length() > 0) {
            	suffix += "_" + value;
            }
        }
        showStatus(String.format("ic_support%s", suffix));
	}

	public final void addSource(StatusSource source) {
		// Sets the back-reference that notifyChanged relies on; calling notifyChanged before this
		// would find no owner.
		source.owner = this;
		statusSources.add(source);		
	}


	abstract public void showStatus(String resourceIdentifier);
	
	
	
	public static class StatusSource {
		protected SupportStatus owner;
		
		public final void notifyChanged() {
			owner.refresh();
		}
		 
		/**
		 * Subclasses must override this with a non-null value, since refresh calls length() on the
		 * result.
		 */
		public String getValue() { 
			return null;
		}
	}

	
	

}
