/*
 * Stand-in for the native layer's request callback of the browser (libwhisk is not available):
 * requests of a managed (protected) site get extra headers naming the site and the browser
 * version, and main-frame requests of such a site are tracked; any other request is left alone.
 */
package com.talratia.nativestub;

import com.talratia.securebrowser.browser.activity_browser;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Constructor;

@Implements(activity_browser.class)
public class ShadowBrowser extends ShadowActivity {
    @RealObject
    private activity_browser browser;

    /** Returns an activity_browser.RequestCallbackResult, or null for a request of no managed site. */
    @Implementation
    public Object request_callback(String url, String method, byte[] body, boolean isMainFrame) {
        com.talratia.securebrowser.model.model.site site = Sites.siteForUrl(url);
        if (site == null)
            return null;
        String headers = "X-Whisk-Site: " + site._id + "\r\nX-Whisk-Version: "
                + NativeLayer.data().optString("tsb_version") + "\r\n";
        try {
            Class<?> type = Class.forName(activity_browser.class.getName() + "$RequestCallbackResult");
            Constructor<?> constructor = type.getDeclaredConstructor(activity_browser.class, String.class, boolean.class);
            constructor.setAccessible(true);
            return constructor.newInstance(browser, headers, isMainFrame);
        } catch (Exception e) {
            throw new IllegalStateException("RequestCallbackResult", e);
        }
    }
}
