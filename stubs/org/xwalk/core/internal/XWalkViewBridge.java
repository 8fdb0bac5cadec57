// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core.internal;

import android.webkit.WebView;

/** The engine side of an XWalkView; gives its settings. */
public class XWalkViewBridge {
    private final XWalkSettings settings;

    public XWalkViewBridge(WebView webView) {
        this.settings = new XWalkSettings(webView.getSettings());
    }

    public XWalkSettings getSettings() {
        return settings;
    }
}
