package com.talratia.otrf.collections;

import com.talratia.otrf.util.AbstractRecordIterator;
import com.talratia.otrf.file.ClassFile;
import com.talratia.otrf.file.Record;

import java.util.Iterator;

/*
 * Iterates over set of record items of a certain type in the context of a ClassFile.
 */
public abstract class RecordIterator<T> extends AbstractRecordIterator<T> implements Iterator<T> {
	private final ClassFile parentFile;
	private int recordIndex;

	/**
	 * Each computeNext looks up the next record, starting at firstRecordIndex; the iteration ends
	 * when recordValue returns null.
	 */
	public RecordIterator(final ClassFile parentFile, final int firstRecordIndex) {
		this.parentFile = parentFile;
		this.recordIndex = firstRecordIndex;
	}

	@Override
	protected final T computeNext() {
		return recordValue(parentFile.recordAt(recordIndex++));
	}

	/*
	 * Override this method to return the value of the iterated type from passed record.
	 */
	public abstract T recordValue(Record r);
}
