/*
 * Stores the launcher display order as one string of keys joined with "#", and turns that string
 * back into a map from key to position.
 */
package com.meldator.corp.copytools.prefs;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceScreen;

import com.meldator.corp.copytools.R;

import java.util.HashMap;
import java.util.Map;

public class OrderPreference extends Preference {

  public static final String PREF_ORDER_KEY = "launchers_order";

  private static final String KEY_SEPARATOR = "#";

  public OrderPreference(Context c) {
    super(c, null);
    setTitle(R.string.main_pref_display_params_title);
    setKey(PREF_ORDER_KEY);
  }

  // Returns true if the order was persisted
  public boolean savePositionsFromScreen(PreferenceScreen screen, int startPosition) {
    StringBuilder builder = new StringBuilder();
    for (int i = startPosition; i < screen.getPreferenceCount(); i++) {
      LauncherSwitchPreference pref = (LauncherSwitchPreference) screen.getPreference(i);
      if (pref.shouldBeCountedInOrderList()) {
        if (builder.length() > 0) {
          builder.append(KEY_SEPARATOR);
        }
        builder.append(pref.getKey());
      }
    }
    return persistString(builder.toString());
  }

  public static Map<String, Integer> convertToPositions(String prefValue) {
    Map<String, Integer> map = new HashMap<String, Integer>();
    // For example, "A#C" maps A to 0 and C to 1. An empty string yields one entry, "" at 0. For a
    // duplicate key, the last index wins.
    String[] positions = prefValue.split(KEY_SEPARATOR);
    for (int i = 0; i < positions.length; i++) {
      map.put(positions[i], i);
    }
    return map;
  }
}
