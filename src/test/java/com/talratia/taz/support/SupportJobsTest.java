/*
 * Exercises the support helpers through their private entry points: encrypted key files under the
 * app's data directory, an inventory of SMS receivers, and shell command wrappers. The SMS
 * inventory merges receivers declared to the package manager with ones parsed from a receiver
 * dump. The dump is a prepared text file fed through "cat", so the parser always sees the same
 * input. Each test compares result codes or parsed fields with fixed expectations.
 */
package com.talratia.taz.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.talratia.taz.receivers.DynamicReceiverParser;
import com.talratia.taz.receivers.ReceiverScanner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Key files, the SMS receiver inventory and the shell helpers, reached as JNI reaches them. */
@RunWith(RobolectricTestRunner.class)
// The manifest's application class is part of the secure browser, not built with these packages.
@Config(application = Application.class)
public class SupportJobsTest {
    /**
     * A fresh Robolectric application per test, whose data directory holds the stored key files.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Invokes a method declared on c itself with exactly these parameter types after lifting
     * access checks; target is null for static methods.
     */
    static Object call(Class<?> c, Object target, String name, Class<?>[] types, Object... args) throws Exception {
        Method m = c.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m.invoke(target, args);
    }

    /**
     * Parameter list shared by readDecrypted and deleteFile: a Context and a file name.
     */
    private static final Class<?>[] CTX_NAME = { Context.class, String.class };

    @Test
    public void encryptedKeyFiles() throws Exception {
        Class<?> k = KeyFileStore.class;
        Class<?>[] store = { Context.class, String.class, String.class };
        // Encrypts "4711 secret" and stores it under the name "pin"; RESULT_OK marks success.
        assertEquals(KeyFileStore.RESULT_OK, call(k, null, "encryptAndStore", store, app, "pin", "4711 secret"));
        // A second value reuses the key generated for the first.
        assertEquals(KeyFileStore.RESULT_OK, call(k, null, "encryptAndStore", store, app, "pin2", "second"));
        // The file is at dataDir/tas/<name>, and the plain text "4711" must not appear in its
        // bytes.
        File stored = new File(app.getApplicationInfo().dataDir + "/tas/pin");
        assertEquals(false, new String(Files.readAllBytes(stored.toPath())).contains("4711"));
        // readDecrypted returns a CryptoResult carrying both a code and the decrypted value.
        KeyFileStore.CryptoResult read = (KeyFileStore.CryptoResult) call(k, null, "readDecrypted", CTX_NAME, app, "pin");
        assertEquals(KeyFileStore.RESULT_OK, read.getCode());
        assertEquals("4711 secret", read.getValue());
        // A name that was never stored yields RESULT_FILE_NOT_FOUND instead of throwing.
        read = (KeyFileStore.CryptoResult) call(k, null, "readDecrypted", CTX_NAME, app, "missing");
        assertEquals(KeyFileStore.RESULT_FILE_NOT_FOUND, read.getCode());
        assertEquals(KeyFileStore.RESULT_OK, call(k, null, "deleteFile", CTX_NAME, app, "pin"));
        // Deleting the same name a second time reports RESULT_IO_ERROR.
        assertEquals(KeyFileStore.RESULT_IO_ERROR, call(k, null, "deleteFile", CTX_NAME, app, "pin"));
        // "pin2" is still readable after "pin" is deleted, so deleting one file leaves the key it
        // shared intact.
        read = (KeyFileStore.CryptoResult) call(k, null, "readDecrypted", CTX_NAME, app, "pin2");
        assertEquals("second", read.getValue());
    }

