// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core;

import android.webkit.WebResourceResponse;

/**
 * What XWalkResourceClient.shouldInterceptLoadRequest asks for one request: extra request headers,
 * whether the request is tracked, and a response to serve in its place (null: load it normally).
 * A WebView request cannot take extra headers or be tracked, so only the response is applied.
 */
public class InterceptInfo {
    final String extraHeaders;
    final boolean shouldTrack;
    final WebResourceResponse response;

    public InterceptInfo(String extraHeaders, boolean shouldTrack, WebResourceResponse response) {
        this.extraHeaders = extraHeaders;
        this.shouldTrack = shouldTrack;
        this.response = response;
    }
}
