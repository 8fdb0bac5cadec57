/*
 * Hosts a browser screen around a CrosswalkWebView. URLs from intents or the address bar go
 * through loadUrl, which normalises them and picks the user agent with a native managed-site
 * check. ResourceClient sends non-http links to mail, phone or intent handlers, asks native
 * request_callback for extra request headers, and shows SSL errors in a SiteCheckupAlertDialog.
 * UiClient keeps the loading flag, progress bar, menu items and address bar in step with page
 * loads. It also feeds each started URL to the shared static UrlTracker and starts a new checkup
 * thread when the tracker reports a change. Listed document MIME types are downloaded on
 * background threads.
 */
package com.talratia.securebrowser.browser;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.download.LegacyDownloader;
import com.talratia.securebrowser.MenuHelper;
import com.talratia.securebrowser.R;
import com.talratia.securebrowser.gui.appmenu.AppMenu;
import com.talratia.securebrowser.gui.appmenu.MenuPrepareListener;
import com.talratia.securebrowser.gui.appmenu.OverflowMenuTouchHandler;
import com.talratia.securebrowser.gui.whisk_address_bar;
import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.log;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.secure_browser_activity;
import com.talratia.securebrowser.site_checkup_manager;
import com.talratia.securebrowser.tools.DialogUtils;
import com.talratia.securebrowser.tools.UrlTracker;
import com.talratia.trf.utils.urlUtils;

import java.io.File;
import java.net.URISyntaxException;

