package com.meldator.corp.copytools.launchers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.basic.CalendarLauncher;
import com.meldator.corp.copytools.launchers.basic.EmailLauncher;
import com.meldator.corp.copytools.launchers.basic.SMSLauncher;
import com.meldator.corp.copytools.launchers.basic.SearchLauncher;
import com.meldator.corp.copytools.launchers.basic.ShareLauncher;
import com.meldator.corp.copytools.launchers.basic.TranslateLauncher;
import com.meldator.corp.copytools.launchers.custom.CustomLaunchersDictionnary;
import com.meldator.corp.copytools.prefs.OrderPreference;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Dictionnary of all available launchers
 *
 */
public class LaunchersDictionnary {
	public static final String KEY_DIAL = "DIAL";
    public static final String KEY_MAPS = "MAPS";
    public static final String KEY_SEARCH = "SEARCH";
    public static final String KEY_SMS = "SMS";
    public static final String KEY_EMAIL = "EMAIL";
    public static final String KEY_SHARE = "SHARE";
    public static final String KEY_TRANSLATER = "TRANSLATE";
    public static final String KEY_WAZE = "WAZE";
    public static final String KEY_CALENDAR = "CALENDAR";

	// List<ActivityLauncher>
	private static List<ActivityLauncher> launchers = null;
	// Map<Key, Position>
	private static Map<String, Integer> launcherPositions = null;
    
    private static boolean init = false;
    
