// Stand-in for the Crosswalk web engine (which is not available), built on android.webkit.WebView.
package org.xwalk.core;

/** Page and window events of an XWalkView; the methods do nothing unless overridden. */
public class XWalkUIClient {
    public enum LoadStatus { FINISHED, FAILED, CANCELLED }

    public XWalkUIClient(XWalkView view) {
    }

    public void onPageLoadStarted(XWalkView view, String url) {
    }

    public void onPageLoadStopped(XWalkView view, String url, LoadStatus status) {
    }

    public void onReceivedTitle(XWalkView view, String title) {
    }

    public void onFullscreenToggled(XWalkView view, boolean enterFullscreen) {
    }
}
