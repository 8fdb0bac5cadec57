/*
 * Calls ClassFileReader's static helpers through reflection, under Robolectric with a plain
 * Application. The first test writes a one-class DEX with dexlib2 to a temporary file, parses it,
 * and checks the string table, class names, field constants, the method descriptor, the thrown
 * exceptions and the code size. The second test checks that record sets and record iterators step
 * over record offsets. The third test expects null for bytes, streams and files that hold no DEX.
 */
package com.talratia.otrf.collect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talratia.otrf.collections.RecordIterator;
import com.talratia.otrf.collections.RecordSet;
import com.talratia.otrf.file.Record;

import org.jf.dexlib2.AccessFlags;
import org.jf.dexlib2.AnnotationVisibility;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.Field;
import org.jf.dexlib2.iface.value.EncodedValue;
import org.jf.dexlib2.immutable.ImmutableAnnotation;
import org.jf.dexlib2.immutable.ImmutableAnnotationElement;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableDexFile;
import org.jf.dexlib2.immutable.ImmutableField;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11n;
import org.jf.dexlib2.immutable.instruction.ImmutableInstruction11x;
import org.jf.dexlib2.immutable.value.ImmutableArrayEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableCharEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableDoubleEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableFloatEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableIntEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableLongEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableStringEncodedValue;
import org.jf.dexlib2.immutable.value.ImmutableTypeEncodedValue;
import org.jf.dexlib2.writer.io.MemoryDataStore;
import org.jf.dexlib2.writer.pool.DexPool;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/** The native layer reads a DEX file through ClassFileReader's private helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ClassFileReaderTest {
	/**
	 * Used for the class, each of its fields and its method, and expected to appear in the string
	 * table.
	 */
	private static final String CLS = "Lcom/example/Consts;";

	/**
	 * Gives each test a fresh folder that JUnit deletes afterwards.
	 */
	@Rule public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Takes the first declared method with that name whatever its parameters, so overloaded names
	 * would pick whichever reflection lists first. It invokes with a null target, so only static
	 * methods work, and an exception thrown inside arrives wrapped in InvocationTargetException.
	 */
	static Object call(String name, Object... args) throws Exception {
		for (Method m : ClassFileReader.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * Every constant field is static and final and belongs to CLS.
	 */
	private static Field field(String name, String type, EncodedValue value) {
		return new ImmutableField(CLS, name, type, AccessFlags.STATIC.getValue() | AccessFlags.FINAL.getValue(), value, null, null);
	}

	/** A class with constants of each numeric kind, a String, a constructor-less method that throws. */
	static byte[] smallDex() throws Exception {
		// One field of each kind; big is 2^33 + 5 = 8589934597, which does not fit in an int.
		List<Field> fields = Arrays.asList(
				field("answer", "I", new ImmutableIntEncodedValue(42)),
				field("letter", "C", new ImmutableCharEncodedValue('x')),
				field("big", "J", new ImmutableLongEncodedValue((1L << 33) + 5)),
				field("ratio", "F", new ImmutableFloatEncodedValue(2.5f)),
				field("pi", "D", new ImmutableDoubleEncodedValue(3.25)),
				field("name", "Ljava/lang/String;", new ImmutableStringEncodedValue("hello dex")));
		// Has the Throws shape: one "value" element holding an array of type values, here naming
		// IOException.
		ImmutableAnnotation throwsIo = new ImmutableAnnotation(AnnotationVisibility.SYSTEM, "Ldalvik/annotation/Throws;",
				Collections.singleton(new ImmutableAnnotationElement("value", new ImmutableArrayEncodedValue(
						Collections.singletonList(new ImmutableTypeEncodedValue("Ljava/io/IOException;"))))));
		ImmutableMethod seven = new ImmutableMethod(CLS, "seven", null, "I", AccessFlags.PUBLIC.getValue() | AccessFlags.STATIC.getValue(),
				Collections.singleton(throwsIo), null, new ImmutableMethodImplementation(1, Arrays.asList(
						new ImmutableInstruction11n(Opcode.CONST_4, 0, 7), new ImmutableInstruction11x(Opcode.RETURN, 0)), null, null));
		// Superclass Object, one interface and no constructor defined, which is why
		// getConstructors is later expected to be empty.
		ImmutableClassDef def = new ImmutableClassDef(CLS, AccessFlags.PUBLIC.getValue(), "Ljava/lang/Object;",
				Collections.singletonList("Ljava/io/Serializable;"), null, null, fields, Collections.singletonList(seven));
		MemoryDataStore store = new MemoryDataStore();
		// Written with API 21 opcodes, matching the mode 21 passed to each parse call.
		DexPool.writeTo(store, new ImmutableDexFile(Opcodes.forApi(21), Collections.singleton(def)));
		// Copies exactly getSize bytes, so the array is the DEX itself, as the assertArrayEquals
		// on getBytes needs.
		return Arrays.copyOf(store.getBuffer(), store.getSize());
	}

	@Test
	public void readsStringsClassesFieldsConstantsAndMethods() throws Exception {
		byte[] dex = smallDex();
		File file = tmp.newFile("classes.dex");
		Files.write(file.toPath(), dex);

		// Mode 21 selects the same instruction set the DEX was written with.
		Object classFile = call("parseFromFile", file.getPath(), 21);
		assertArrayEquals(dex, (byte[]) call("getBytes", classFile));
		List<String> strings = new ArrayList<>();
		for (int i = 0; i < (int) call("getEntryCount", classFile); i++) {
			strings.add((String) call("getStringAt", classFile, i));
		}
		// Printing the whole table as the message shows what was read when the check fails.
		assertTrue(strings.toString(), strings.contains("hello dex") && strings.contains(CLS));

		// The DEX holds only one class, so the first element is CLS.
		Iterator<?> classes = (Iterator<?>) call("getClasses", classFile);
		Object cls = classes.next();
		assertEquals(CLS, call("getClassName", cls));
		assertEquals("Ljava/lang/Object;", call("getSuperClassName", cls));
		assertEquals("Ljava/io/Serializable;", ((Iterator<?>) call("getInterfaceNames", cls)).next());

		// text maps each field name to "type=value" as getStringValue renders it; ints maps it to
		// getIntegerConstant.
		Map<String, String> text = new HashMap<>();
		Map<String, Integer> ints = new HashMap<>();
		for (Iterator<?> it = (Iterator<?>) call("getFields", cls); it.hasNext();) {
			Object f = it.next();
			text.put((String) call("getFieldName", f), call("getFieldTypeName", f) + "=" + call("getStringValue", f));
			ints.put((String) call("getFieldName", f), (Integer) call("getIntegerConstant", f));
			if ("answer".equals(call("getFieldName", f))) {
				assertEquals(42, call("getIntegerValue", f)); // the int, not its kind code 4
			}
		}
		assertEquals("I=42", text.get("answer"));
		assertEquals("C=x", text.get("letter"));
		// The long is expected in full, unlike its integer constant below.
		assertEquals("J=8589934597", text.get("big"));
		assertEquals("F=2.5", text.get("ratio"));
		assertEquals("D=3.25", text.get("pi"));
		assertEquals("Ljava/lang/String;=hello dex", text.get("name"));
		// A char is expected as its character code.
		assertEquals(Integer.valueOf('x'), ints.get("letter"));
		assertEquals(Integer.valueOf(42), ints.get("answer"));
		// The long keeps only its low 32 bits, so 2^33 + 5 gives 5, while float 2.5 and double
		// 3.25 are cut to 2 and 3.
		assertEquals(Integer.valueOf(5), ints.get("big"));
		assertEquals(Integer.valueOf(2), ints.get("ratio"));
		assertEquals(Integer.valueOf(3), ints.get("pi"));

		Iterator<?> methods = (Iterator<?>) call("getMethods", cls);
		Object m = methods.next();
		assertEquals("seven", call("getMethodName", m));
		assertEquals("()I", call("getDescriptor", m));
		assertEquals("Ljava/io/IOException;", ((Iterator<?>) call("getExceptionNames", m)).next());
		// const/4 and return: two code units, four bytes
		assertEquals(4L, (long) call("getCodeEndAddress", m) - (long) call("getCodeStartAddress", m));
		// seven is the only method, and there are no constructors.
		assertTrue(!methods.hasNext() && !((Iterator<?>) call("getConstructors", cls)).hasNext());

		// ByteArrayInputStream supports mark/reset, which reading from a stream needs.
		Object fromStream = call("parseFromStream", new ByteArrayInputStream(dex), 21);
		assertEquals(call("getEntryCount", classFile), call("getEntryCount", fromStream));
	}

	/** Where the record passed to recordValue starts. */
	private static Integer offsetOf(Record r) {
		// Reads Record's private offset through reflection; if the field cannot be read, the
		// AssertionError fails the test.
		try {
			java.lang.reflect.Field offset = Record.class.getDeclaredField("offset");
			offset.setAccessible(true);
			return offset.getInt(r);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void recordSetsAndIteratorsStepFromRecordToRecord() {
		// Record only stores the array and an offset, so the contents of these eight bytes never
		// matter.
		com.talratia.otrf.file.ClassFile file = new com.talratia.otrf.file.ClassFile(new byte[8]);
		// A set of three records starting at offset 2, each mapped to its own offset.
		RecordSet<Integer> set = new RecordSet<Integer>(file, 2, 3) {
			@Override
			public Integer recordValue(Record r) {
				return offsetOf(r);
			}
		};
		// ArrayList's copy constructor walks the set in order, so the offsets are expected to be
		// 2, 3 and 4.
		assertEquals(Arrays.asList(2, 3, 4), new ArrayList<Object>(set));
		// the iterator ends where recordValue gives null, here from the record at 7 on
		Iterator<Integer> it = new RecordIterator<Integer>(file, 5) {
			@Override
			public Integer recordValue(Record r) {
				return offsetOf(r) < 7 ? offsetOf(r) : null;
			}
		};
		// The limit of five steps stops the loop even if the iterator never ends.
		List<Integer> values = new ArrayList<>();
		for (int i = 0; i < 5 && it.hasNext(); i++) {
			values.add(it.next());
		}
		assertEquals(Arrays.asList(5, 6), values);
	}

	@Test
	public void bytesOrFilesThatAreNoDexGiveNull() throws Exception {
		// Plain text has no DEX header.
		assertNull(call("parseFromBytes", "not a dex file at all".getBytes(), 21));
		// A stream of eight bytes is too short to hold a DEX.
		assertNull(call("parseFromStream", new ByteArrayInputStream(new byte[8]), 21));
		// so do an absent file and a file that holds no DEX
		assertNull(call("parseFromFile", new File(tmp.getRoot(), "absent.dex").getPath(), 21));
		// This file exists, but it holds text rather than a DEX.
		File text = tmp.newFile("text.dex");
		Files.write(text.toPath(), "not a dex file at all".getBytes());
		assertNull(call("parseFromFile", text.getPath(), 21));
	}
}