import org.chromium.content.browser.ContentVideoView;
import org.xwalk.core.InterceptInfo;
import org.xwalk.core.XWalkDownloadListener;
import org.xwalk.core.XWalkNavigationHistory;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class activity_browser extends secure_browser_activity implements MenuPrepareListener {

    static final FrameLayout.LayoutParams fullScreenParams = new FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER);
    /**
     * A literal rather than a string resource, so this text is shown the same in every locale.
     */
    private static String protocolErrorText = "The protocol isn't supported.";
    /**
     * Static, so a single tracker is shared by every instance of this activity in the process.
     * onCreate creates it only while it is still null, and finish() resets its URL.
     */
    private static UrlTracker urlTracker = null;
    /**
     * Set when a back key-down is spent leaving fullscreen video, so that dispatchKeyEvent can
     * keep the matching key-up from reaching the superclass.
     */
    boolean inFullscreen = false;
    private RelativeLayout toolbarLayout;
    private CrosswalkWebView webView;
    private whisk_address_bar addressBar;
    private ProgressBar progressBar;
    private ImageButton overflowButton;
    private AppMenu menuController;
    private OverflowMenuTouchHandler overflowTouchHandler;
    private MenuItem reloadStopItem;
    /**
     * True from onPageLoadStarted until onPageLoadStopped. It chooses between stop and reload,
     * both in the menu item and in onOptionsItemSelected.
     */
    private boolean loading = false;
    /**
     * Both agents are filled in onCreate. The first is the engine's own agent; the second is that
     * agent with a native version suffix, used only for managed business sites.
     */
    private String defaultUserAgent = null;
    private String whiskUserAgent = null;
    private site_checkup_manager checkupManager = null;

    /**
     * Takes the "url" extra. It runs for the launching intent in onCreate and for every later
     * intent delivered through onNewIntent.
     */
    private void handleIntentUrl(Intent intent) {
        String urlAddress = intent.getStringExtra("url");
        this.loadUrl(urlAddress);
    }

    /**
     * Does nothing when the menu has not been built yet or does not contain the item, so callers
     * need no checks of their own.
     */
    private static void setMenuItemEnabled(Menu menu, int itemId, boolean enabled) {
        if (menu != null) {
            MenuItem item = menu.findItem(itemId);
            if (item != null) {
                item.setEnabled(enabled);
            }
        }

    }

    private void loadUrl(String url) {
    	// Drops stored SSL decisions before every load, so a certificate error accepted for an
    	// earlier page is asked about again.
    	webView.clearSslPreferences();

    	// if url is whisk managed, enable whisk user agent
    	boolean isWhiskSite = false;

    	// only the part before '#' is guessed, so the fragment is kept and an encoded '#' stays encoded
    	int hash = url.indexOf('#');
    	// Example: "example.com/a#x" is split at index 13. guessUrl receives "example.com/a" and
    	// "#x" is appended unchanged to whatever it returns.
    	url = hash < 0 ? URLUtil.guessUrl(url) : URLUtil.guessUrl(url.substring(0, hash)) + url.substring(hash);

    	// The native check is given the urlTracker-independent urlUtils.toASCII form, while the
    	// engine later loads url as guessed above.
    	final String ascii_url = urlUtils.toASCII(url);
    	// Starts as type 0 holding the guessed url. The native call may overwrite its fields, and
    	// only _type is read afterwards.
    	model.site encapsulated_site = new model.site(0, url);

        // The native check fills encapsulated_site. Only a business site that it recognises gets
        // the whisk user agent; every other load resets to the default one.
        if(natives.isManagedSite(ascii_url, encapsulated_site)) {
        	isWhiskSite = (encapsulated_site._type == model.SITE_TYPE_BUSINESS);
        }

        if(isWhiskSite) {
            webView.setUserAgentString(whiskUserAgent);
        }
        else {
            webView.setUserAgentString(defaultUserAgent);
        }

        // The null second argument means no inline content is supplied, so the engine fetches url
        // itself.
        webView.load(url, null);
    }

    /**
     * Returns true when an intent: URL was handed to another activity or replaced by its http
     * fallback, which tells the caller the engine must not load it. Any other scheme, or a URI
     * that fails to parse, returns false.
     */
    private boolean startIntentUrl(String url) {
        boolean result = false;
        if(url.startsWith("intent:")) {

            Intent intent = null;

            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adds the browsable category and clears any explicit component, and on newer APIs
                // any selector, named inside the URI. Resolution is then left to activities that
                // declare themselves browsable.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                log.logDebug("Trying to start intent: " + intent);
                startActivity(intent);
                result = true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            catch (ActivityNotFoundException e) {
                // When no activity handles the intent, a browser_fallback_url extra is loaded in
                // this view instead, and the method returns true. A missing or non-http fallback
                // leaves result false.
                if(intent!=null) {
                    final String fallback_url = intent.getStringExtra("browser_fallback_url");
                    boolean fallback_url_ok=false;
                    if(fallback_url!=null) {
                        if(fallback_url.startsWith("http")) {
                            fallback_url_ok=true;
                        }
                    }

                    if(fallback_url_ok) {
                        log.logDebug("Loading fallback URL = " + fallback_url);
                        loadUrl(fallback_url);
                        return true;
                    }
                }
                e.printStackTrace();
            }
        }

        return result;
    }

    private void updateNavigationButtons() {
        Menu menu = menuController.menu;
        // Back and forward follow the engine's history at this moment. setMenuItemEnabled skips
        // them when the menu or item is absent.
        setMenuItemEnabled(menu, R.id.browser_menu_forward, webView.getNavigationHistory().canGoForward());
        setMenuItemEnabled(menu, R.id.browser_menu_back, webView.getNavigationHistory().canGoBack());
    }

    private void updateReloadStopItem() {
        if(this.reloadStopItem != null) {
            Drawable iconDrawable = this.reloadStopItem.getIcon();
            // Level 1 while loading and 0 otherwise switches the drawable set in prepareMenu. The
            // title switches between stop and refresh to match.
            iconDrawable.setLevel(this.loading? 1:0);
            this.reloadStopItem.setTitle(this.loading?R.string.btn_stop_loading:R.string.btn_refresh);
        }
    }

    /**
     * Called through the MenuPrepareListener passed to AppMenu in onCreate. It re-inflates the
     * items, keeps a reference to the reload/stop item for updateReloadStopItem, and then syncs
     * the navigation and reload state with the current page.
     */
    @Override
    public final void prepareMenu(Menu menu) {
        MenuHelper.inflateMenu(this, menu);
        this.reloadStopItem = menu.findItem(R.id.browser_menu_reload_or_stop);
        this.reloadStopItem.setIcon(R.drawable.btn_reload_stop);
        this.updateNavigationButtons();
        this.updateReloadStopItem();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result=true;
        ContentVideoView contentVideoView = ContentVideoView.getContentVideoView();
        // A back key-down during engine fullscreen with an active video view is consumed here and
        // passed to contentVideoView.a(false). inFullscreen then marks the coming key-up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN && webView.hasEnteredFullscreen() && contentVideoView != null) {
            contentVideoView.a(false);
            inFullscreen = true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && inFullscreen) {
            inFullscreen = false;
            result = false;
        } else {
            result = super.dispatchKeyEvent(event);
        }
        return result;
    }

    @Override
    public void finish() {
        // The static tracker outlives this activity, so its URL is reset to an empty string
        // whenever the screen closes.
        urlTracker.updateUrl("");
        super.finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.browser);
        this.toolbarLayout = (RelativeLayout)this.findViewById(R.id.toolbarLayout);
        this.webView = (CrosswalkWebView)this.findViewById(R.id.webView);
        this.addressBar = (whisk_address_bar)this.findViewById(R.id.browser_address_bar);
        this.progressBar = (ProgressBar)this.findViewById(R.id.browser_progress_bar);
        this.menuController = new AppMenu(this, this);
        this.overflowTouchHandler = new OverflowMenuTouchHandler(this.menuController);
        this.overflowButton = (ImageButton)this.findViewById(R.id.overflow_menu_btn);
        // Touches on the overflow button are forwarded to the handler bound to menuController,
        // which drives the popup menu.
        this.overflowButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                return activity_browser.this.overflowTouchHandler.onTouch(v, event);
            }
        });
        this.addressBar.setParentActivity(this);
        // Any editor action, not only Go or Enter, loads the current address bar text.
        this.addressBar.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                activity_browser.this.loadUrl(activity_browser.this.addressBar.getUrlAddress().toString());
                return true;
            }
        });
        if (urlTracker == null) {
            urlTracker = new UrlTracker();
        }

        this.checkupManager = new site_checkup_manager(this);

        // JavaScript, wide viewport and DOM storage are turned on through the reflected settings
        // before the first page is loaded.
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.getSettings().setDomStorageEnabled(true);

        // Read before any agent is set, so loadUrl can restore this exact string for sites that
        // are not managed.
        this.defaultUserAgent = this.webView.getSettings().getUserAgentString();
        // The managed agent is the default string, then a space, a product token, a slash and
        // natives.getTsbVersionString().
        this.whiskUserAgent = String.format("%s Whisk/%s",this.defaultUserAgent,natives.getTsbVersionString());

        webView.setResourceClient(new ResourceClient(webView));
        webView.setUIClient(new UiClient(webView));
        // onDownloadStart acts only when the whole mimetype equals one listed type, because
        // matches() anchors the pattern. For example "text/plain; charset=utf-8" does not match,
        // and nothing is downloaded or reported.
        webView.setDownloadListener(new XWalkDownloadListener(this) {

                /**
                 * Notify the host application that a file should be downloaded
                 * @param url The full url to the content that should be downloaded
                 * @param userAgent the user agent to be used for the download.
                 * @param contentDisposition Content-disposition http header, if present.
                 * @param mimetype The mimetype of the content reported by the server
                 * @param contentLength The file size reported by the server
                 */
                @Override
                public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                    // Find out if mimetype is in the download list
                    if (mimetype.matches("application/pdf|application/x-pdf|application/xls|application/x-xls" +
                            "|application/x-excel|application/x-msexcel|application/x-ms-excel" +
                            "|application/msexcel|application/vnd.ms-excel|application/excel" +
                            "|application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" +
                            "|application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document" +
                            "|application/rtf|application/x-rtf|text/rtf|text/richtext" +
                            "|application/vnd.oasis.opendocument.spreadsheet-template|text/calendar" +
                            "|application/vnd.oasis.opendocument.text|application/vnd.oasis.opendocument.text-template" +
                            "|application/vnd.oasis.opendocument.text-web|application/vnd.oasis.opendocument.spreadsheet" +
                            "|text/plain")) {

                        Uri downloadUri = null;
                        try {
                            downloadUri = Uri.parse(url);

                            // DownloadManager.Request exists from API 11. Older devices build a
                            // LegacyDownloader request aimed at the same public Downloads folder.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                // The saved file is named after the URL's last path segment, so
                                // any query string is not part of the name.
                                final DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                                // Allow the download to show a notification while the download is in progress, and show a notification when the download is done
                                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

                                // Set the local destination for the downloaded file to the public downloads directory
                                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, downloadUri.getLastPathSegment());

                                // Get download service and enqueue file
                                final DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                                // Start download in new thread
                                new Thread() {

                                    @Override
                                    public void run() {
                                        try {
                                            // enqueue runs off the UI thread, and a failure is
                                            // only logged as a warning.
                                            manager.enqueue(request);
                                        } catch (Exception ex) {
                                            log.logWarning(ex.getMessage());
                                        }

                                    }

                                }.start();

                            } else {
                                final LegacyDownloader.LegacyDownloadRequest request = new LegacyDownloader.LegacyDownloadRequest(downloadUri);
                                // fileName is set before the null check below, so it may briefly
                                // hold null.
                                request.fileName = downloadUri.getLastPathSegment();
                                String lastPathSegment = downloadUri.getLastPathSegment();
                                File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                                // A URL without a last path segment throws here. The outer catch
                                // logs it and no thread is started.
                                if (lastPathSegment == null) {
                                    throw new NullPointerException("subPath cannot be null");
                                }
                                request.destination = Uri.withAppendedPath(Uri.fromFile(downloadsDir), lastPathSegment);
                                final LegacyDownloader downloader = new LegacyDownloader(getContentResolver(), "com.talratia.securebrowser.browser");
                                // The download runs on its own thread, and any exception is only
                                // logged.
                                new Thread() {
                                    @Override
                                    public void run() {
                                        try {
                                            downloader.download(request);
                                        } catch (Exception ex) {
                                            log.logWarning(ex.getMessage());
                                        }
                                    }
                                }.start();

                            }

                        } catch (Exception e) {
                            // File type or protocol is not supported
                            log.logDebug("File type or protocol not supported.");
                        }
                    }

                }
            });
        // Runs after the resource, UI and download clients are attached, so the first page load
        // already reports to them.
        this.handleIntentUrl(this.getIntent());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Loading stops and any running checkup is aborted with the same abortCheckup(false) call
        // used before starting a new one.
        this.webView.stopLoading();
        
        checkupManager.abortCheckup(false);
        // The failure and progress dialogs are static fields of site_checkup_manager and can
        // outlive this activity. Any one still showing is dismissed here.
        if(site_checkup_manager.failureDialog!=null) {
        	if(site_checkup_manager.failureDialog.isShowing()==true) {
        		log.logDebug("ABOUT TO DISMISS FAILURE DIALOG");
        		site_checkup_manager.failureDialog.dismiss();
        	}
        }

        if(site_checkup_manager.progressDialog!=null 
        	&& site_checkup_manager.progressDialog.isShowing()==true) {        	
        	log.logDebug("ABOUT TO DISMISS PROGRESS DIALOG");
        	site_checkup_manager.progressDialog.dismiss();        	
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity loads its url in the existing view instead
        // of creating a new screen.
        this.handleIntentUrl(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result=false;
        switch(item.getItemId()) {
        case R.id.activity_browser_menu_set_default:
        	// Saves the current page URL as a default dashboard through DialogUtils, passing the
        	// "bookmarksPluginDash" argument.
        	DialogUtils.setDefaultDashboard(this, "bookmarksPluginDash", this.webView.getUrl());
        	result = true;
        	break;

        case R.id.browser_menu_goto_protected_sites:
            // Protected sites simply closes this screen and returns the default result. Device
            // status below first sets RESULT_OK, so the launching activity gets a different result
            // code for each choice.
            this.finish();
            break;

        case R.id.browser_menu_goto_device_status:
            this.setResult(Activity.RESULT_OK);
            this.finish();
            result = super.onOptionsItemSelected(item);
            break;

        case R.id.browser_menu_back:
            // Moves one history step. The menu items were enabled only when that step existed at
            // prepare time.
            this.webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.BACKWARD, 1);
            result = true;
            break;

        case R.id.browser_menu_forward:
            this.webView.getNavigationHistory().navigate(XWalkNavigationHistory.Direction.FORWARD, 1);
            result = true;
            break;

        case R.id.browser_menu_reload_or_stop:
            // The same item stops a load in progress or reloads a finished page, matching the
            // title and icon that updateReloadStopItem set.
            if(this.loading) {
                this.webView.stopLoading();
            }
            else {
                this.webView.reload(1);
            }
            result = true;
            break;

        default:
            // Items not handled above go to MenuHelper first and fall back to the superclass only
            // when it declines them.
            if(MenuHelper.handleMenuItem(this, item)) {
                result = true;
            }
            else {
                result = super.onOptionsItemSelected(item);
            }        	
        }
        
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // An open overflow popup is closed when the activity pauses, so it is not left showing
        // over the paused screen.
        if(menuController.popup != null && menuController.popup.isShowing()) {
            menuController.popup.dismiss();
        }

    }

    /**
     * Implemented in native code. A null result makes shouldInterceptLoadRequest return null as
     * well.
     */
    public native RequestCallbackResult request_callback(String url, String method, byte[] body, boolean isMainFrame);

    final class ResourceClient extends XWalkResourceClient {
        ResourceClient(XWalkView view) {
            super(view);
        }

        @Override
        public final void onLoadFinished(XWalkView view, String url) {
            log.logDebug("url=" + url);
            super.onLoadFinished(view, url);
            // Hides the progress bar when a load finishes. onPageLoadStopped applies the same
            // visibility.
            activity_browser.this.progressBar.setVisibility(View.INVISIBLE);
        }

        @Override
        public final void onProgressChanged(XWalkView view, int progressInPercent) {
        	activity_browser.this.progressBar.setProgress(progressInPercent);        	
        }

        @Override
        public final boolean shouldOverrideUrlLoading(XWalkView view, String url) {
            boolean result=false;
            if(url.startsWith("http")) {
                result = false;
            }
            else {
                boolean mailto=false;
                boolean tel=false;
                if(url.startsWith("mailto:")) {
                    mailto=true;
                    final String[] items = url.split(":", 2);
                    final String emailaddress = items[1];
                    Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + emailaddress));
                    activity_browser.this.startActivity(Intent.createChooser(emailIntent, activity_browser.this.getString(R.string.dialog_title_chooser_title)));
                }

                if(mailto==false) {
                    if(url.startsWith("tel:")) {
                        tel=true;
                        final String[] items = url.split(":", 2);
                        final String cellNumber = items[1];
                        Intent callIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + cellNumber));
                        activity_browser.this.startActivity(Intent.createChooser(callIntent, activity_browser.this.getString(R.string.dialog_title_chooser_title)));
                    }
                }

                if(mailto==false && tel==false) {
                    // For example an "intent:" link goes to startIntentUrl, while a scheme such as
                    // "ftp:" returns false there and the engine handles it.
                    result = activity_browser.this.startIntentUrl(url);
                }
                else {
                    result=true;
                }

            }

            return result;
        }

        @Override
        public final void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
            String localizedDescription;
            // An unsupported scheme is shown with the fixed protocol message; every other error
            // shows the engine's description.
            if (errorCode == WebViewClient.ERROR_UNSUPPORTED_SCHEME) {
                localizedDescription = activity_browser.protocolErrorText;
            } else {
                localizedDescription = description;
            }

            // The chosen description is passed to the alert in the argument array alongside the
            // error string resource.
            DialogUtils.showOkAlert(activity_browser.this, R.string.app_name, R.string.dialog_text_webview_error, true, new Object[]{localizedDescription});
        }

        @SuppressWarnings("deprecation")
		@Override
        public final void onReceivedSslError(XWalkView view, final ValueCallback<Boolean> callback, SslError error) {
            final Activity activity = activity_browser.this;
            // No dialog is created for an activity that is already finishing.
            if (!activity.isFinishing()) {
                final SiteCheckupAlertDialog alertDailog = new SiteCheckupAlertDialog(activity, false);
                alertDailog.setMessage(activity.getString(R.string.checkup_failure_alert_ssl));
                alertDailog.setTitle(R.string.dialog_title_checkup_failed);
                alertDailog.setCancelText(activity.getString(R.string.checkup_alert_cancel_get_me_out));
                alertDailog.setCancelable(true);
                // Cancelling, through the cancel button or back since the dialog is cancelable,
                // rejects the certificate and closes the browser screen.
                alertDailog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public final void onCancel(DialogInterface dialog) {
                        callback.onReceiveValue(Boolean.valueOf(false));
                        activity_browser.this.finish();
                    }
                });
                // Dismiss also follows a cancel, so only continueClicked shows that the user chose
                // to proceed. In that case the SSL error is accepted.
                alertDailog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public final void onDismiss(DialogInterface dialog) {
                        if (alertDailog.continueClicked) {
                            callback.onReceiveValue(Boolean.valueOf(true));
                        }
                    }
                });
                alertDailog.show();
            }
        }

        @Override
        public final InterceptInfo shouldInterceptLoadRequest(XWalkView view, String url, String method, byte[] body, boolean is_main_frame) {
            InterceptInfo ret = null;
            // Every request, main frame or not, is passed to native code with its method and body.
            // A non-null result supplies the extra headers and tracking flag.
            RequestCallbackResult res = activity_browser.this.request_callback(url, method, body, is_main_frame);
            if(res!=null) {
                ret = new InterceptInfo(res._extra_headers, res._should_track, null);
            }
            return ret;
        }
    }

    final class UiClient extends XWalkUIClient {
        UiClient(XWalkView view) {
            super(view);
        }

        @Override
        public final void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
            super.onFullscreenToggled(view, enterFullscreen);
            if(enterFullscreen) {
                activity_browser.this.toolbarLayout.setVisibility(View.GONE);
            }
            else {
                activity_browser.this.toolbarLayout.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onPageLoadStarted(XWalkView view, String url) {
            super.onPageLoadStarted(view, url);
            activity_browser.this.loading = true;
            if(activity_browser.this.loading) {
                activity_browser.this.progressBar.setProgress(0);
                activity_browser.this.progressBar.setVisibility(View.VISIBLE);
            }
            else {
                activity_browser.this.progressBar.setVisibility(View.INVISIBLE);
            }

            // Menu state is refreshed after loading has changed, so the reload item now reads
            // stop.
            activity_browser.this.updateNavigationButtons();
            activity_browser.this.updateReloadStopItem();
            // Checkup work is skipped once the activity is finishing.
            if(!activity_browser.this.isFinishing()) {

                log.logDebug("Handling url=" + url);

                // After updateUrl, wasManaged sets the address bar's protected mark and changed
                // decides whether a new checkup starts. The checkup manager holds the same tracker
                // object.
                urlTracker.updateUrl(url);
                final boolean should_turn_on_checkup = urlTracker.wasManaged;
                activity_browser.this.addressBar.set_protected_site(should_turn_on_checkup);
                checkupManager.checkupInfo=urlTracker;
                if(checkupManager.checkupInfo.changed) {
                    log.logDebug("about to abort old one (if exists)");
                    // Any earlier checkup is aborted before currentCheckup is replaced by a new
                    // thread for the tracker's URL.
                    checkupManager.abortCheckup(false);
                    log.logDebug("about to abort old one (if exists) - after");
                    checkupManager.currentCheckup = checkupManager.new checkup_thread(urlTracker.url);
                    checkupManager.currentCheckup.start();
                }
            }

        }

        @Override
        public final void onPageLoadStopped(XWalkView view, String url, XWalkUIClient.LoadStatus status) {
            super.onPageLoadStopped(view, url, status);
            // The address bar takes the engine's URL when loading stops, not when it starts.
            activity_browser.this.addressBar.setUrlAddress(url);
            activity_browser.this.loading = false;
            if(activity_browser.this.loading) {
                activity_browser.this.progressBar.setProgress(0);
                activity_browser.this.progressBar.setVisibility(View.VISIBLE);
            }
            else {
                activity_browser.this.progressBar.setVisibility(View.INVISIBLE);
            }

            // Refreshing after loading is cleared turns the reload item back to refresh and
            // updates back and forward.
            activity_browser.this.updateNavigationButtons();
            activity_browser.this.updateReloadStopItem();
        }

        @Override
        public final void onReceivedTitle(XWalkView view, String title) {
            super.onReceivedTitle(view, title);
            // The activity title follows the page title.
            activity_browser.this.setTitle(title);
        }
    }

    /**
     * Returned by request_callback. Both fields go into InterceptInfo unchanged.
     */
    class RequestCallbackResult {
        public String _extra_headers;
        public boolean _should_track;

        public RequestCallbackResult(String extra_headers, boolean should_track) {
            this._extra_headers=extra_headers;
            this._should_track=should_track;
        }
    }
}
