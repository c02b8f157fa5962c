/*
 * Installs two launchable apps, opens the Blacklist screen from the root settings and checks how
 * the chooser fills the two stored lists. Apps picked in the chooser go onto both BLACKLIST_APPS
 * and BLACKLIST_SERVICES, a per-app dialog can take an app off either list, and an app left on
 * neither disappears from the screen.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;
import android.widget.SearchView;

import com.meldator.corp.copytools.settings.blacklist.BlacklistChooserFragment;
import com.meldator.corp.copytools.settings.blacklist.BlacklistSettingsFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class BlacklistTest extends AppTestBase {

    /**
     * Expected content of both stored lists after addBoth.
     */
    private static final HashSet<String> BOTH = new HashSet<String>(Arrays.asList("com.alpha", "com.beta"));

    @Before
    public void openBlacklistWithTwoApps() {
        installApp("com.alpha", "Alpha", launchable());
        installApp("com.beta", "Beta", launchable());
        start();
        click("Main parameters");
        click("Blacklist");
        // Every test starts on this screen with both blacklists still unset.
        assertTrue(shown() instanceof BlacklistSettingsFragment);
    }

    private void addBoth() {
        // Menu item 0 opens the chooser; Back then returns to the blacklist screen, which shows
        // what was checked.
        shadowOf(activity).clickMenuItem(0);
        idle();
        click("Alpha");
        click("Beta");
        back();
    }

    private List<String> sortedRows() {
        List<String> rows = rows();
        // Sorted so the check does not depend on the order the screen lists apps.
        Collections.sort(rows);
        return rows;
    }

    /** Taps an app and unticks the given options in its dialog, then OK. */
    private void untick(String app, int... options) {
        click(app);
        // The assertions below show that option 0 controls BLACKLIST_APPS and option 1 controls
        // BLACKLIST_SERVICES.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView choices = dialog.getListView();
        for (int option : options) {
            // Clicking a choice toggles its tick; the positive button applies the changes.
            choices.performItemClick(choices.getAdapter().getView(option, null, choices), option, option);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void plusOpensTheChooserOfLaunchableAppsFilteredBySearch() {
        shadowOf(activity).clickMenuItem(0);
        idle();
        assertTrue(shown() instanceof BlacklistChooserFragment);
        // Besides the two installed apps, a third launchable row, Copy Tools, is expected, and
        // rows come in label order.
        assertEquals(Arrays.asList("Alpha", "Beta", "Copy Tools"), rows());

        ((SearchView) shadowOf(activity).getOptionsMenu().getItem(0).getActionView()).setQuery("ET", false);
        idle();
        // "ET" matches only "Beta", which shows the search ignores case.
        assertEquals(Arrays.asList("Beta"), rows());
    }

    @Test
    public void checkedAppsAreListedOnBothLists() {
        addBoth();
        assertEquals(Arrays.asList("Alpha", "Beta"), sortedRows());
        // One tick in the chooser puts the package on both lists.
        assertEquals(BOTH, prefs.getStringSet("BLACKLIST_APPS", null));
        assertEquals(BOTH, prefs.getStringSet("BLACKLIST_SERVICES", null));
    }

    @Test
    public void leavingBeforeTheListHasLoadedKeepsTheStoredBlacklists() {
        addBoth();
        back();
        List<Runnable> loads = new ArrayList<Runnable>();
        // Loads are collected instead of run, so the screen is left before its list has loaded.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        click("Blacklist");
        back();
        // Leaving an unloaded screen must not overwrite what is stored with an empty set.
        assertEquals(BOTH, prefs.getStringSet("BLACKLIST_APPS", null));
        assertEquals(BOTH, prefs.getStringSet("BLACKLIST_SERVICES", null));

        // The load that finishes after the screen has gone leaves it alone
        loads.forEach(Runnable::run);
        idle();
    }

    @Test
    public void untickingOneOptionKeepsTheAppOnTheOtherList() {
        addBoth();
        untick("Alpha", 0);
        back();
        // Unticking option 0 takes com.alpha off BLACKLIST_APPS alone, while BLACKLIST_SERVICES
        // keeps both.
        assertEquals(Collections.singleton("com.beta"), prefs.getStringSet("BLACKLIST_APPS", null));
        assertEquals(BOTH, prefs.getStringSet("BLACKLIST_SERVICES", null));
    }

    @Test
    public void untickingBothRemovesTheApp() {
        addBoth();
        untick("Beta", 0, 1);
        // The row goes as soon as the dialog closes, before leaving the screen.
        assertEquals(Arrays.asList("Alpha"), rows());
        back();
        assertEquals(Collections.singleton("com.alpha"), prefs.getStringSet("BLACKLIST_APPS", null));
        assertEquals(Collections.singleton("com.alpha"), prefs.getStringSet("BLACKLIST_SERVICES", null));
    }
}
