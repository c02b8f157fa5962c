/*
 * Shows one entry for each launcher that has parameters and opens that launcher's settings screen
 * when an entry is tapped. The entries are built once in onCreate from LaunchersDictionnary. A
 * shared click listener puts a LauncherPreferenceFragment for the tapped key into the container.
 * onResume resets the action bar title and subtitle.
 */
package com.meldator.corp.copytools.prefs.fragments.params;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.prefs.fragments.ScreenPreferenceFragment;

import java.util.List;

public class LauncherParametersFragment extends ScreenPreferenceFragment {
	
	protected static final String FRAGMENT_TAG = "params_fragment";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buildScreen();
	}
	
	/**
	 * The title is set here so the bar is restored when the user comes back from a launcher screen
	 * through the back stack.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.main_pref_actions_params_title);	
	}

	
	private void buildScreen() {
		PreferenceScreen prefs=getPreferenceScreen();
		
		Preference.OnPreferenceClickListener clickListener=new Preference.OnPreferenceClickListener() {
			
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// True only when a new fragment is shown; tapping the launcher whose screen is
				// already in the container does nothing.
				boolean result=false;
				
				String precKey=null;
				
				Fragment fragment=getFragmentManager().findFragmentById(R.id.container);
				
				if (fragment != null && fragment instanceof LauncherPreferenceFragment) {
					precKey=((LauncherPreferenceFragment)fragment).getLauncherKey();
				}
				
				if (!preference.getKey().equals(precKey)) {
					result=true;
										
					fragment=LauncherPreferenceFragment.newInstance(preference.getKey());
					
			        FragmentTransaction ft = getFragmentManager().beginTransaction();
			        
			        ft.replace(R.id.container, fragment, "LAUNCHER_PREF_FRAGMENT_TAG");
			        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			        // The back-stack entry lets Back return to this list.
			        ft.addToBackStack(null);
			        ft.commit();
				}
				

				return result;
			}
		};
		
		List<ActivityLauncher> launchers=LaunchersDictionnary.getAllLaunchers(getActivity());
		for (ActivityLauncher launcher : launchers) {
			
			
			// Only launchers exposing parameters get an entry; all entries share one listener,
			// which tells them apart by preference key.
			if (launcher.getParameters() != null) {
				String launcherKey=launcher.getPrefKey();
				
				Preference launcherPref=new Preference(getActivity(), null);
				
				launcherPref.setKey(launcherKey);
				launcherPref.setIcon(launcher.getIcon(getActivity()));
				launcherPref.setTitle(launcher.getPrefTitle());
				launcherPref.setSummary(launcher.getPrefSummary());
				launcherPref.setOnPreferenceClickListener(clickListener);
				
				prefs.addPreference(launcherPref);
			}

		}
	}
	

}
