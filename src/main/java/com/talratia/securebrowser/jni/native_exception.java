/*
 * A checked exception that carries only a message and can be constructed only within this package.
 */
package com.talratia.securebrowser.jni;

class native_exception extends Exception {

	private static final long serialVersionUID = -4856724288844693720L;
	
	native_exception(String message) {
		super(message);
	}
}
