/*
 * Shows the blacklisted apps and lets the user remove them. Each onResume starts a background task
 * that reads the stored "BLACKLIST_APPS" set into activeBlackList, turns every installed package
 * into a labelled AppEntry and hands the list to the adapter. Tapping a row opens
 * ConfirmRemoveDialog, whose OK button removes the package from both activeBlackList and the
 * adapter; onPause writes the set back only after the load has finished. The "+" action replaces
 * this fragment with BlackListChooserFragment on the back stack; returning runs onResume again, so
 * the list is reloaded with anything added there.
 */
package com.meldator.corp.copytools.prefs.fragments.blacklist;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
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
import com.meldator.corp.copytools.prefs.fragments.utils.AppEntry;
import com.meldator.corp.copytools.prefs.fragments.utils.AppListAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BlackListFragment extends ListFragment {

    public static final String FRAGMENT_TAG = "BLACKLIST_SETTINGS_FRAGMENT_TAG";
    /**
     * Item id of the add action, the only menu item this fragment creates.
     */
    private static final int MENU_ADD = 0;

    /**
     * In-memory blacklist, filled by the load task, edited by the dialog and persisted in onPause;
     * it stays null until a load runs.
     */
    private Set<String> activeBlackList;

    private AppListAdapter mAdapter;
    private ConfirmRemoveDialog confirmDialog;
    /**
     * Kept so onPause can check whether the load has finished.
     */
    private AsyncTask<String, Integer, List<AppEntry>> loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);

        // One dialog instance is reused for every row click.
        confirmDialog = new ConfirmRemoveDialog();

        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new AppListAdapter(getActivity(), R.layout.blacklist_entry_row);
        // The adapter starts empty and receives data in onPostExecute.
        setListAdapter(mAdapter);

        // Start out with a progress indicator.
        setListShown(false);

        // Ask for confirmation before removing a clicked app
        getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows hold AppEntry objects, so the clicked item is cast back to one.
                AppEntry entry = (AppEntry) parent.getItemAtPosition(position);
                confirmDialog.showForEntry(BlackListFragment.this, entry);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.blacklist_pref_title);

        // Captured once so the background work does not depend on getActivity while it runs.
        final Context context = getActivity();
        // start async task to load blacklisted apps
        loadTask = new AsyncTask<String, Integer, List<AppEntry>>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                // Start out with a progress indicator.
                setListShown(false);
            }

            @Override
            protected List<AppEntry> doInBackground(String... params) {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                // A fresh set is built on each load, replacing the previous one; copying also
                // avoids changing the set returned by getStringSet.
                activeBlackList = new HashSet<String>();
                activeBlackList.addAll(sharedPref.getStringSet("BLACKLIST_APPS", new HashSet<String>()));

                List<AppEntry> blackList = new ArrayList<AppEntry>();
                for (String pckg : activeBlackList) {
                    try {
                        // Packages that are no longer installed throw NameNotFoundException and
                        // get no row, yet stay in activeBlackList, so onPause writes them back
                        // unchanged.
                        ApplicationInfo info = context.getPackageManager().getApplicationInfo(pckg, 0);
                        AppEntry entry = new AppEntry(context, info);
                        entry.loadLabel(context);

                        blackList.add(entry);
                    } catch (PackageManager.NameNotFoundException e) {
                    }
                }

                // Not sorted, so rows follow the set's iteration order.
                return blackList;
            }

            /**
             * Set the new list of blacklisted apps
             */
            @Override
            protected void onPostExecute(List<AppEntry> result) {
                // Runs on the main thread, and not at all once the task is cancelled.
                mAdapter.setData(result);
                // Animates the list in only while the fragment is resumed.
                if (isResumed()) {
                    setListShown(true);
                } else {
                    setListShownNoAnimation(true);
                }
                super.onPostExecute(result);
            }
        }.execute();


    }

    @Override
    public void onPause() {
        // This overwrites the stored set with the in-memory one, which is the only point where
        // removals from the dialog are saved. Until the load has finished the set is incomplete
        // and nothing can have been removed, so the load is cancelled and nothing is written.
        if (loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            // Passing false lets doInBackground run to its end while still stopping onPostExecute.
            loadTask.cancel(false);
        } else {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPref.edit().putStringSet("BLACKLIST_APPS", activeBlackList).commit();
        }
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The "+" title stands in where the icon is not shown; the item always sits in the action
        // bar.
        menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "+")
                .setIcon(R.drawable.ic_action_add_to_queue)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean transactionDone = false;
        switch (item.getItemId()) {
            case MENU_ADD:
                Fragment f = BlackListChooserFragment.newInstance();
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container, f, BlackListChooserFragment.FRAGMENT_TAG);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                // With the back-stack entry, Back brings this fragment back and its onResume
                // reloads the list.
                ft.commitAllowingStateLoss();
                transactionDone = true;
                break;
            default:
                // Items not added here go to the default handling.
                transactionDone = super.onOptionsItemSelected(item);
        }

        return transactionDone;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view itself.
        return inflater.inflate(R.layout.blacklist_fragment, null);
    }

    /**
     * Dialog asking to confirm the removal of an app from the blacklist. The list fragment is its
     * target, and the entry's label and package go into the saved state, so both survive
     * recreation.
     */
    public static class ConfirmRemoveDialog extends DialogFragment {

        /**
         * Tag under which the dialog is shown.
         */
        private static final String FRAGMENT_TAG = "CONFIRM_REMOVE_FRAGMENT_TAG";

        private String label;
        private String packageName;

        /**
         * Fields are set before show so onCreateDialog can build the message from them.
         */
        public void showForEntry(BlackListFragment list, AppEntry entry) {

            label = entry.getLabel();
            packageName = entry.getApplicationInfo().packageName;

            // The target reference is kept by the fragment manager, so the OK handler can reach
            // the list after recreation.
            setTargetFragment(list, 0);
            show(list.getFragmentManager(), FRAGMENT_TAG);
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A recreated dialog is a new instance with empty fields, so label and package come
            // back from the bundle written in onSaveInstanceState.
            if (savedInstanceState != null) {
                label = savedInstanceState.getString("label");
                packageName = savedInstanceState.getString("package");
            }
            // Use the Builder class for convenient dialog construction
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
            builder.setTitle(R.string.blacklist_remove_title)
                    .setCancelable(true)
                    .setIcon(android.R.drawable.ic_menu_delete)
                    .setMessage(label + getResources().getText(R.string.blacklist_remove_phrase))
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // Remove entry from data
                            BlackListFragment list = (BlackListFragment) getTargetFragment();
                            // Removal from this set is what onPause later persists.
                            list.activeBlackList.remove(packageName);
                            // Entries whose key equals the removed package name are dropped from
                            // the adapter.
                            for (int i = 0; i < list.mAdapter.getCount(); i++) {
                                if (packageName.equals(list.mAdapter.getItem(i).getKey())) {
                                    list.mAdapter.remove(list.mAdapter.getItem(i));
                                }
                            }
                            // Tells the list view that its data changed so the removed row
                            // disappears.
                            list.mAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // User cancelled the dialog
                            // Dismiss
                            dialog.dismiss();
                        }
                    });

            // Create the AlertDialog object and return it
            return builder.create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Saved here for the restore step at the start of onCreateDialog.
            outState.putString("label", label);
            outState.putString("package", packageName);
            super.onSaveInstanceState(outState);
        }
    }

}
