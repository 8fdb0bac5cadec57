/*
 * Covers the dashboards screen reached through the license flow: the tabs and address bar, opening
 * tiles, drag-and-drop reordering and deletion, the default tab, the support menu with the about
 * screen, and a profile command. start is the shared entry that the add-site tests also use, and
 * names turns the tile grid into a semicolon-joined string of entry names for comparison. The
 * touch helpers dispatch motion events through the window and advance the main looper's clock so
 * that long-press and drag timers fire. Static init flags are cleared before each test, so every
 * test passes through the license again.
 */
package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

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
        // Agreeing makes the license screen start the dashboards, and that started intent is the
        // one used to build them.
        LicenseTest.agree(Robolectric.buildActivity(activity_license.class).setup().get());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<activity_dashboards> c = Robolectric.buildActivity(activity_dashboards.class, next).setup();
        // Idling runs work posted during setup before any test reads the screen.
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
        // Three preset sites fill the grid at first start.
        assertEquals(3, grid(a).getAdapter().getCount());

        EditText address = a.findViewById(R.id.address_bar_field);
        address.setText("bank.example.com/help");
        // GO on the address field opens the browser, and an address without a scheme gets http.
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://bank.example.com/help",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    /** Touches the screen at the middle of the view, through the activity's window. */
    static void touch(activity_dashboards a, int action, View at) {
        int[] loc = new int[2];
        at.getLocationOnScreen(loc);
        long now = SystemClock.uptimeMillis();
        // The event lands at the view's center on screen, with no meta state.
        MotionEvent e = MotionEvent.obtain(now, now, action, loc[0] + at.getWidth() / 2f, loc[1] + at.getHeight() / 2f, 0);
        a.getWindow().getDecorView().dispatchTouchEvent(e);
        // After DOWN the clock advances 1000 ms, past the platform's long-press timeout, so a drag
        // can start; other actions advance 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(action == MotionEvent.ACTION_DOWN ? 1000 : 100));
    }

    static void drag(activity_dashboards a, View from, View to) {
        // DOWN on the source starts a long-press drag, and MOVE and UP over the target drop it
        // there.
        touch(a, MotionEvent.ACTION_DOWN, from);
        touch(a, MotionEvent.ACTION_MOVE, to);
        touch(a, MotionEvent.ACTION_UP, to);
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
        // At first start, position 1 holds Example Pay.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://pay.example.org/", browser.getStringExtra("url"));

        // Long press a tile and drop it on another: the two trade places, in either direction.
        drag(a, grid.getChildAt(0), grid.getChildAt(2));
        // Dropping tile 0 onto tile 2 swaps just those two, so Bank;Pay;Mail becomes
        // Mail;Pay;Bank.
        assertEquals("Example Mail;Example Pay;Example Bank;", names(grid));
        drag(a, grid.getChildAt(2), grid.getChildAt(1));
        assertEquals("Example Mail;Example Bank;Example Pay;", names(grid));
        // A new dashboards activity shows the same order, so the swap was stored.
        assertEquals("Example Mail;Example Bank;Example Pay;", names(grid(Robolectric.buildActivity(activity_dashboards.class).setup().get())));

        // Drag the first tile onto the trash, which lies where no tile is, and confirm.
        touch(a, MotionEvent.ACTION_DOWN, grid.getChildAt(0));
        View trash = a.findViewById(R.id.trash);
        Rect gridArea = new Rect(), trashArea = new Rect();
        grid.getGlobalVisibleRect(gridArea);
        trash.getGlobalVisibleRect(trashArea);
        // The trash lies outside the grid, so the drop can land only on the trash and not on a
        // tile.
        assertFalse(Rect.intersects(gridArea, trashArea));
        touch(a, MotionEvent.ACTION_MOVE, trash);
        touch(a, MotionEvent.ACTION_UP, trash);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Example Mail, the tile at 0, is gone after the confirm.
        assertEquals("Example Bank;Example Pay;", names(grid));

        // A cell whose drawing cache can't be built (here, one laid out at no size) isn't dragged.
        View cell = grid.getChildAt(0);
        // A zero width and height leave the cell with no drawing cache.
        cell.layout(cell.getLeft(), cell.getTop(), cell.getLeft(), cell.getTop());
        // The long-click handler returns false and the cell stays visible.
        assertFalse(grid.getOnItemLongClickListener().onItemLongClick(grid, cell, 0, 0));
        assertEquals(View.VISIBLE, cell.getVisibility());
    }

    @Test
    public void setDefaultTabIsOpenedAtNextStart() throws Exception {
        activity_dashboards a = start().get();
        TabLayout tabs = a.findViewById(R.id.sliding_tabs);
        // Tab 1 is selected before the menu item, so it is the tab that gets stored as the
        // default.
        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(a).clickMenuItem(R.id.activity_dashboard_menu_set_default);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        activity_dashboards again = Robolectric.buildActivity(activity_dashboards.class).setup().get();
        // A fresh dashboards activity opens on the stored tab 1.
        assertEquals(1, ((TabLayout) again.findViewById(R.id.sliding_tabs)).getSelectedTabPosition());
    }

    /** Opens the support menu and taps an item; returns the intent it started. */
    private static Intent support(activity_dashboards a, int item) {
        shadowOf(a).clickMenuItem(R.id.standard_menu_support);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // As the test below shows, position 0 is the support page, 1 is share, 2 is about and 3 is
        // the EULA.
        list.performItemClick(list.getChildAt(item), item, item);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void supportMenuItemsAndAbout() throws Exception {
        activity_dashboards a = start().get();
        assertEquals("http://127.0.0.1/support", support(a, 0).getStringExtra("url"));
        // The share item starts a chooser, and its wrapped intent carries the download link.
        Intent share = support(a, 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("http://127.0.0.1/download"));
        assertTrue(support(a, 3).getStringExtra("url").contains("EULA"));

        activity_about about = Robolectric.buildActivity(activity_about.class, support(a, 2)).setup().get();
        assertEquals("3.8.1612.15", ((TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals("412", ((TextView) about.findViewById(R.id.confVersion)).getText().toString());
        assertEquals("27", ((TextView) about.findViewById(R.id.tasConfVersion)).getText().toString());
        // Tapping the agent key copies its text to the clipboard.
        about.findViewById(R.id.agentKey).performClick();
        ClipboardManager clip = (ClipboardManager) about.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("A1B2-C3D4-E5F6-0718", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void profileCommandUpdatesConfigAndToastsDroppedSite() throws Exception {
        activity_dashboards a = start().get();
        EditText address = a.findViewById(R.id.address_bar_field);
        // An address starting with command: is run rather than opened; the strict profile drops
        // Example Mail from the grid, and a toast names it.
        address.setText("command:profile:strict");
        address.onEditorAction(EditorInfo.IME_ACTION_GO);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Example Bank;Example Pay;", names(grid(a)));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(
                a.getString(R.string.dialog_text_entry_point_dropped_by_config, "Example Mail")));
    }
}
