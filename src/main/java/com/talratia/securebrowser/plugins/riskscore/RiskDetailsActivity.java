/*
 * Activity that shows one risk item in detail: a header with its icon and title above a list of
 * action rows. The risk arrives as a parcelable intent extra and is attached to the plugin
 * settings fetched from the application's plugin registry before the adapter is built. Back
 * navigation can optionally reopen the dashboard on the risk page.
 */
package com.talratia.securebrowser.plugins.riskscore;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.talratia.securebrowser.activity_dashboards;
import com.talratia.securebrowser.plugins.PluginRegistry;
import com.talratia.securebrowser.plugins.PluginSettings;
import com.talratia.securebrowser.plugins.riskscore.items.RiskItem;

public class RiskDetailsActivity extends AppCompatActivity {

    private RiskDetailsAdapter adapter;
    private RiskListLayout listLayout;

    private boolean returnToDashboard;

    @SuppressWarnings("RedundantCast")
    @Override
    public void onBackPressed() {
        // The superclass finishes this activity first, then the dashboard is started on top when
        // requested.
        super.onBackPressed();
        if (returnToDashboard){
            Intent intent = new Intent(this, activity_dashboards.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // The page value matches the name the risk score plugin reports from getName.
            intent.putExtra("dashboard.activatepage", "riskdash");
            startActivity(intent);
        }
    }

    @SuppressWarnings("EmptyCatchBlock")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // user interface:
        listLayout = new RiskListLayout(this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setHorizontalGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(5, 12, 5, 5);
        layout.addView(listLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        // load risk from registry and bind to UI:
        try {
            // The application object must implement PluginRegistry and hold the risk score plugin
            // under this id.
            PluginSettings pluginContext = ((RiskScorePlugin)((PluginRegistry)getApplicationContext()).getPlugin("risk_score_plugin")).pluginContext;
            Intent intent = getIntent();
            RiskItem risk = intent.getParcelableExtra("risk");
            // Attaching gives the parceled item the live plugin settings and this activity before
            // any row reads it.
            risk.attach(pluginContext, this);
            returnToDashboard = intent.getBooleanExtra("false", false);
            adapter = new RiskDetailsAdapter(this);
            adapter.risk = risk;
            adapter.notifyDataSetInvalidated();
            // setAdapter also fills the header from adapter.risk, so the risk is assigned first;
            // if any step above throws, no adapter is set and the screen stays empty.
            listLayout.setAdapter(adapter);
        }
        catch (Exception error){
            // fail safe
        }
    }
}
