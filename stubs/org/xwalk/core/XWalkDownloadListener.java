// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core;

import android.content.Context;

/** Told when a page asks for a file to be downloaded. */
public abstract class XWalkDownloadListener {
    public XWalkDownloadListener(Context context) {
    }

    public abstract void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
            long contentLength);
}
