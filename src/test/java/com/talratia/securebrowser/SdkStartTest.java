/*
 * Follows what agreeing to the license sets off: the app initializes, writes its first-run and
 * version preferences, logs one install event and forwards to the dashboards, and a later start
 * skips the layout. With no manifest meta-data it still starts, on a default origin. On an
 * unsupported architecture it opens the failure screen with an error code instead; that screen's
 * message depends on the code, and its event is logged once per process. The custom alert activity
 * is checked on its own: it shows the eventText extra and closes on OK.
 */
package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {
    @Before
    public void resetProcess() {
        whisk_application.initialized = false;
        whisk_application.minimalInitDone = false;
    }

    /**
     * Counts log lines under the tag natives that start with "event " plus the name; the match is
     * by prefix, so events("mobile_rapport_install") would count both the installed and the
     * install_failed events.
     */
    private static int events(String name) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("natives"))
            if (item.msg.startsWith("event " + name))
                count++;
        return count;
    }

    @Test
    public void agreeStartsSdkAndForwardsToDashboards() throws Exception {
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        Context app = RuntimeEnvironment.getApplication();

        assertTrue(whisk_application.initialized);
        // The default of true makes a false result prove that the first-run flag was written.
        assertFalse(app.getSharedPreferences("skillet", Context.MODE_PRIVATE).getBoolean("first_run", true));
        assertEquals("3.8.1612.15", app.getSharedPreferences("rapport", Context.MODE_PRIVATE).getString("ver_str", null));
        assertEquals(1, events("mobile_rapport_installed"));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity_dashboards.class.getName(), next.getComponent().getClassName());

        // The agreement is stored: the next start goes straight on, without a layout.
        activity_license again = Robolectric.buildActivity(activity_license.class).create().get();
        // Only create() ran, so a null lookup shows onCreate finished without setting the license
        // layout at all.
        assertNull(again.findViewById(R.id.button_eula_agree));
        assertTrue(again.isFinishing());
        next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity_dashboards.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void manifestWithoutMetaDataStartsWithDefaultOrigin() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing the package's meta-data bundle takes away whatever the manifest configures, so
        // the origin asserted below is the one used when none is given.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        assertTrue(whisk_application.initialized);
        assertEquals("talratia", ((whisk_application) app).getOrigin());
    }

    @Test
    public void unsupportedArchitectureShowsFailureScreenAndSendsEventOnce() throws Exception {
        // Only x86 is reported as supported, which the test expects to fail the start with code
        // -10, carried in the FailureTasRC extra of the failure screen's intent.
        ShadowBuild.setSupportedAbis(new String[] { "x86" });
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        assertFalse(whisk_application.initialized);
        Intent failure = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity_display_failure_message.class.getName(), failure.getComponent().getClassName());
        assertEquals(-10, failure.getIntExtra("com.talratia.securebrowser.FailureTasRC", 0));

        activity_display_failure_message screen =
                Robolectric.buildActivity(activity_display_failure_message.class, failure).setup().get();
        // Shown a second time in this process: the event is not sent again.
        Robolectric.buildActivity(activity_display_failure_message.class, failure).setup();
        // Lets the failure dialog, shown from a fragment, be added and displayed before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.failed_init_arch),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals(1, events("mobile_rapport_install_failed"));

        List<android.support.v4.app.Fragment> fragments = screen.getSupportFragmentManager().getFragments();
        // The message dialog lives in a DialogFragment, the first fragment of the first screen;
        // pressing its positive button finishes that screen.
        AlertDialog first = (AlertDialog) ((android.support.v4.app.DialogFragment) fragments.get(0)).getDialog();
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherInitErrorShowsGeneralFailure() {
        // The intent is built by hand with -2, a code other than -10, so no start is needed and
        // the screen falls back to the general message.
        Intent failure = new Intent(RuntimeEnvironment.getApplication(), activity_display_failure_message.class)
                .putExtra("com.talratia.securebrowser.FailureTasRC", -2);
        activity_display_failure_message screen =
                Robolectric.buildActivity(activity_display_failure_message.class, failure).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.failed_init_general),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void customAlertDialogShowsEventTextAndOkCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), com.talratia.securebrowser.gui.CustomAlertDialog.class)
                .putExtra("eventText", "Phishing site reported");
        com.talratia.securebrowser.gui.CustomAlertDialog dialog =
                Robolectric.buildActivity(com.talratia.securebrowser.gui.CustomAlertDialog.class, intent).setup().get();
        assertEquals("Phishing site reported",
                ((TextView) dialog.findViewById(R.id.textViewCustomAlertDialog)).getText().toString());
        // The OK click finishes the activity synchronously; no looper idle is needed before the
        // check.
        dialog.findViewById(R.id.buttonOkCustomAlertDialog).performClick();
        assertTrue(dialog.isFinishing());
    }
}
