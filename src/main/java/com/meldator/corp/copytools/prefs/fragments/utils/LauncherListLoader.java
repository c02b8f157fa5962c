/*
 * Loader for ActivityLauncher lists that caches each result and delivers it again on start. It
 * reloads only when no result is cached or the content has changed, and a reset clears the cache.
 */
package com.meldator.corp.copytools.prefs.fragments.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.meldator.corp.copytools.launchers.ActivityLauncher;

import java.util.List;

public abstract class LauncherListLoader extends AsyncTaskLoader<List<ActivityLauncher>> {
	List<ActivityLauncher> mLaunchers;

	public LauncherListLoader(Context context) {
		super(context);
	}

	@Override public void deliverResult(List<ActivityLauncher> apps) {
		mLaunchers = apps;
		if (isStarted()) super.deliverResult(apps);
	}

	@Override protected void onStartLoading() {
		if (mLaunchers != null)	deliverResult(mLaunchers);
		// forceLoad runs after the cached delivery, so the old list shows until the fresh one
		// arrives.
		if (takeContentChanged() || mLaunchers == null)	forceLoad();
	}

	@Override protected void onStopLoading() {
		cancelLoad();
	}

	@Override protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mLaunchers != null) mLaunchers = null;
	}
}
