/*
 * Stand-in for the native failure event of activity_display_failure_message (libwhisk is not
 * available): logs the event that the native layer would send to its server.
 */
package com.talratia.nativestub;

import android.util.Log;

import com.talratia.securebrowser.activity_display_failure_message;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

@Implements(activity_display_failure_message.class)
public class ShadowFailureMessage extends ShadowActivity {
    @Implementation
    protected void send_failure_event(String eventName, int tasRc) {
        Log.i("natives", "event " + eventName + " {\"tas_rc\":" + tasRc + "}");
    }
}
