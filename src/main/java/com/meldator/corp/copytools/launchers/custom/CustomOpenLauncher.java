/*
 * Launcher that opens the app whose package name follows "MYOPEN|" in its key. Its title is a
 * shared localized prefix plus the parent's title, and the preference title reuses that string.
 */
package com.meldator.corp.copytools.launchers.custom;

import android.content.Context;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.SimplePackageLauncher;

public class CustomOpenLauncher extends SimplePackageLauncher implements CustomLaunchersDictionnary.CustomLauncher {

  public static final String LAUNCHER_TYPE = "MYOPEN|";

  public static String getLauncherKey(String pckgName) {
    return LAUNCHER_TYPE + pckgName;
  }

  public static String getPackageNameFromKey(String key) {
    // Strips the prefix, e.g. "MYOPEN|com.x.app" gives "com.x.app"; the key must start with it.
    return key.substring(LAUNCHER_TYPE.length());
  }

  /**
   * Static, so it is loaded once and shared by every instance; it stays null until
   * discoverLauncherResources runs with a non-null context.
   */
  private static CharSequence prefix;

  public CustomOpenLauncher(String key) {
    super(key, getPackageNameFromKey(key));
  }

  @Override
  public String getPrefTitleString(Context c) {
    return getActionTitleString(c);
  }

  @Override
  protected void discoverLauncherResources(Context c) {
    super.discoverLauncherResources(c);
    if (prefix == null && c != null) {
      prefix = c.getText(R.string.customlaunchers_open_prefix);
    }
  }

  @Override
  public String getActionTitleString(Context c) {
    return prefix + " " + super.getActionTitleString(c);
  }
}
