/*
 * Sets up process-wide state on application start: it registers itself for every change to the
 * default shared preferences and builds the analytics tracker lazily. Each change goes to the
 * launchers first, and a change to "activated" then starts or stops ClipboardService to match the
 * new value.
 */
package com.meldator.corp.copytools;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.Tracker;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;

/**
 * Holds the analytics tracker and the one preference listener of the process: every change goes
 * to the launchers, and "activated" starts or stops the ClipboardService.
 */
public class MainApplication extends Application implements SharedPreferences.OnSharedPreferenceChangeListener {

    private Tracker tracker;

    @Override
    public void onCreate() {
        super.onCreate();
        // The application object lives as long as the process, so this listener stays registered
        // even though SharedPreferences holds its listeners weakly.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Synchronized so that callers on different threads all get the same tracker instead of racing
     * to create two.
     */
    public synchronized Tracker getTracker() {
        if (tracker == null) {
            tracker = new Tracker();
        }
        return tracker;
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Every key is passed on, not only the launcher ones, so each change reaches the launchers
        // whatever it is.
        LaunchersDictionnary.dispatchSharedPreferencesChange(this, prefs, key);
        if ("activated".equals(key)) {
            Intent serviceIntent = new Intent(this, ClipboardService.class);
            // A removed value reads as false, so clearing the preference stops the service.
            if (prefs.getBoolean(key, false)) {
                startService(serviceIntent);
            } else {
                stopService(serviceIntent);
            }
        }
    }
}
