package com.meldator.corp.copytools.prefs.fragments;

import android.os.Bundle;
import android.preference.PreferenceFragment;

/**
 * Base of the settings screens. By default the screen starts empty, to be filled from code.
 */
public class ScreenPreferenceFragment extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, true);
    }

    /**
     * With createScreen false the screen is left to addPreferencesFromResource.
     */
    public void onCreate(Bundle savedInstanceState, boolean createScreen) {
        super.onCreate(savedInstanceState);
        if (createScreen) {
            setPreferenceScreen(getPreferenceManager().createPreferenceScreen(getActivity()));
        }
    }

    /**
     * Called when the screen is left.
     */
    public void savePreferencesBeforeExit() {
    }

    @Override
    public void onPause() {
        super.onPause();
        savePreferencesBeforeExit();
    }
}
