// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.chromium.content.browser;

import android.webkit.WebChromeClient;

/** The video a page is showing fullscreen, if any. */
public class ContentVideoView {
    private static ContentVideoView current;

    private final WebChromeClient.CustomViewCallback exitCallback;

    /** Made current when a page enters fullscreen; exitCallback leaves it. */
    public ContentVideoView(WebChromeClient.CustomViewCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public static synchronized ContentVideoView getContentVideoView() {
        return current;
    }

    public static synchronized void setContentVideoView(ContentVideoView view) {
        current = view;
    }

    /** Leaves fullscreen; the flag is not used by this stand-in. */
    public void a(boolean flag) {
        exitCallback.onCustomViewHidden();
    }
}
