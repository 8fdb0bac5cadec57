/*
 * Generic table mapper: subclasses give the table name, the column list and the conversion of a
 * record to ContentValues and back from a Cursor row. The two final methods do the database work
 * while holding the lock of the given LocalStorageDatabase instance.
 */
package com.talratia.securebrowser.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Abstract generic base class for the local database tables.
 *
 * @param <E> the record type
 */
abstract class BaseTable<E> {

	public abstract String tableName();
	public abstract String[] columns();
	public abstract ContentValues toValues(E entity);
	public abstract E fromCursor(Cursor cursor);

    /**
     * Copies every row into a list before closing the cursor and the database, so the returned
     * iterator still works after both are closed.
     */
    public final Iterator<E> queryAll(LocalStorageDatabase localStorage, String orderBy) {
        synchronized (localStorage){
            SQLiteDatabase db;
            db = localStorage.getReadableDatabase();
            Cursor cursor = db.query(tableName(), columns(), null, null, null, null, orderBy);
            CursorIterator<E> iterator = new CursorIterator<E>(cursor, this);
            
            List<E> rows = new ArrayList<E>();
            
            // CursorIterator.hasNext itself moves the cursor forward, so each hasNext call here is
            // paired with exactly one next call.
            while(iterator.hasNext()){
            	rows.add(iterator.next());
            }
            
            Iterator<E> iter = rows.iterator();
            cursor.close();
            db.close(); 
            return iter;
        }
    }

    /**
     * Uses currentDatabase and releaseDatabase, so inside a transaction the shared database stays
     * open and outside one it is closed after the insert.
     */
    public final void insert(LocalStorageDatabase localStorage, E e) {
        synchronized (localStorage){
            SQLiteDatabase database = localStorage.currentDatabase();
            database.insert(tableName(), null, toValues(e));
            localStorage.releaseDatabase(database);
        }

    }



}
