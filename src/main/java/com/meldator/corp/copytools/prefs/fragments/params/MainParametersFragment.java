/*
 * Top-level settings screen with three entries: display order, per-launcher parameters and the
 * blacklist. Each entry's click logs an event through MainActivity and swaps the matching fragment
 * into the container. The fragment also acts as OrderingPreferenceFragment's PositionsSaver,
 * passing the reordered rows to the OrderPreference it added, which does the saving.
 */
package com.meldator.corp.copytools.prefs.fragments.params;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.app.AppCompatActivity;

import com.meldator.corp.copytools.MainActivity;
import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.prefs.OrderPreference;
import com.meldator.corp.copytools.prefs.fragments.ScreenPreferenceFragment;
import com.meldator.corp.copytools.settings.blacklist.BlacklistSettingsFragment;

public class MainParametersFragment extends ScreenPreferenceFragment implements OrderingPreferenceFragment.PositionsSaver {
	public static final String FRAGMENT_TAG="main_parameters_fragment";
		
	
	@Override
	public void onResume() {
		super.onResume();
		
		((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
		((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(R.string.main_pref_main_params_title);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		OrderPreference orderPref=new OrderPreference(getActivity());		
		orderPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Open OrderingPreferenceFragment
				((MainActivity)getActivity()).trackEvent("CLICK_DISPLAY_SETTINGS");

				// All three handlers follow the same steps: log an event, reuse the fragment kept
				// under its tag or build a new one, then swap it into the container with a fade
				// and a back-stack entry. True is returned only when a transaction is started.
				boolean result=false;

				Fragment fragment=getFragmentManager().findFragmentById(android.R.id.content);
				
				if (fragment == null || !(fragment instanceof OrderingPreferenceFragment)) {
					result=true;
					
					fragment=getFragmentManager().findFragmentByTag(OrderingPreferenceFragment.FRAGMENT_TAG);

					if (fragment == null)
						fragment=new OrderingPreferenceFragment();


					FragmentTransaction ft = getFragmentManager().beginTransaction();

					ft.replace(R.id.container, fragment, OrderingPreferenceFragment.FRAGMENT_TAG);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					// commitAllowingStateLoss does not throw if the activity has already saved its
					// state, but the transaction may then be lost when the state is restored.
					ft.commitAllowingStateLoss();
				}
				
				return result;
			}
		});
	
		getPreferenceScreen().addPreference(orderPref);
		
		// Entry leading to the list of launchers that have parameters.
		Preference paramsPref=new Preference(getActivity());
		paramsPref.setTitle(R.string.main_pref_actions_params_title);
		
		paramsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				((MainActivity)getActivity()).trackEvent("CLICK_ACTIONS_SETTINGS");
				
				boolean result=false;

				Fragment fragment=getFragmentManager().findFragmentById(android.R.id.content);
				
				if (fragment == null || !(fragment instanceof LauncherParametersFragment)) {
					result=true;
					
					fragment=getFragmentManager().findFragmentByTag(LauncherParametersFragment.FRAGMENT_TAG);

					if (fragment == null)
						fragment=new LauncherParametersFragment();


					FragmentTransaction ft = getFragmentManager().beginTransaction();

					ft.replace(R.id.container, fragment, LauncherParametersFragment.FRAGMENT_TAG);
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
				
				return result;
			}
			
		});
		
		getPreferenceScreen().addPreference(paramsPref);
		
		Preference blackListPref=new Preference(getActivity());
		blackListPref.setTitle(R.string.blacklist_pref_title);
		blackListPref.setSummary(R.string.blacklist_pref_desc);
		
		blackListPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

			@Override
			public boolean onPreferenceClick(Preference preference) {
				
				((MainActivity)getActivity()).trackEvent("CLICK_BLACKLIST_SETTINGS");
				
				boolean result=false;

				Fragment fragment=getFragmentManager().findFragmentById(android.R.id.content);
				
				if (fragment == null || !(fragment instanceof BlacklistSettingsFragment)) {
					result=true;
					
					// This tag must match the one given to replace below, or a new
					// BlacklistSettingsFragment is created on every visit.
					fragment=getFragmentManager().findFragmentByTag("BLACKLIST_SETTINGS_FRAGMENT_TAG");

					if (fragment == null)
						fragment=new BlacklistSettingsFragment();


					FragmentTransaction ft = getFragmentManager().beginTransaction();

					ft.replace(R.id.container, fragment, "BLACKLIST_SETTINGS_FRAGMENT_TAG");
					ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					ft.addToBackStack(null);
					ft.commitAllowingStateLoss();
				}
				
				return result;
			}
			
		});
		
		getPreferenceScreen().addPreference(blackListPref);
	}

	/**
	 * Called by OrderingPreferenceFragment before it leaves. The OrderPreference is found by the
	 * key "launchers_order"; if no preference on this screen has that key, the call fails with a
	 * NullPointerException.
	 */
	@Override
	public boolean savePositionsFromScreen(PreferenceScreen screen, int initialCount) {
		OrderPreference pref=(OrderPreference)getPreferenceScreen().findPreference("launchers_order");
		return pref.savePositionsFromScreen(screen, initialCount);
	}
	
	

}
