/*
 * Builds the app's top-level settings list. Entries from an XML resource come first, and six
 * entries are then appended in code, each with a click listener that opens a sub-screen, a
 * chooser, the purchase flow, the tutorial or the changelog dialog, most of them after reporting
 * an event through the host activity. Every listener casts the activity to MainActivity or
 * AppCompatActivity, and onCreate casts the application to MainApplication. The purchase entry is
 * the only one given a key, so updateInAppPurchaseState can find and drop it once the user owns
 * the full app. onCreate ends by sending one screen-view hit under TRACKER_SCREEN_NAME.
 */
package com.meldator.corp.copytools.prefs.fragments;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.meldator.corp.copytools.MainActivity;
import com.meldator.corp.copytools.MainApplication;
import com.meldator.corp.copytools.R;
import com.meldator.corp.copytools.prefs.fragments.params.MainParametersFragment;
import com.meldator.corp.copytools.tutorial.TutorialActivity;
import com.meldator.corp.copytools.ui.ChangelogDialogFragment;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MainPreferenceFragment extends ScreenPreferenceFragment {

    /**
     * Used both as the analytics screen name and as the source passed to buyFullApp, so a purchase
     * started here is attributed to this screen.
     */
    public static final String TRACKER_SCREEN_NAME = "MAIN_SCREEN";
    public static final String FRAGMENT_TAG = "main_fragment";
    /**
     * Links the purchase entry set up in onCreate to the lookup in updateInAppPurchaseState.
     */
    private static final String KEY_PREF_BUY = "KEY_PREF_BUY";

    /**
     * Resets the title and clears any subtitle, so a sub-screen's subtitle (the blacklist screen
     * sets one) does not remain after returning here through the back stack.
     */
    @Override
    public void onResume() {
        super.onResume();

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
    }

    /**
     * Does nothing for users without the full app and never re-adds the entry. The null check lets
     * this run again safely, because after the first removal the lookup returns null.
     */
    public void updateInAppPurchaseState() {
        if (((MainActivity) getActivity()).isFullAppUser()) {
            Preference paidPref = getPreferenceScreen().findPreference(KEY_PREF_BUY);
            if (paidPref != null) {
                getPreferenceScreen().removePreference(paidPref);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, false);
        // Resource entries are placed first, and each entry added below is appended after them in
        // the order it is added.
        addPreferencesFromResource(R.xml.preferences);

        /* Main params */
        Preference paramsPref = new Preference(getActivity());
        paramsPref.setTitle(R.string.main_pref_main_params_title);
        paramsPref.setSummary(R.string.main_pref_main_params_desc);
        paramsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).trackEvent("CLICK_MAIN_SETTINGS");

                boolean transactionDone = true;

                // If the parameters screen is already in the content view, the click returns false
                // and nothing is pushed, so repeated taps do not stack copies.
                Fragment f = getFragmentManager().findFragmentById(android.R.id.content);
                if (f == null || !(f instanceof MainParametersFragment)) {
                    final String CHILD_FRAG_TAG = "main_parameters_fragment";
                    // Reuses a fragment already registered under this tag instead of creating a
                    // second instance.
                    Fragment existingFragment = getFragmentManager().findFragmentByTag(CHILD_FRAG_TAG);
                    if (existingFragment == null) {
                        existingFragment = new MainParametersFragment();
                    }

                    FragmentTransaction ft = getFragmentManager().beginTransaction();
                    ft.replace(R.id.container, existingFragment, CHILD_FRAG_TAG);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Back-stack entry makes the Back key return to this list.
                    ft.addToBackStack(null);
                    // Commits even if the activity's state has already been saved, at the cost
                    // that this transaction may be lost on restore.
                    ft.commitAllowingStateLoss();
                } else {
                    transactionDone = false;
                }
                return transactionDone;
            }
        });
        getPreferenceScreen().addPreference(paramsPref);

        /* Share link */
        Preference sharePref = new Preference(getActivity());
        sharePref.setTitle(R.string.main_pref_share_title);
        sharePref.setSummary(R.string.main_pref_share_desc);
        sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).trackEvent("CLICK_SHARE");
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                String shareText = getResources().getString(R.string.share_text);
                // Appends a fixed share link to the localized share text.
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText + " - http://share-link.example");
                sendIntent.setType("text/plain");

                // If no app can take the chooser, a toast and a crash-report log replace the
                // uncaught exception.
                try {
                    startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.share_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
                    Crashlytics.logException(e);
                }

                return true;
            }
        });
        getPreferenceScreen().addPreference(sharePref);

        /* Buy app */
        Preference getPaidVersion = new Preference(getActivity());
        getPaidVersion.setTitle(R.string.main_pref_buy_title);
        getPaidVersion.setSummary(R.string.main_pref_buy_desc);
        // Without this key updateInAppPurchaseState could not find the entry.
        getPaidVersion.setKey(KEY_PREF_BUY);
        getPaidVersion.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).buyFullApp(TRACKER_SCREEN_NAME);
                return true;
            }
        });
        getPreferenceScreen().addPreference(getPaidVersion);

        /* Tutorial */
        Preference tutorialPref = new Preference(getActivity());
        tutorialPref.setTitle(R.string.tutorial_pref_title);
        tutorialPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).trackEvent("CLICK_TUTORIAL");
                Intent i = new Intent(getActivity(), TutorialActivity.class);
                startActivity(i);

                return true;
            }
        });
        getPreferenceScreen().addPreference(tutorialPref);

        /* Contact */
        Preference contactPref = new Preference(getActivity());
        contactPref.setTitle(R.string.main_pref_contact_title);
        contactPref.setSummary(R.string.main_pref_contact_desc);
        contactPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((MainActivity) getActivity()).trackEvent("CLICK_CONTACT");
                // ACTION_SENDTO with a mailto URI limits handlers to email apps; the subject comes
                // from resources.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto", "contact@mail.example", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.contact_mail_subject));

                try {
                    startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.contact_title)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_no_package_found), Toast.LENGTH_SHORT).show();
                    Crashlytics.logException(e);
                }
                return true;
            }
        });
        getPreferenceScreen().addPreference(contactPref);

        /* About */
        Preference aPropos = new Preference(getActivity());
        aPropos.setTitle(R.string.main_pref_apropos_title);
        PackageInfo pInfo;
        // On success the summary reads the localized description, a space, then versionName; on
        // NameNotFoundException the entry keeps only its title.
        try {
            pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            aPropos.setSummary(getResources().getString(R.string.main_pref_apropos_desc) + " " + pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            // Nothing to do
        }
        aPropos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ChangelogDialogFragment.showChangelogInActivity((AppCompatActivity) getActivity(), true);
                return true;
            }
        });

        getPreferenceScreen().addPreference(aPropos);

        // Must run after the purchase entry is added, otherwise there is nothing to remove.
        updateInAppPurchaseState();

        /* Analytics */
        Tracker t = ((MainApplication) getActivity().getApplication()).getTracker();
        // The screen name is set on the tracker before sending, so the hit carries it.
        t.setScreenName(TRACKER_SCREEN_NAME);
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
