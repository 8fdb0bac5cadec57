/*
 * Stand-in for the native layer's side of com.talratia.otrf.collect.HttpRequest.a (the native library is not
 * available): each response header handed over is stored in the native response that the
 * handle names.
 */
package com.talratia.nativestub;

import com.talratia.otrf.collect.HttpRequest;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

@Implements(value = HttpRequest.class)
public class ShadowOtrfHttpRequest {

	private final Map<Long, Map<String, String>> responses = new HashMap<>();

	@Implementation
	public void a(long handle, String name, String values) {
		responses.computeIfAbsent(handle, h -> new LinkedHashMap<>()).put(name, values);
	}

	/** The headers stored in the native response named by handle (empty when none). */
	public Map<String, String> headersOf(long handle) {
		return responses.getOrDefault(handle, new LinkedHashMap<>());
	}
}
