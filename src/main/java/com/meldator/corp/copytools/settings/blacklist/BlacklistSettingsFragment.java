/*
 * Shows the apps on the blacklist and lets each one be set for two independent lists, stored as
 * the "BLACKLIST_APPS" and "BLACKLIST_SERVICES" preference sets. On every resume an AsyncTask
 * copies both sets into fields, resolves each package name to an entry and fills the list. Tapping
 * an entry opens ConfigureDialogFragment with the entry's two flags. Its OK button hands them back
 * through applyChoice, which edits the in-memory sets, and onPause writes those sets back. The "+"
 * action swaps in BlacklistChooserFragment for adding apps.
 */
package com.meldator.corp.copytools.settings.blacklist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ListFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.settings.apps.picker.AppEntry;
import com.meldator.corp.copytools.settings.apps.picker.AppEntryAdapter;
import com.meldator.corp.copytools.settings.apps.picker.AppInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlacklistSettingsFragment extends ListFragment {
    /**
     * Working copies of the stored sets, replaced on each load and changed only by applyChoice
     * until onPause persists them.
     */
    private Set<String> appBlacklist;
    private Set<String> serviceBlacklist;
    private AppEntryAdapter entryAdapter;
    /**
     * One dialog instance, created once and re-armed by presentFor on every tap.
     */
    private ConfigureDialogFragment chooser;
    /**
     * Set in onResume and checked in onPause to decide between cancelling the load and saving.
     */
    private AsyncTask<String, Void, List<AppEntry>> loadTask;
    public static final String FRAGMENT_TAG = "BLACKLIST_SETTINGS_FRAGMENT_TAG";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
        return inflater.inflate(R.layout.blacklist_fragment, null);
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.setHasOptionsMenu(true);

        this.chooser = new ConfigureDialogFragment();
        entryAdapter = new AppEntryAdapter(this.getActivity(), R.layout.blacklist_entry_row);
        setListAdapter(entryAdapter);
        // Shows the progress indicator until the first load delivers entries.
        setListShown(false);

        this.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position,
                                    long id) {
                AppInfo info = (AppInfo) adapterView.getItemAtPosition(position);
                // Passes the list position so applyChoice can find the entry again, along with its
                // current membership in each set as the initial checkbox state.
                chooser.presentFor(getFragmentManager(), position, info.getLabel(), appBlacklist.contains(info.getPackageName()), serviceBlacklist.contains(info.getPackageName()));
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Added with id Menu.NONE, which is the id onOptionsItemSelected switches on.
        MenuItem item = menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "+");
        item.setIcon(R.drawable.ic_action_add_to_queue);
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu, menuInflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case Menu.NONE: {
                BlacklistChooserFragment fragment = BlacklistChooserFragment.createInstance();
                FragmentTransaction ft = this.getFragmentManager().beginTransaction();
                ft.replace(R.id.container, fragment, BlacklistChooserFragment.FRAGMENT_TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The back stack entry lets Back return here, and onResume then reloads both sets
                // from preferences.
                ft.addToBackStack(null);
                ft.commitAllowingStateLoss();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Saving here, when the chooser replaces this fragment, puts dialog edits into the same
        // keys the chooser reads. Until the load has finished the sets are incomplete and nothing
        // can have been edited, so the load is cancelled and nothing is written.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(false);
        } else {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this.getActivity()).edit();
            editor.putStringSet("BLACKLIST_APPS", appBlacklist)
                    .putStringSet("BLACKLIST_SERVICES", serviceBlacklist)
                    .commit();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) this.getActivity()).getSupportActionBar().setSubtitle(R.string.blacklist_pref_title);

        final Context context = this.getActivity();
        // A new task is built on every resume, so returning from the chooser or the background
        // always rereads the stored sets.
        loadTask = new AsyncTask<String, Void, List<AppEntry>>() {
            @Override
            protected List<AppEntry> doInBackground(String... strings) {
                return loadInstalledApps(strings);
            }

            @Override
            protected void onPostExecute(List<AppEntry> entries) {
                showResults(entries);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                setListShown(false);
            }

            // Runs off the main thread; it reassigns both fields and returns entries for the union
            // of the two sets.
            protected List<AppEntry> loadInstalledApps(String... params) {
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                // Fresh HashSet copies, so later add and remove calls never change the sets
                // returned by getStringSet.
                appBlacklist = new HashSet<String>();
                appBlacklist.addAll(prefs.getStringSet("BLACKLIST_APPS", new HashSet<String>()));

                serviceBlacklist = new HashSet<String>();
                serviceBlacklist.addAll(prefs.getStringSet("BLACKLIST_SERVICES", new HashSet<String>()));

                Set<String> blacklist = new HashSet<String>();
                blacklist.addAll(appBlacklist);
                blacklist.addAll(serviceBlacklist);

                PackageManager pm = context.getPackageManager();
                List<AppEntry> results = new ArrayList<AppEntry>();

                for(String packageName: blacklist) {
                    try {
                        ApplicationInfo ai = pm.getApplicationInfo(packageName, 0);
                        AppInfo info = new AppInfo(context, ai);
                        info.loadResources(context);
                        results.add(info);
                    } catch (PackageManager.NameNotFoundException ex) {
                        continue;
                    }
                }

                return results;
            }

            protected void showResults(List<AppEntry> entries) {
                entryAdapter.setEntries(entries);

                // Animates the list in only while the fragment is resumed; otherwise it appears
                // without animation.
                if(BlacklistSettingsFragment.this.isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }

                super.onPostExecute(entries);
            }
        }.execute();
    }

    /**
     * newBlacklistSettings[0] sets membership in appBlacklist and [1] in serviceBlacklist, the
     * same order presentFor builds. Changes stay in memory until onPause.
     */
    public void applyChoice(int item, boolean[] newBlacklistSettings) {
        AppInfo info = (AppInfo)entryAdapter.getItem(item);
        if(newBlacklistSettings[0]) {
            appBlacklist.add(info.getPackageName());
        } else {
            appBlacklist.remove(info.getPackageName());
        }

        if(newBlacklistSettings[1]) {
            serviceBlacklist.add(info.getPackageName());
        } else {
            serviceBlacklist.remove(info.getPackageName());
        }

        // Example: an entry on both lists with both boxes cleared leaves both sets and disappears
        // from the list, because it is no longer blacklisted anywhere.
        if(!newBlacklistSettings[0] && !newBlacklistSettings[1]) {
            entryAdapter.remove(info);
            entryAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Two-checkbox dialog for one entry; position, label and checked must be set by presentFor or
     * restored from saved state before onCreateDialog runs.
     */
    public static class ConfigureDialogFragment extends DialogFragment {
        private boolean[] checked;
        private int position;
        private String label;

        public void presentFor(FragmentManager manager, int pos, String entryLabel, boolean appBlack, boolean serviceBlack) {
            this.checked = new boolean[] { appBlack, serviceBlack };
            this.position = pos;
            this.label = entryLabel;

            // A dialog already showing under this tag is left as is, so a quick double tap does
            // not open a second one.
            Fragment f = manager.findFragmentByTag("CONFIGURE_FRAGMENT_TAG");
            if((f != null) && (f.isAdded())) {
                return;
            }

            show(manager, "CONFIGURE_FRAGMENT_TAG");
        }

        @Override
        public Dialog onCreateDialog(Bundle state) {
            // After a configuration change the fields come from the bundle written in
            // onSaveInstanceState instead of presentFor.
            if(state != null) {
                position = state.getInt("position");
                label = state.getString("label");
                checked = state.getBooleanArray("values");
            }

            AlertDialog.Builder bldr = new AlertDialog.Builder(this.getActivity(), R.style.AlertDialogTheme);
            bldr.setTitle(label)
                .setCancelable(true)
                .setMultiChoiceItems(R.array.blacklist_options, this.checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i, boolean isChecked) {
                        checked[i] = isChecked;
                    }
                })
                .setIcon(android.R.drawable.ic_lock_lock)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Finds the list fragment by FRAGMENT_TAG rather than holding a reference;
                        // if none is found, the choice is dropped.
                        BlacklistSettingsFragment fragment = (BlacklistSettingsFragment)getFragmentManager().findFragmentByTag(BlacklistSettingsFragment.FRAGMENT_TAG);
                        if(fragment != null) {
                            fragment.applyChoice(position, checked);
                        }

                        dialogInterface.dismiss();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });

            return bldr.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Defensive guard so the puts below always have a bundle to write to.
            if(outState == null) {
                outState = new Bundle();
            }

            // Saves the three fields that onCreateDialog reads back when the dialog is recreated.
            outState.putInt("position", position);
            outState.putString("label", label);
            outState.putBooleanArray("values", checked);
            super.onSaveInstanceState(outState);
        }
    }
}
