/*
 * Thrown and caught inside check_ssl_certificates when a certificate subject does not match the
 * host.
 */
package com.talratia.securebrowser.jni;

class subject_exception extends Exception {

	private static final long serialVersionUID = 1L;
	
	subject_exception(String message) {
		super(message);
	}
}
