/*
 * Subclasses the Crosswalk XWalkView so callers can reach its internal XWalkSettings. Both
 * constructors pass straight through to XWalkView. getSettings is the only added behaviour and
 * runs afresh on every call.
 */
package com.talratia.securebrowser.browser;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Method;

import org.xwalk.core.XWalkView;
import org.xwalk.core.internal.XWalkSettings;
import org.xwalk.core.internal.XWalkViewBridge;

public class CrosswalkWebView extends XWalkView {
    public CrosswalkWebView(Context context, Activity activity) {
        super(context, activity);
    }

    public CrosswalkWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * XWalkView does not expose its settings, so they are read through
     * its hidden bridge via reflection.
     */
    public XWalkSettings getSettings() {
        XWalkViewBridge bridge = null;
        try {
            Method getBridge = XWalkView.class.getDeclaredMethod("getBridge");
            getBridge.setAccessible(true);
            bridge = (XWalkViewBridge)getBridge.invoke(this);
        } catch ( Exception  e) { e.printStackTrace();
        }
        // If the method lookup or the invoke fails, the exception is only printed and bridge stays
        // null. The method then returns null instead of throwing.
        if (bridge != null) {
            return bridge.getSettings();
        }
        return null;
    }
}
