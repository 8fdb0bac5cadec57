/*
 * Checks a user-entered site name and URL through a fixed chain of steps before turning it into a
 * user site. Each step reads and updates the shared SiteInfo and ResultHolder and returns whether
 * the chain should go on. UserSiteManager's background worker assigns itself to worker and then
 * runs the steps in order from stepIndex; the steps need worker for cancellation checks and
 * progress. Network probes keep their HttpGet in SiteInfo.request so a cancel can abort them, and
 * the caller reads the outcome from result.status, with error resources and arguments when it is
 * ERROR.
 */
package com.talratia.securebrowser.tools;

import android.content.Context;
import android.webkit.URLUtil;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.whisk_application;
import com.talratia.trf.utils.urlUtils;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Automates site adding logic. 
 *
 */
public final class SiteCheckTask {
	/**
	 * Values of ResultHolder.status; ERROR is set only through showError, the others directly by
	 * the steps or the worker's cancel handling.
	 */
	public static final int ERROR = -1;
	public static final int ADDED_NORMALLY = 0;
	public static final int ADDED_REDIRECT = 1;
	public static final int NOT_RESOLVED = 2;
	public static final int CANCELLED = 3;
	public static final int SSL_ERROR = 4;
	
	/**
	 * originalUrl keeps the URL as entered after ASCII conversion; resolvedUrl takes over once
	 * setResolved picks a scheme.
	 */
	public final class SiteInfo {
		public String name;
		public String originalUrl; 
		public URL resolvedUrl;
		public boolean reachable;
		public boolean redirected;
		public boolean trusted;
		boolean sslError;
		HttpGet request;
		
		public SiteInfo(String name, String url) {
			this.name = name;
			this.reachable = false;
			this.originalUrl = url;
			this.redirected = false;
			this.trusted = true;
			this.sslError = false;
			// An empty name falls back to the URL, so "example.com" entered with no name is named
			// "example.com".
			if (this.name.length() == 0) {
				this.name = url;
			}
		}
		
		/**
		 * resolvedUrl is always set when redirected is true, since only setResolved sets
		 * redirected.
		 */
		public final String getUrl() {
			return redirected ? resolvedUrl.toString() : originalUrl; 
		}
		
		public final void setResolved(URL resolved, boolean reachable, boolean trusted) {
			this.resolvedUrl = resolved;
			this.redirected = true;
			this.reachable = reachable;
			this.trusted = trusted;
		}
	}
	
	public final class ResultHolder {
		public int titleRes, messageRes;
		public String[] args;
		public int status;
		public model.user_site userSite;
		String url;
		
		/**
		 * Stores the title, message and format args for the caller to display; status ERROR tells
		 * it to do so.
		 */
		public final void showError(int titleRes, int messageRes, String ...args) {
			this.status = ERROR;
			this.titleRes = titleRes;
			this.messageRes = messageRes;
			this.args = args;
		}
	}
	
	/**
	 * Simple steps pattern for adding a site
	 *
	 */
	interface SiteStep {
		boolean execute();
	}
	
	/**
	 * Resolves the scheme of the site URL
	 *
	 */
	final class ResolveUrlStep implements SiteStep {
		@Override
		public final boolean execute() {
			boolean keepGoing = false;
			try {
				if (!worker.isCancelled()) {
					if (URLUtil.isHttpUrl(site.originalUrl)) {
						URL url = new URL(site.originalUrl.replaceFirst("http:", "https:"));
						if (isUrlReachable(url)) {
							site.setResolved(url, true, false);
							result.status = ADDED_REDIRECT;
						}
						else {
							keepGoing = true;
						}
					}
					else if (URLUtil.isHttpsUrl(site.originalUrl)) {
						keepGoing = true;
					}
					else {
						URL url = new URL("https://" + site.originalUrl);
						if (isUrlReachable(url)) {
							site.setResolved(url, true, true);
						}
						else {
							url = new URL("http://" + site.originalUrl);
							site.setResolved(url, false, true);
						}
						keepGoing = true;
					}
				}
			}
			catch (MalformedURLException e) {
				// A malformed URL ends the chain with an error naming the entered URL.
				result.showError(R.string.app_name, R.string.dialog_text_invalid_url, site.originalUrl);
			} 
			return keepGoing;
		}
	}
	
	/**
	 * Continues only for a reachable URL that is https or untrusted; a reachable plain-http URL
	 * that is still trusted ends with NOT_RESOLVED. An unreachable https URL whose probe hit an
	 * SSL exception gives SSL_ERROR, any other unreachable URL an error. Example: "example.com"
	 * with https down falls back to http, and if http answers the result is NOT_RESOLVED.
	 */
	final class ReachabilityStep implements SiteStep {
		@Override
		public final boolean execute() {
			boolean keepGoing = false;
			if (isReachable()) {
				if (site.trusted && !URLUtil.isHttpsUrl(site.getUrl())) {
					result.status = NOT_RESOLVED;
				}
				else {
					keepGoing = true;
				}
			}
			else {
				if (URLUtil.isHttpsUrl(site.getUrl()) && site.sslError) {
					result.status = SSL_ERROR;
				}
				else {
					result.showError(R.string.dialog_title_connection_failed, R.string.dialog_text_unreachable, site.getUrl());
				}
			}
			
			return keepGoing;
		}
	}
	
	final class AddSiteStep implements SiteStep {
		/**
		 * Needs worker to be set for progress reporting. Uses the resolved URL when there is one.
		 */
		@Override
		public final boolean execute() {
			worker.reportProgress(app.getResources().getString(R.string.dialog_text_check_site_progress));
			// Progress goes through the worker to the UI thread before the model object is built.
			model.user_site userSite = new model.user_site(site.name, site.getUrl());
			result.userSite = userSite;
			return true;
		}
	}
	
