package com.talratia.securebrowser.plugins.riskscore;

/**
 * refresh list of risk items
 */
final class RefreshRunnable implements Runnable{

    final RiskListAdapter adapter;

    RefreshRunnable(RiskListAdapter riskListAdapter) {
        adapter = riskListAdapter;
    }

    /**
     * The refresh must come before the notify, so the list re-reads the rebuilt risks.
     */
    @Override
    public final void run() {
        // refresh plugin from data source:
        adapter.pluginRef.get().refreshRisks();
        // notify list view:
        adapter.notifyDataSetInvalidated();
    }
}
