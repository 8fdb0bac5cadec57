/*
 * Sends real HTTP requests from the two request classes, http_req and HttpRequest, to an
 * in-process HttpServer bound to a free port on 127.0.0.1. One handler plays three roles, chosen
 * by the host in the request URI: an origin that echoes method and body and returns a Marker
 * header, a proxy for origin.test that needs a fixed Proxy-Authorization value, and a foreign
 * proxy that answers 407. Header callbacks toward the native layer are captured by the
 * ShadowHttpReq and ShadowOtrfHttpRequest shadows, keyed by the handle passed in, so the tests can
 * read what that layer would receive.
 */
package com.talratia.trf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.talratia.nativestub.ShadowHttpReq;
import com.talratia.nativestub.ShadowOtrfHttpRequest;
import com.talratia.otrf.collect.HttpRequest;
import com.talratia.trf.utils.ShellUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** HTTP through trf.http_req and otrf.collect.HttpRequest against a server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpReqTest {
	/**
	 * Started fresh before each test and stopped after it, along with its handler pool.
	 */
	private HttpServer server;
	private ExecutorService pool;
	private String base;
	private Context context;

	@Before
	public void start() throws IOException {
		context = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, so tests never collide on a fixed one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		// The handlers run on a pool of two threads instead of the server's dispatcher thread.
		pool = Executors.newFixedThreadPool(2);
		server.setExecutor(pool);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@After
	public void stop() {
		// Stops with no grace delay, then interrupts any handler still running.
		server.stop(0);
		pool.shutdownNow();
	}

	/** Origin server, and an HTTP proxy for origin.test that drops requests without credentials. */
	private void handle(HttpExchange ex) throws IOException {
		String body;
		if ("127.0.0.1".equals(ex.getRequestURI().getHost())) {
			byte[] out = "the system's proxy wants a login".getBytes();
			ex.sendResponseHeaders(407, out.length);
			ex.getResponseBody().write(out);
			ex.close();
			return;
		}
		if ("origin.test".equals(ex.getRequestURI().getHost())) {
			// Without the exact expected header, the handler throws, the server drops the
			// connection, and the client sees a failed attempt.
			if (!"Basic dTpw".equals(ex.getRequestHeaders().getFirst("Proxy-Authorization"))) {
				throw new IOException("proxy login missing"); // the server drops the connection
			}
			body = "proxied " + ex.getRequestURI().getPath();
		} else {
			// Echoes method and body, for example "POST:ping". Marker is "a" plus the X-Req
			// header, which becomes "anull" when the header is absent.
			body = ex.getRequestMethod() + ":" + new String(ShellUtils.readStream(ex.getRequestBody()).toByteArray());
			ex.getResponseHeaders().add("Marker", "a" + ex.getRequestHeaders().getFirst("X-Req"));
		}
		byte[] out = body.getBytes();
		// 201 rather than the usual 200, so the tests can tell that this handler produced the
		// answer.
		ex.sendResponseHeaders(201, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	/**
	 * Takes the first declared method with this name and argument count, without checking types.
	 * Overloads of equal count would be ambiguous, and primitives are boxed on the way in.
	 */
	private static Object call(Object target, String name, Object... args) throws Exception {
		for (Method m : target.getClass().getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/**
	 * The constructor takes the method, proxy host, proxy port, user and password, in that order.
	 */
	private static HttpRequest otrfRequest(String method, String proxyHost, int proxyPort, String user, String password) throws Exception {
		Constructor<HttpRequest> c = HttpRequest.class.getDeclaredConstructor(String.class, String.class, int.class, String.class, String.class);
		c.setAccessible(true);
		return c.newInstance(method, proxyHost, proxyPort, user, password);
	}

	@Test
	public void trfRequestGivesStatusBodyAndHeadersToNativeLayer() {
		// No proxy: null host, port 0 and no credentials.
		http_req req = new http_req("POST", null, 0, null, null);
		req.add_header("X-Req", "1");
		req.set_body("ping".getBytes());
		// execute returns 0 on success; the 2000 is passed through with the URL.
		assertEquals(0, req.execute(context, base + "/echo", 2000));
		assertEquals(201, req.get_http_code());
		assertEquals("POST:ping", new String(req.get_response_data()));
		assertEquals("a1", req.get_header("Marker"));
		// Sends the headers under handle 7; the shadow stores the status line under the null key.
		req.iterate_headers_no_listener(7L);
		ShadowHttpReq nativeSide = Shadow.extract(req);
		assertEquals("a1", nativeSide.headersOf(7L).get("Marker"));
		assertEquals("HTTP/1.1 201 Created", nativeSide.headersOf(7L).get(null));
	}

	@Test
	public void otrfRequestGivesStatusBodyAndHeadersToNativeLayer() throws Exception {
		// HttpRequest is given an empty string as proxy host here, where http_req takes null.
		HttpRequest req = otrfRequest("GET", "", 0, null, null);
		assertEquals(0, req.execute(context, base + "/get", 2000));
		assertEquals(201, call(req, "getResponseCode"));
		assertEquals("GET:", new String((byte[]) call(req, "getResponse")));
		// No X-Req header was sent, so the echoed Marker is "anull".
		assertEquals("anull", call(req, "getHeader", "Marker"));
		call(req, "dispatchHeaders", 9L);
		ShadowOtrfHttpRequest nativeSide = Shadow.extract(req);
		assertEquals("anull", nativeSide.headersOf(9L).get("Marker"));
	}

	@Test
	public void proxyLoginIsSentOnTheRetry() throws Exception {
		// Both clients use this server as their proxy with user "u" and password "p". The attempt
		// without a login is dropped, and success means the retry carried the Proxy-Authorization
		// header.
		int port = server.getAddress().getPort();
		http_req trf = new http_req("GET", "127.0.0.1", port, "u", "p");
		int result = trf.execute(context, "http://origin.test/page", 2000);
		// On failure, the last error text becomes the assertion message.
		assertEquals(trf.get_last_error_text(), 0, result);
		assertEquals("proxied /page", new String(trf.get_response_data()));

		HttpRequest otrf = otrfRequest("GET", "127.0.0.1", port, "u", "p");
		assertEquals(0, otrf.execute(context, "http://origin.test/other", 2000));
		assertEquals("proxied /other", new String((byte[]) call(otrf, "getResponse")));
		// the failed first attempts were logged through the native logging of trf.log and Log2
		assertTrue(ShadowLog.getLogs().stream().filter(l -> l.msg.contains("last error text is")).count() >= 2);
	}

	@Test
	public void a407FromAProxyNotOursIsSentAgainDirectlyAsTheSameRequest() throws Exception {
		// the system's proxy (this server) answers 407; no proxy of ours is configured
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		System.setProperty("http.nonProxyHosts", "");
		try {
			http_req trf = new http_req("PUT", null, 0, null, null);
			trf.add_header("X-Req", "2");
			trf.set_body("pong".getBytes());
			assertEquals(trf.get_last_error_text(), 0, trf.execute(context, base + "/echo", 2000));
			assertEquals("PUT:pong", new String(trf.get_response_data()));
			assertEquals("a2", trf.get_header("Marker"));

			HttpRequest otrf = otrfRequest("POST", "", 0, null, null);
			call(otrf, "addHeader", "X-Req", "3");
			call(otrf, "setBody", "ping".getBytes());
			assertEquals(0, otrf.execute(context, base + "/echo", 2000));
			assertEquals("POST:ping", new String((byte[]) call(otrf, "getResponse")));
			assertEquals("a3", call(otrf, "getHeader", "Marker"));
		} finally {
			// Cleared in finally so that later tests in the same JVM do not route through a
			// stopped server.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
			System.clearProperty("http.nonProxyHosts");
		}
	}
}
