package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DashboardsTest {
    @Before
    public void resetProcess() {
        whisk_application.initialized = false;
        whisk_application.minimalInitDone = false;
    }

    /** Agrees to the license as a user does and builds the dashboards from the started intent. */
    static ActivityController<activity_dashboards> start() throws InterruptedException {
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<activity_dashboards> c = Robolectric.buildActivity(activity_dashboards.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c;
    }

    static GridView grid(activity_dashboards a) {
        return (GridView) a.findViewById(R.id.homeView);
    }

    @Test
    public void opensOnBookmarksTabWithPresetSites() throws Exception {
        activity_dashboards a = start().get();
        TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        assertEquals(a.getString(R.string.bookmark_tab_title), tabs.getTabAt(0).getText().toString());
        assertEquals(0, tabs.getSelectedTabPosition());
        assertEquals(3, grid(a).getAdapter().getCount());
    }
}
