/*
 * Builds the add-to-blacklist picker from every app with a launcher activity and maps the picker's
 * selection back onto two preference string sets, "BLACKLIST_APPS" and "BLACKLIST_SERVICES".
 * loadEntries queries the package manager, keeps one entry per package, and checks the entries
 * already on either list. It then drops entries whose label does not match the search term and
 * sorts the rest by locale-aware label order. loadBlacklist reports the union of both sets as the
 * current selection, and saveBlacklist splits a new selection back into the two sets.
 */
package com.meldator.corp.copytools.settings.blacklist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.settings.apps.picker.AppEntry;
import com.meldator.corp.copytools.settings.apps.picker.AppInfo;
import com.meldator.corp.copytools.settings.apps.picker.AppListFragment;
import com.meldator.corp.copytools.settings.apps.picker.PickerHost;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlacklistChooserFragment extends AppListFragment {
    public static final String FRAGMENT_TAG = "BLACKLIST_CHOOSER_FRAGMENT_TAG";

    public static BlacklistChooserFragment createInstance() {
        return new BlacklistChooserFragment();
    }

    public BlacklistChooserFragment() {
        super(R.string.blacklist_add_title, R.layout.app_entry_row);
    }

    /**
     * Rebuilds both sets from scratch, so a package missing from newBlacklist is removed from both
     * lists.
     */
    @Override
    public void saveBlacklist(Set<String> newBlacklist) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        Set<String> appBlacklist = prefs.getStringSet("BLACKLIST_APPS", new HashSet<String>());
        Set<String> serviceBlacklist = prefs.getStringSet("BLACKLIST_SERVICES", new HashSet<String>());

        Set<String> newAppBlacklist = new HashSet<String>();
        Set<String> newServiceBlacklist = new HashSet<String>();

        // Newly selected apps go into both lists; already listed apps keep their settings
        for(String item: newBlacklist) {
            // Example: stored apps={a}, services={b}, selection={a,b,c} gives apps={a,c} and
            // services={b,c}. Here a stays app-only, b stays service-only, and the new c goes into
            // both.
            if(serviceBlacklist.contains(item)) {
                newServiceBlacklist.add(item);
                if(appBlacklist.contains(item)) {
                    newAppBlacklist.add(item);
                }
            } else {
                if(!appBlacklist.contains(item)) {
                    newServiceBlacklist.add(item);
                }
                newAppBlacklist.add(item);
            }
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet("BLACKLIST_APPS", newAppBlacklist);
        editor.putStringSet("BLACKLIST_SERVICES", newServiceBlacklist);
        editor.commit();
    }

    /**
     * Copies both stored sets into a fresh set, so the sets returned by getStringSet are never
     * modified.
     */
    @Override
    public Set<String> loadBlacklist() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        Set<String> blacklist = new HashSet<String>();

        blacklist.addAll(prefs.getStringSet("BLACKLIST_APPS", new HashSet<String>()));
        blacklist.addAll(prefs.getStringSet("BLACKLIST_SERVICES", new HashSet<String>()));

        return blacklist;
    }

    /**
     * Lists activities matching ACTION_MAIN with CATEGORY_LAUNCHER, so apps without a launcher
     * icon never appear in the picker.
     */
    @Override
    public List<AppEntry> loadEntries(PickerHost host, String searchTerm, Set<String> currentBlacklist) {
        List<String> loadedPackages = new ArrayList<String>();
        List<AppEntry> entries = new ArrayList<AppEntry>();
        Context ctx = host.getContext();

        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> appIntents = host.getPackageManager().queryIntentActivities(i, 0);

        // A null result is treated as no apps, which yields an empty list.
        if(appIntents == null) {
            appIntents = new ArrayList<ResolveInfo>();
        }

        for(ResolveInfo resInfo:appIntents) {
            String packageName = resInfo.activityInfo.packageName;
            // An app can expose several launcher activities, and loadedPackages keeps a matched
            // package from being added twice.
            if(!loadedPackages.contains(packageName)) {
                AppInfo info = new AppInfo(ctx, resInfo.activityInfo.applicationInfo);

                // Pre-checks the entry when its package is already on either list.
                info.setChecked(currentBlacklist.contains(info.getPackageName()));
                info.loadResources(ctx);

                if(matchesQuery(searchTerm, info)) {
                    entries.add(info);
                    loadedPackages.add(packageName);
                }
            }
        }

        Collections.sort(entries, labelComparator);
        return entries;
    }

    /**
     * A null or empty query matches every entry; otherwise the match is a case-insensitive
     * substring test on the label.
     */
    private boolean matchesQuery(String query, AppEntry entry) {
        return (query == null) || ("".equals(query)) || (entry.getLabel().toLowerCase().contains(query.toLowerCase()));
    }

    /**
     * Shared comparator that orders entries by label using the default-locale Collator rather than
     * raw string order.
     */
    public static final Comparator<AppEntry> labelComparator = new Comparator<AppEntry>() {
        private final Collator collator = Collator.getInstance();

        public int compareByLabel(AppEntry ai1, AppEntry ai2) {
            return this.collator.compare(ai1.getLabel(), ai2.getLabel());
        }

        @Override
        public int compare(AppEntry lhs, AppEntry rhs) {
            return compareByLabel(lhs, rhs);
        }
    };
}
