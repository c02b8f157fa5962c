/*
 * Reacts to device boot and to replacement of this app's own package by starting ClipboardService,
 * but only when the "activated" preference is true. On a package replacement it also stores a
 * "was_updated" flag in the default shared preferences.
 */
package com.meldator.corp.copytools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Recoit les intents pour démarrer le ClipboardService
 *
 */
public class ServiceStarter extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // We receive Boot complete
        boolean isBoot = Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
        boolean isUpdate = Intent.ACTION_MY_PACKAGE_REPLACED.equals(intent.getAction());
        if (isBoot || isUpdate) {
            // Start the service only if we are activated preference
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing "activated" key counts as false, so the service is not started until that
            // preference has been set to true.
            boolean activated = prefs.getBoolean("activated", false);
            if (activated) {
                Intent serviceIntent = new Intent(context, ClipboardService.class);
                context.startService(serviceIntent);
            }
            if (isUpdate) {
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("was_updated", true);
                editor.commit();
            }
        }
    }
}
