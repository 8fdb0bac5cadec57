package com.talratia.securebrowser.model;

import java.util.Iterator;

/**
 * Local storage for entry points and user sites.
 */
public interface local_storage {

	/**
	 * One row of the usr table: the site id and its opaque dump bytes.
	 */
	public final static class SiteRecord {
		/**
		 * Site id.
		 */
		public int siteId;
		public byte[] dump;
		public SiteRecord(){
			siteId = 0;
			dump = null;
		}
		public SiteRecord(int id, byte[] dump){
			this.siteId = id;
			this.dump = dump;
		}
	}

	/**
	 * One row of the epr table.
	 */
	public class epr {
		/**
		 * The row id in the database, if any
		 */
		public int rowId;
		/**
		 * Sort position of the entry point.
		 */
		public int position;
		/**
		 * The entry point reference
		 */
		public model.entry_point_ref ref;

		/**
		 * An empty ref is created so that fromCursor can fill in ref._data.
		 */
		public epr(){
			ref = new model.entry_point_ref();
		}
		
		/**
		 * rowId and position stay 0 here; the insert and the auto_pos trigger assign the stored id
		 * and pos.
		 */
		public epr(model.entry_point_ref ref){
			this.ref = ref;
		}
	}	
	
	/**
	 * See LocalStorageDatabase#replaceSite
	 */
	public abstract void replaceSite(epr ep, model.site newEntryPoint);
	/**
	 * See LocalStorageDatabase#saveUserSite
	 */
	public abstract void saveUserSite(model.user_site site);
	/**
	 * See LocalStorageDatabase#containsEntryPoint
	 */
	public abstract boolean containsEntryPoint(model.entry_point_ref ep);
	/**
	 * @see LocalStorageDatabase#addEntryPoint
	 */
	public abstract int addEntryPoint(model.entry_point ep);
	/**
	 * See LocalStorageDatabase#listEntryPoints
	 */
	public abstract Iterator<epr> listEntryPoints();
	/**
	 * See LocalStorageDatabase#listUserSites
	 */
	public abstract Iterator<SiteRecord> listUserSites();
	/**
	 * See LocalStorageDatabase#deleteEntryPoint
	 */
	public abstract void deleteEntryPoint(epr entryPt);
	/**
	 * See LocalStorageDatabase#moveEntryPoint
	 */
	public abstract void moveEntryPoint(epr current, epr newEntryPt);

}
