/*
 * Shows the settings of a single launcher, chosen by the preference key passed to newInstance. The
 * key travels in the fragment arguments. onActivityCreated looks the launcher up and lets
 * PreferenceScreenBuilder fill the screen. getLauncherKey lets LauncherParametersFragment tell
 * which launcher is on display.
 */
package com.meldator.corp.copytools.prefs.fragments.params;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.prefs.PreferenceScreenBuilder;
import com.meldator.corp.copytools.prefs.fragments.ScreenPreferenceFragment;

public class LauncherPreferenceFragment extends ScreenPreferenceFragment {
	
	private static final String LAUNCHER_KEY="launcher_pref_key";
	public static LauncherPreferenceFragment newInstance(String prefKey) {
		
		LauncherPreferenceFragment f=new LauncherPreferenceFragment();
		
		Bundle b=new Bundle();
		// Stored in the arguments bundle, which the framework restores when it recreates the
		// fragment, so the key survives rotation.
		b.putString(LAUNCHER_KEY, prefKey);
		
		f.setArguments(b);
		
		return f;
	}
	
	public String getLauncherKey() {
		// Null when the fragment has no arguments, e.g. when built with the plain constructor
		// instead of newInstance.
		String result=null;
		
		Bundle args=getArguments();
		
		if (args != null) 
			result=args.getString(LAUNCHER_KEY);
		
		return result;
		
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Bundle args=getArguments();
		
		if (args != null) {
			String key=args.getString(LAUNCHER_KEY);
			ActivityLauncher launcher=LaunchersDictionnary.getLauncher(getActivity(), key);
			
			PreferenceScreenBuilder.buildLauncherScreen(getActivity(), getPreferenceScreen(), launcher);
			
			((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(launcher.getPrefTitle());			
		}
	}
}
