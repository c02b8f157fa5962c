/*
 * Picker-package subclass of the utils AppEntry that passes the context and app info straight to
 * it.
 */
package com.meldator.corp.copytools.settings.apps.picker;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * An app in the picker list.
 */
public class AppEntry extends com.meldator.corp.copytools.prefs.fragments.utils.AppEntry {

    public AppEntry(Context context, ApplicationInfo info) {
        super(context, info);
    }
}
