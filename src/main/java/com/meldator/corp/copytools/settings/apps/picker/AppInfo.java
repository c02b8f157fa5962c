package com.meldator.corp.copytools.settings.apps.picker;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * An installed app, keyed by its package name, checked when it is selected.
 */
public class AppInfo extends AppEntry {

    public AppInfo(Context context, ApplicationInfo info) {
        super(context, info);
    }

    public void setChecked(boolean checked) {
        setActive(checked);
    }

    public String getPackageName() {
        return getApplicationInfo().packageName;
    }

    public void loadResources(Context context) {
        loadLabel(context);
    }
}
