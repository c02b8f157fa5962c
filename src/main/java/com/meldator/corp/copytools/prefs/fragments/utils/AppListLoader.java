/*
 * Base loader that lists AppEntry objects in the background, with subclasses supplying
 * loadInBackground. It caches the last delivered list, so a restart hands that list back at once.
 * A new load runs only when no list is cached or the content has changed, and a reset drops the
 * cache.
 */
package com.meldator.corp.copytools.prefs.fragments.utils;

import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.pm.PackageManager;

import com.meldator.corp.copytools.settings.apps.picker.PickerHost;

import java.util.List;

public abstract class AppListLoader extends AsyncTaskLoader<List<AppEntry>> implements PickerHost {

	private PackageManager mPm;
	List<AppEntry> mLaunchers;

	public AppListLoader(Context context) {
		super(context);
		mPm = context.getPackageManager();
	}

	public PackageManager getPackageManager() {
		return mPm;
	}

	@Override public void deliverResult(List<AppEntry> apps) {

		// Cached even while stopped, so onStartLoading can deliver it again.
		mLaunchers = apps;

		if (isStarted())
			// If the Loader is currently started, we can immediately
			// deliver its results.
			super.deliverResult(apps);
	}


	@Override protected void onStartLoading() {
		if (mLaunchers != null) {
			deliverResult(mLaunchers);
		}
		if (takeContentChanged() || mLaunchers == null) {
			forceLoad();
		}
	}

	@Override protected void onStopLoading() {
		cancelLoad();
	}

	@Override protected void onReset() {
		super.onReset();
		onStopLoading();
		if (mLaunchers != null) {
			mLaunchers = null;
		}
	}

}
