package com.talratia.otrf.collections;

import com.talratia.otrf.file.ClassFile;
import com.talratia.otrf.file.Record;

import java.util.AbstractSet;
import java.util.Iterator;

public abstract class RecordSet<T> extends AbstractSet<T> {
	private final ClassFile source;
	private final int offset;
	private final int count;

	public RecordSet(final ClassFile sourceFile, final int firstRecordIndex, final int recordCount) {
		this.source = sourceFile;
		this.offset = firstRecordIndex;
		this.count = recordCount;
	}

/*	
 * new record iterator for a record set. 	
 */
	private RecordSetIterator<T> createIterator() {
		return new RecordSetIterator<T>(this.source, this.offset, this.count) {
			@Override
			protected final T recordValue(Record r) {
				return RecordSet.this.recordValue(r);
			}
		};
	}

	/*
	 * Value from record, to be implemented by sub class.
	 */
	public abstract T recordValue(Record r);

	/*
	 * 'for each' enhancement interface overriding.
	 */
	@Override
	public Iterator iterator() {
		// Each call builds a fresh iterator over count records starting at offset, so separate
		// loops over the same set never share a position.
		return new RecordSetIterator<T>(this.source, this.offset, this.count) {

			@Override
			protected final T recordValue(Record r) {
				return RecordSet.this.recordValue(r);
			}

		};
	}

	@Override
	public int size() {
		// Size comes from the count given to the constructor without reading the file, so it
		// matches the iteration only if the caller passed a matching count.
		return count;
	}
}
