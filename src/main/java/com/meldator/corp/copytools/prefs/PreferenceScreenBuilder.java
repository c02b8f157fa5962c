/*
 * Fills a launcher's preference screen with its title, summary and icon, plus one preference per
 * launcher parameter. Keys join the launcher key and the parameter key with "_", the same form
 * CalendarLauncher uses to read its value back. A launcher with null parameters gets a click
 * listener that shows an error toast instead.
 */
package com.meldator.corp.copytools.prefs;

import android.content.Context;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.Toast;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LauncherParameter;

public class PreferenceScreenBuilder {

  public static final String KEY_DELIMITER = "_";

  public static String getPreferenceKey(ActivityLauncher launcher, LauncherParameter param) {
    // For example, keys "X" and "field" give "X_field".
    return launcher.getPrefKey() + KEY_DELIMITER + param.getPrefKey();
  }

  public static void buildLauncherScreen(Context c, PreferenceScreen screen, ActivityLauncher launcher) {
    screen.setTitle(launcher.getPrefTitle());
    screen.setSummary(launcher.getPrefSummary());
    screen.setIcon(launcher.getIcon(c));

    LauncherParameter[] params = launcher.getParameters();

    if (params != null) {
      for (LauncherParameter param : params) {
        // Build preference
        Preference pref = null;
        Class<? extends Preference> prefType = param.getPrefType();
        try {
          // Reflection needs a public constructor taking only a Context. Any exception falls back
          // to a plain Preference, which then skips the list setup below.
          pref = prefType.getConstructor(Context.class).newInstance(screen.getContext());
        } catch (Exception e) {
          pref = new Preference(screen.getContext());
        }
        pref.setTitle(param.getPrefTitle());
        pref.setSummary(param.getPrefSummary());
        pref.setDefaultValue(param.getPrefDefaultValue());
        pref.setKey(getPreferenceKey(launcher, param));

        // Entries and values come from the parameter and must line up index by index.
        if (pref instanceof ListPreference) {
          ListPreference listPref = (ListPreference) pref;
          listPref.setEntries(param.getPrefEntries());
          listPref.setEntryValues(param.getPrefValues());
        }

        screen.addPreference(pref);
      }
    } else {
      // Only null parameters reach this branch; an empty array adds no preferences and no
      // listener.
      screen.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

        @Override
        public boolean onPreferenceClick(Preference preference) {
          Toast.makeText(c, R.string.error_no_parameters, Toast.LENGTH_SHORT).show();
          return true;
        }
      });
    }
  }
}
