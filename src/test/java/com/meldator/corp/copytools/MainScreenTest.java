/*
 * Checks the root settings screen: its entries, the screens and intents they open, the purchase
 * entry, the changelog after an update, and how the Activated switch and the boot and update
 * broadcasts start or stop the clipboard service. Most tests call start() and act on rows by their
 * labels. The ServiceStarter tests instead call onReceive directly, without opening any screen.
 * The preferences last_version, was_updated and activated link that receiver with the activity's
 * start-up.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.Preference;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.InAppBilling;
import com.meldator.corp.copytools.prefs.fragments.MainPreferenceFragment;
import com.meldator.corp.copytools.prefs.fragments.custom.CustomLauncherCreatorFragment;
import com.meldator.corp.copytools.prefs.fragments.params.MainParametersFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class MainScreenTest extends AppTestBase {

    @Test
    public void rootScreenListsItsEntries() {
        start();
        assertEquals("Copy Tools", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("Activated", "Main parameters", "Share", "Buy the full version", "Tutorial", "Contact", "About"), rows());
        // Item 6 is About, whose summary shows the version name.
        assertEquals("Version 2.4", ((Preference) list().getAdapter().getItem(6)).getSummary());
    }

    @Test
    public void mainParametersOpensAboveTheRootAndBackReturns() {
        start();
        click("Main parameters");
        assertTrue(shown() instanceof MainParametersFragment);
        assertEquals(Arrays.asList("Display order", "Action parameters", "Blacklist"), rows());
        back();
        // Back pops Main parameters and returns to the root fragment within the same activity.
        assertTrue(shown() instanceof MainPreferenceFragment);
    }

    @Test
    public void shareAndContactStartChoosers() {
        start();
        click("Share");
        // Share is wrapped in a chooser, and the inner ACTION_SEND intent's text begins with the
        // share_text string.
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_text)));

        click("Contact");
        // Contact is also a chooser, around a mailto ACTION_SENDTO intent.
        Intent mail = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
    }

    @Test
    public void shareAndContactToastWhenNoAppTakesThem() {
        start();
        // Activity checking makes unresolved starts fail, so both entries must fall back to the
        // error_no_package_found toast. The toast is reset between them so the second assertion
        // cannot pass on the first toast.
        shadowOf(app).checkActivities(true);
        click("Share");
        assertEquals(app.getString(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click("Contact");
        assertEquals(app.getString(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void buyAnswersUnpaidUntilBought() {
        start();
        click("Buy the full version");
        // A purchase that does not go through shows error_purchase_failed and leaves the entry in
        // place.
        assertEquals(app.getString(R.string.error_purchase_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(rows().contains("Buy the full version"));

        // Once the product is marked bought, a fresh start drops the Buy entry from the root
        // screen.
        InAppBilling.setPurchasedForTest(MainActivity.FULL_APP_PRODUCT_ID, true);
        start();
        assertFalse(rows().contains("Buy the full version"));
    }

    @Test
    public void aboutShowsChangelogWhoseSecondButtonOpensCustomLaunchers() {
        start();
        click("About");
        AlertDialog changelog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        // The neutral button is the changelog's second button. It starts an activity, which the
        // test must build itself because Robolectric records started intents without launching
        // them.
        changelog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();

        Intent next = shadowOf(activity).getNextStartedActivity();
        start(next);
        assertTrue(shown() instanceof CustomLauncherCreatorFragment);
        back();
        assertTrue(shown() instanceof MainPreferenceFragment);
    }

    @Test
    public void updateRecordsFlagAndChangelogShowsOnce() {
        prefs.edit().putString("last_version", "1.0").commit();
        // With activated unset, the update broadcast only records was_updated, since last_version
        // 1.0 is older; no service is started.
        new ServiceStarter().onReceive(app, new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertTrue(prefs.getBoolean("was_updated", false));
        assertNull(shadowOf(app).getNextStartedService());

        start();
        // The next start shows the changelog and stores the current version, 2.4, as last_version.
        Dialog changelog = ShadowDialog.getLatestDialog();
        assertTrue(changelog.isShowing());
        assertEquals("2.4", prefs.getString("last_version", null));

        // Clearing the recorded dialogs lets the next check tell whether a second start opens a
        // new changelog.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void updateWithinTheSameMinorVersionShowsNoChangelog() {
        // 2.4.1 and the current 2.4 share the minor version 2.4, so no changelog is shown, yet
        // was_updated is still removed.
        prefs.edit().putString("last_version", "2.4.1").putBoolean("was_updated", true).commit();
        start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(prefs.contains("was_updated"));
    }

    @Test
    public void activatedSwitchStartsAndStopsTheService() {
        start();
        // Each click toggles the activated preference and starts or stops ClipboardService to
        // match.
        click("Activated");
        assertTrue(prefs.getBoolean("activated", false));
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        click("Activated");
        assertFalse(prefs.getBoolean("activated", true));
        assertEquals(ClipboardService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void bootStartsTheServiceOnlyWhenActivated() {
        new ServiceStarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        prefs.edit().putBoolean("activated", true).commit();
        // Clearing the recorded starts leaves only the start caused by the second boot broadcast.
        shadowOf(app).clearStartedServices();
        new ServiceStarter().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(shadowOf(app).getNextStartedService());
        // A boot broadcast does not set was_updated.
        assertFalse(prefs.getBoolean("was_updated", false));
    }
}
