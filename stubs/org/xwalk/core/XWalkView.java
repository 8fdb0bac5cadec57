// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.chromium.content.browser.ContentVideoView;
import org.xwalk.core.internal.XWalkViewBridge;

/**
 * A web view: holds a WebView and passes its events on to an XWalkUIClient and an
 * XWalkResourceClient. Fullscreen content (a video) is shown over the page.
 */
public class XWalkView extends FrameLayout {
    private final WebView webView;
    private final XWalkViewBridge bridge;
    private XWalkUIClient uiClient = new XWalkUIClient(this);
    private XWalkResourceClient resourceClient = new XWalkResourceClient(this);
    private XWalkUIClient.LoadStatus loadStatus = XWalkUIClient.LoadStatus.FINISHED;
    private View fullscreenView;
    private WebChromeClient.CustomViewCallback fullscreenCallback;

    public XWalkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new WebView(context);
        bridge = new XWalkViewBridge(webView);
        setUp();
    }

    public XWalkView(Context context, Activity activity) {
        super(context);
        webView = new WebView(context);
        bridge = new XWalkViewBridge(webView);
        setUp();
    }

    private void setUp() {
        addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        webView.setWebViewClient(new Client());
        webView.setWebChromeClient(new ChromeClient());
    }

    XWalkViewBridge getBridge() {
        return bridge;
    }

    /** With content null the URL is loaded; otherwise the content is shown with the URL as its base. */
    public void load(String url, String content) {
        if (content == null) {
            webView.loadUrl(url);
        } else {
            webView.loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setUserAgentString(String userAgent) {
        webView.getSettings().setUserAgentString(userAgent);
    }

    public void clearSslPreferences() {
        webView.clearSslPreferences();
    }

    public XWalkNavigationHistory getNavigationHistory() {
        return new XWalkNavigationHistory(webView);
    }

    public boolean hasEnteredFullscreen() {
        return fullscreenView != null;
    }

    public void stopLoading() {
        loadStatus = XWalkUIClient.LoadStatus.CANCELLED;
        webView.stopLoading();
    }

    /** The mode is not used: a WebView has one kind of reload. */
    public void reload(int mode) {
        webView.reload();
    }

    public String getUrl() {
        return webView.getUrl();
    }

    public void setResourceClient(XWalkResourceClient client) {
        resourceClient = client;
    }

    public void setUIClient(XWalkUIClient client) {
        uiClient = client;
    }

    public void setDownloadListener(final XWalkDownloadListener listener) {
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength) {
                listener.onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
            }
        });
    }

    /** BACK leaves fullscreen, else goes back in the history; the key is consumed only then. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && (hasEnteredFullscreen() || webView.canGoBack())) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                if (hasEnteredFullscreen()) {
                    exitFullscreen();
                } else {
                    webView.goBack();
                }
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    private void enterFullscreen(View view, WebChromeClient.CustomViewCallback callback) {
        if (fullscreenView != null) {
            callback.onCustomViewHidden();
            return;
        }
        fullscreenView = view;
        fullscreenCallback = callback;
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ContentVideoView.setContentVideoView(new ContentVideoView(new WebChromeClient.CustomViewCallback() {
            @Override
            public void onCustomViewHidden() {
                exitFullscreen();
            }
        }));
        uiClient.onFullscreenToggled(this, true);
    }

    /** Leaving asked for by the app: the WebView is told too. */
    private void exitFullscreen() {
        WebChromeClient.CustomViewCallback callback = fullscreenCallback;
        leaveFullscreen();
        if (callback != null) {
            callback.onCustomViewHidden();
        }
    }

    private void leaveFullscreen() {
        if (fullscreenView == null) {
            return;
        }
        removeView(fullscreenView);
        fullscreenView = null;
        fullscreenCallback = null;
        ContentVideoView.setContentVideoView(null);
        uiClient.onFullscreenToggled(this, false);
    }

    private class Client extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            loadStatus = XWalkUIClient.LoadStatus.FINISHED;
            uiClient.onPageLoadStarted(XWalkView.this, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            uiClient.onPageLoadStopped(XWalkView.this, url, loadStatus);
            resourceClient.onLoadFinished(XWalkView.this, url);
        }

        /** Reached for main-frame errors only. */
        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            loadStatus = XWalkUIClient.LoadStatus.FAILED;
            resourceClient.onReceivedLoadError(XWalkView.this, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            resourceClient.onReceivedSslError(XWalkView.this, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean proceed) {
                    if (proceed != null && proceed) {
                        handler.proceed();
                    } else {
                        handler.cancel();
                    }
                }
            }, error);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return resourceClient.shouldOverrideUrlLoading(XWalkView.this, url);
        }

        /** The WebView gives no request body. Only a replacement response can be applied here. */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            InterceptInfo info = resourceClient.shouldInterceptLoadRequest(XWalkView.this,
                    request.getUrl().toString(), request.getMethod(), null, request.isForMainFrame());
            return info != null ? info.response : null;
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            resourceClient.onProgressChanged(XWalkView.this, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            uiClient.onReceivedTitle(XWalkView.this, title);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            enterFullscreen(view, callback);
        }

        @Override
        public void onHideCustomView() {
            leaveFullscreen();
        }
    }
}
