package com.talratia.taz.scanner;

import org.json.JSONObject;

/**
 * Receives the attributes a scanner collected, or the results of a whole scan.
 */
public interface AttributeSink {

	void accept(JSONObject attributes);
}