	/**
	 * Runs first and checks, in order, for a saved site with the same name, a saved site with the
	 * same URL, and a URL the native layer already knows as an entry point. A known entry point
	 * already in local storage is reported as covered; otherwise it is added to local storage and
	 * reported as recognized, still with status ERROR, so the chain stops in every case but an
	 * unknown URL.
	 */
	private final class DuplicateCheckStep implements SiteStep {
		@Override
		public final boolean execute() {
			boolean keepGoing = false;
			if (app.getHomeEntries().is_name_exists(site.name)) {
				result.showError(R.string.app_name, R.string.msg_site_name_exists, site.name);
			}
			else {
				String shortUrl = site.originalUrl;
				if (!URLUtil.isHttpUrl(shortUrl) && !URLUtil.isHttpsUrl(shortUrl)) {
					shortUrl = "http://" + shortUrl;
				}
				if (app.getHomeEntries().is_url_exists(shortUrl)) {
					result.showError(R.string.app_name, R.string.dialog_text_url_exists, shortUrl);
				}
				else {
					model.entry_point ep = new model.entry_point();
					if (natives.isUsedURL(shortUrl, ep)) {
						if (app.getLocalStorage().containsEntryPoint(ep._ref) ) {
							result.showError(R.string.app_name, R.string.dialog_text_url_covered, ep._site._title);
						}
						else {
							app.getLocalStorage().addEntryPoint(ep);
							result.showError(R.string.app_name, R.string.dialog_text_recognized_url, site.originalUrl, ep._site._title);
						}
					}
					else {
						keepGoing = true;
					}
				}
			}
			
			return keepGoing;
		}
	}
	
	/**
	 * steps run in list order; stepIndex is the next one to run and keeps its value between worker
	 * runs.
	 */
	ArrayList<SiteStep> steps; 
	int stepIndex; 
	ResultHolder result;
	whisk_application app;
	/**
	 * Set by the worker when it starts; steps that check cancellation or report progress need it.
	 */
	UserSiteManager.SiteTask worker; 
	/**
	 * Keeps the URL as passed in, before ASCII conversion; only the converted form goes into
	 * SiteInfo.
	 */
	public String url;
	public SiteInfo site;
	
	public SiteCheckTask(Context context, String name, String url) {
		this.steps = new ArrayList<SiteStep>();
		this.result = new ResultHolder();
		this.stepIndex = 0;
		this.url = url;
		url = urlUtils.toASCII(url);
		this.site = new SiteInfo(name, url);
		this.result.status = ADDED_NORMALLY;
		this.steps.add(new DuplicateCheckStep());
		this.steps.add(new ResolveUrlStep());
		this.steps.add(new ReachabilityStep());
		this.steps.add(new AddSiteStep());
		// Final step: records the URL actually chosen and reports ADDED_NORMALLY; returning false
		// ends the loop.
		this.steps.add(new SiteStep(){
			@Override
			public final boolean execute() {
				result.url = site.getUrl();
				result.status = ADDED_NORMALLY;
				return false;
			}
		});
		// The application object must be a whisk_application, or this cast throws.
		app = (whisk_application) context.getApplicationContext();
	}
	
	/**
	 * Keeps the request in site.request while it runs so the UI can abort it; any unexpected
	 * exception counts as unreachable and is logged.
	 */
	private boolean probeUrl(URL url, int timeout) {
		boolean reachable = true;
		try {
			site.request = new HttpGet(url.toString());
			if (!executeRequest(site.request, timeout)) {
				reachable = false;
			}	
			site.request = null;
		}
		catch (Exception e) {
			reachable = false;
			log.logWarning("connection failed with exception: " + e.getMessage());
		}
	
		return reachable;
	}
	
	/**
	 * A site counts as reachable when it answers with a body and any status other than 502, so a
	 * 404 page still passes. An SSL failure also sets site.sslError, which ReachabilityStep turns
	 * into SSL_ERROR.
	 */
	private boolean executeRequest(HttpGet request, int timeout) {
		boolean status = false;
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpParams params = httpClient.getParams();
		HttpConnectionParams.setConnectionTimeout(params, timeout);
		HttpConnectionParams.setSoTimeout(params, timeout);
		try {
			HttpResponse httpResponse = httpClient.execute(request);
			HttpEntity httpEntity = httpResponse.getEntity();
			StatusLine statusLine = httpResponse.getStatusLine();
			status = (null != httpEntity && statusLine.getStatusCode() != HttpStatus.SC_BAD_GATEWAY);
		} catch (SSLException e) {
			status = false;
			site.sslError = true;
		}
		catch (ClientProtocolException e) {
			status = false;
		} catch (IOException e) {
			status = false;
		} finally {
			// Releases the connection, as the response is not read.
			httpClient.getConnectionManager().shutdown();
		}
		return status;
	}
	
	/**
	 * Probes only when the site is not yet known to be reachable and caches the answer in
	 * site.reachable: plain http with the 4 s timeout, https with 15 s. A URL with neither scheme
	 * stays reachable. A cancel returns false without caching.
	 */
	final boolean isReachable() {
		boolean result = true;
		if (!site.reachable) {
			try {
				String url = site.getUrl();
				if (worker.isCancelled()) {
					return false;
				}
				if (URLUtil.isHttpUrl(url)) {
					result = probeUrl(new URL(url), 4000);
				}
				else if (URLUtil.isHttpsUrl(url)) {
					result = isUrlReachable(new URL(url));
				}
			} catch (MalformedURLException e) {
				result = false;
			}

			site.reachable = result;
		}
		
		return result;
	}
	
	/**
	 * Checks a URL using the longer connection timeout
	 */
	final boolean isUrlReachable(URL url) {
		return probeUrl(url, 15000);
	}
}
