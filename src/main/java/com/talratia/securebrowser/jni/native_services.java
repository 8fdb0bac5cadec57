/*
 * Holds the process-wide whisk_application reference alongside a set of private callbacks, none of
 * which is called from Java in this class. Most callbacks read the application object stored by
 * initialize_app_context, so that call must come before any callback runs; otherwise _app is null
 * and they fail with NullPointerException.
 */
package com.talratia.securebrowser.jni;

import android.content.Context;
import android.os.Build;

import com.talratia.securebrowser.model.local_storage;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.plugins.riskscore.RiskScorePlugin;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;
import com.talratia.securebrowser.tools.FaviconCache;
import com.talratia.securebrowser.tools.StepList;
import com.talratia.securebrowser.whisk_application;

import java.util.ArrayList;
import java.util.Iterator;

public class native_services {

    private static whisk_application          _app              = null;

    public  static whisk_application          get_whisk_application() { return _app; }
    public  static void                       initialize_app_context(whisk_application app) { _app = app; }

    // Here are all native services that can be called from Native Code

    private boolean event_bus_on_event(model.event_object event)
    {
        // Every registered step whose describe() equals the event name, ignoring case, is
        // executed, not just the first, and the result is true if at least one matched.
        boolean handled = false;

        for(StepList.Step step : _app.getListenerRegistry().steps) {
            if (step.describe().equalsIgnoreCase(event._name))
            {
                step.execute();
                handled = true;
            }
        }

        return handled;
    }

    private String get_device_title() 
    {
    	return Build.PRODUCT;
    }

    private String get_favicon_filename(Context context, int siteId, String host, boolean tryResolve)
    {
        return FaviconCache.getFavicon(context, siteId, host, tryResolve);
    }

    private String get_origin()
    {
        return _app.getOrigin();
    }

    private String[] get_risk_alert_items()
    {
        // Refreshes the plugin's risk list first, then collects the ids of the items that are
        // enabled and not good. When none qualify, the result is an empty array rather than null.
        RiskScorePlugin plugin = (RiskScorePlugin) _app.getPlugin("risk_score_plugin");
        plugin.refreshRisks();
        ArrayList<String> list = new ArrayList<String>();
        for (RiskItem item : plugin.risks)
            if (item.isEnabled() && !item.isGood())
                list.add(item.getId());
        return list.toArray(new String[0]);
    }

    /**
     * Returns true only when the native callback asks to stop early. Walking every record, or
     * finding no records at all, yields false.
     */
    private boolean iterate_user_sites(int start_page_loc, int start_site_loc) {
        Iterator<local_storage.SiteRecord> iter = _app.getLocalStorage().listUserSites();
        while(iter.hasNext()) {
            local_storage.SiteRecord rec = iter.next();
            if (! natives.iterateUserSitesCB(rec.dump, start_page_loc, start_site_loc))
                return true;
        }
        return false;
    }

}
