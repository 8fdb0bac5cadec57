package com.talratia.otrf.file;

/*
 * The bytes of a class file, read through records that each start at an offset.
 */
public class ClassFile {
	private final byte[] bytes;

	public ClassFile(final byte[] bytes) {
		this.bytes = bytes;
	}

	public Record recordAt(final int offset) {
		return new Record(bytes, offset);
	}
}
