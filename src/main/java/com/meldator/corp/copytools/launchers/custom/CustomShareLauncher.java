/*
 * Shares the selected text as plain text directly to one app, named by the package after
 * "MYSHARE|" in the launcher's key, rather than through a chooser.
 */
package com.meldator.corp.copytools.launchers.custom;

import android.content.Context;
import android.content.Intent;

import com.meldator.corp.copytools.launchers.ExtraActivityLauncher;

public class CustomShareLauncher extends ExtraActivityLauncher implements CustomLaunchersDictionnary.CustomLauncher {

  public static final String LAUNCHER_TYPE = "MYSHARE|";

  public static String getLauncherKey(String pckgName) {
    return LAUNCHER_TYPE + pckgName;
  }

  public static String getPackageNameFromKey(String key) {
    // Strips the prefix, e.g. "MYSHARE|com.x.app" gives "com.x.app"; the key must start with it.
    return key.substring(LAUNCHER_TYPE.length());
  }

  public CustomShareLauncher(String key) {
    super(key);
    extraName = Intent.EXTRA_TEXT;
    intentAction = Intent.ACTION_SEND;
  }

  @Override
  public String getPrefTitleString(Context c) {
    return getActionTitleString(c);
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    Intent i = super.buildIntent(c, value);
    // Setting the package limits the ACTION_SEND intent to that single app.
    i.setPackage(getPackageNameFromKey(prefKey));
    i.setType("text/plain");
    return i;
  }
}
