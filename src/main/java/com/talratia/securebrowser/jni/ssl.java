/*
 * Checks server certificates in two ways. check_ssl_certificates opens an HTTPS connection through
 * the platform's default trust checks, then checks the validity period of every certificate in the
 * returned chain. It also matches the leaf certificate's common name, or its alternative names,
 * against the URL's host, and reduces the outcome to a GOOD, BAD or TIMEOUT code.
 * ssl_certificate_check instead takes an already-encoded chain, runs it through the default X509
 * trust manager and returns true or false.
 */
package com.talratia.securebrowser.jni;

import com.talratia.securebrowser.log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.cert.CertificateException;

public class ssl {

	/**
	 * Milliseconds, applied to both the connect timeout and the read timeout.
	 */
	public static final int SSL_CONN_TIMEOUT = 15000;
	
	/**
	 * Result codes returned by check_ssl_certificates.
	 */
	public static final int SSL_RESULT_GOOD = 0;
	public static final int SSL_RESULT_BAD = 1;
	public static final int SSL_RESULT_TIMEOUT = 2;
	
	/**
	 * Each alternative-name entry is a list whose second element holds the name, which must equal
	 * host_name exactly. A certificate with no alternative names, or one whose names fail to
	 * parse, yields false.
	 */
	boolean check_alt_names(X509Certificate certificate, String host_name) {
    	
		boolean ret = false;
		
		try {
	    	
			if (certificate.getSubjectAlternativeNames() == null)
				return false;
			
    		for (Iterator<List<?>> iter = certificate.getSubjectAlternativeNames().iterator() ; iter.hasNext() ;) {
    			List<?> list = iter.next();
    			String name = (String) list.get(1);
    			if (name.equals(host_name)) {
    				ret = true;
    				break;
    			}
    		}
    	} catch (CertificateParsingException e) {}
		
		return ret;
	}
	
	public int check_ssl_certificates(final String url_string) {
		// Starts as BAD so that each certificate or subject failure caught below, none of which
		// sets a code, returns BAD.
		int err_code = SSL_RESULT_BAD;
		HttpsURLConnection con = null;
		
	    try {
	    	URL u = new URL(url_string);
	    	// A URL whose scheme is not https is not checked at all and counts as GOOD.
	    	if (u.getProtocol().toLowerCase().equals("https")) {
	    		con = (HttpsURLConnection)u.openConnection();
	    		con.setConnectTimeout(SSL_CONN_TIMEOUT);
	    		con.setReadTimeout(SSL_CONN_TIMEOUT);
	    		// Redirects are not followed, so the certificates examined belong to the host
	    		// named in url_string.
	    		con.setInstanceFollowRedirects(false);
	    		
	    		con.connect();
	    		con.getInputStream().read();
	    		Certificate[] certs = con.getServerCertificates();
	    		for (int i = 0; i < certs.length; i++) {
	    			Certificate cert = certs[i];
	    			// A certificate that is not X509 is skipped by the ClassCastException handler
	    			// below and does not affect the result.
	    			try {
	    				X509Certificate x509Cert = (X509Certificate)cert;
	    				// Every certificate in the chain must be inside its validity period. One
	    				// expired or not-yet-valid certificate ends the whole check as BAD.
	    				x509Cert.checkValidity();
	    			
		    			// Only the first certificate, the server's own, is matched against the
		    			// host.
		    			if (i == 0) {
			    			String subject_name = x509Cert.getSubjectDN().getName();
			    			
			    			// Splits the subject DN on commas and tests each CN field in turn;
			    			// continue moves on to the next field. Any mismatching CN throws,
			    			// while a subject with no CN field is not rejected here.
			    			for (String subject_fields : subject_name.split(",") ) {
			    				if (subject_fields.startsWith("CN=")) {
			    					
			    					subject_fields = subject_fields.substring(3).toLowerCase();
			    					
			    					String url_host = u.getHost().toLowerCase();
			    					
			    					if (subject_fields.matches("^[^.]*\\*[^.]*\\..*")) {
			    						
			    						//The wildcard must be the first subdomain only
			    						subject_fields = subject_fields.substring(subject_fields.indexOf(".") + 1);
			    						if (url_host.substring(url_host.indexOf(".") + 1).equals(subject_fields)) 
		    								continue;
			    						if (url_host.equals(subject_fields)) 
		    								continue;
			    						throw new subject_exception("Subject " + x509Cert.getSubjectDN().getName() + 
			    								"does not match host " + u.getHost());
			    						
			    					}  else {
			    						// Without a wildcard, the host must equal either the CN or
			    						// one of the alternative names. Alternative names are
			    						// never consulted for wildcard CNs.
			    						if (check_alt_names(x509Cert, url_host) || 
			    								subject_fields.equals(url_host)	)
			    							continue;
			    							
			    						throw new subject_exception("Subject " + x509Cert.getSubjectDN().getName() + 
			    								"does not match host " + u.getHost());
			    					}
			    					
			    				}
			    			}
		    			}
    				} catch (ClassCastException e) {}
	    		}
	    		con.disconnect();
	    		// An empty chain counts as BAD even though no check failed.
	    		err_code = certs.length > 0 ? SSL_RESULT_GOOD : SSL_RESULT_BAD;
	    	} else
	    		err_code = SSL_RESULT_GOOD;
	    } catch (MalformedURLException e) {
	    	// A malformed URL is reported as TIMEOUT rather than BAD.
	    	err_code = SSL_RESULT_TIMEOUT;
	    } catch (SocketTimeoutException e) {
	    	err_code = SSL_RESULT_TIMEOUT;
		} catch (SSLException e) {
			// The handshake failed, e.g. on an untrusted certificate: bad, not a timeout.
		} catch (IOException e) {
	    	// Other I/O errors, such as a refused connection, also map to TIMEOUT. SSLException
	    	// must stay above this handler because it extends IOException; moving it below would
	    	// turn handshake failures into TIMEOUT.
	    	err_code = SSL_RESULT_TIMEOUT;
		} catch (CertificateExpiredException e) {
		} catch (CertificateNotYetValidException e) {
		} catch (subject_exception e) {
		} finally {
			// Also after a failed check inside the loop: releases the connection and its stream.
			if (con != null)
				con.disconnect();
		}
	    
	    
	    return err_code;
	}
	
