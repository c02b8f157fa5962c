/*
 * Shows a checkable app list whose rows come from a loader that calls the subclass's loadLaunchers
 * in the background with the current search text and the set of checked keys. The set is fetched
 * once when the activity is created and is then changed in place by row clicks, each of which
 * saves it at once through saveValues. Typing in the action bar search field restarts the loader,
 * and each load result replaces the adapter's rows.
 */
package com.meldator.corp.copytools.prefs.fragments.utils;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.List;
import java.util.Set;

/**
 * A checkable list of apps, loaded by loadLaunchers and filtered by the search field of the
 * action bar. The keys of the checked entries are handed to saveValues as they change.
 */
public abstract class AppChooserListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<List<AppEntry>>, SearchView.OnQueryTextListener {

	/**
	 * Shown as the action bar subtitle each time the screen resumes.
	 */
	private final int titleRes;
	private final int rowLayoutRes;

	private AppListAdapter mAdapter;
	/**
	 * The same set object is read by background loads and changed by clicks, so
	 * getActiveLauncherKeys must return a set that allows add and remove.
	 */
	private Set<String> activeKeys;
	/**
	 * Null until the user types, so the first load gets a null query.
	 */
	private String searchQuery;

	public AppChooserListFragment(int titleRes, int rowLayoutRes) {
		this.titleRes = titleRes;
		this.rowLayoutRes = rowLayoutRes;
	}

	public abstract void saveValues(Set<String> values);

	public abstract Set<String> getActiveLauncherKeys();

	public abstract List<AppEntry> loadLaunchers(AppListLoader loader, String searchQuery, Set<String> activeLaunchers);

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Without this call onCreateOptionsMenu is never called and no search field appears.
		setHasOptionsMenu(true);

		activeKeys = getActiveLauncherKeys();
		mAdapter = new AppListAdapter(getActivity(), rowLayoutRes);
		setListAdapter(mAdapter);
		// The list stays hidden, showing the fragment's progress view, until onLoadFinished has
		// rows.
		setListShown(false);

		// initLoader reuses a running loader with id 0 after a configuration change instead of
		// loading again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(titleRes);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		AppEntry entry = mAdapter.getItem(position);
		// The entry and the key set are changed together, so the check mark shown and the saved
		// value agree.
		entry.setActive(!entry.isActive());
		if (entry.isActive()) {
			activeKeys.add(entry.getKey());
		} else {
			activeKeys.remove(entry.getKey());
		}
		// Redraws the rows so the check box reflects the new state.
		mAdapter.notifyDataSetChanged();
		// Saved at once rather than when the screen is left: on Back, Android resumes the screen
		// below before it pauses this one, and that screen reads the values as it resumes.
		saveValues(activeKeys);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The search view is the action view of an always-shown menu item, and its text changes
		// come back through onQueryTextChange.
		SearchView searchView = new SearchView(getActivity());
		searchView.setOnQueryTextListener(this);
		menu.add(Menu.NONE, Menu.NONE, Menu.NONE, android.R.string.search_go)
				.setIcon(android.R.drawable.ic_menu_search)
				.setActionView(searchView)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		searchQuery = newText;
		// Each change, one keystroke for instance, drops the running load and starts a new one
		// with the new text.
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Submitting is treated like any other text change.
		return onQueryTextChange(query);
	}

	@Override
	public Loader<List<AppEntry>> onCreateLoader(int id, Bundle args) {
		// Copied into a final local so the loader keeps the query it was created for, even if
		// searchQuery changes while it runs.
		final String query = searchQuery;
		return new AppListLoader(getActivity()) {
			@Override
			public List<AppEntry> loadInBackground() {
				// loadInBackground runs off the main thread; the key set is passed as is, not
				// copied.
				return loadLaunchers(this, query, activeKeys);
			}
		};
	}

	@Override
	public void onLoadFinished(Loader<List<AppEntry>> loader, List<AppEntry> data) {
		mAdapter.setData(data);
		// The list fades in only when the user can see it; otherwise it appears without animation.
		if (isResumed()) {
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	@Override
	public void onLoaderReset(Loader<List<AppEntry>> loader) {
		// Empties the adapter so it holds no rows from a loader that has been reset.
		mAdapter.setData(null);
	}
}
