package com.meldator.corp.copytools.launchers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;

import com.meldator.corp.copytools.R;

import java.util.List;

/**
 * Une classe qui comprend toutes les informations nécessaires pour convertir un text
 * text en intent pour lancer application
 *
 */
public abstract class ActivityLauncher implements SharedPreferences.OnSharedPreferenceChangeListener {
	// Identifier
	protected String prefKey;
	// Icon
	protected Drawable icon;
	// Preference to use to collect resources
	protected String preferredIconPackage;
	// Utilisé par le menu
	protected int actionTitle;
	// Intent action (optional)
	protected String intentAction; 
	
	// The parameters that are used by this
	// launcher
	protected LauncherParameter parameters[];
	    
    // This launcher is active
    protected boolean isActive;
    
    // For the preference Activity
    protected int prefTitle;
    protected int prefSummary;

    // Libellé de l'application estimé
    protected String appName;
    
    public ActivityLauncher(String pkey) {
    	prefKey = pkey;
    }
    
    public boolean isActive() {
    	return isActive;
    }
    
    public void setActive(boolean active) {
        isActive = active;
    }
    
    /**
     * Unlike getAppName, the context is not checked here. It must be non-null until the icon has
     * been loaded once.
     */
    public Drawable getIcon(Context c) {
        // Load it if needed
    	if (icon == null) {
    		discoverLauncherResources(c);
    	}
    	return icon;
    }
    
    /**
     * Returns null when nothing has been loaded yet and no context is given.
     */
    public String getAppName(Context c) {
    	// Load it if needed
    	if (appName == null && c != null) {
    		discoverLauncherResources(c);
    	}
    	return appName;
    }

    /**
     * Return the ressource id that represents the "menu_action"
     * @return
     */
    public int getActionTitle() {
    	return actionTitle;
    }
    
    /**
     * Return the title that will be used for "menu_action".
     * 
     * if actionTitle has been found, then return null : the ressource id should be used
     * 
     * else use the title of the application 
     * 
     * @param c
     * @return
     */
    public String getActionTitleString(Context c) {
    	// Returns null whenever actionTitle holds a resource id, and callers then use
    	// getActionTitle(). With 0 it falls back to the application label, which stays null if c
    	// is null.
    	String title = null;
    	if  (actionTitle == 0) {
    		if (appName == null && c != null) {
    			discoverLauncherResources(c);
    		}
    		title = appName;
    	}
    	return title;
    }
    
    public int getPrefSummary() {
    	return prefSummary;
    }
    
    public int getPrefTitle() {
    	return prefTitle;
    }
    
    /**
     * Retourne le titre de la préférence
     * 
     * retourne le string si le titre par defaut a été determiné par les libelles de la ressource
     * 
     * sinon retourne null et utilise le libelle defini par getPrefTitle
     * 
     * @param c
     * @return
     */
    public String getPrefTitleString(Context c) {
    	String title = null;
    	// Same rule as getActionTitleString: null means prefTitle is a resource id; 0 means use
    	// the application label.
    	if  (prefTitle == 0) {
    		if (appName == null && c != null) {
    			discoverLauncherResources(c);
    		}
    		title = appName;
    	}
    	return title;
    }
    
    public String getPrefKey() {
    	return prefKey;
    }
    
    public LauncherParameter[] getParameters() {
   		return parameters;
    }
    
    public abstract Intent buildIntent(Context c, String mainValue);

    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    	if (getPrefKey().equals(key)) {
    		// Defaults to true, matching LaunchersDictionnary.addLauncher, so a launcher with no
    		// stored value counts as active.
    		boolean active = sharedPreferences.getBoolean(key, true);
    		setActive(active);
    	}
        
    }
    
    /**
     * A null isActive leaves the current active state untouched. Resources are loaded in either
     * case.
     */
    public void loadLauncherData(Context c, Boolean isActive) {
        if (isActive != null) {
            setActive(isActive);
        }
        
        discoverLauncherResources(c);
    }

    /**
     * Fills icon and appName only while they are still null, so a value already set is never
     * replaced. The intent is built with an empty main value, so buildIntent must accept "".
     */
    protected void discoverLauncherResources(Context c) {
    	Intent launcherIntent = buildIntent(c, "");
        
        PackageManager pM = c.getPackageManager();
        
        // Get the resolver for this intent (should automatically be the right intent with a nice icon depending on what the user has defined)
        // Note that there is "always" a resolver defined by android (chosser)
        ResolveInfo info = pM.resolveActivity(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
        // A match in the "android" package is the system chooser, not a real handler, so it is
        // treated like no match.
        if (info == null || "android".equals(info.activityInfo.packageName)) {
            // No default intent... list all the possibilities
            List<ResolveInfo> infos = pM.queryIntentActivities(launcherIntent, PackageManager.MATCH_DEFAULT_ONLY);
            if (infos.size() > 0) {
                // The first match is kept unless preferredIconPackage appears among the matches.
                info = infos.get(0);
                // Try to collect the preferredIconPackage from the list
                if (preferredIconPackage != null) {
                	for (ResolveInfo inf : infos) {
                		if (inf.activityInfo != null && preferredIconPackage.equals(inf.activityInfo.packageName)) {
                			info = inf;
                			break;
                		}
                	}
                }
            }
        }
        // Collect icon data
        if (icon == null) {
	        if (info == null) {
	            icon = c.getResources().getDrawable(R.drawable.launcher_icon_default);
	        } else {
	            icon = info.loadIcon(pM);
	        }
        }
        // Collect app name
        if (appName == null) {
	        if (info == null) {
	            // Fallback label when no activity handles the intent. The default icon is the
	            // matching fallback.
	            appName = "UNKNOWN APP";
	        } else {
	            appName = info.loadLabel(pM).toString();
	        }
        }
    }
}
