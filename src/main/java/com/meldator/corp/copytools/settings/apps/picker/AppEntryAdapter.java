/*
 * AppListAdapter under the picker name; setEntries just hands the picker entries to setData, which
 * replaces all rows.
 */
package com.meldator.corp.copytools.settings.apps.picker;

import android.content.Context;

import com.meldator.corp.copytools.prefs.fragments.utils.AppListAdapter;

import java.util.List;

/**
 * Rows of the picker entries.
 */
public class AppEntryAdapter extends AppListAdapter {

    public AppEntryAdapter(Context context, int rowLayout) {
        super(context, rowLayout);
    }

    public void setEntries(List<AppEntry> entries) {
        setData(entries);
    }
}