   /**
    * certs holds one encoded certificate per element, leaf first, because the leaf's key algorithm
    * becomes the auth type and the trust manager expects that order.
    */
   public boolean ssl_certificate_check(final byte[][] certs, String source)	{
		try	{
			if (certs == null) {
				throw new Exception("No certificate available");
			}
			// Each certificate is decoded twice: once as the legacy javax.security.cert type, used
			// only for the log line, and once as java.security.cert.X509Certificate, which the
			// trust manager needs.
			javax.security.cert.X509Certificate[] cchain = new javax.security.cert.X509Certificate[certs.length];
			X509Certificate[] chain = new X509Certificate[certs.length];
			CertificateFactory factory = CertificateFactory.getInstance("X.509");
			for(int i=0; i < certs.length; i++) {
			    cchain[i] = javax.security.cert.X509Certificate.getInstance(certs[i]);
			    log.logInfo("CCertificate " + cchain[i].toString());
			    chain[i] = (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(certs[i]));
			}
			// Catches an array that is empty but not null, which the loop above leaves untouched.
			if (chain.length == 0) {
				throw new Exception("No certificate available");
			}
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's default trusted CAs.
			tmf.init((KeyStore) null);
			// For an RSA key this gives "RSA".
			String authType = chain[0].getPublicKey().getAlgorithm();
			// Only the first X509TrustManager decides. checkServerTrusted throws when the chain is
			// not trusted, so reaching the return means the chain passed.
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					((X509TrustManager) tm).checkServerTrusted(chain, authType);
					return true;
				}
			}
		} catch (CertificateException e) {
		    // This handler catches the legacy javax type thrown while decoding. Trust failures
		    // from checkServerTrusted are java.security.cert exceptions and land in the general
		    // handler below, which logs the same way.
		    log.logInfo("Certificate checks exception" + e.getMessage());
		} catch (Exception exc){
		    log.logInfo("Certificate checks exception" + exc.getMessage());
		}
		// Reached after any logged failure, and also when no X509TrustManager was offered.
		return false;
    }

}
