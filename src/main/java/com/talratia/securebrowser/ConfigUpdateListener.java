/*
 * Handles a configuration-updated step: on the main thread it reloads the home entries, tells the
 * user which business entries the new configuration removed, and then notifies the native layer.
 * Business entries are snapshotted by id before and after invalidate, and the ids missing
 * afterwards are listed by their old titles in one long toast. The constructor's context is cast
 * to whisk_application, so it must be that application object.
 */
package com.talratia.securebrowser;

import android.content.Context;
import android.widget.Toast;

import com.talratia.securebrowser.jni.natives;
import com.talratia.securebrowser.model.model;
import com.talratia.securebrowser.tools.DialogUtils;
import com.talratia.securebrowser.tools.StepList;
import com.talratia.securebrowser.tools.home_entries;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implements a conf update listener.
 */
public final class ConfigUpdateListener extends StepList.Step {

    Context context;

    public ConfigUpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public final String describe() {
        return "tsb.conf_updated";
    }

    @Override
    public final void execute() {
        // The update is handled on the main thread
        DialogUtils.runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                home_entries entries = ((whisk_application) context).getHomeEntries();

                // Only business entries are tracked. This snapshot has to be taken before invalidate
                // reloads the list.
                Set<EntryIdentity> before = new HashSet<EntryIdentity>();
                List list = entries.get_all();
                for (int i = 0; i < list.size(); i++) {
                    model.entry_point entry_point = ((com.talratia.securebrowser.tools.EntryItem) list.get(i)).entryPoint;
                    if (entry_point._site._type == model.SITE_TYPE_BUSINESS) {
                        before.add(new EntryIdentity(entry_point._id, entry_point._site._title));
                    }
                }

                // Reloads the list, so get_all afterwards reflects the new configuration.
                entries.invalidate();

                Set<EntryIdentity> after = new HashSet<EntryIdentity>();
                list = entries.get_all();
                for (int i = 0; i < list.size(); i++) {
                    model.entry_point entry_point = ((com.talratia.securebrowser.tools.EntryItem) list.get(i)).entryPoint;
                    if (entry_point._site._type == model.SITE_TYPE_BUSINESS) {
                        after.add(new EntryIdentity(entry_point._id, entry_point._site._title));
                    }
                }

                StringBuilder sb = new StringBuilder();
                sb.append(context.getString(R.string.dialog_text_config_updated));
                // Leaves the entries whose id vanished. Example: before {1 "Mail", 2 "HR"} and
                // after {1 "Mail2"} give {2 "HR"}, so the toast shows the update text followed by
                // the dropped-entry text for "HR"; a renamed entry with an unchanged id is not
                // reported.
                before.removeAll(after);
                // Titles follow HashSet iteration order, not list order.
                for (EntryIdentity id : before) {
                    sb.append(" ")
                            .append(context.getString(R.string.dialog_text_entry_point_dropped_by_config,
                                                      id.title));
                }

                // No toast is shown when nothing was dropped, but the native notification below
                // runs either way.
                if (!before.isEmpty()) {
                    Toast.makeText(context, sb.toString(), Toast.LENGTH_LONG).show();
                }
                natives.confUpdated();
            }
        });
    }

    /**
     * Identity of a home entry for the set difference: equality and hash use only the id, so the
     * title is carried along for the message but never compared.
     */
    private static final class EntryIdentity {
        public final int id;
        public final String title;

        public EntryIdentity(int id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public final boolean equals(Object o) {
            return this == o || o instanceof EntryIdentity && this.id == ((EntryIdentity) o).id;
        }

        @Override
        public final int hashCode() {
            return this.id;
        }
    }
}
