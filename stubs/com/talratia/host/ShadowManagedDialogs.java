/*
 * Correction of the host (Robolectric) where it differs from Android: Android's Activity.showDialog
 * creates a managed dialog (runs its onCreate) before onPrepareDialog; Robolectric's ShadowActivity
 * calls onPrepareDialog first and creates the dialog only when it shows it, so views that a dialog
 * makes in its onCreate are still null in onPrepareDialog. This runs Android's own showDialog and
 * removeDialog.
 */
package com.talratia.host;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
    @RealObject Activity real;

    @ForType(Activity.class)
    interface Real {
        @Direct boolean showDialog(int id, Bundle args);

        @Direct void removeDialog(int id);
    }

    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        return reflector(Real.class, real).showDialog(id, args);
    }

    @Implementation
    protected void removeDialog(int id) {
        reflector(Real.class, real).removeDialog(id);
    }
}
