/*
 * Starts a web search for the selected text through ACTION_WEB_SEARCH, passing it as the search
 * query extra.
 */
package com.meldator.corp.copytools.launchers.basic;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ActivityLauncher;

public class SearchLauncher extends ActivityLauncher {

  public SearchLauncher() {
    super("SEARCH");
    actionTitle = R.string.launcher_search_action_title;
    intentAction = Intent.ACTION_WEB_SEARCH;

    prefTitle = R.string.launcher_search_pref_title;
    prefSummary = R.string.launcher_search_pref_desc;
  }

  @Override
  public Intent buildIntent(Context c, String value) {
    // Builds a fresh intent instead of calling super.buildIntent, so only the action and the query
    // extra are set.
    Intent intent = new Intent();
    intent.setAction(intentAction);
    intent.putExtra(SearchManager.QUERY, value);
    return intent;
  }
}
