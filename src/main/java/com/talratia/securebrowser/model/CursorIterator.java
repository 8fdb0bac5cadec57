package com.talratia.securebrowser.model;

import android.database.Cursor;

import com.talratia.securebrowser.log;

import java.util.Iterator;

/**
 * Class implements a result set iterator off a 'select' query.
 *
 *
 * @param <E> the object type representing a table record
 */
final class CursorIterator<E> implements Iterator<E> {

	private Cursor cursor;
	private BaseTable<E> table;
	
	CursorIterator(Cursor cursor, BaseTable<E> table) {
		this.cursor = cursor;
		this.table = table;
	}
	
	/**
	 * This closes the cursor if it was left open when the iterator is collected.
	 */
	@Override
	protected final void finalize() throws Throwable {
		super.finalize();
		if (!cursor.isClosed()){
			cursor.close();
		}
	}
	
	/**
	 * Each call advances the cursor, and next() reads the row it moved to. Calls must therefore
	 * alternate hasNext then next.
	 */
	@Override
	public final boolean hasNext() {
		cursor.moveToNext();
		return !cursor.isAfterLast();
	}

	@Override
	public final E next() {
		return table.fromCursor(cursor);
	}

	@Override
	public final void remove() {
		// Nothing is removed; the call is only logged.
		log.logDebug("cannot use table cursors to remove items");
	}
	
}
