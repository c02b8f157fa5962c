/*
 * Builds the list of apps a user can pick from to create custom launchers, and reads and stores
 * which ones are chosen. loadLaunchers queries the PackageManager twice. First, apps that handle a
 * plain-text ACTION_SEND become share entries. Then, launchable apps not already listed become
 * open entries with a prefixed label. Each group is filtered by the search text and sorted by
 * label on its own. Entries are marked active when their key is in the "CUSTOM_LAUNCHERS"
 * preference set read by getActiveLauncherKeys, and saveValues hands the chosen keys to
 * CustomLaunchersDictionnary.
 */
package com.meldator.corp.copytools.prefs.fragments.custom;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.custom.CustomLaunchersDictionnary;
import com.meldator.corp.copytools.launchers.custom.CustomOpenLauncher;
import com.meldator.corp.copytools.launchers.custom.CustomShareLauncher;
import com.meldator.corp.copytools.prefs.fragments.utils.AppChooserListFragment;
import com.meldator.corp.copytools.prefs.fragments.utils.AppEntry;
import com.meldator.corp.copytools.prefs.fragments.utils.AppListLoader;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CustomLauncherCreatorFragment extends AppChooserListFragment {
	public static final String FRAGMENT_TAG="CUSTOM_LAUNCHERS_FRAGMENT_TAG";
	
	public CustomLauncherCreatorFragment() {
		// Hands the screen title and the layout used for each app row to AppChooserListFragment.
		super(R.string.customlaunchers_add_title, R.layout.app_entry_row);
	}
	
	public static CustomLauncherCreatorFragment newInstance() {
		return new CustomLauncherCreatorFragment();
	}

	@Override
	public void saveValues(Set<String> values) {
		// Passes the chosen key set to CustomLaunchersDictionnary, which stores it.
		CustomLaunchersDictionnary.saveCustomLauncherList(getActivity(), values);
		
	}

	@Override
	public Set<String> getActiveLauncherKeys() {
		SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(getActivity());
		
		// Copied into a fresh set because the set returned by getStringSet must not be changed in
		// place; when the preference is absent the set is empty and no entry is marked active.
		Set<String> activeLaunchers=new HashSet<String>();
					
        activeLaunchers.addAll(sharedPref.getStringSet("CUSTOM_LAUNCHERS", new HashSet<String>()));
        return activeLaunchers;
	}

	@Override
	public List<AppEntry> loadLaunchers(AppListLoader loader, String searchQuery, Set<String> activeLaunchers) {
		Intent shareIntent=new Intent();
    	shareIntent.setAction(Intent.ACTION_SEND);
    	shareIntent.setType("text/plain");
		
		Context context=loader.getContext();
		PackageManager pM=loader.getPackageManager();
		
		// First pass: apps that accept plain-text shares become entries keyed by
		// CustomShareLauncher.
		List<ResolveInfo> shareApps = pM.queryIntentActivities(shareIntent, 0);
		
		List<String> addedPackages=new ArrayList<String>();
		List<AppEntry> entries=new ArrayList<AppEntry>();
		
		if (shareApps != null) {
			for (ResolveInfo resolveInfo : shareApps) {
				ApplicationInfo aInfo = resolveInfo.activityInfo.applicationInfo;
				String pckgName=aInfo.packageName;
				
				// A package is recorded only when its entry passes the filter, so a package
				// dropped here can still appear below as an open entry if its prefixed label
				// matches the query.
				if (!addedPackages.contains(pckgName)) {
					String lKey=CustomShareLauncher.getLauncherKey(pckgName);
					
					AppEntry entry=new AppEntry(context, aInfo);
					entry.setKey(lKey);
					entry.setActive(activeLaunchers.contains(lKey));
					entry.loadLabel(context);
					
					if (matchesQuery(searchQuery, entry)) {
						entries.add(entry);
						addedPackages.add(pckgName);
					}
				}
			}
			Collections.sort(entries, ALPHA_COMPARATOR);
		}
		
		// Second pass: launchable apps not already listed get CustomOpenLauncher keys and a label
		// of the open prefix plus a space, e.g. a prefix "Open" and app "Notes" give "Open Notes".
		shareIntent=new Intent(Intent.ACTION_MAIN, null);
		shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		List<ResolveInfo> allActivities = pM.queryIntentActivities(shareIntent, 0);
		List<AppEntry> otherEntries=new ArrayList<AppEntry>();
		
		if (allActivities != null) {
			CharSequence openPrefix=context.getText(R.string.customlaunchers_open_prefix) + " ";
			for (ResolveInfo resolveInfo : allActivities) {
				ApplicationInfo aInfo= resolveInfo.activityInfo.applicationInfo;
				String pckgName=aInfo.packageName;
				
				if (!addedPackages.contains(pckgName)) {
					String lKey=CustomOpenLauncher.getLauncherKey(pckgName);
					AppEntry entry=new AppEntry(context, aInfo);
					entry.setKey(lKey);
					entry.setActive(activeLaunchers.contains(lKey));
					entry.loadLabel(context, openPrefix);

					
					if (matchesQuery(searchQuery, entry)) {
						otherEntries.add(entry);
						addedPackages.add(pckgName);
					}
					
				}
			}
		}
		
		// Sorting each group separately keeps all share entries ahead of all open entries instead
		// of interleaving them alphabetically.
		Collections.sort(otherEntries, ALPHA_COMPARATOR);
		
		entries.addAll(otherEntries);
		
		return entries;
	}


	
	/**
	 * A null or empty query keeps every entry; otherwise it is a lower-cased substring test, so
	 * the query "OTE" keeps the label "Notes".
	 */
	private boolean matchesQuery(String query, AppEntry entry) {
		return query == null || "".equals(query) || 
				 entry.getLabel().toLowerCase().contains(query.toLowerCase());
	}
	
	/**
	 * Collator orders labels by the default locale's rules rather than by raw character codes.
	 */
	public static final Comparator<AppEntry> ALPHA_COMPARATOR =new Comparator<AppEntry>() {
		private final Collator sCollator = Collator.getInstance();
		@Override
		public int compare(AppEntry object1, AppEntry object2) {
			return sCollator.compare(object1.getLabel(), object2.getLabel());
		}
	};
}
