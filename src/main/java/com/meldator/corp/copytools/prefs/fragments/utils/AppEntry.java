/*
 * Wraps one installed application for a picker list, keeping its ApplicationInfo and caching the
 * icon on the first getIcon call. Entries start active and are keyed by package name. getLabel and
 * toString stay null until loadLabel runs.
 */
package com.meldator.corp.copytools.prefs.fragments.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.drawable.Drawable;

public class AppEntry {

	private final Context context;

	private final ApplicationInfo mInfo;
	private String mLabel;
	private Drawable mIcon;
	private boolean mActive;
	private String mKey;

	public AppEntry(Context context, ApplicationInfo info) {
		this.context=context;
		mInfo = info;
		setActive(true);
		setKey(info.packageName);
	}

	public ApplicationInfo getApplicationInfo() {
		return mInfo;
	}

	public String getLabel() {
		return mLabel;
	}

	public Drawable getIcon() {
		if (mIcon == null) {
			mIcon = mInfo.loadIcon(context.getPackageManager());

		}
		return mIcon;
	}

	@Override
	public String toString() {
		return mLabel;
	}

	/**
	 * Only the first call sets the label, and later calls keep it even when given another prefix.
	 * A prefix "Work: " with the label "Mail" gives "Work: Mail". A null label falls back to the
	 * package name, without the prefix.
	 */
	public void loadLabel(Context context, CharSequence prefix) {
		if (mLabel == null) {
			CharSequence label = mInfo.loadLabel(context.getPackageManager());
			mLabel = label != null ? prefix+label.toString() : mInfo.packageName;
		}
	}
	public void loadLabel(Context context) {
		loadLabel(context, "");
	}

	public boolean isActive() {
		return mActive;
	}
	public void setActive(boolean flag) {
		mActive = flag;
	}

	public String getKey() {
		return mKey;
	}
	public void setKey(String key) {
		mKey = key;
	}
}
