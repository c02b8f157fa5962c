/*
 * Builds an insert intent that opens a new calendar event with the selected text placed in one
 * event field, which the user picks from a list preference. The constructor reads the stored
 * choice once from the default shared preferences. onSharedPreferenceChanged rereads it, so later
 * buildIntent calls use the new field.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ExtraActivityLauncher;
import com.meldator.corp.copytools.launchers.LauncherParameter;
import com.meldator.corp.copytools.prefs.PreferenceScreenBuilder;

public class CalendarLauncher extends ExtraActivityLauncher implements SharedPreferences.OnSharedPreferenceChangeListener {

  /**
   * Extra name that receives the text: the stored list value, one of "title", "description" or
   * "eventLocation", falling back to "title".
   */
  private String eventField;

  public CalendarLauncher(Context c) {
    super("CALENDAR");
    actionTitle = R.string.launcher_cal_action_title;
    intentAction = Intent.ACTION_INSERT;

    prefTitle = R.string.launcher_cal_pref_title;
    prefSummary = R.string.launcher_cal_pref_desc;

    LauncherParameter fieldParam = new LauncherParameter("field", "field", R.string.launcher_cal_param_field_title,
        R.string.launcher_cal_param_field_desc, "title");
    fieldParam.setPrefEntries(R.array.launcher_cal_param_field_values);
    fieldParam.setPrefValues(new String[] {"title", "description", "eventLocation"});
    fieldParam.setPrefType(ListPreference.class);

    parameters = new LauncherParameter[] {fieldParam};

    // Get chosen parameters
    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
    // The key comes from getPreferenceKey, so it matches the key PreferenceScreenBuilder gives
    // this parameter's preference.
    eventField = sharedPref.getString(PreferenceScreenBuilder.getPreferenceKey(this, fieldParam), "title");
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    super.onSharedPreferenceChanged(prefs, key);
    LauncherParameter fieldParam = parameters[0];
    // Rereads on every change, whatever key changed; the parameter's default is also "title", so
    // both paths agree.
    eventField = prefs.getString(PreferenceScreenBuilder.getPreferenceKey(this, fieldParam),
        fieldParam.getPrefDefaultValue());
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    Intent i = super.buildIntent(c, value);
    i.setData(CalendarContract.Events.CONTENT_URI);
    // For example, with field "description" the text fills the event's description extra.
    i.putExtra(eventField, value);
    return i;
  }
}
