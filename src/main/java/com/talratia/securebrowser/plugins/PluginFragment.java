/*
 * A fragment that reports its plugin's name, with a callback that receives an integer status and a
 * string result.
 */
package com.talratia.securebrowser.plugins;

import android.support.v4.app.Fragment;

public abstract class PluginFragment extends Fragment {

    public interface Callback {
        public void onResult(int status, String data);
    }

    public abstract String getPluginName();
}
