/*
 * Robolectric correction (where Robolectric differs from Android): Robolectric's WebView hands its
 * frame and its focus requests to a provider that does nothing, so the page keeps a 0x0 frame and
 * can never be focused. Android's WebView provider passes both back to the view, as this does.
 */
package com.talratia.host;

import android.graphics.Rect;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowWebViewFrame extends ShadowWebView {
    @RealObject WebView real;

    @Implementation
    protected boolean setFrame(int left, int top, int right, int bottom) {
        return real.new PrivateAccess().super_setFrame(left, top, right, bottom);
    }

    @Implementation
    protected boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        return real.new PrivateAccess().super_requestFocus(direction, previouslyFocusedRect);
    }
}
