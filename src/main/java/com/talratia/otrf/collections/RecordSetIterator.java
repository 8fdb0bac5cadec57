package com.talratia.otrf.collections;

import com.talratia.otrf.file.ClassFile;
import com.talratia.otrf.file.Record;

import java.util.Iterator;
import java.util.NoSuchElementException;

/*
 * Iterates over count records of a ClassFile that start at a record index; each call of next reads
 * one value from the same record position through recordValue.
 */
public abstract class RecordSetIterator<T> implements Iterator<T> {
	private final Record record;
	private final int count;
	private int index;

	public RecordSetIterator(final ClassFile parentFile, final int offset, final int count) {
		this.record = parentFile.recordAt(offset);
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
		index++;
		return recordValue(record);
	}
}
