/*
 * Opens a mail composer with the selected text as the body, followed by a signature line built
 * from two string resources and a link.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableStringBuilder;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ExtraActivityLauncher;

public class EmailLauncher extends ExtraActivityLauncher {

  public EmailLauncher() {
    super("EMAIL");
    actionTitle = R.string.launcher_email_action_title;

    prefTitle = R.string.launcher_email_pref_title;
    prefSummary = R.string.launcher_email_pref_desc;

    intentAction = Intent.ACTION_SENDTO;
    extraName = Intent.EXTRA_TEXT;
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    // Signature: two blank lines, a dashed rule, the "sent by" text, a space, the link label and
    // the URL.
    String emailSignature = "\n\n------------------\n" + c.getResources().getString(R.string.launcher_email_sent_by)
        + " " + c.getResources().getString(R.string.launcher_email_link) + " - http://share-link.example";

    SpannableStringBuilder descriptionBuilder = SpannableStringBuilder.valueOf(value);
    descriptionBuilder.append(emailSignature);

    Intent intent = super.buildIntent(c, descriptionBuilder.toString());
    // Empty mailto: data with ACTION_SENDTO limits matching to email apps.
    intent.setData(Uri.parse("mailto:"));

    return intent;
  }
}
