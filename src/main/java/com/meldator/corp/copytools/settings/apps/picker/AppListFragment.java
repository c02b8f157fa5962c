/*
 * Maps the chooser's hooks onto blacklist terms: saveValues goes to saveBlacklist, the starting
 * checked keys come from loadBlacklist, and loading goes to loadEntries, so the checked apps make
 * up the blacklist.
 */
package com.meldator.corp.copytools.settings.apps.picker;

import com.meldator.corp.copytools.prefs.fragments.utils.AppChooserListFragment;
import com.meldator.corp.copytools.prefs.fragments.utils.AppListLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The app chooser list under the names the blacklist screens use: the checked apps are the
 * blacklist.
 */
public abstract class AppListFragment extends AppChooserListFragment {

    public AppListFragment(int titleRes, int rowLayoutRes) {
        super(titleRes, rowLayoutRes);
    }

    public abstract void saveBlacklist(Set<String> newBlacklist);

    public abstract Set<String> loadBlacklist();

    public abstract List<AppEntry> loadEntries(PickerHost host, String searchTerm, Set<String> currentBlacklist);

    @Override
    public void saveValues(Set<String> values) {
        saveBlacklist(values);
    }

    @Override
    public Set<String> getActiveLauncherKeys() {
        return loadBlacklist();
    }

    @Override
    public List<com.meldator.corp.copytools.prefs.fragments.utils.AppEntry> loadLaunchers(AppListLoader loader, String searchQuery, Set<String> activeLaunchers) {
        // The loader is handed over as the PickerHost; the result is copied into a new list
        // because in Java a list of picker entries is not a list of the base AppEntry type.
        return new ArrayList<com.meldator.corp.copytools.prefs.fragments.utils.AppEntry>(loadEntries(loader, searchQuery, activeLaunchers));
    }
}
