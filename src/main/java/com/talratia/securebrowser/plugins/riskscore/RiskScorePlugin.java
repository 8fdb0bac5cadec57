/*
 * Plugin that builds the list of device risk items from the latest risk assessment of the tas SDK.
 * A fixed, ordered set of RiskItem classes is instantiated on each refresh, each item is looked up
 * in the assessment by its own id, and found items are filled from the SDK info and kept in the
 * public risks list that list adapters read. The host must attach its PluginSettings before the
 * title is read or risks are refreshed, since both read the app context from it.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.talratia.securebrowser.R;
import com.talratia.securebrowser.plugins.Plugin;
import com.talratia.securebrowser.plugins.PluginFragment;
import com.talratia.securebrowser.plugins.PluginSettings;
import com.talratia.securebrowser.plugins.riskscore.items.MalwareRiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.RootedRiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.TasUpdateRiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.UpToDateRiskItem;
import com.talratia.securebrowser.plugins.riskscore.items.WifiRiskItem;
import com.talratia.tas.TAS_DRA_ITEM_INFO;
import com.talratia.tas.TAS_OBJECT_REF;
import com.talratia.tas.tas;

import java.util.ArrayList;

/**
 * Risk score plugin
 */
@SuppressWarnings("WeakerAccess")
public class RiskScorePlugin extends Plugin {

    // list of risk classes
    private static final ArrayList<Class<? extends RiskItem>> riskItemClasses = new ArrayList<>();

    // plugin context
    PluginSettings pluginContext;

    // risks list
    public ArrayList<RiskItem> risks = new ArrayList<>(riskItemClasses.size());

    static {
        // define supported risk items
        riskItemClasses.add(MalwareRiskItem.class);
        // The order of these adds is the order in which risks appear in the list.
        riskItemClasses.add(RootedRiskItem.class);
        riskItemClasses.add(UpToDateRiskItem.class);
        riskItemClasses.add(WifiRiskItem.class);
        riskItemClasses.add(TasUpdateRiskItem.class);
    }

    @Override
    public final String getName() {
        // The same name is used as the page value when the details screen returns to the
        // dashboard.
        return "riskdash";
    }

    @Override
    public final String getTitle() {
        return ((Context) pluginContext.getObject("com.talratia.appcontext")).getResources().getString(R.string.risk_score_tab_title);
    }

    @Override
    public final PluginFragment getFragment(int pagerPosition){
        return RiskScoreDashboard.newInstance(pagerPosition);
    }

    @Override
    public final void attachHost(PluginSettings hostContext) {
        // Must run before getTitle or refreshRisks, both of which read the app context from these
        // settings.
        pluginContext = hostContext;
    }

    // risk log tag
    @SuppressWarnings("ConstantConditions")
    private static final String logTag = null;

    // constructor
    public RiskScorePlugin(){
        // A scan is started as soon as the plugin is constructed, before any host is attached.
        RiskScoreDashboard.startScan();
    }

    // refresh the list from sdk
    public final void refreshRisks() {

        // start from clean set
        risks.clear();

        // get latest risk assessment
        TAS_OBJECT_REF riskAssessment = new TAS_OBJECT_REF();
        // A result of 0 means the assessment was obtained; any other code is logged and leaves the
        // list empty, because it was cleared above.
        int result = tas.TasDraGetRiskAssessment(riskAssessment);
        if (result == 0) {
            // go over all risk items
            int count = riskItemClasses.size();
            for (int i = 0; i < count; ++i) {
                RiskItem item;
                Class<? extends RiskItem> clazz = riskItemClasses.get(i);
                try {
                    // Reflection needs each risk class to have an accessible no-argument
                    // constructor.
                    item = clazz.newInstance();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    item = null;
                }

                // get risk detail from sdk
                TAS_DRA_ITEM_INFO info = new TAS_DRA_ITEM_INFO();
                // The item's id is its lookup name in the assessment; a nonzero result drops that
                // item and the loop moves on.
                result = tas.TasDraGetRiskAssessmentItemByName(riskAssessment.get_value(), item.getId(), info);
                if (result == 0) {
                    Application context = (Application) pluginContext.getObject("com.talratia.appcontext");
                    // The application context stored under this key in the plugin settings lets
                    // the item load resources while absorbing the SDK info.
                    item.attachInfo(pluginContext, context, info);
                } else {
                    Log.e(logTag, String.format("TasDraGetRiskAssessmentItemByName Error: result=%d, name=%s", result, item.getId()));
                    item = null;
                }
                if (item != null) {
                    risks.add(item);
                }
            }
            // The assessment handle is released once after the loop, and only on the path where it
            // was obtained.
            tas.TasDraReleaseRiskAssessment(riskAssessment.get_value());
        }
        else {
            Log.e(logTag, String.format("TasDraGetRiskAssessment Error: result=%d", result));
        }
    }
}
