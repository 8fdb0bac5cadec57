/*
 * Maps site records to the "usr" table, with a site id and the site's data bytes.
 */
package com.talratia.securebrowser.model;

import android.content.ContentValues;
import android.database.Cursor;

final class UserSiteTable extends BaseTable<local_storage.SiteRecord> {
	public static String tableName = "usr";
	
	public static String[] columns = { "id", "data" };
	
	public static String createSql = 
			"(" + columns[0] + " INTEGER, " +
				columns[1] + " TEXT);"; 
	

	@Override
	public final ContentValues toValues(local_storage.SiteRecord record) {
		ContentValues cv = new ContentValues();
		cv.put(columns[0], record.siteId);
		cv.put(columns[1], record.dump);
		return cv;
	}


	@Override
	public final local_storage.SiteRecord fromCursor(Cursor cursor) {
		local_storage.SiteRecord usr = new local_storage.SiteRecord();
		usr.siteId = cursor.getInt(0);
		usr.dump = cursor.getBlob(1);
		return usr;
	}


	@Override
	public final String tableName() {
		return tableName;
	}


	@Override
	public final String[] columns() {
		return columns;
	}

}
