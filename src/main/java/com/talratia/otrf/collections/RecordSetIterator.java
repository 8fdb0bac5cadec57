package com.talratia.otrf.collections;

import com.talratia.otrf.file.ClassFile;
import com.talratia.otrf.file.Record;

import java.util.Iterator;
import java.util.NoSuchElementException;

/*
 * Iterates over count records of a ClassFile that start at a record index; each call of next reads
 * the value of the next record through recordValue.
 */
public abstract class RecordSetIterator<T> implements Iterator<T> {
	private final ClassFile parentFile;
	private final int offset;
	private final int count;
	private int index;

	public RecordSetIterator(final ClassFile parentFile, final int offset, final int count) {
		this.parentFile = parentFile;
		this.offset = offset;
		this.count = count;
	}

	protected abstract T recordValue(Record r);

	@Override
	public boolean hasNext() {
		return index < count;
	}

	@Override
	public T next() {
		if (index >= count) {
			throw new NoSuchElementException();
		}
		return recordValue(parentFile.recordAt(offset + index++));
	}
}
