/*
 * Opens a messaging app with the selected text as the message body. On KitKat and later it targets
 * the default SMS app with ACTION_SENDTO and no MIME type. On earlier versions, or if that lookup
 * throws SecurityException, it keeps ACTION_VIEW with the mms-sms type.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ExtraActivityLauncher;

public class SMSLauncher extends ExtraActivityLauncher {

  /**
   * Stays null unless the default SMS package was found; while null, no package is set and any
   * matching app may handle the intent.
   */
  private String intentPackage;
  private String intentType;

  @SuppressLint("NewApi")
  public SMSLauncher(Context c) {
    super("SMS");
    actionTitle = R.string.launcher_sms_action_title;
    intentAction = Intent.ACTION_VIEW;

    prefTitle = R.string.launcher_sms_pref_title;
    prefSummary = R.string.launcher_sms_pref_desc;

    intentType = "vnd.android-dir/mms-sms";

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      try {
        // Try to see if we can use special setup for KitKat (including Default SMS app changes)
        intentPackage = Telephony.Sms.getDefaultSmsPackage(c);
        intentAction = Intent.ACTION_SENDTO;
        // Cleared so buildIntent never calls setType here; Intent.setType clears data, which would
        // drop the sms: URI.
        intentType = null;
      } catch (SecurityException e) {
        // Stay on normal setup if there's any security exception issue
      }
    }
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    Intent i = super.buildIntent(c, value);

    if (intentPackage != null) {
      i.setPackage(intentPackage);
    }

    i.setData(Uri.parse("sms:"));
    // The "sms_body" extra carries the text that messaging apps prefill.
    i.putExtra("sms_body", value);
    if (intentType != null) {
      i.setType(intentType);
    }

    return i;
  }
}
