package com.talratia.securebrowser.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Iterator;

/**
 * SQLite-based implementation of local storage.
 * Database access is synchronized over this instance.
 */
public final class LocalStorageDatabase extends SQLiteOpenHelper implements local_storage {

	/**
	 * Holds the shared connection while a transaction is open, and is null otherwise.
	 */
	private SQLiteDatabase database = null;
	private boolean inTransaction = false;
	
    public LocalStorageDatabase(Context context) {
        super(context, "tsb.local", null, 1);
    }
    
    /**
     * Gives two uppercase hex digits per byte, e.g. {0x0a, (byte) 0xff} gives "0AFF". It is
     * uppercase so it matches the text of SQLite's hex() used in containsEntryPoint.
     */
    private static String toHex(byte[] bytes) {
		String bytes_str = "";
		for (int b = 0, length = bytes.length; b < length; b++)
		{
			bytes_str += String.format("%02x", bytes[b]);
		}
		return bytes_str.toUpperCase();
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + EprTable.tableName + EprTable.createSql);

		// After each insert the new row's pos is set to one above the highest pos in the table,
		// the new row included. With rows at 1, 2, 3 and a new row inserted at 0, the new row gets
		// 4.
		db.execSQL("CREATE TRIGGER auto_pos AFTER INSERT ON " + EprTable.tableName +
				" BEGIN update " + EprTable.tableName + " SET pos = (select ifnull(max(pos),0)+1 from "
				+EprTable.tableName +
				") WHERE id=new.id; END");

		db.execSQL("CREATE TABLE " + UserSiteTable.tableName + UserSiteTable.createSql);
	}
    
    private synchronized void deleteUserSite(SiteRecord rec){
		SQLiteDatabase db = currentDatabase();
		db.delete(UserSiteTable.tableName, "id = " + rec.siteId, null);
		releaseDatabase(db);
    }

    private void insertEntryPoint(epr rec){
    	new EprTable().insert(this, rec);
    }

    /**
     * Any open connection is closed first so the transaction runs on a fresh writable one. While
     * inTransaction is set, currentDatabase and releaseDatabase share this connection and leave it
     * open. Each call must be paired with closeTransaction.
     */
    private void openTransaction(){
    	inTransaction = true;
    	if (database != null && database.isOpen()){
    		database.close();
    	}
    	database = getWritableDatabase();
		database.beginTransaction();
    }

    /**
     * This commits, closes the connection and clears the state so later calls open their own
     * connections again.
     */
    private void closeTransaction(){
    	database.setTransactionSuccessful();
    	database.endTransaction();
    	database.close();
    	database = null;
    	inTransaction = false;
    }

    /**
     * Stores the entry point's reference unless it is already stored.
     * @param entryPt the entry point to add
     * @return 0 when added, -1 when the reference was already stored
     */
	@Override
	public final synchronized int addEntryPoint(model.entry_point entryPt){
		// The check and the insert both run under this instance's lock, so no other synchronized
		// call here can add the same reference in between.
		int ret = 0;
		if (!containsEntryPoint(entryPt._ref)){
			insertEntryPoint(new epr(entryPt._ref));
		}
		else {
			ret = -1;
		}
		return ret;
	}

	/**
	 * 
	 * @return the transaction's database while a transaction is active, otherwise a writable database
	 */
	final SQLiteDatabase currentDatabase(){
		return inTransaction ? database : getWritableDatabase();
	}
	
	/**
	 * This closes only outside a transaction; inside one, closeTransaction closes the shared
	 * connection.
	 */
	final void releaseDatabase(SQLiteDatabase db){
		if (! inTransaction){
			db.close();
		}
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
    
	/**
	 * 
	 * @see local_storage#deleteEntryPoint(epr)
	 */
	@Override
	public final synchronized void deleteEntryPoint(epr entryPoint){
		SQLiteDatabase db = currentDatabase();
		db.delete(EprTable.tableName, "id = " + entryPoint.rowId, null);
		releaseDatabase(db);
	}

	//@see local_storage#moveEntryPoint
	@Override
	public final synchronized void moveEntryPoint(epr current, epr newEntry) {
		// Every entry at or after the target position is shifted down one, then the moved entry
		// takes the freed slot. With 1, 2, 3, moving the third to 1 gives 2, 3, 4 and then 1. Gaps
		// may remain, and only the relative order is used.
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		db.execSQL("update epr set pos=pos+1 where pos >= " + newEntry.position + ";");
		db.execSQL("update epr set pos=" + newEntry.position +
				" where id = " + current.rowId + ";");
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();		
	}

	/**
	 * 
	 * @see local_storage#replaceSite
	 */
	@Override
	public final synchronized void replaceSite(epr rec, model.site newEntryPoint) {
		// Both deletes run in one transaction.
		openTransaction();
		deleteEntryPoint(rec);
		deleteUserSite(new SiteRecord(newEntryPoint._id, null));
		closeTransaction();
	}


	/**
	 * 
	 * @see local_storage#saveUserSite
	 */
	@Override
	public final synchronized void saveUserSite(model.user_site userSite) {
		// The entry point and the site row are written in one transaction. This insert does not
		// check containsEntryPoint.
		openTransaction();
		insertEntryPoint(new epr(userSite.get_entry_point()._ref));
		SiteRecord rec = new SiteRecord(userSite._id, userSite.get_dump());
		new UserSiteTable().insert(this, rec);
		closeTransaction();
	}


	/**
	 * Indicate whether an entry point with the specified reference exists in storage. References are
	 * compared by their data content.
	 * @param reference the entry point reference to look up
	 * @return true if a stored entry point has this reference
	 */
	@Override
	public final synchronized boolean containsEntryPoint(model.entry_point_ref reference) {		
		SQLiteDatabase db = getReadableDatabase();
		// The stored ref and the given bytes are compared as hex text, so matching is by byte
		// content.
		Cursor cursor = db.query(EprTable.tableName, EprTable.columns, "hex(ref)=\"" + toHex(reference._data) + "\"",
				null, null, null, null);
		boolean found = (cursor.getCount() > 0);
		cursor.close();
		db.close();
		return found;
	}

	/**
	 * 
	 * @see local_storage#listEntryPoints
	 */
	@Override
	public final Iterator<epr> listEntryPoints() {
		// This method is not synchronized itself; queryAll takes this instance's lock.
		return new EprTable().queryAll(this, "pos asc");
	}

	/**
	 * 
	 * @see local_storage#listUserSites
	 */
	@Override
	public final Iterator<SiteRecord> listUserSites(){
		return new UserSiteTable().queryAll(this, null);
	}
    
}
