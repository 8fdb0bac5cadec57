/*
 * Exercises the risk tab of the dashboards and the details screen it opens. Each test agrees to
 * the license, opens the dashboards on the risk page, takes as the tab the PluginContainer above
 * its ScanButton and waits for the first scan to clear the overlay. Installing the package named
 * by BAD turns the first risk to found. The tests read this through row colors and text, the
 * details screen's remove button and the list the native layer asks for. Others cover returning to
 * the tab, the alerts switch and the protection update going out of date after 30 hours.
 */
package com.talratia.securebrowser.plugins.riskscore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talratia.securebrowser.LicenseTest;
import com.talratia.securebrowser.R;
import com.talratia.securebrowser.activity_dashboards;
import com.talratia.securebrowser.activity_license;
import com.talratia.securebrowser.jni.native_services;
import com.talratia.securebrowser.plugins.widget.PluginContainer;
import com.talratia.securebrowser.whisk_application;
import com.talratia.tas.tas;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class RiskScoreTest {
    /**
     * A package the risk scan is expected to report; install adds it to the shadow package
     * manager.
     */
    static final String BAD = "com.example.smsstealer";
    /**
     * The risk ids in the order the list shows them, row 0 to row 4.
     */
    static final String[] IDS = { "malware.any", "root", "uptodate", "wifi", "tasupdate" };

    /**
     * Set by openRiskTab: the tab holding the risk list, and that list.
     */
    PluginContainer tab;
    ListView list;

    @Before
    public void resetProcess() throws Exception {
        for (String name : new String[] { "initialized", "minimalInitDone" }) {
            Field field = whisk_application.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
        // The scan state is static: drop what earlier tests' dashboards left (their looper's messages are gone).
        Field refresher = RiskScoreDashboard.class.getDeclaredField("refresher");
        refresher.setAccessible(true);
        // The refresher object is read from a static field, and its handlers list is emptied in
        // place.
        Field handlers = refresher.getType().getDeclaredField("handlers");
        handlers.setAccessible(true);
        ((java.util.List<?>) handlers.get(refresher.get(null))).clear();
        Field refreshing = RiskScoreDashboard.class.getDeclaredField("refreshing");
        refreshing.setAccessible(true);
        refreshing.setBoolean(null, false);
        // A returning user: the bookmarks tab seeds no presets.
        RuntimeEnvironment.getApplication().getSharedPreferences("skillet", 0).edit().putBoolean("first_run", false).commit();
    }

    static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the view itself first and then the children in order; the first
        // match wins and null means none.
        if (type.isInstance(view))
            return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
                return found;
        }
        return null;
    }

    static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Agrees to the license as a user does, opens the dashboards and switches to the risk tab. */
    void openRiskTab() throws Exception {
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        // The intent the license screen started for the dashboards, with the extra that opens the
        // risk page.
        Intent intent = nextStarted().putExtra("dashboard.activatepage", "riskdash");
        Activity dashboards = Robolectric.buildActivity(activity_dashboards.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(dashboards.findViewById(R.id.viewpager), ScanButton.class);
        // Climbs from the scan button through its parents to the enclosing plugin container.
        while (!(view instanceof PluginContainer))
            view = (View) view.getParent();
        tab = (PluginContainer) view;
        list = find(tab, ListView.class);
        waitForScan();
    }

    /** Waits for the running scan to hide the overlay. */
    void waitForScan() throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep and a looper idle, about 5 s; the overlay is cleared
        // when the scan ends.
        for (int i = 0; i < 200 && tab.scanOverlay != null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNull(tab.scanOverlay);
    }

    TextView value(int position) {
        // A fresh row built with no view to recycle; its fourth child, index 3, is the value text.
        View row = list.getAdapter().getView(position, null, list);
        return (TextView) ((ViewGroup) row).getChildAt(3);
    }

    @Test
    public void riskTabListsFiveRisksWithAKnownBadAppInRed() throws Exception {
        install(BAD);
        openRiskTab();
        RiskListAdapter adapter = (RiskListAdapter) list.getAdapter();
        assertEquals(5, adapter.getCount());
        for (int i = 0; i < IDS.length; i++) {
            assertEquals(IDS[i], adapter.getRiskId(i));
            // Row 0, the malware risk with BAD installed, has one color and all other rows
            // another.
            assertEquals(i == 0 ? 0xffe11a1a : 0xff615c5c, value(i).getCurrentTextColor());
        }
        assertEquals("Found", value(0).getText().toString());
    }

    @Test
    public void scanShowsOverlayRecalculatesAndReloads() throws Exception {
        openRiskTab();
        // Before the install row 0 has the ordinary color, so the change after Scan shows the scan
        // recalculated the risks.
        assertEquals(0xff615c5c, value(0).getCurrentTextColor());
        install(BAD);
        find(tab, ScanButton.class).performClick();
        // The overlay is set at once by the click, before any looper idle.
        assertNotNull(tab.scanOverlay);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.scan_long_operation),
                find(tab.scanOverlay, TextView.class).getText().toString());
        waitForScan();
        assertEquals(0xffe11a1a, value(0).getCurrentTextColor());
    }

    /** Clicks the risk's row and starts the details screen from the started intent. */
    Activity openDetails(String id, boolean returnToDashboard) throws Exception {
        int position = ((RiskListAdapter) list.getAdapter()).findRisk(id);
        // The click is made on the row's value view at the risk's position; findRisk maps the id
        // to that position.
        list.performItemClick(value(position), position, list.getAdapter().getItemId(position));
        Intent intent = nextStarted();
        assertEquals(RiskDetailsActivity.class.getName(), intent.getComponent().getClassName());
        // The boolean is passed under the key "false"; the test passing true expects back to
        // reopen the dashboards.
        intent.putExtra("false", returnToDashboard);
        return Robolectric.buildActivity(RiskDetailsActivity.class, intent).setup().get();
    }

    @Test
    public void rowOpensDetailsAndBackReturnsToTheRiskTab() throws Exception {
        openRiskTab();
        Activity details = openDetails("root", true);
        View root = details.getWindow().getDecorView();
        assertEquals(details.getString(R.string.risk_rooted_title),
                ((TextView) find(find(root, RiskHeaderView.class), TextView.class)).getText().toString());
        // Back starts the dashboards again on the risk page.
        details.onBackPressed();
        Intent back = nextStarted();
        assertEquals(activity_dashboards.class.getName(), back.getComponent().getClassName());
        assertEquals("riskdash", back.getStringExtra("dashboard.activatepage"));
    }

    @Test
    public void removeStartsTheUninstallerForTheApp() throws Exception {
        install(BAD);
        openRiskTab();
        Activity details = openDetails("malware.any", false);
        ListView rows = find(details.getWindow().getDecorView(), ListView.class);
        // Row 1 of the malware details holds the button that removes the app.
        View row = rows.getAdapter().getView(1, null, rows);
        find(row, Button.class).performClick();
        Intent uninstall = nextStarted();
        // Removing hands the package URI of BAD to the system uninstaller.
        assertEquals(Intent.ACTION_UNINSTALL_PACKAGE, uninstall.getAction());
        assertEquals("package:" + BAD, uninstall.getDataString());
    }

    @Test
    public void alertsSwitchAsksBeforeOffAndStoresTheSetting() throws Exception {
        openRiskTab();
        Activity details = openDetails("root", false);
        ListView rows = find(details.getWindow().getDecorView(), ListView.class);
        // The switch is in the last row and starts checked.
        SwitchCompat alerts = find(rows.getAdapter().getView(rows.getAdapter().getCount() - 1, null, rows), SwitchCompat.class);
        assertTrue(alerts.isChecked());
        alerts.setChecked(false);
        // Turning alerts off shows a confirmation dialog carrying the risk's help text.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(details.getString(R.string.risk_rooted_help),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        whisk_application app = (whisk_application) RuntimeEnvironment.getApplication();
        RiskScorePlugin plugin = (RiskScorePlugin) app.getPlugin("risk_score_plugin");
        // The setting is already stored as disabled while that dialog is still showing; turning it
        // back on stores enabled.
        assertEquals("disabled", plugin.pluginContext.getProperty("riskAlert.root"));
        alerts.setChecked(true);
        assertEquals("enabled", plugin.pluginContext.getProperty("riskAlert.root"));
    }

    /** The native layer asks for the risks to alert on: only bad ones, none as an empty array. */
    @Test
    public void riskAlertsForTheNativeLayerHoldOnlyBadRisks() throws Exception {
        openRiskTab();
        Method alerts = native_services.class.getDeclaredMethod("get_risk_alert_items");
        alerts.setAccessible(true);
        // get_risk_alert_items is private, so it is called by reflection; with nothing bad
        // installed it returns an empty array, not null.
        assertArrayEquals(new String[0], (String[]) alerts.invoke(new native_services()));
        install(BAD);
        // Recalculating directly with BAD installed puts malware.any in the very next read.
        tas.TasDraRecalcRiskAssessment(1);
        assertArrayEquals(new String[] { "malware.any" }, (String[]) alerts.invoke(new native_services()));

        // 30 h without a scan: the protection update is out of date at the next read, up to date after Scan.
        RuntimeEnvironment.getApplication().getSharedPreferences("tas", 0).edit()
                .putLong("last_recalc", System.currentTimeMillis() - 30 * 3600 * 1000L).commit();
        // No scan ran after the timestamp moved back, yet this read adds tasupdate, so the age is
        // checked when the items are read; 30 × 3600 × 1000 ms is 30 hours.
        assertArrayEquals(new String[] { "malware.any", "tasupdate" }, (String[]) alerts.invoke(new native_services()));
        assertEquals("Out of date", value(4).getText().toString());
        // After a scan, row 4 reads up to date again.
        find(tab, ScanButton.class).performClick();
        waitForScan();
        assertEquals("Up to date", value(4).getText().toString());
    }
}
