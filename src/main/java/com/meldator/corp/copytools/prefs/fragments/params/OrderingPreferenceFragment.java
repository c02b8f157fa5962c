/*
 * Lets the user reorder launchers by drag and drop and switch each one on or off. onResume reads
 * the active custom-launcher keys from preferences and starts loader 0. The loader gathers every
 * launcher off the main thread. onLoadFinished then turns the launchers into switch rows ordered
 * 0, 1, 2, …, replacing the progress bar with the list. Drops renumber row orders in place and
 * switches update customLaunchers. savePreferencesBeforeExit writes both back, saving positions
 * through MainParametersFragment, and then reloads the list. The menu's "+" item opens
 * CustomLauncherCreatorFragment.
 */
package com.meldator.corp.copytools.prefs.fragments.params;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.launchers.custom.CustomLaunchersDictionnary;
import com.meldator.corp.copytools.prefs.LauncherSwitchPreference;
import com.meldator.corp.copytools.prefs.fragments.ScreenPreferenceFragment;
import com.meldator.corp.copytools.prefs.fragments.custom.CustomLauncherCreatorFragment;
import com.meldator.corp.copytools.prefs.fragments.utils.LauncherListLoader;
import com.mobeta.android.dslv.DragSortListView;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class OrderingPreferenceFragment extends ScreenPreferenceFragment implements LoaderManager.LoaderCallbacks<List<ActivityLauncher>> {
	public static final String FRAGMENT_TAG="ordering_fragment";
	/**
	 * Number of rows ahead of the launcher rows; zero because every row on this screen is a
	 * launcher.
	 */
	private static final int INITIAL_PREF_COUNT=0;
	
	/**
	 * Implemented by the fragment that owns the order setting, so this screen can hand its rows
	 * over to be saved.
	 */
	public interface PositionsSaver {
		public abstract boolean savePositionsFromScreen(PreferenceScreen screen, int initialCount);
	}
	
	@Override
	public void savePreferencesBeforeExit() {
		MainParametersFragment parent=(MainParametersFragment) getFragmentManager().findFragmentByTag(MainParametersFragment.FRAGMENT_TAG);
		
		if (parent != null) {
			parent.savePositionsFromScreen(getPreferenceScreen(), INITIAL_PREF_COUNT);
			PreferenceScreen prefs=getPreferenceScreen();
			prefs.removeAll();
			
			CustomLaunchersDictionnary.saveCustomLauncherList(getActivity(), customLaunchers);
			
			getLoaderManager().restartLoader(0, null, this);
		}
	}
	
	/**
	 * Keys of user-created launchers currently switched on: filled in onResume, edited by
	 * changeListener, written back in savePreferencesBeforeExit.
	 */
	private Set<String> customLaunchers;
	private static final int MENU_ADD = 0;
	
	
	// Views
	private ProgressBar progress;
	private View listView;
	
	
	/**
	 * Keeps the row's active flag, and for user-created launchers the customLaunchers set, in step
	 * with the switch; returning true lets the new checked value be applied.
	 */
	private final Preference.OnPreferenceChangeListener changeListener=new Preference.OnPreferenceChangeListener() {
		
		@Override
		public boolean onPreferenceChange(Preference preference, Object newValue) {
			LauncherSwitchPreference pref=(LauncherSwitchPreference) preference;
			
			Boolean isActive=(Boolean) newValue;
			
			pref.setActive(isActive);
			
			if (pref.isCustomUserCreated()) {
				if (isActive)
					customLaunchers.add(pref.getKey());
				else
					customLaunchers.remove(pref.getKey());		
			}
			
			return true;
		}
	};
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setHasOptionsMenu(true);	
	}

	@Override
	public void onResume() {
		super.onResume();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.main_pref_display_params_title);
      
        SharedPreferences sharedPref =PreferenceManager.getDefaultSharedPreferences(getActivity());
    	
        // A fresh copy, since the set from getStringSet must not be modified and changeListener
        // edits this one.
        customLaunchers=new HashSet<String>();
        customLaunchers.addAll(sharedPref.getStringSet("CUSTOM_LAUNCHERS", new HashSet<String>()));
		// initLoader reuses loader 0 if it exists and redelivers its last result, so returning to
		// the screen reloads only after restartLoader was called.
		getLoaderManager().initLoader(0, null, this);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, "+")
		.setIcon(R.drawable.ic_action_add_to_queue)
		.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		
		
		super.onCreateOptionsMenu(menu, inflater);
	}
	

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result=true;

		switch (item.getItemId()) {
		
	case MENU_ADD:
		// Opens the app chooser for new custom launchers; the back-stack entry brings the user
		// back here.
		Fragment fragment=CustomLauncherCreatorFragment.newInstance();

		FragmentTransaction ft = getFragmentManager().beginTransaction();

		ft.replace(R.id.container, fragment, CustomLauncherCreatorFragment.FRAGMENT_TAG);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commitAllowingStateLoss();

		break;
		default:
			result= super.onOptionsItemSelected(item);
		break;

		}

		return result;
	}
		
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.order_preference_screen, null);
		
		progress=(ProgressBar) v.findViewById(R.id.progress);
		
        DragSortListView lv=(DragSortListView) v.findViewById(android.R.id.list);
        listView=lv;
 
        // A drop only changes order values on the rows; they are persisted later through
        // savePreferencesBeforeExit.
        lv.setDropListener(new DragSortListView.DropListener(){
            @Override
            public void drop(int from, int to) {
               movePreference(from, to); 
            }
        });
        
		return v;
	}


	/**
	 * Treats each row's index as its order, as buildScreen assigns 0, 1, 2, …. Moving down from 1
	 * to 3: rows 2 and 3 take orders 1 and 2, and the dragged row takes 3. Moving up from 3 to 1:
	 * the dragged row takes 1, and rows 1 and 2 take 2 and 3.
	 */
	private void movePreference(int from, int to) {
		PreferenceScreen screen=getPreferenceScreen();
		
		// A negative target is clamped to the first slot.
		if (to<0) to=0;

		Preference pref=screen.getPreference(from);

		
		if (from<to) {
			for (int i = from+1; i <= to; i++) {
				screen.getPreference(i).setOrder(i-1);
			}
			
			pref.setOrder(to);
		} else {
			pref.setOrder(to);
			for (int i = to; i < from; i++) {
				screen.getPreference(i).setOrder(i+1);
			}
		}
	}


	@Override
	public Loader<List<ActivityLauncher>> onCreateLoader(int id, Bundle args) {
		Loader<List<ActivityLauncher>> loader=null;
		
		// No loader is created while the fragment is being removed; otherwise the list is hidden
		// behind the progress bar until loading ends.
		if (!isRemoving()) {
			
			setListShown(false);
			
			loader=new LauncherListLoader(getActivity()) {

				@Override
				public List<ActivityLauncher> loadInBackground() {
					// Runs on a worker thread, calling loadLauncherData with a null second
					// argument for every launcher before the list is delivered.
					List<ActivityLauncher> result=LaunchersDictionnary.getAllLaunchers(getContext());

					for (ActivityLauncher launcher : result) {
						launcher.loadLauncherData(getContext(), null);
					}
					return result;
				}
			};
		}
		
		return loader;
	}


	@Override
	public void onLoadFinished(Loader<List<ActivityLauncher>> loader, List<ActivityLauncher> data) {
		buildScreen(data);

		// Fades the list in only when the fragment is resumed; otherwise it is shown at once.
		if (isResumed())
			setListShown(true);
		else
			setListShownNoAnimation(true);

	}


	@Override
	public void onLoaderReset(Loader<List<ActivityLauncher>> loader) {		
	}
	
	

	private void buildScreen(List<ActivityLauncher> launchers) {

		PreferenceScreen prefs=getPreferenceScreen();
		// Clearing first makes a reload replace the rows rather than append to them.
		prefs.removeAll();

		int order=0;

		Context context=getActivity();


		for (ActivityLauncher launcher : launchers) {

			String launcherKey=launcher.getPrefKey();

			LauncherSwitchPreference launcherPref=new LauncherSwitchPreference(getActivity(), null);

			launcherPref.setKey(launcherKey);
			launcherPref.setIcon(launcher.getIcon(context));

			String prefTitleString=launcher.getPrefTitleString(context);

			// A runtime title string takes precedence over the title resource.
			if (prefTitleString == null)
				launcherPref.setTitle(launcher.getPrefTitle());
			else
				launcherPref.setTitle(prefTitleString);


			int prefSummary=launcher.getPrefSummary();
			// Zero means no summary resource, so the summary is left unset.
			if (prefSummary != 0)
				launcherPref.setSummary(prefSummary);


			launcherPref.setActive(launcher.isActive());
			launcherPref.setChecked(launcher.isActive());
			// Flags rows whose launcher is a CustomLauncher, so changeListener updates
			// customLaunchers only for those.
			launcherPref.setCustomUserCreated(launcher instanceof CustomLaunchersDictionnary.CustomLauncher);

			launcherPref.setOrder(order++);
			launcherPref.setOnPreferenceChangeListener(changeListener);

			prefs.addPreference(launcherPref);
		}
	}

	/**
	 * Starts false, so a first setListShown(false) changes nothing and the views keep their layout
	 * visibility.
	 */
	private boolean mListShown;

	private void setListShown(boolean shown, boolean animate) {
		// Acts only on a change of state, so repeated calls do not restart the fade animations.
		if (mListShown != shown) {
			mListShown = shown;
			if (shown) {
				if (animate) {
					progress.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				}
				progress.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			} else {
				if (animate) {
					progress.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
					listView.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				}
				progress.setVisibility(View.VISIBLE);
				// INVISIBLE rather than GONE keeps the list's space in the layout while the
				// progress bar shows.
				listView.setVisibility(View.INVISIBLE);
			}
		}
	}

	private void setListShown(boolean shown) {
		setListShown(shown, true);
	}

	private void setListShownNoAnimation(boolean shown) {
		setListShown(shown, false);
	}




}
