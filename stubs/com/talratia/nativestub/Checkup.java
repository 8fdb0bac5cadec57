/*
 * Stand-in for the native layer's site checkup (libwhisk is not available): runs the stages of a
 * checkup with the project's own checks and reports them to the checkup thread's on_* callbacks.
 * Stages: "certificate" (jni.ssl.check_ssl_certificates) and "risklist" (the device risks of
 * jni.native_services.get_risk_alert_items); each failing risk ends as its own stage
 * "risklist.<risk id>".
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.securebrowser.jni.ssl;
import com.talratia.securebrowser.site_checkup_manager;

public class Checkup {
    static final String TAG = "checkup";

    /** Stage codes the callbacks get: 0 passed, 2 a warning. */
    static final int STAGE_OK = 0;
    static final int STAGE_WARNING = 2;

    private static Checkup current;

    private final site_checkup_manager.checkup_thread thread;
    private final String url;
    private volatile boolean aborted;

    private Checkup(site_checkup_manager.checkup_thread thread, String url) {
        this.thread = thread;
        this.url = url;
    }

    static synchronized void init(site_checkup_manager.checkup_thread thread, String url) {
        current = new Checkup(thread, url);
    }

    static synchronized Checkup current() {
        return current;
    }

    /** Only sets the flag: the worker may be waiting in a callback, and stops at the next stage. */
    static synchronized void abort() {
        if (current != null)
            current.aborted = true;
    }

    static synchronized void shutdown() {
        current = null;
    }

    /** Runs the stages on the calling (worker) thread and returns when the checkup is done. */
    void run() {
        Log.i(TAG, "checkup of " + url);
        thread.on_start_checkup();
        if (!aborted) {
            thread.on_start_checkup_stage("certificate");
            int result = new ssl().check_ssl_certificates(url);
            if (result == ssl.SSL_RESULT_GOOD)
                thread.on_end_checkup_stage("certificate", STAGE_OK, "");
            else
                thread.on_end_checkup_stage("certificate", STAGE_WARNING,
                        result == ssl.SSL_RESULT_TIMEOUT ? "timeout" : "certificate");
        }
        if (!aborted) {
            thread.on_start_checkup_stage("risklist");
            String[] risks = (String[]) ShadowNatives.callService("get_risk_alert_items", new Class<?>[0]);
            if (risks.length == 0)
                thread.on_end_checkup_stage("risklist", STAGE_OK, "");
            for (int i = 0; i < risks.length && !aborted; i++)
                thread.on_end_checkup_stage("risklist." + risks[i], STAGE_WARNING, risks[i]);
        }
        if (aborted)
            thread.on_abort_checkup();
        else
            thread.on_end_checkup();
        Log.i(TAG, "checkup of " + url + (aborted ? " aborted" : " done"));
    }
}
