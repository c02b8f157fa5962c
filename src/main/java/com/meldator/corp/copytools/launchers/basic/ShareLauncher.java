/*
 * Sends the selected text through the system share chooser as plain text, and supplies its own
 * share icon.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ExtraActivityLauncher;

public class ShareLauncher extends ExtraActivityLauncher {

	public ShareLauncher() {
		super("SHARE");
		extraName = Intent.EXTRA_TEXT;
		intentAction = Intent.ACTION_SEND;

		actionTitle = R.string.launcher_share_action_title;

		prefTitle = R.string.launcher_share_pref_title;
		prefSummary = R.string.launcher_share_pref_desc;
	}

	@Override
	public Drawable getIcon(Context c) {
		return c.getResources().getDrawable(R.drawable.ic_action_share);
	}

	@Override
	public Intent buildIntent(Context c, String value) {
		Intent i = super.buildIntent(c, value);
		i.setType("text/plain");
		// Wrapping the send intent in a chooser makes the user pick a target each time, under the
		// share preference title.
		return Intent.createChooser(i, c.getResources().getText(R.string.launcher_share_pref_title));
	}
}
