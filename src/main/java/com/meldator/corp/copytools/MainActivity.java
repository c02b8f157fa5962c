/*
 * Hosts the settings screens as fragments in R.id.container: the root MainPreferenceFragment is
 * added on first creation, and when the changelog opened the activity the custom launcher screen
 * is pushed above it. The clipboard service is started at launch when the "activated" preference
 * is on, and the changelog check runs on each start. Back pops fragment screens before leaving,
 * and the public billing and tracking helpers let screens check or buy the full app and record UI
 * events.
 */
package com.meldator.corp.copytools;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;
import com.google.android.gms.analytics.HitBuilders;
import com.meldator.corp.copytools.prefs.fragments.MainPreferenceFragment;
import com.meldator.corp.copytools.prefs.fragments.custom.CustomLauncherCreatorFragment;
import com.meldator.corp.copytools.ui.ChangelogDialogFragment;

/**
 * Hosts the settings screens in R.id.container, the root one first.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * One product id serves both the purchase check and the purchase itself.
     */
    public static final String FULL_APP_PRODUCT_ID = "full_app";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // After a recreation the fragment manager restores the screens on its own, so adding them
        // again would stack duplicates.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new MainPreferenceFragment(), MainPreferenceFragment.FRAGMENT_TAG)
                    .commit();
            // Opened from the changelog: the custom launcher screen goes above the root screen
            if (getIntent().getBooleanExtra("started_from_changelog", false)) {
                // A separate transaction put on the back stack, so Back undoes the replace and
                // brings the root screen back.
                getFragmentManager().beginTransaction()
                        .replace(R.id.container, CustomLauncherCreatorFragment.newInstance(), CustomLauncherCreatorFragment.FRAGMENT_TAG)
                        .addToBackStack(null)
                        .commit();
            }
        }

        // This covers a launch with the switch already on; MainApplication starts or stops the
        // service when the value changes later.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("activated", false)) {
            startService(new Intent(this, ClipboardService.class));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the activity becomes visible, so the check is repeated after
        // every return to it.
        ChangelogDialogFragment.showChangelogInActivity(this);
    }

    @Override
    public void onBackPressed() {
        // Back pops the settings screens the fragments pushed before it leaves the app
        if (!getFragmentManager().popBackStackImmediate()) {
            // Reached only when popBackStackImmediate finds no fragment transaction to undo.
            super.onBackPressed();
        }
    }

    public boolean isFullAppUser() {
        return InAppBilling.isPurchased(FULL_APP_PRODUCT_ID);
    }

    public void buyFullApp(String screenName) {
        // The click is tracked before the purchase, so failed attempts are counted as well; the
        // action is "CLICK_BUY_" followed by the screen name.
        trackEvent("CLICK_BUY_" + screenName);
        // The root screen is found by its tag rather than through the container, because another
        // screen may be the one shown when the purchase returns.
        if (InAppBilling.purchase(this, FULL_APP_PRODUCT_ID)) {
            ((MainPreferenceFragment) getFragmentManager().findFragmentByTag(MainPreferenceFragment.FRAGMENT_TAG))
                    .updateInAppPurchaseState();
        } else {
            Toast.makeText(this, R.string.error_purchase_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * All events go under the "UI" category with the given action.
     */
    public void trackEvent(String action) {
        ((MainApplication) getApplication()).getTracker().send(
                new HitBuilders.EventBuilder().setCategory("UI").setAction(action).build());
    }
}