    @Test
    public void smsReceiverInventory() throws Exception {
        // A receiver declared for SMS_RECEIVED with priority 5, which should come first in the
        // result.
        ResolveInfo declared = new ResolveInfo();
        declared.priority = 5;
        declared.activityInfo = new ActivityInfo();
        declared.activityInfo.packageName = "com.example.declared";
        declared.activityInfo.name = "com.example.declared.SmsReceiver";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent("android.provider.Telephony.SMS_RECEIVED"), declared);
        // Run-time receivers as the activity manager dump lists them.
        File dump = File.createTempFile("broadcasts", ".txt");
        dump.deleteOnExit();
        Files.write(dump.toPath(), ("Registered Receivers:\n"
                + "  * ReceiverList{42a2b 1234 com.example.sms/10100/u0 remote:3c4d}\n"
                + "    app=1234:com.example.sms/u0a100 pid=1234 uid=10100 user=0\n"
                + "    Filter #0: BroadcastFilter{5e6f u0 ReceiverList{42a2b}}\n"
                + "      Action: \"android.provider.Telephony.SMS_RECEIVED\"\n"
                + "      mPriority=999, mHasPartialTypes=false\n"
                + "  * ReceiverList{77 99 com.example.other/10101/u0 remote:88}\n"
                + "    Filter #0: BroadcastFilter{66 u0 ReceiverList{77}}\n"
                + "      Action: \"android.intent.action.BOOT_COMPLETED\"\n"
                + "      mPriority=0, mHasPartialTypes=false\n").getBytes("UTF-8"));
        Constructor<ReceiverScanner> c = ReceiverScanner.class.getDeclaredConstructor(Context.class);
        c.setAccessible(true);
        ReceiverScanner scanner = c.newInstance(app);
        Class<?>[] types = { String.class, String.class };
        // collectReceivers takes two command strings: the first prints the dump, the second cannot
        // run. The result still holds 2 entries, the declared one (5) first and the dumped one
        // (999) second.
        ReceiverInfo[] found = (ReceiverInfo[]) call(ReceiverScanner.class, scanner, "collectReceivers", types,
                "cat " + dump.getPath(), "no-such-command");
        assertEquals(2, found.length);
        assertEquals("com.example.declared", found[0].packageName);
        assertEquals(5, found[0].priority);
        assertEquals("com.example.sms", found[1].packageName);
        assertEquals(999, found[1].priority);
        // A command that cannot start leaves no result and marks the scanner failed.
        assertNull(call(ReceiverScanner.class, scanner, "collectReceivers", types, null, "/no/such/command"));
        // The scanner's counter is read directly after the failed run and must hold -100.
        assertEquals(-100, scanner.counter);
        // Output without indentation: the marker begins its line.
        DynamicReceiverParser parser = new DynamicReceiverParser();
        parser.parseReader(new BufferedReader(new StringReader("* ReceiverList{1 2 com.example.flat/10102/u0 remote:3}\n"
                + "app=2:com.example.flat/u0a102\nFilter #0: BroadcastFilter{4 u0 ReceiverList{1}}\n"
                + "Action: \"android.provider.Telephony.SMS_RECEIVED\"\nmPriority=7, mHasPartialTypes=false\n")));
        assertEquals(1, parser.getReceivers().size());
        assertEquals("com.example.flat", parser.getReceivers().get(0).packageName);
        assertEquals(7, parser.getReceivers().get(0).priority);
    }

    @Test
    public void shellHelpers() throws Exception {
        // exec2 hands back the process streams; ps.input is the command's standard output, whose
        // first line is "hello".
        ShellCommand.ProcessStreams ps = ShellCommand.exec2("echo hello");
        assertEquals("hello", new BufferedReader(new InputStreamReader(ps.input)).readLine());
        Class<?>[] cmd = { String.class };
        assertEquals(true, call(ShellCommand.class, null, "execNoErrors", cmd, "echo quiet"));
        // ls of a missing directory writes an error, so execNoErrors returns false.
        assertEquals(false, call(ShellCommand.class, null, "execNoErrors", cmd, "ls /no/such/dir"));
        // sleep 2 is still running when checked, so execIsAlive returns true.
        assertEquals(true, call(ShellCommand.class, null, "execIsAlive", cmd, "sleep 2"));
    }
}
