/*
 * Builds a launch intent that carries the text as one string extra, with an optional action;
 * subclasses set intentAction and extraName, and leaving either null omits it.
 */
package com.meldator.corp.copytools.launchers;

import android.content.Context;
import android.content.Intent;

/**
 * Mets des extras dans l'intent
 *
 */
public abstract class ExtraActivityLauncher extends ActivityLauncher {
	// Extra name
	protected String extraName;

    public ExtraActivityLauncher(String pkey) {
		super(pkey);
	}

	public Intent buildIntent(Context c, String MainValue) {
    	Intent intent = new Intent();
    	
        if (intentAction != null) {
        	intent.setAction(intentAction);
        }
    	if (extraName != null) {
    		intent.putExtra(extraName, MainValue);
    	}
    	
    	return intent;
    }
    
}
