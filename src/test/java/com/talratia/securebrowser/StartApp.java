/*
 * Launches the app's launcher activity as a user would and dumps its screen. The start method
 * resolves and builds the activity, activityClass loads it by name, and print walks the view tree
 * depth-first from the decor view, writing each visible text and web view content to standard
 * output. It asserts nothing, so it fails only when resolution or launch throws.
 */
package com.talratia.securebrowser;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start: resolves the launcher activity from the manifest, launches it under Robolectric with
 * the app's Application, and prints what the screen shows. Run with `mvn -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Takes the first matching activity; with none the list is empty and get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // Making the intent explicit gives the built activity the same launch intent the launcher
        // would send it.
        launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        View root = Robolectric.buildActivity(activityClass(info.activityInfo.name), launch).setup().get()
                .getWindow().getDecorView();
        System.out.println("== " + info.activityInfo.name + " ==");
        print(root);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends android.app.Activity> activityClass(String name) {
        try {
            return (Class<? extends android.app.Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // Returning here also skips the children, so nothing under a hidden group is printed.
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("[" + view.getClass().getSimpleName() + (view.isEnabled() ? "" : ", disabled")
                    + "] " + ((TextView) view).getText());
        else if (view instanceof WebView) {
            ShadowWebView web = Shadows.shadowOf((WebView) view);
            ShadowWebView.LoadDataWithBaseURL data = web.getLastLoadDataWithBaseURL();
            // Style blocks are removed first, with (?s) letting the match span lines and the lazy
            // .*? stopping at each closing tag, then the HTML is reduced to plain text; a web view
            // that loaded a URL instead shows that URL, or null if neither happened.
            System.out.println("[WebView] " + (data != null ? Html.fromHtml(data.data.replaceAll("(?s)<style.*?</style>", "")).toString().trim()
                    : web.getLastLoadedUrl()));
        }
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i));
    }
}
