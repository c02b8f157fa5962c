/*
 * Creates custom launchers from preference keys and stores the user's set of them. A key's prefix
 * picks the type: "MYSHARE|" or "MYOPEN|". Saving replaces the stored set, marks each key true,
 * then tells LaunchersDictionnary to invalidate its launchers.
 */
package com.meldator.corp.copytools.launchers.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;

import java.util.Set;

public class CustomLaunchersDictionnary {

  public static final String KEY_CUSTOM_LAUNCHERS = "CUSTOM_LAUNCHERS";

  /**
   * Empty marker interface that both custom launcher types implement.
   */
  public static interface CustomLauncher {

  }

  public static ActivityLauncher createCustomLauncher(String prefKey) {
    if (prefKey.startsWith(CustomShareLauncher.LAUNCHER_TYPE)) {
      return new CustomShareLauncher(prefKey);
    } else if (prefKey.startsWith(CustomOpenLauncher.LAUNCHER_TYPE)) {
      return new CustomOpenLauncher(prefKey);
    }
    // Returns null for a key with neither prefix, so callers must check the result.
    return null;
  }

  public static void saveCustomLauncherList(Context c, Set<String> customLaunchers) {
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);

    // Cleanup previous launchers
    Set<String> oldValues = sharedPref.getStringSet(KEY_CUSTOM_LAUNCHERS, null);
    SharedPreferences.Editor editor = sharedPref.edit();
    if (oldValues != null) {
      for (String key : oldValues) {
        // Removes each old key's flag so launchers dropped from the new set leave no entry; kept
        // keys are written again below.
        editor.remove(key);
      }
    }

    // Add new launchers
    for (String key : customLaunchers) {
      editor.putBoolean(key, true);
    }
    editor.putStringSet(KEY_CUSTOM_LAUNCHERS, customLaunchers);
    // commit writes synchronously, so the values are stored before the launchers are invalidated.
    editor.commit();

    LaunchersDictionnary.invalidateLaunchers();
  }
}
