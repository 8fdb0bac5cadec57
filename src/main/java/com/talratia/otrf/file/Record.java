package com.talratia.otrf.file;

/*
 * A position in the bytes of a ClassFile where a record starts.
 */
public class Record {
	private final byte[] bytes;
	private final int offset;

	Record(final byte[] bytes, final int offset) {
		this.bytes = bytes;
		this.offset = offset;
	}
}
