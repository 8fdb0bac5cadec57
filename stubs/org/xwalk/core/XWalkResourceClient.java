// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core;

import android.net.http.SslError;
import android.webkit.ValueCallback;

/** Resource and load events of an XWalkView. */
public class XWalkResourceClient {
    public XWalkResourceClient(XWalkView view) {
    }

    public void onLoadFinished(XWalkView view, String url) {
    }

    public void onProgressChanged(XWalkView view, int progressInPercent) {
    }

    /** False lets the view load the URL itself. */
    public boolean shouldOverrideUrlLoading(XWalkView view, String url) {
        return false;
    }

    /** errorCode is one of the android.webkit.WebViewClient ERROR_ codes. */
    public void onReceivedLoadError(XWalkView view, int errorCode, String description, String failingUrl) {
    }

    /** Answer true to continue past the certificate error, false to cancel the load; cancels by default. */
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        callback.onReceiveValue(Boolean.FALSE);
    }

    /** A null result lets the request go on unchanged. */
    public InterceptInfo shouldInterceptLoadRequest(XWalkView view, String url, String method, byte[] body,
            boolean isMainFrame) {
        return null;
    }
}
