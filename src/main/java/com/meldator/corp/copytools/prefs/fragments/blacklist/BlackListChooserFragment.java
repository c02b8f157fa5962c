/*
 * Lists launchable apps so the user can pick ones to blacklist, filling the hooks of
 * AppChooserListFragment. getActiveLauncherKeys and saveValues read and write the string set under
 * "BLACKLIST_APPS" in the default shared preferences, the same key BlackListFragment uses.
 * loadLaunchers queries launcher activities, keeps one entry per package whose label matches the
 * search text, marks already blacklisted packages active, and sorts by label.
 */
package com.meldator.corp.copytools.prefs.fragments.blacklist;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;

import com.meldator.corp.copytools.R;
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

public class BlackListChooserFragment extends AppChooserListFragment {
    public static final String FRAGMENT_TAG = "BLACKLIST_CHOOSER_FRAGMENT_TAG";

    public static BlackListChooserFragment newInstance() {
        return new BlackListChooserFragment();
    }

    public BlackListChooserFragment() {
        super(R.string.blacklist_add_title, R.layout.app_entry_row);
    }


    @Override
    public void saveValues(Set<String> values) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPref.edit();
        // Replaces the whole stored set rather than merging into it; commit writes synchronously
        // before returning.
        editor.putStringSet("BLACKLIST_APPS", values);
        editor.commit();
    }

    @Override
    public Set<String> getActiveLauncherKeys() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Copies into a new set because the set returned by getStringSet must not be modified.
        Set<String> activeLaunchers = new HashSet<>();
        activeLaunchers.addAll(sharedPref.getStringSet("BLACKLIST_APPS", new HashSet<String>()));
        return activeLaunchers;
    }

    /**
     * Collator orders labels by the default locale's rules instead of raw character codes, so case
     * and accents sort as a reader expects.
     */
    public static final Comparator<AppEntry> ALPHA_COMPARATOR = new Comparator<AppEntry>() {
        private final Collator sCollator = Collator.getInstance();

        @Override
        public int compare(AppEntry object1, AppEntry object2) {
            return sCollator.compare(object1.getLabel(), object2.getLabel());
        }
    };

    @Override
    public List<AppEntry> loadLaunchers(AppListLoader loader, String searchQuery, Set<String> activeLaunchers) {
        List<String> addedPackages = new ArrayList<String>();
        Context context = loader.getContext();
        // The launcher query returns one result per launcher activity, so an app with two icons
        // shows up twice; addedPackages filters these repeats.
        Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
        mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        List<ResolveInfo> allActivities = loader.getPackageManager().queryIntentActivities(mainIntent, 0);

        // Guards the loop against a null result.
        if (null == allActivities) {
            allActivities = new ArrayList<ResolveInfo>();
        }

        List<AppEntry> entries = new ArrayList<AppEntry>();

        for (ResolveInfo info : allActivities) {

            String pckgName = info.activityInfo.packageName;

            // A package is recorded only once it matches, so a repeat of a rejected package is
            // built and tested again and rejected again, since entries use the app's label.
            if (!addedPackages.contains(pckgName)) {
                AppEntry entry = new AppEntry(context, info.activityInfo.applicationInfo);
                // Marks packages already in the stored blacklist as active.
                entry.setActive(activeLaunchers.contains(pckgName));

                // Load label
                entry.loadLabel(context);
                if (matchesQuery(searchQuery, entry)) {
                    entries.add(entry);

                    addedPackages.add(pckgName);
                }

            }
        }

        // sort entries
        Collections.sort(entries, ALPHA_COMPARATOR);

        return entries;
    }

    private boolean matchesQuery(String query, AppEntry entry) {
        // A null or empty query matches every entry; otherwise it is a case-insensitive substring
        // test on the label, so "cal" matches "Calendar".
        return null == query || "".equals(query) || entry.getLabel().toLowerCase().contains(query.toLowerCase());
    }


}
