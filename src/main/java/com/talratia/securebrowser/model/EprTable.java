/*
 * Maps entry point records to the "epr" table, whose columns are an id, a sort position and the
 * reference bytes.
 */
package com.talratia.securebrowser.model;

import android.content.ContentValues;
import android.database.Cursor;

final class EprTable extends BaseTable<local_storage.epr> {
	public static String tableName = "epr";
	
	public static String[] columns = { "id", "pos", "ref" };
	
	public static String createSql = 
			"(" + columns[0] + " INTEGER PRIMARY KEY, " +
				columns[1] + " INTEGER, " +
				columns[2] + " TEXT);";

	@Override
	public final ContentValues toValues(local_storage.epr record) {
		ContentValues cv = new ContentValues();
		// A null value in an INTEGER PRIMARY KEY column makes SQLite assign a new row id.
		cv.putNull(columns[0]);
		cv.put(columns[1], record.position);
		cv.put(columns[2], record.ref._data);
		return cv;
	}

	
	@Override
	public final local_storage.epr fromCursor(Cursor cursor) {
		// The columns are read by index, so their order must match the order of the columns array.
		local_storage.epr record = new local_storage.epr();
		record.rowId = cursor.getInt(0);
		record.position = cursor.getInt(1);
		record.ref._data = cursor.getBlob(2);
		return record;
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
