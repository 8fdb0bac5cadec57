/*
 * Drives the add-site screen from the dashboards menu: picking preset sites, entering user sites
 * that are checked against a local socket server, and the favicon and icon helpers. Before each
 * test the application's static init flags are cleared, because statics would otherwise carry
 * state from one test into the next. A typical flow runs openAdd, then submit, an OK click, await
 * for the worker's dialog, and back to hand the result to the dashboards. The site check runs off
 * the main thread, so await alternates between idling the main looper and sleeping.
 */
package com.talratia.securebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.tools.FaviconCache;
import com.talratia.securebrowser.tools.ImageLoader;
import com.talratia.securebrowser.tools.UserSiteManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class AddSiteTest {
    /**
     * Set by startServer or by the favicon test, and closed after each test so that the accept
     * loop's thread ends.
     */
    private ServerSocket server;

    @Before
    public void resetProcess() {
        // Both flags are static on the application class and persist within one process; clearing
        // them lets each test begin from the uninitialized state.
        whisk_application.initialized = false;
        whisk_application.minimalInitDone = false;
    }

    @After
    public void stopServer() throws IOException {
        if (server != null)
            server.close();
    }

    /**
     * A plain http site on 127.0.0.1 with a favicon.ico; a TLS handshake (anything but GET) is
     * closed at once, so the https try fails fast.
     */
    private int startServer() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            // The loop ends once stopServer closes the socket, which makes accept throw and the
            // closed check fail.
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    byte[] buf = new byte[4096];
                    InputStream in = s.getInputStream();
                    // Only the first read is examined, and the checks below look only at the start
                    // of the request.
                    int n = in.read(buf);
                    String req = n > 0 ? new String(buf, 0, n, StandardCharsets.ISO_8859_1) : "";
                    // A request that does not start with GET, such as a TLS handshake, gets no
                    // reply, and the try-with-resources closes the socket.
                    if (!req.startsWith("GET "))
                        continue;
                    boolean icon = req.startsWith("GET /favicon.ico ");
                    byte[] body = icon ? new byte[] { 0, 0, 1, 0 } : "<html></html>".getBytes();
                    OutputStream out = s.getOutputStream();
                    // The exact Content-Length together with Connection: close tells the client
                    // where the body ends.
                    out.write(("HTTP/1.1 200 OK\r\nContent-Type: " + (icon ? "image/x-icon" : "text/html")
                            + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n").getBytes());
                    out.write(body);
                } catch (IOException e) {
                    // closed
                }
            }
        });
        // The thread is a daemon so that, if it is still blocked in accept, it cannot keep the JVM
        // alive.
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    /** Opens the add screen from the dashboards menu, as a user does. */
    private static activity_add openAdd(ActivityController<activity_dashboards> dash) {
        shadowOf(dash.get()).clickMenuItem(R.id.bookmark_plugin_add_site);
        // The intent is only peeked here so that back can still take the same pending start.
        Intent add = shadowOf(dash.get()).peekNextStartedActivityForResult().intent;
        // Pausing matches the dashboards going to the background while the add screen is on top.
        dash.pause();
        return Robolectric.buildActivity(activity_add.class, add).setup().get();
    }

    /** Returns the add screen's result to the dashboards, which then resume. */
    private static void back(ActivityController<activity_dashboards> dash, activity_add add) {
        // Takes the pending start that openAdd only peeked and delivers the add screen's result
        // intent to the dashboards as RESULT_OK.
        shadowOf(dash.get()).receiveResult(shadowOf(dash.get()).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(add).getResultIntent());
        dash.resume();
        // Idling runs work queued during the result and resume steps, so later asserts see the
        // resulting dialogs and grid.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void tap(ListView list, int position) {
        // Idling first lets the list finish any pending layout before getChildAt is read.
        shadowOf(Looper.getMainLooper()).idle();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the site check's worker until a dialog other than the progress dialog shows or the screen finishes. */
    private static Dialog await(activity_add add) throws InterruptedException {
        // 400 tries of 25 ms give the worker about ten seconds.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // A finishing screen ends the wait and returns whatever dialog was shown last.
            if (add.isFinishing() || (d instanceof AlertDialog && d.isShowing()))
                return d;
            Thread.sleep(25);
        }
        throw new AssertionError("site check did not end");
    }

    /** Taps "add user site", types the URL (and a title, if given) and taps OK. */
    private static Dialog submit(activity_add add, String url, String title) {
        // Row 0 of the add list is the user-site item, which opens the URL form.
        tap(add.getListView(), 0);
        Dialog form = ShadowDialog.getLatestDialog();
        ((EditText) form.findViewById(R.id.url)).setText(url);
        // When no title is given, the form keeps the title it fills in by itself; the no-SSL test
        // expects the host there.
        if (title != null)
            ((EditText) form.findViewById(R.id.add_site_title)).setText(title);
        // Callers click the form's OK button themselves, after any checks on the filled fields.
        return form;
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void addPresetSiteAndSetItAsDefault() throws Exception {
        ActivityController<activity_dashboards> dash = DashboardsTest.start();
        ((whisk_application) dash.get().getApplication()).getHomeEntries().delete_entry(0);
        activity_add add = openAdd(dash);
        ListView list = add.getListView();
        assertEquals(add.getString(R.string.add_user_site_list_item), list.getItemAtPosition(0).toString());
        // Row 0 is the user-site item and the rest are presets, with Example Bank at 1 and Example
        // Pay at 2.
        assertEquals(4, list.getCount());

        tap(list, 2); // Example Pay is already on the grid
        assertEquals(add.getString(R.string.msg_site_name_exists, "Example Pay"), message(ShadowDialog.getLatestDialog()));
        tap(list, 1); // Example Bank
        // Picking a preset that is not on the grid finishes the screen at once, with no check
        // dialog.
        assertTrue(add.isFinishing());
        back(dash, add);
        Dialog offer = ShadowDialog.getLatestDialog();
        // Ticking the checkbox before OK makes Example Bank the default, and confirming also opens
        // it in the browser.
        offer.findViewById(R.id.set_default_checkbox).performClick();
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://bank.example.com/login",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
        // The re-added site is placed at the end of the grid.
        assertEquals("Example Pay;Example Mail;Example Bank;", DashboardsTest.names(DashboardsTest.grid(dash.get())));

        // At the next start the default site opens in the browser.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The dashboards are built without an intent, as at a cold start.
        Robolectric.buildActivity(activity_dashboards.class).setup();
        assertEquals("https://bank.example.com/login",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void addUserSiteWithoutSsl() throws Exception {
        int port = startServer();
        ActivityController<activity_dashboards> dash = DashboardsTest.start();
        activity_add add = openAdd(dash);
        Dialog form = submit(add, "127.0.0.1:" + port, null);
        // With no title typed, the title field is filled with the URL's host, without the port.
        assertEquals("127.0.0.1", ((EditText) form.findViewById(R.id.add_site_title)).getText().toString());
        form.findViewById(R.id.ok).performClick();

        Dialog noSsl = await(add);
        // The server answers plain http while https is closed at once, so the check warns that the
        // site has no SSL.
        assertEquals(add.getString(R.string.dialog_text_no_ssl_warning, "127.0.0.1:" + port), message(noSsl));
        ((AlertDialog) noSsl).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The second wait covers the work after the warning is accepted and ends when the screen
        // finishes.
        await(add);
        assertTrue(add.isFinishing());

        model.entry_point ep = new model.entry_point();
        // The result carries the new entry point only as a byte-array reference, which the native
        // layer resolves into the model object.
        assertTrue(natives.resolveEntryPointRef(shadowOf(add).getResultIntent().getByteArrayExtra("added_entrypoint_ref"), ep));
        // The home URL gets the http scheme because the https attempt failed.
        assertEquals("http://127.0.0.1:" + port, ep._home_url);
        assertEquals(model.SITE_TYPE_USER, ep._site._type);
        // The server's favicon.ico body was saved to a file at the recorded path.
        assertTrue(new File(((model.user_site) ep._site)._favicon_path).isFile());
        back(dash, add);
        assertEquals("Example Bank;Example Pay;Example Mail;127.0.0.1;", DashboardsTest.names(DashboardsTest.grid(dash.get())));

        // Deleted, and the app started afresh: the next user site gets an id of its own.
        ((whisk_application) add.getApplication()).getHomeEntries().delete_entry(3);
        // Clearing the flag, installing a new TasInitializer and creating the license screen
        // replays an app start; the dashboards are then built from the intent the license screen
        // started.
        whisk_application.initialized = false;
        whisk_application.tas = ((whisk_application) add.getApplication()).new TasInitializer();
        Robolectric.buildActivity(activity_license.class).create();
        dash = Robolectric.buildActivity(activity_dashboards.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        add = openAdd(dash);
        submit(add, "127.0.0.1:" + port, null).findViewById(R.id.ok).performClick();
        ((AlertDialog) await(add)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(add);
        model.entry_point again = new model.entry_point();
        assertTrue(natives.resolveEntryPointRef(shadowOf(add).getResultIntent().getByteArrayExtra("added_entrypoint_ref"), again));
        // After the restart, the new user site must not reuse the deleted site's id.
        assertNotEquals(ep._site._id, again._site._id);
    }

    @Test
    public void siteOfAPresetIsReportedAsCovered() throws Exception {
        DashboardsTest.start();
        // Turned before the site is entered: the kept manager serves the new screen, not the destroyed one.
        activity_add add = Robolectric.buildActivity(activity_add.class).setup().recreate().get();
        // The manager survives recreate and its activity field points at the new instance.
        assertSame(add, ((UserSiteManager) ReflectionHelpers.getField(add, "userSiteManager")).activity);
        submit(add, "https://bank.example.com/other", "My bank").findViewById(R.id.ok).performClick();
        // A URL on a preset's host is reported as covered by that preset, here Example Bank.
        assertEquals(add.getString(R.string.dialog_text_url_covered, "Example Bank"), message(await(add)));
    }

    @Test
    public void unreachableSiteIsReported() throws Exception {
        int port;
        // Binding and then closing at once leaves a local port with nothing listening, so the
        // connection is refused.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        activity_add add = openAdd(DashboardsTest.start());
        submit(add, "127.0.0.1:" + port, null).findViewById(R.id.ok).performClick();
        // The unreachable message names the URL with http prepended to the entered address.
        assertEquals(add.getString(R.string.dialog_text_unreachable, "http://127.0.0.1:" + port), message(await(add)));
    }

    /** A favicon download cancelled part way leaves no file that a later call would take for the icon. */
    @Test
    public void cancelledFaviconDownloadLeavesNoIcon() throws Exception {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(() -> {
            try (Socket s = server.accept()) {
                s.getInputStream().read(new byte[4096]);
                // Content-Length promises 8 bytes but only 3 follow, so the client is left waiting
                // mid-body.
                s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 8\r\n\r\nPNG".getBytes());
                // After a pause, the server thread cancels the download while the client is still
                // waiting for the remaining bytes.
                Thread.sleep(300);
                FaviconCache.cancel();
                // Blocks on a read so the socket stays open until the client side closes it.
                s.getInputStream().read();
            } catch (Exception e) {
                // closed
            }
        });
        t.setDaemon(true);
        t.start();
        Context context = RuntimeEnvironment.getApplication();
        String host = "127.0.0.1:" + server.getLocalPort();
        // A cancelled fetch returns an empty path.
        assertEquals("", FaviconCache.getFavicon(context, 77, host, true));
        // The second call, with the last flag false, must also return empty, which shows that no
        // partial file from the first call was kept for id 77.
        assertEquals("", FaviconCache.getFavicon(context, 77, host, false));
    }

    /** An icon name whose folder holds a dot falls back to the app's drawable of that name. */
    @Test
    public void iconNameWithDottedFolderShowsTheDrawable() throws Exception {
        // Any activity serves as the view's context; the add screen is used here.
        ImageView view = new ImageView(openAdd(DashboardsTest.start()));
        ImageLoader.showImage(view, "tsb.server-conf", "icons.v2/ic_default_fav.png", 0);
        // The drawable is the one named by the file name without its extension.
        assertEquals(R.drawable.ic_default_fav, shadowOf(view.getDrawable()).getCreatedFromResId());
    }
}
