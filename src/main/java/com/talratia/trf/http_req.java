/*
 * Performs one HTTP request per call over HttpURLConnection, optionally through an HTTP proxy, and
 * keeps the response body and the last connection for later header and status queries. Callers set
 * the body and headers first, then call execute, then read the results. execute makes one attempt;
 * if that fails and a proxy is configured, it retries with a Basic Proxy-Authorization header.
 * Within an attempt, a 407 response without a configured proxy causes the same request to be
 * re-sent with no proxy. Request headers are cleared only after a successful read, so a retry
 * reuses them.
 */
package com.talratia.trf;

import android.content.Context;
import android.util.Base64;

import com.talratia.trf.utils.ShellUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class http_req extends ErrorStatus {
	
	private HttpURLConnection httpUrlConnection = null;
	private Map<String,String> _headers = new HashMap<String, String>();
	private byte[] _body = null;
	private byte[] _result_data = null;
	private String _verb;
	private String _proxy_ip;
	private String _proxy_username;
	private String _proxy_password;
	private int _proxy_port;
	
	/**
	 * Four seconds expressed in milliseconds; it is not applied automatically, because callers
	 * pass the timeout to execute.
	 */
	public static final int DEFAULT_HTTP_TIMEOUT = (4 * 1000); // default connection timeout
	
	public http_req(String verb, String proxy_ip, int proxy_port, String proxy_username, String proxy_password) {
		this._verb = verb;
		this._proxy_ip = proxy_ip;
		this._proxy_port = proxy_port;
		this._proxy_username = proxy_username;
		this._proxy_password = proxy_password;
	}
		
	public void add_header(String name,String value){
		_headers.put(name, value);
	}
	public int execute(Context context,String url,int timeout){
		// Any exception during the first attempt makes errcode non-zero; a bad HTTP status by
		// itself does not, since error bodies are read normally.
		int errcode = executeRequest(context, url, timeout, false);
		if (errcode != 0) {
			// if we failed one time and a proxy is configured
			if (this._proxy_ip != null && !this._proxy_ip.isEmpty()) {
				// try again with proxy authentication
				errcode = executeRequest(context, url, timeout, true);
			}
		}
		
		return errcode;
	}
	
	// Sets up the open connection for this request (timeouts, no redirects, verb, headers) and
	// writes its body; used for the first attempt and for the direct retry after a 407.
	private void writeRequest(int timeout) throws IOException {
		// The same timeout value bounds both the connection and each read, in milliseconds.
		httpUrlConnection.setConnectTimeout(timeout);
		httpUrlConnection.setReadTimeout(timeout);
		
		// defaults to true
		httpUrlConnection.setInstanceFollowRedirects(false);
		
		httpUrlConnection.setRequestMethod(_verb);
		
        // POST and PUT enable output even when there is no body.
        if ( _verb.equalsIgnoreCase("POST") || this._verb.equalsIgnoreCase("PUT")) {
        	//Triggers POST.
        	httpUrlConnection.setDoOutput(true);
        }
		
		Iterator<Entry<String, String>> it = _headers.entrySet().iterator();
		while (it.hasNext()) {
			Entry<String, String> pair = it.next();
			httpUrlConnection.setRequestProperty(pair.getKey(), pair.getValue());
		}
	
		// The body is written only for non-GET verbs; opening the output stream here also
		// connects, before the explicit connect call.
		if (!_verb.equalsIgnoreCase("GET") && _body != null) {
			httpUrlConnection.setDoOutput(true);
			OutputStream outputStream = httpUrlConnection.getOutputStream();
			outputStream.write(_body);
			outputStream.close();
		}
	}
	
	int executeRequest(Context context,String url,int timeout, boolean tryProxyAuth){
		
		int errcode = 0;
		InputStream inputStream = null;
		
		try {
			
			// A configured proxy is any non-empty _proxy_ip; the credentials are used only when
			// both the username and the password are non-empty.
			if (this._proxy_ip != null && !this._proxy_ip.isEmpty()) {
				// we have proxy set up.
				if (this._proxy_username != null && !this._proxy_username.isEmpty() &&
						this._proxy_password != null && !this._proxy_password.isEmpty()) {
					// set up the access credentials
					Authenticator.setDefault(new Authenticator() {
						public PasswordAuthentication getPasswordAuthentication() {
							return new PasswordAuthentication(_proxy_username, _proxy_password.toCharArray());
						}
					});
				}
				
				Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(this._proxy_ip, this._proxy_port));
				URL urlObj = new URL(url);
				httpUrlConnection = (HttpURLConnection)urlObj.openConnection(proxy);
				
				if (tryProxyAuth) {
					String userPassword = this._proxy_username + ":" + this._proxy_password;
					// Example: username "u" and password "p" give "u:p", which encodes to "dTpw",
					// sent as "Basic dTpw".
					String encodedAuthorization = Base64.encodeToString(userPassword.getBytes(), Base64.NO_WRAP);
					httpUrlConnection.setRequestProperty("Proxy-Authorization", "Basic " + encodedAuthorization);
				}
			} else {
				URL urlObj = new URL(url);
				httpUrlConnection = (HttpURLConnection)urlObj.openConnection();
			}
			
			// The static setter affects every HttpURLConnection created afterwards. The instance
			// call in writeRequest covers this connection.
			HttpURLConnection.setFollowRedirects(false);
			writeRequest(timeout);
			
			httpUrlConnection.connect(); 
			
			// getResponseCode sends the request if needed and blocks for the status line, within
			// the read timeout.
			int httpResult = httpUrlConnection.getResponseCode();

			// For status 400 and above getInputStream throws, so the error stream is read instead;
			// it is null when the response has no body.
			if (httpResult >= 400) {
			    inputStream = httpUrlConnection.getErrorStream();      
			    if (inputStream == null) {
			        inputStream = new ByteArrayInputStream(new byte[0]);
			    }
			} else {
			    inputStream = httpUrlConnection.getInputStream();
			}
			
			// A 407 here means something other than our own proxy settings demanded proxy
			// credentials, so the request is repeated with an explicit direct connection.
			if (httpResult == 407 && (this._proxy_ip == null || this._proxy_ip.isEmpty())) {
				// proxy authentication required but no proxy of ours is configured
				log.logWarning(httpUrlConnection.getResponseMessage() + ". Attempting to send request without using proxy");
				httpUrlConnection.disconnect();
				URL urlObj = new URL(url);
				httpUrlConnection = (HttpURLConnection)urlObj.openConnection(Proxy.NO_PROXY);
				// the same request again
				writeRequest(timeout);
				inputStream.close();
				// getInputStream connects the new connection implicitly; if that direct retry also
				// fails with a status of 400 or above, it throws and the attempt fails.
				inputStream = httpUrlConnection.getInputStream();
			}
			
			// The response body, including an error body for statuses of 400 and above, becomes
			// the result of this call.
			_result_data = ShellUtils.readStream(inputStream).toByteArray();
			inputStream.close();			
			_headers.clear();
		
		} catch (Exception e) {
			errcode = ErrorStatus.ERR_CODE_GENERAL;
			_last_error_code =  errcode;
			// The text combines the exception class and its message, for example "class
			// java.net.SocketTimeoutException:..." on a timeout.
			_last_error_text = e.getClass() + ":" +e.getMessage();
			log.logDebug("last error text is " + _last_error_text);
		} finally {
			if (httpUrlConnection != null) {
				// The connection is disconnected on every path, but the field keeps the reference
				// so the header and status getters can still be called.
				httpUrlConnection.disconnect(); 
			}
		}
		
		return errcode;
	}
		
	public void set_body(byte[] data) {
		_body = data;
	}
	
	public byte[] get_response_data() {
		return _result_data;
	}
	
	/**
	 * Formats every response header as "name=value1,value2 " with a trailing space. The map from
	 * HttpURLConnection may include a null key for the status line, which appears as the text
	 * null.
	 */
	public String get_headers() {
		String res = "";
		
		if (httpUrlConnection != null) {
			Map<String, List<String>> map = httpUrlConnection.getHeaderFields();

			if (map != null) {
				for (Entry<String, List<String>> entry : map.entrySet()) {
					String merged = "";
					for (String s : entry.getValue()) {
						merged += s + ",";
					}
					
					if (merged.length() > 0) {
						merged = merged.substring(0, merged.length() - 1);
					}
					res += entry.getKey()+"=" + merged + " ";
				}
			}	
		}

		return res;
	}
	
	native private void notifyHeader(long internalResponse, String key, String values);
	
	/**
	 * Sends each response header, with multiple values joined by commas, to native code together
	 * with the caller's opaque internalResponse handle, which is passed through unchanged.
	 */
	public void iterate_headers_no_listener(long internalResponse) {
		if (httpUrlConnection != null) {
			Map<String, List<String>> map = httpUrlConnection.getHeaderFields();

			if (map != null) {
				for (Entry<String, List<String>> entry : map.entrySet()) {
					String merged = "";
					for (String s : entry.getValue()) {
						merged += s + ",";
					}
					
					if (merged.length() > 0) {
						merged = merged.substring(0, merged.length() - 1);
					}
					notifyHeader(internalResponse, entry.getKey(), merged);
				}
			}	
		}
	}
	
	/**
	 * The lookup uses the exact key given, and an absent header or a missing connection yields an
	 * empty string.
	 */
	public String get_header(String name) {
		String res = "";
		
		if (httpUrlConnection != null) {
			Map<String, List<String>> map = httpUrlConnection.getHeaderFields();
			if (map != null) {
				String merged = "";
				List<String> values = map.get(name);
				if (values != null) {
					for (String s : values) {
						merged += s + ",";
					}
					if (merged.length() > 0) {
						merged = merged.substring(0, merged.length() - 1);
					}
					res = merged;
				}
			}	
		}

		return res;
	}
	
	/**
	 * Returns 0 when no request has been made or the status cannot be read.
	 */
	public int get_http_code() {
		int res = 0;
		
		if (httpUrlConnection != null) {
			try {
				res = httpUrlConnection.getResponseCode();
			} catch (IOException e) {
			}
		}
		return res;
	}
	
	public int get_error(){
		return 0;
	}
}
