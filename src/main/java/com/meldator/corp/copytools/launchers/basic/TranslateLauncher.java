/*
 * Builds an ACTION_VIEW intent that opens a translation web page for the copied value, with the
 * target language as a second query parameter. The language is a list preference; the constructor
 * reads its stored value once into targetLanguage, onSharedPreferenceChanged reads it again after
 * preference changes, and buildIntent passes the cached value, so building an intent never reads
 * preferences.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.launchers.LauncherParameter;
import com.meldator.corp.copytools.launchers.UriActivityLauncher;
import com.meldator.corp.copytools.prefs.PreferenceScreenBuilder;

/**
 * Opens a translation web page for the value, into the language the user chooses.
 */
public class TranslateLauncher extends UriActivityLauncher {

  /**
   * Cache of the chosen language code, filled in the constructor and refreshed on preference
   * changes.
   */
  private String targetLanguage;

  public TranslateLauncher(Context c) {
    super(LaunchersDictionnary.KEY_TRANSLATER);
    actionTitle = R.string.launcher_translate_action_title;
    intentAction = Intent.ACTION_VIEW;

    prefTitle = R.string.launcher_translate_pref_title;
    prefSummary = R.string.launcher_translate_pref_desc;

    // "tl" is the query name the value is sent under, and "en" is the default used until the user
    // picks another language.
    LauncherParameter languageParam = new LauncherParameter("tl", "language",
        R.string.launcher_translate_param_language_title, R.string.launcher_translate_param_language_desc, "en");
    languageParam.setPrefEntries(R.array.launcher_translate_param_language_entries);
    // Labels come from one array resource and stored values from another, so the list shows names
    // while saving the codes.
    languageParam.setPrefValues(c.getResources().getStringArray(R.array.launcher_translate_param_language_values));
    languageParam.setPrefType(ListPreference.class);

    // Gives "https://translate.google.com/?text=PARAM_0&tl=PARAM_1"
    setURI("https://translate.google.com/", "text", new LauncherParameter[] {languageParam});

    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
    // Same key helper and same "en" fallback as the refresh below, so a language chosen before the
    // launcher was created is picked up here.
    targetLanguage = sharedPref.getString(PreferenceScreenBuilder.getPreferenceKey(this, languageParam), "en");
  }

  @Override
  public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
    super.onSharedPreferenceChanged(prefs, key);
    LauncherParameter languageParam = parameters[0];
    // Runs on any key, not only the language one, and falls back to the parameter's default when
    // nothing is stored.
    targetLanguage = prefs.getString(PreferenceScreenBuilder.getPreferenceKey(this, languageParam),
        languageParam.getPrefDefaultValue());
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    // The cached language fills the single parameter slot, in the order the parameters were given
    // to setURI.
    return buildIntent(value, new String[] {targetLanguage});
  }
}
