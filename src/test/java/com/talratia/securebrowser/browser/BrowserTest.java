/*
 * Drives the browser activity after a real license agreement, against a local HTTP server on a
 * free port that answers every path with one small page. The tests cover address entry and the
 * user agent sent to a managed site, link routing, load and SSL error dialogs, downloads, the
 * overflow menu and the back key. They also cover the protected-site checkup with its progress and
 * failure dialogs, and the native certificate check against a self-signed HTTPS server. The static
 * helpers open, browser, waitFor, page and pressBack are the shared steps; waitFor pumps the main
 * looper because worker threads post their results to it.
 */
package com.talratia.securebrowser.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.talratia.securebrowser.LicenseTest;
import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.riskscore.RiskDetailsActivity;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;
import com.talratia.securebrowser.SiteCheckupDialog;
import com.talratia.securebrowser.site_checkup_manager;
import com.talratia.securebrowser.activity_license;
import com.talratia.securebrowser.gui.appmenu.AppMenu;
import com.talratia.securebrowser.jni.ssl;
import com.talratia.securebrowser.whisk_application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

@RunWith(RobolectricTestRunner.class)
public class BrowserTest {
    /**
     * Started fresh for each test in setUp and stopped in tearDown; base is its http URL with the
     * chosen port.
     */
    HttpServer server;
    String base;

    @Before
    public void setUp() throws Exception {
        // The flags are static and reached by reflection from this package, with setAccessible
        // covering them if they are not public; resetting them keeps one test's start from leaking
        // into the next.
        for (String flag : new String[] { "initialized", "minimalInitDone" }) {
            Field field = whisk_application.class.getDeclaredField(flag);
            field.setAccessible(true);
            field.set(null, false);
        }
        // Port 0 lets the system pick a free port, read back below; a backlog of 0 takes the
        // system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The root context matches every path, so /start, /next and /fallback all get the same
        // page with a fixed Content-Length.
        server.createContext("/", exchange -> {
            byte[] page = "<html><title>Page</title></html>".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, page.length);
            exchange.getResponseBody().write(page);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops at once, with no delay for open exchanges, so the port is freed for the next test.
        server.stop(0);
    }

    /** Agrees to the license as a user does, then opens the browser with a "url" extra. */
    static activity_browser open(String url) throws Exception {
        // Fails here if the agreement did not finish the license screen within agree's wait.
        assertTrue(LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get()).isFinishing());
        return browser(url);
    }

    static activity_browser browser(String url) {
        // Skips the license, for a second browser within a test that has already agreed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), activity_browser.class).putExtra("url", url);
        return Robolectric.buildActivity(activity_browser.class, intent).setup().get();
    }

