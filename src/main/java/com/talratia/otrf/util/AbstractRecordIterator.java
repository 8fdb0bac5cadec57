package com.talratia.otrf.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

/*
 * Base of iterators whose elements are produced one at a time by computeNext; a null from
 * computeNext ends the iteration.
 */
public abstract class AbstractRecordIterator<T> implements Iterator<T> {
	private T next;
	private boolean computed;

	protected abstract T computeNext();

	@Override
	public boolean hasNext() {
		if (!computed) {
			next = computeNext();
			computed = true;
		}
		return next != null;
	}

	@Override
	public T next() {
		if (!hasNext()) {
			throw new NoSuchElementException();
		}
		computed = false;
		return next;
	}
}
