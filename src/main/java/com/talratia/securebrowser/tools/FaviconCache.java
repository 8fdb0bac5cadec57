/*
 * Finds or downloads a site's favicon and returns the path of the cached image file. getFavicon
 * works out the favicons directory once, keeps it in static fields shared by all calls, and tries
 * two well-known icon paths on the host through downloadImage when no file exists yet. cancel may
 * be called from another thread: it sets a flag that stops further attempts and aborts the request
 * downloadImage has in flight.
 */
package com.talratia.securebrowser.tools;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.URLUtil;

import com.talratia.trf.log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class FaviconCache {
	/**
	 * Both are set together on first use and reused by later calls.
	 */
	private static String cachePath = "";
	private static File cacheDir = null;
	private static volatile boolean cancelled = false;
	/**
	 * volatile because cancel reads it from another thread while downloadImage sets and clears it.
	 */
	private static volatile HttpGet currentRequest = null;

	public static String getFavicon(Context context, int siteId, String host, boolean tryResolve) {
		// Each call starts uncancelled, so a cancel made before this call does not stop it.
		cancelled = false;
		try {
			if (cachePath.isEmpty() || cacheDir == null) {
				PackageManager packageManager = context.getPackageManager();
				String s = context.getPackageName();
				PackageInfo packageInfo = packageManager.getPackageInfo(s, 0);
				s = packageInfo.applicationInfo.dataDir;
				cacheDir = new File(s, "favicons");
				cachePath = cacheDir.getAbsolutePath();
			}

			cacheDir.mkdir();
			// For siteId 7 this gives <dataDir>/favicons/favicon_7.img.
			String name = String.format("%s/favicon_%d.img", cachePath, siteId);
			File f = new File(name);
			boolean exists = f.isFile();
			// Without tryResolve only an existing file is reported.
			if (!exists && tryResolve) {
				// do resolve in case we didn't try resolving this site already

				String[] prefetchNames = {
						"apple-touch-icon.png",
						"favicon.ico" };

				// Tries apple-touch-icon.png first, then favicon.ico, stopping at the first saved
				// image or once cancelled.
				for (int i = 0; !exists && i < 2 && !cancelled; ++i) {
					String url = URLUtil.guessUrl(host + "/"
							+ prefetchNames[i]);
					exists = downloadImage(url, name);
				}
			}
			if (exists)
				return name;

		} catch (Exception e) {
			log.logDebug("error getting package name " + e.getMessage());
		}

		// An empty string means no icon file is available.
		return "";
	}
	
	public static void cancel() {
		cancelled = true;
		// Reads the field once so a concurrent reset to null between the check and abort has no
		// effect.
		HttpGet request = currentRequest;
		if (null != request) {
			request.abort();
		}
	}

	/**
	 * Uses a 2 s connect timeout and a 3 s read timeout. Only a response whose content type
	 * contains "image" is written to the file. Returns false on IOException, leaving no file.
	 */
	private static boolean downloadImage(String url, String name) {
		boolean completed = false;
		HttpClient httpClient = null;
		BufferedOutputStream outputStream = null;

		try { // XXX: use tunable values for timeouts
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(params, 2000);
			HttpConnectionParams.setSoTimeout(params, 3000);
			HttpConnectionParams.setSocketBufferSize(params, 8192);

			// connect
			httpClient = new DefaultHttpClient(params);
			// Stored so cancel can abort this request from another thread.
			currentRequest = new HttpGet(url);
			HttpResponse response = httpClient.execute(currentRequest);
			HttpEntity entity = response.getEntity();
			// A missing entity or content type yields an empty string, so nothing is written and
			// false is returned.
			String ctype = (entity == null || entity.getContentType() == null) ? "" : entity.getContentType().getValue().toLowerCase();
			if (ctype.contains("image")) {
				InputStream input = entity.getContent();
				BufferedInputStream inputStream = new BufferedInputStream(input);

				outputStream = new BufferedOutputStream(new FileOutputStream(new File(name)));

				byte[] buffer = new byte[4000];
				int bufferLength = 0;
				// Copies in 4000-byte chunks until the stream ends.
				while ((bufferLength = inputStream.read(buffer, 0, 4000)) != -1) {
					outputStream.write(buffer, 0, bufferLength);
				}
				
				outputStream.flush();
				outputStream.close();
				input.close();
				completed = true;
				
			}
		} catch (IOException e) {
			// A partly written file would later be taken for the favicon.
			try {
				if (outputStream != null)
					outputStream.close();
			} catch (IOException ignored) {
			}
			new File(name).delete();
		}
		// Closes the connection and the response stream, whatever happened above.
		if (httpClient != null)
			httpClient.getConnectionManager().shutdown();
		// Cleared so a later cancel does not abort a request that has finished.
		currentRequest = null;
		return completed;
	}
}
