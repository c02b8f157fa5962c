package com.meldator.corp.copytools.settings.apps.picker;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * What an app list is loaded from.
 */
public interface PickerHost {

    Context getContext();

    PackageManager getPackageManager();
}
