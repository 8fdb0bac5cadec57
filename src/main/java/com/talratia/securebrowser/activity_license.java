/*
 * Shows the end-user license on first run and, once it is accepted, hands off to SDK start-up and
 * the dashboards screen. If acceptance is already recorded, onCreate skips the UI and proceeds at
 * once. Otherwise it renders the license HTML in either the platform WebView or a Crosswalk view,
 * chosen by isSupportedArch, with a spinner shown while the page loads. Agreeing disables both
 * buttons and, on a worker thread, saves a preference and calls proceedToNextScreen, which
 * finishes this activity in every case. Exiting ends the whole process.
 */
package com.talratia.securebrowser;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.talratia.securebrowser.browser.CrosswalkWebView;

import org.xwalk.core.XWalkUIClient;
import org.xwalk.core.XWalkView;

public class activity_license extends AppCompatActivity {
    /**
     * True when the platform WebView layout is in use; it also decides whether onKeyDown takes
     * over the back key.
     */
    private boolean usingWebView;
    // stays null when the Crosswalk view is used
    private WebView webView = null;

    private ProgressBar progressBar = null;

    final void proceedToNextScreen() {
        final whisk_application app = (whisk_application) getApplication();
        boolean sdk_initialized = false;
        // Short-circuit: startSdk runs only if the SDK is not yet initialized, and a failed start
        // routes to the failure screen.
        if (whisk_application.initialized || app.startSdk()) {
            app.forwardActivity(this, activity_dashboards.class);
            sdk_initialized = true;
        }

        if (!sdk_initialized) {
            // The failure screen receives the SDK error code and whether minimal initialization
            // completed.
            Intent i = new Intent(this, activity_display_failure_message.class);
            i.putExtra("com.talratia.securebrowser.FailureTasRC",
                       whisk_application.tas.errorCode);
            i.putExtra("com.talratia.securebrowser.CanSendEvent", whisk_application.minimalInitDone);
            startActivity(i);
        }
        // Finishing in both branches keeps this screen off the back stack.
        finish();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        whisk_application app = (whisk_application) getApplication();
        boolean userAgreedToLicense = app.hasAcceptedLicense();
        if (userAgreedToLicense) {
            proceedToNextScreen();
        } else {
            // true selects the platform WebView layout and false the Crosswalk one; both layouts
            // use the same view ids.
            usingWebView = app.isSupportedArch();
            if (usingWebView) {
                setContentView(R.layout.activity_license_webview);
            } else {
                setContentView(R.layout.activity_license);
            }
            // a spinner to notify something is running
            this.progressBar = (ProgressBar) findViewById(R.id.app_load_indicator);

            // MULTIPLY with opaque blue tints the indeterminate spinner.
            this.progressBar.getIndeterminateDrawable()
                    .setColorFilter(0xFF0000FF, android.graphics.PorterDuff.Mode.MULTIPLY);

            final Button exitButton = (Button) findViewById(R.id.button_eula_exit);
            exitButton.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Terminates the whole process, not only this activity.
                            System.exit(0);
                        }
                    });
            final Button agreeButton = (Button) findViewById(R.id.button_eula_agree);
            agreeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons are disabled first so a second tap cannot start another
                    // save-and-proceed thread.
                    agreeButton.setEnabled(false);
                    exitButton.setEnabled(false);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            whisk_application application =
                                    (whisk_application) getApplication();
                            SharedPreferences.Editor prefsEd =
                                    application.getSharedPreferences(
                                            "user_agreed_to_license", Context.MODE_PRIVATE)
                                            .edit();
                            prefsEd.putBoolean("Ver_2", true);
                            // commit writes synchronously; running it here keeps that write, and
                            // the SDK start in proceedToNextScreen, off the UI thread.
                            prefsEd.commit();
                            proceedToNextScreen();
                        }
                    }).start();
                }
            });
            // The license string resource is wrapped in a full HTML page that declares UTF-8 and
            // sets fixed colours for the title, text, background and links.
            String eulaWebContent =
                    "<html><head><meta HTTP-EQUIV='CONTENT-TYPE' "
                            + "CONTENT='text/html; charset=utf-8'>"
                            + "</head><style>.license_title { color: #396297; }</style>"
                            + "<body style='word-wrap: break-word; "
                            + "background-color:#c8ddfa;color:#383737;' link='#225fbb'>"
                            + getString(R.string.eula)
                            + "</body></html>";
            if (usingWebView) {
                webView = (WebView) findViewById(R.id.webview_eula);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setWebViewClient(
                        new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                // Both page callbacks drive the same spinner: it is shown on start
                                // and hidden on finish.
                                progressBar.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onPageStarted(
                                    WebView view, String url, Bitmap favicon) {
                                progressBar.setVisibility(View.VISIBLE);
                            }
                        });
                webView.loadData(eulaWebContent, "text/html; charset=utf-8", "UTF-8");
            } else {
                CrosswalkWebView webView =
                        (CrosswalkWebView) findViewById(R.id.webview_eula);
                webView.getSettings().setJavaScriptEnabled(true);
                webView.setUIClient(new XWalkUIClient(webView) {
                    @Override
                    public void onPageLoadStarted(XWalkView xWalkView, String s) {
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageLoadStopped(
                            XWalkView xWalkView, String s, LoadStatus loadStatus) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                });
                // The first argument is passed as the page URL for the supplied HTML content.
                webView.load("mobile_rapport_eula", eulaWebContent);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Returning false keeps the options menu from being shown.
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Back is always consumed on the WebView path: it steps back in page history when possible
        // and otherwise falls to the default back handling. On the Crosswalk path the default
        // result is returned.
        if (usingWebView && (keyCode == KeyEvent.KEYCODE_BACK)) {
            // we are the ones responsible to handle back buttons
            handled = true;
            if (webView != null && webView.canGoBack()) {
                webView.goBack();
            } else {
                super.onKeyDown(keyCode, event);
            }
        } else {
            handled = super.onKeyDown(keyCode, event);
        }

        return handled;
    }
}
