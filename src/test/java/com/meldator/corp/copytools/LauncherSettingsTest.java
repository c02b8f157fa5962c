/*
 * Drives the settings screens under Robolectric to check how launchers are ordered, switched off,
 * added as custom launchers and configured, and that the clipboard popup then follows those
 * settings. Screens are opened by clicking their titles from the root screen and left with back().
 * Custom launchers are kept in the CUSTOM_LAUNCHERS set under keys such as MYSHARE|package or
 * MYOPEN|package. The order is stored in launchers_order as a '#'-separated list of keys and is
 * expected to be saved once the screens are left.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.SearchView;

import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.prefs.LauncherSwitchPreference;
import com.meldator.corp.copytools.prefs.fragments.custom.CustomLauncherCreatorFragment;
import com.mobeta.android.dslv.DragSortListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class LauncherSettingsTest extends AppTestBase {

    /**
     * Labels of the eight built-in launchers on the settings screens, in default order; the popup
     * labels the same launchers differently, such as Call for Dial.
     */
    private static final List<String> LAUNCHERS = Arrays.asList("Dial", "Maps", "Web search", "SMS", "Email", "Share", "Translate", "Calendar");

    /**
     * Opens a sub-screen of Main parameters by its title, starting from the root screen.
     */
    private void openScreen(String title) {
        start();
        click("Main parameters");
        click(title);
    }

    @Test
    public void orderScreenListsEveryLauncherAsSwitchWithIcon() {
        openScreen("Display order");
        assertEquals(LAUNCHERS, rows());
        for (int i = 0; i < LAUNCHERS.size(); i++) {
            // Each row's adapter item is a LauncherSwitchPreference, and all eight start switched
            // on.
            LauncherSwitchPreference pref = (LauncherSwitchPreference) list().getAdapter().getItem(i);
            assertTrue(pref.isChecked());
            assertNotNull(pref.getIcon());
        }
    }

    @Test
    public void draggingThenLeavingSavesTheOrderThePopupFollows() {
        openScreen("Display order");
        // The drop listener is read from the private field mDropListener so a drag can be
        // simulated without touch events; drop(0, 2) moves Dial from first to third place.
        DragSortListView.DropListener drop = ReflectionHelpers.getField(list(), "mDropListener");
        drop.drop(0, 2);
        idle();
        assertEquals(Arrays.asList("Maps", "Web search", "Dial", "SMS"), rows().subList(0, 4));
        // Two backs leave the order screen and Main parameters. Only then is the order expected in
        // launchers_order, as MAPS#SEARCH#DIAL#SMS followed by the rest.
        back();
        back();
        assertTrue(prefs.getString("launchers_order", "").startsWith("MAPS#SEARCH#DIAL#SMS"));

        startService();
        // The popup shows its own labels for the same four launchers, in the new order.
        assertEquals(Arrays.asList("Show on map", "Search", "Call", "Send SMS"), copy("x").subList(0, 4));
    }

    @Test
    public void switchingOffMakesTheLauncherInactiveAtOnce() {
        openScreen("Display order");
        // Clicking the row toggles its switch, and the launcher reports inactive at once, before
        // the screen is left.
        click("SMS");
        assertFalse(LaunchersDictionnary.getLauncher(app, "SMS").isActive());
        back();
        back();
        startService();
        assertFalse(copy("x").contains("Send SMS"));
    }

    @Test
    public void customLauncherSwitchedOffLeavesListOrderAndPopup() {
        installApp("com.notes", "Notes", sharesText());
        // The key MYSHARE|com.notes is both an entry of CUSTOM_LAUNCHERS and a boolean preference
        // of its own, set to true.
        prefs.edit().putStringSet("CUSTOM_LAUNCHERS", Collections.singleton("MYSHARE|com.notes")).putBoolean("MYSHARE|com.notes", true).commit();
        openScreen("Display order");
        // Switching off a custom launcher removes it entirely: from CUSTOM_LAUNCHERS, from the
        // stored order and from the popup.
        click("Notes");
        back();
        assertTrue(prefs.getStringSet("CUSTOM_LAUNCHERS", null).isEmpty());
        assertFalse(prefs.getString("launchers_order", "").contains("MYSHARE"));
        back();
        startService();
        assertFalse(copy("x").contains("Notes"));
    }

    @Test
    public void customScreenListsShareAppsThenLaunchableAppsFilteredBySearch() {
        installApp("com.notes", "Notes", sharesText(), launchable());
        installApp("com.calc", "Calc", launchable());
        openScreen("Display order");
        // Menu item 0 of the order screen opens the custom launcher creator.
        shadowOf(activity).clickMenuItem(0);
        idle();
        assertTrue(shown() instanceof CustomLauncherCreatorFragment);
        // Apps that take shared text are listed by name first, then launchable apps with an 'Open'
        // prefix. Copy Tools itself is launchable, so it appears too. Notes is both, yet it is
        // expected only once, as a share app.
        assertEquals(Arrays.asList("Notes", "Open Calc", "Open Copy Tools"), rows());

        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().getItem(0).getActionView();
        // The filter ignores case: 'CAL' keeps only Open Calc.
        search.setQuery("CAL", false);
        idle();
        assertEquals(Arrays.asList("Open Calc"), rows());
    }

    @Test
    public void checkedAppsBecomeLaunchersOfOrderScreenAndPopup() {
        installApp("com.notes", "Notes", sharesText());
        installApp("com.calc", "Calc", launchable());
        openScreen("Display order");
        shadowOf(activity).clickMenuItem(0);
        idle();
        click("Notes");
        click("Open Calc");
        back();
        // A shared-text app is stored as MYSHARE|package and a launchable app as MYOPEN|package.
        assertEquals(new HashSet<String>(Arrays.asList("MYSHARE|com.notes", "MYOPEN|com.calc")), prefs.getStringSet("CUSTOM_LAUNCHERS", null));
        // The two new launchers follow the eight built-ins; their order relative to each other is
        // not checked, hence the set comparison.
        assertEquals(new HashSet<String>(Arrays.asList("Notes", "Open Calc")), new HashSet<String>(rows().subList(LAUNCHERS.size(), LAUNCHERS.size() + 2)));
        back();
        back();

        startService();
        assertTrue(copy("x").containsAll(Arrays.asList("Notes", "Open Calc")));
        Intent sent = tap("Notes");
        // The share launcher sends the copied text as EXTRA_TEXT straight to its package; the open
        // launcher starts a component of its app.
        assertEquals("com.notes", sent.getPackage());
        assertEquals("x", sent.getStringExtra(Intent.EXTRA_TEXT));
        copy("x");
        assertEquals("com.calc", tap("Open Calc").getComponent().getPackageName());
    }

    @Test
    public void customLaunchersInTheSavedOrderCanBeTakenOffAgain() {
        installApp("org.chat", "Chat", sharesText());
        installApp("org.torch", "Torch", launchable());
        openScreen("Display order");
        shadowOf(activity).clickMenuItem(0);
        idle();
        click("Chat");
        click("Open Torch");
        back();
        back();
        // Custom launchers are appended after CALENDAR, in the order they were checked.
        assertTrue(prefs.getString("launchers_order", "").endsWith("#CALENDAR#MYSHARE|org.chat#MYOPEN|org.torch"));

        // Back on Main parameters, the order screen and its creator are reopened to uncheck both
        // apps.
        click("Display order");
        shadowOf(activity).clickMenuItem(0);
        idle();
        click("Chat");
        click("Open Torch");
        // Unchecking updates CUSTOM_LAUNCHERS before the creator is left.
        assertTrue(prefs.getStringSet("CUSTOM_LAUNCHERS", null).isEmpty());
        back();
        // The order screen then shows only the eight built-ins again.
        assertEquals(LAUNCHERS, rows());
    }

    @Test
    public void calendarFieldChosenInActionParametersReceivesTheText() {
        openScreen("Action parameters");
        // Only Translate and Calendar have action parameters.
        assertEquals(Arrays.asList("Translate", "Calendar"), rows());
        click("Calendar");
        click("Event field");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the Event field list is stored as 'description' in CALENDAR_field.
        shadowOf(dialog).clickOnItem(1);
        idle();
        assertEquals("description", prefs.getString("CALENDAR_field", null));

        // Three backs leave the Calendar, Action parameters and Main parameters screens before the
        // service starts.
        back();
        back();
        back();
        startService();
        copy("Lunch");
        assertEquals("Lunch", tap("Add to calendar").getStringExtra("description"));
    }
}
