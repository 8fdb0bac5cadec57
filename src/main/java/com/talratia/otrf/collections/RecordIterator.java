package com.talratia.otrf.collections;

import com.talratia.otrf.util.AbstractRecordIterator;
import com.talratia.otrf.file.ClassFile;
import com.talratia.otrf.file.Record;

import java.util.Iterator;

/*
 * Iterates over set of record items of a certain type in the context of a ClassFile.
 */
public abstract class RecordIterator<T> extends AbstractRecordIterator<T> implements Iterator<T> {
	private final Record record;

	/**
	 * The record at firstRecordIndex is looked up once, here, and computeNext works from this
	 * stored record instead of reading the file again.
	 */
	public RecordIterator(final ClassFile parentFile, final int firstRecordIndex) {
		this.record = parentFile.recordAt(firstRecordIndex);
	}

	@Override
	protected final T computeNext() {
		return recordValue(record);
	}

	/*
	 * Override this method to return the value of the iterated type from passed record.
	 */
	public abstract T recordValue(Record r);
}
