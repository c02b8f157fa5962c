package com.meldator.corp.copytools.launchers;

import android.content.Context;
import android.content.Intent;

/**
 * Une classe qui va directement lance le package demandé
 *
 */
public class SimplePackageLauncher extends ActivityLauncher {
	
	// Le package à lancer
    private String packageName;

    public SimplePackageLauncher(String pkey, String pckgName) {
		super(pkey);
		this.packageName = pckgName;
	}

	/**
	 * The package name also serves as the preference key.
	 */
	public SimplePackageLauncher(String pckgName) {
		this(pckgName, pckgName);
	}

	private String getPackageName() {
        return packageName;
    }

	/**
	 * MainValue is ignored; this only opens the package. getLaunchIntentForPackage returns null
	 * when the package has no launch activity.
	 */
	public Intent buildIntent(Context c, String MainValue) {
    	return c.getPackageManager().getLaunchIntentForPackage(getPackageName());
    }
}