    /**
     * The lists are built once and reused until invalidateLaunchers() clears the flag. The next
     * access then rebuilds everything from preferences.
     */
    private static void initDictionnary(Context c) {
    	if (!init) {
            Log.d("copytools", "Launchers recollected");
    		launchers = new ArrayList<ActivityLauncher>();
    		launcherPositions = new HashMap<String, Integer>();
    		// Add existing launchers
            // DIAL
            UriActivityLauncher dialLauncher = new UriActivityLauncher(KEY_DIAL);
            dialLauncher.actionTitle = R.string.launcher_dial_action_title; 
            dialLauncher.intentAction = Intent.ACTION_VIEW;
            dialLauncher.prefTitle = R.string.launcher_dial_pref_title;
            dialLauncher.prefSummary = R.string.launcher_dial_pref_desc;
            dialLauncher.setBasicURI("tel");
            // Built-ins are added in this fixed order, which stays the display order when no
            // "launchers_order" value is stored.
            addLauncher(c, dialLauncher);
            
            // Maps
            UriActivityLauncher geoLauncher = new UriActivityLauncher(KEY_MAPS);
            geoLauncher.actionTitle = R.string.launcher_maps_action_title;
            geoLauncher.intentAction = Intent.ACTION_VIEW;
            // Register it as google maps for icon purpose
            geoLauncher.preferredIconPackage = "com.google.android.apps.maps";
            geoLauncher.prefTitle = R.string.launcher_maps_pref_title;
            geoLauncher.prefSummary = R.string.launcher_maps_pref_desc;
            geoLauncher.setURI("geo:0,0", "q");
            addLauncher(c, geoLauncher);

            // Search
            SearchLauncher searchLauncher = new SearchLauncher();
            addLauncher(c, searchLauncher);

            // SMS
            SMSLauncher smsLauncher = new SMSLauncher(c);
            addLauncher(c, smsLauncher);

            ActivityLauncher emailLauncher = new EmailLauncher();
            addLauncher(c, emailLauncher);

            ShareLauncher shareLauncher = new ShareLauncher();
            addLauncher(c, shareLauncher);

            TranslateLauncher translateLauncher = new TranslateLauncher(c);
            addLauncher(c, translateLauncher);

            ActivityLauncher calLauncher = new CalendarLauncher(c);
            addLauncher(c, calLauncher);
            // Inflate custom launchers
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);


            Set<String> customLaunchers = sharedPref.getStringSet("CUSTOM_LAUNCHERS", null);
            if (customLaunchers != null) {
	            for (String key : customLaunchers) {
	            	// Custom launchers are added after every built-in. Disabled ones are skipped
	            	// entirely, not kept as inactive entries.
	            	addLauncher(c, CustomLaunchersDictionnary.createCustomLauncher(key), true);
	            }
            }
            // Now handle the order
            String orderString = sharedPref.getString("launchers_order", null);
            // Reordering must come after every addLauncher call, because positions are recomputed
            // from the final list.
            reorderLaunchers(orderString);

    		init = true;
    	}
    }
    
    /**
     * Only the flag is reset; the old lists remain until the next access rebuilds them.
     */
    public static void invalidateLaunchers() {
        init = false;
    }

    public static List<ActivityLauncher> getAllLaunchers(Context c) {
    	initDictionnary(c);
    	return launchers;
    }
    
    public static List<ActivityLauncher> getActiveLaunchers(Context c) {
    	initDictionnary(c);
    	List<ActivityLauncher> activeLaunchers = new ArrayList<ActivityLauncher>();
    	for (ActivityLauncher l : launchers) {
    		if (l.isActive()) {
    			activeLaunchers.add(l);
    		}
    	}
    	return activeLaunchers;
    }

    private static void addLauncher(Context c, ActivityLauncher l) {
    	addLauncher(c, l, false);
    }
    
    /**
     * Add a new launcher in the list
     * @param c
     * @param l
     * @param isCustom
     */
    private static void addLauncher(Context c, ActivityLauncher l, boolean isCustom) {
    	SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(c);
        // Defaults to true: a launcher with no stored preference counts as active.
        boolean isActive = sharedPref.getBoolean(l.getPrefKey(), true);
        l.setActive(isActive);
        // If custom, add only if enabled
        if (! isCustom || isActive) {
            launchers.add(l);
            // The position is the index just appended. It stays valid until reorderLaunchers sorts
            // the list.
            launcherPositions.put(l.getPrefKey(), launchers.size()-1);
        }
    }

    public static ActivityLauncher getLauncher(Context c, String key) {
    	initDictionnary(c);
    	Integer position = launcherPositions.get(key);
    	return (position == null) ? null : launchers.get(position);
    }
    
    public static String[] getAvailableLauncherKeys(Context c) {
    	initDictionnary(c);
    	// Includes inactive built-ins but only enabled custom launchers, since disabled custom
    	// ones are never added.
    	return launcherPositions.keySet().toArray(new String[0]);
    }

    /**
     * Put the launchers in the right order after the "launchers order" has changed
     * This will manage preference change and deleted launcher, order by value calculation
     * @param orderString The preference value sent by OrderPreference
     */
    private static void reorderLaunchers(String orderString) {
    	// With a null order the insertion order and its positions are kept as they are.
    	if (orderString != null) {
    		// A new order has been specified, take care of it (multiple use case to consider)
    		// First, convert the OrderPreference return value to a dictionnary of positions
    		final Map<String, Integer> newPositions = OrderPreference.convertToPositions(orderString);
    		final int launchersCount = launchers.size();
    		// Sort launchers with the new positions, if a value is missing in the dictionnary, set its position to the end
    		Collections.sort(launchers, new Comparator<ActivityLauncher>() {

				public int compare(ActivityLauncher lhs, ActivityLauncher rhs) {
					Integer leftPos = newPositions.get(lhs.getPrefKey());
					// Keys absent from the order sort at launchersCount, after every listed one.
					// Collections.sort is stable, so they keep their relative order. Example:
					// three launchers with A=0 and C=1 listed and B missing; B gets 3, giving A,
					// C, B.
					if (leftPos == null) leftPos = launchersCount;
					Integer rightPos = newPositions.get(rhs.getPrefKey());
					if (rightPos == null) rightPos = launchersCount;
					
					return leftPos.compareTo(rightPos);
				} 		
    		});
        	// Now the list have the right order, recalculate the launcher positions
    		// from their index in the list; keys of deleted launchers are dropped
        	newPositions.clear();
        	for (int i = 0; i < launchers.size(); i++) {
        		newPositions.put(launchers.get(i).getPrefKey(), i);
        	}
        	launcherPositions = newPositions;
    	}
    }

    public static void dispatchSharedPreferencesChange(Context c, SharedPreferences prefs, String key) {
        // Change the order in the launcher list
        if ("launchers_order".equals(key)) {
            String orderString = prefs.getString(key, null);
            reorderLaunchers(orderString);
        } else {
        	// First... Try to see if it's a parameter change
        	// If so, take only the launcher id for research
        	String launcherKey;
        	// Parameter keys take the form "<launcherKey>_<name>", so "MAPS_x" is routed to
        	// "MAPS". A key with no "_", or one starting with "_", is used whole.
        	int delimiterIndex = key.indexOf("_");
        	if (delimiterIndex > 0) {
        		launcherKey = key.substring(0, delimiterIndex);
        	} else {
        		launcherKey = key;
        	}
	        // getLauncher may rebuild the dictionary first if it was invalidated.
	        ActivityLauncher l = getLauncher(c, launcherKey);
	        if (l != null && l instanceof SharedPreferences.OnSharedPreferenceChangeListener) {
	        	l.onSharedPreferenceChanged(prefs, key);
	        }
        }
    }
}
