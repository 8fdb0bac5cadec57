package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.support.design.widget.TabLayout;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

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

    /** Touches the screen at the middle of the view, through the activity's window. */
    static void touch(activity_dashboards a, int action, View at) {
        int[] loc = new int[2];
        at.getLocationOnScreen(loc);
        long now = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(now, now, action, loc[0] + at.getWidth() / 2f, loc[1] + at.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 1000 : 100));
    }

    static String names(GridView grid) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            sb.append(((com.talratia.securebrowser.tools.EntryItem) grid.getAdapter().getItem(i)).entryPoint._name).append(';');
        return sb.toString();
    }

    @Test
    public void tileOpensMovesAndDeletes() throws Exception {
        activity_dashboards a = start().get();
        GridView grid = grid(a);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://pay.example.org/", browser.getStringExtra("url"));

        // Long press the first tile and drop it on the third: it goes in before that one.
        touch(a, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        touch(a, MotionEvent.ACTION_MOVE, grid.getChildAt(2));
        touch(a, MotionEvent.ACTION_UP, grid.getChildAt(2));
        assertEquals("Example Pay;Example Bank;Example Mail;", names(grid));

        // Drag the first tile onto the trash and confirm.
        touch(a, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        View trash = a.findViewById(R.id.trash);
        touch(a, MotionEvent.ACTION_MOVE, trash);
        touch(a, MotionEvent.ACTION_UP, trash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Example Bank;Example Mail;", names(grid));
    }
}