    /** Runs the main looper until the condition holds (workers post to it). */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 400 rounds of idle plus a 10 ms sleep, about 4 s; the last idle and the assertion
        // make a condition that never held fail the test.
        for (int i = 0; i < 400 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    static WebView page(activity_browser browser) {
        return (WebView) ((CrosswalkWebView) browser.findViewById(R.id.webView)).getChildAt(0);
    }

    @Test
    public void opensUrlExtraAndTypedUrlWithManagedUserAgent() throws Exception {
        activity_browser browser = open("127.0.0.1:" + server.getAddress().getPort() + "/start");
        WebView page = page(browser);
        assertEquals(base + "/start", shadowOf(page).getLastLoadedUrl());
        String defaultAgent = page.getSettings().getUserAgentString();
        assertFalse(defaultAgent.contains("Whisk/"));

        EditText field = browser.findViewById(R.id.address_bar_field);
        field.setText("bank.example.com/login");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://bank.example.com/login", shadowOf(page).getLastLoadedUrl());
        // Only once the managed site is loaded does the user agent gain the suffix, appended to
        // the default after a space.
        assertEquals(defaultAgent + " Whisk/SecureBrowser/3.8.1612.15", page.getSettings().getUserAgentString());
        // The managed site's requests pass the native request callback and still load normally.
        assertNull(shadowOf(page).getWebViewClient().shouldInterceptRequest(page, new WebResourceRequest() {
            // A minimal main-frame GET for the managed URL with no headers; a null return from
            // shouldInterceptRequest lets the view load it itself.
            public Uri getUrl() { return Uri.parse("http://bank.example.com/login"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        }));

        // An encoded '#' stays encoded; only the real one starts the fragment.
        field.setText(base + "/a%23b?q=%23#top");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        // The string is compared whole, so decoding %23 or encoding the real # would both fail.
        assertEquals(base + "/a%23b?q=%23#top", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void linksStayInViewGoToChooserOrIntentFallback() throws Exception {
        activity_browser browser = open(base + "/");
        WebView page = page(browser);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // False leaves the same-site link to the view to load.
        assertFalse(client.shouldOverrideUrlLoading(page, base + "/next"));

        // True means the app handled it by starting a chooser whose EXTRA_INTENT carries the URL
        // unchanged.
        assertTrue(client.shouldOverrideUrlLoading(page, "mailto:someone@127.0.0.1"));
        Intent chooser = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("mailto:someone@127.0.0.1", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        // An empty address or number, and a colon after the first, reach the chooser as written.
        for (String url : new String[] { "mailto:", "tel:", "mailto:someone@127.0.0.1?subject=Re:Hi" }) {
            assertTrue(client.shouldOverrideUrlLoading(page, url));
            assertEquals(url, ((Intent) shadowOf(browser).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT)).getDataString());
        }

        // With activity checks on, an intent that no app resolves, like the noapp scheme here,
        // cannot start, and the browser instead loads the S.browser_fallback_url extra, which
        // Uri.encode escapes inside the intent URL and which must come back decoded.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(page, "intent://x#Intent;scheme=noapp;S.browser_fallback_url="
                + Uri.encode(base + "/fallback") + ";end"));
        assertEquals(base + "/fallback", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void loadErrorShowsAlertAndSslErrorAsksToContinueOrLeave() throws Exception {
        activity_browser browser = open(base + "/");
        WebView page = page(browser);
        WebViewClient client = shadowOf(page).getWebViewClient();
        // The older four-argument callback; its description ends up formatted into the message of
        // the fragment tagged alert_ok.
        client.onReceivedError(page, WebViewClient.ERROR_HOST_LOOKUP, "host not found", base + "/x");
        // Fragment transactions commit on the looper, so the alert is found only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment alert = browser.getSupportFragmentManager().findFragmentByTag("alert_ok");
        assertEquals(browser.getString(R.string.dialog_text_webview_error, "host not found"),
                alert.getArguments().getString("ARG_MESSAGE"));

        // The anonymous handler records which of its methods ran in this one-element array.
        final String[] answer = new String[1];
        SslErrorHandler handler = new SslErrorHandler() {
            @Override public void proceed() { answer[0] = "proceed"; }
            @Override public void cancel() { answer[0] = "cancel"; }
        };
        // The SslError itself is null; the dialog is still shown and answered.
        client.onReceivedSslError(page, handler, null);
        ((SiteCheckupAlertDialog) ShadowDialog.getLatestDialog()).continueLink.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("proceed", answer[0]);
        // Continuing calls proceed and keeps the browser open, while cancelling below calls cancel
        // and finishes it.
        assertFalse(browser.isFinishing());

        client.onReceivedSslError(page, handler, null);
        ((SiteCheckupAlertDialog) ShadowDialog.getLatestDialog()).cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);
        assertTrue(browser.isFinishing());
    }

    @Test
    public void listedDocumentTypesAreDownloadedIntoDownloads() throws Exception {
        activity_browser browser = open(base + "/");
        DownloadListener listener = shadowOf(page(browser)).getDownloadListener();
        // The zip comes first and the pdf second; only the pdf is expected to be queued.
        listener.onDownloadStart(base + "/files/tool.zip", "UA", null, "application/zip", 10);
        listener.onDownloadStart(base + "/files/report.pdf", "UA", null, "application/pdf", 10);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) browser.getSystemService(Context.DOWNLOAD_SERVICE));
        // Waits for the first request, then sleeps 100 ms and counts again, so a second request
        // queued late by a worker would still be caught.
        waitFor(() -> downloads.getRequestCount() == 1);
        Thread.sleep(100);
        assertEquals(1, downloads.getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
        assertEquals(base + "/files/report.pdf", request.getUri().toString());
        // The file is stored under the public downloads directory name with the URL's file name.
        assertTrue(request.getDestination().toString().endsWith(Environment.DIRECTORY_DOWNLOADS + "/report.pdf"));
    }

    /** The overflow button shows the menu; its items act on the browser. */
    @Test
    public void overflowMenuShowsReloadStopAndDeviceStatusReturnsOk() throws Exception {
        activity_browser browser = open(base + "/");
        // A single ACTION_DOWN with every coordinate and time at 0 is enough to open the menu.
        browser.findViewById(R.id.overflow_menu_btn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The menu controller is a private field, read by reflection to reach the menu and its
        // popup.
        Field field = activity_browser.class.getDeclaredField("menuController");
        field.setAccessible(true);
        AppMenu menu = (AppMenu) field.get(browser);
        assertTrue(menu.isShowing());
        MenuItem reload = menu.menu.findItem(R.id.browser_menu_reload_or_stop);
        // The icon's level is 0 before any page starts and 1 once onPageStarted reports loading,
        // when the title also turns to the stop label.
        assertEquals(0, reload.getIcon().getLevel());
        WebView page = page(browser);
        shadowOf(page).getWebViewClient().onPageStarted(page, base + "/", null);
        assertEquals(1, reload.getIcon().getLevel());
        assertEquals(browser.getString(R.string.btn_stop_loading), reload.getTitle().toString());
        // Back is disabled since the view has no history yet.
        assertFalse(menu.menu.findItem(R.id.browser_menu_back).isEnabled());

        int position = 0;
        // The popup is clicked by position, so the device status item's index is found first; a
        // missing item would run past the end and throw.
        while (menu.menu.getItem(position).getItemId() != R.id.browser_menu_goto_device_status)
            position++;
        menu.popup.listPopup.performItemClick(position);
        assertFalse(menu.isShowing());
        assertTrue(browser.isFinishing());
        // Device status finishes the browser with RESULT_OK, while protected sites below finishes
        // a second browser with RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(browser).getResultCode());

        activity_browser other = browser(base + "/");
        // The item comes from the first browser's menu; the second browser sees it only through
        // onOptionsItemSelected.
        other.onOptionsItemSelected(menu.menu.findItem(R.id.browser_menu_goto_protected_sites));
        assertTrue(other.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
    }

    @Test
    public void backGoesBackInPageThenLeavesFullscreenThenFinishes() throws Exception {
        activity_browser browser = open(base + "/");
        WebView page = page(browser);
        // Robolectric's WebView loads nothing: the two pages visited enter its history as loads would.
        shadowOf(page).pushEntryToHistory(base + "/");
        shadowOf(page).pushEntryToHistory(base + "/next");
        // requestFocus must succeed, so the back presses below are dispatched with the page
        // focused.
        assertTrue(page.requestFocus());
        // With two history entries the first back press goes back to base plus /, keeping the
        // browser open.
        pressBack(browser);
        assertEquals(base + "/", page.getUrl());
        assertFalse(browser.isFinishing());

        final boolean[] hidden = new boolean[1];
        // Entering a custom view hides the toolbar; the callback marks when the browser hides the
        // view again.
        shadowOf(page(browser)).getWebChromeClient().onShowCustomView(new View(browser), () -> hidden[0] = true);
        View toolbar = browser.findViewById(R.id.toolbarLayout);
        assertEquals(View.GONE, toolbar.getVisibility());
        // This press leaves the custom view instead of the page: the callback runs and the toolbar
        // returns.
        pressBack(browser);
        assertTrue(hidden[0]);
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertFalse(browser.isFinishing());
        // Nothing is left to go back to and no custom view is shown, so this press finishes the
        // browser.
        pressBack(browser);
        assertTrue(browser.isFinishing());
    }

    static void pressBack(activity_browser browser) {
        // Both the down and the up event are sent, as a real key press would.
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /** The checkup dialog shows the site and its stages; cancelling it aborts and closes the browser. */
    @Test
    public void enteringProtectedSiteRunsCheckupThatCancelAborts() throws Exception {
        activity_browser browser = open("http://bank.example.com/login");
        WebView page = page(browser);
        // A page start for the managed site begins the checkup on a worker, which shows the static
        // progress dialog.
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://bank.example.com/login", null);
        waitFor(() -> site_checkup_manager.progressDialog != null && site_checkup_manager.progressDialog.isShowing());
        SiteCheckupDialog dialog = site_checkup_manager.progressDialog;
        // The title is formatted with the site's display name.
        assertEquals(browser.getString(R.string.site_checkup_dialog_title, "Example Bank"),
                ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The certificate stage passed (no alert), so the device stage is reached.
        TextView stage = dialog.findViewById(R.id.textView);
        // Waits until the stage label shows the risk list stage.
        waitFor(() -> stage.getText().toString().equals(browser.getString(R.string.checkup_stage_label_risklist)));

        // Cancelling the dialog aborts the checkup; after idling the dialog is gone and the
        // browser is finishing.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertTrue(browser.isFinishing());
    }

    /** A failing device stage shows the malware alert; cancelling it closes the browser and opens the malware details. */
    @Test
    public void failingMalwareStageAlertLeadsToRiskDetails() throws Exception {
        PackageInfo bad = new PackageInfo();
        bad.packageName = "com.example.spyagent";
        // The test expects this installed package to make the device stage fail.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(bad);
        activity_browser browser = open("http://bank.example.com/login");
        WebView page = page(browser);
        shadowOf(page).getWebViewClient().onPageStarted(page, "http://bank.example.com/login", null);
        waitFor(() -> site_checkup_manager.failureDialog != null && site_checkup_manager.failureDialog.isShowing());

        site_checkup_manager.failureDialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(browser.isFinishing());
        Intent details = shadowOf(browser).getNextStartedActivity();
        assertEquals(RiskDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The details screen gets the failed risk as a parcelable RiskItem under the key risk.
        assertEquals("malware.any", ((RiskItem) details.getParcelableExtra("risk")).getId());
    }

    /** A site whose certificate nobody trusts fails the certificate check as bad, not as a timeout. */
    @Test
    public void untrustedCertificateIsReportedAsBad() throws Exception {
        File keys = new File(RuntimeEnvironment.getApplication().getCacheDir(), "self.p12");
        assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
                keys.getPath(), "-storepass", "secret", "-keyalg", "RSA", "-dname", "CN=127.0.0.1").start().waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(new FileInputStream(keys), "secret".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Null trust managers and a null random source take the defaults; the server only presents
        // the self-signed certificate.
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // No context is registered, so any request would get 404; the asserted result concerns
        // only the certificate.
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.start();
        try {
            assertEquals(ssl.SSL_RESULT_BAD, new ssl().check_ssl_certificates("https://127.0.0.1:" + https.getAddress().getPort() + "/"));
        } finally {
            // Runs even when the assertion fails, so the server never outlives the test.
            https.stop(0);
        }
    }
}
