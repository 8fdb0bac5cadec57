/*
 * Stand-in for the native layer (libwhisk, not available): the state that the shadows of the
 * project's native methods share, and its fixed data from nativelayer.json beside this file.
 */
package com.talratia.nativestub;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NativeLayer {
    private static JSONObject data;

    /** The fixed data of the stand-in. */
    public static synchronized JSONObject data() {
        if (data == null)
            data = readJson(NativeLayer.class, "nativelayer.json");
        return data;
    }

    /** Reads a stand-in's data file, kept beside its class. */
    public static JSONObject readJson(Class<?> owner, String name) {
        try (InputStream in = owner.getResourceAsStream(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; )
                out.write(buf, 0, n);
            return new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(name, e);
        }
    }

    static Context context;

    /** The native layer's persistent configuration, one preference file per section. */
    static SharedPreferences config(String section) {
        return context.getSharedPreferences("native." + section, Context.MODE_PRIVATE);
    }
}
