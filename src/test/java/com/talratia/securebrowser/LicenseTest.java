/*
 * Checks the license screen under Robolectric: its EULA text is loaded into the web view wrapped
 * by the CrosswalkWebView, both buttons carry their string resources, and agreeing disables them,
 * shows the load indicator, records acceptance on the application and starts the dashboards. The
 * static agree helper is reused by the other test classes, which all begin from an agreed license.
 */
package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.talratia.securebrowser.browser.CrosswalkWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    @Before
    public void resetProcess() {
        // The flags are static, so without this reset a start made by an earlier test in the same
        // process would carry into this one.
        whisk_application.initialized = false;
        whisk_application.minimalInitDone = false;
    }

    /** Clicks Agree as a user does and waits for the worker thread to finish the screen. */
    public static activity_license agree(activity_license activity) throws InterruptedException {
        activity.findViewById(R.id.button_eula_agree).performClick();
        // The agreement is finished off the main thread, so this polls isFinishing up to 200 times
        // at 25 ms, about 5 s; it gives up without failing, and callers assert on isFinishing
        // themselves.
        for (int i = 0; i < 200 && !activity.isFinishing(); i++)
            Thread.sleep(25);
        // Runs whatever the worker posted to the main looper, such as starting the next activity,
        // before the caller inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void agreementShowsEulaAndAgreeStoresItAndProceeds() throws Exception {
        activity_license activity = Robolectric.buildActivity(activity_license.class).setup().get();
        CrosswalkWebView eula = activity.findViewById(R.id.webview_eula);
        // The platform WebView is the first child of the CrosswalkWebView.
        WebView page = (WebView) eula.getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains(activity.getString(R.string.eula)));
        Button agreeButton = activity.findViewById(R.id.button_eula_agree);
        Button exitButton = activity.findViewById(R.id.button_eula_exit);
        assertEquals(activity.getString(R.string.eula_agree), agreeButton.getText().toString());
        assertEquals(activity.getString(R.string.eula_exit), exitButton.getText().toString());
        assertFalse(((whisk_application) activity.getApplication()).hasAcceptedLicense());

        agree(activity);

        assertFalse(agreeButton.isEnabled());
        assertFalse(exitButton.isEnabled());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.app_load_indicator).getVisibility());
        assertTrue(((whisk_application) activity.getApplication()).hasAcceptedLicense());
        assertTrue(activity.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity_dashboards.class.getName(), next.getComponent().getClassName());
    }
}
