/*
 * Checks, under Robolectric, the popup the clipboard service shows after a copy: which launchers
 * it offers and in what order, the intent each one starts, its window flags, and the cases where
 * no popup appears. Each test calls start() and then startService(). The tests expect copy(...) to
 * return the popup's labels, or null when no popup shows, and tap(label) to return the intent that
 * launcher started. Preferences written before start() set the order, the blacklists and the
 * launcher options.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

public class ClipboardServiceTest extends AppTestBase {

    /**
     * Copied text used by most tests; the Call launcher is expected to turn it into the URI
     * tel:0612345678.
     */
    private static final String NUMBER = "0612345678";

    @Test
    public void copyOffersActiveLaunchersInOrderAndDialStarts() {
        start();
        startService();
        // Eight labels in the default order, used when no launchers_order preference is stored;
        // copyInBlacklistedAppShowsNoPopup relies on this count of 8.
        assertEquals(Arrays.asList("Call", "Show on map", "Search", "Send SMS", "Send email", "Share", "Translate", "Add to calendar"),
                copy(NUMBER));

        Intent dial = tap("Call");
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:" + NUMBER, dial.getDataString());
        // A start from a context that is not an activity needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((dial.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Tapping a launcher is expected to close the popup as well as start the intent.
        assertNull(popup());
    }

    @Test
    public void popupLeavesTheKeysToTheAppInFrontAndATouchOutsideClosesIt() {
        start();
        startService();
        copy(NUMBER);
        // FLAG_NOT_FOCUSABLE keeps key input with the app in front, and FLAG_WATCH_OUTSIDE_TOUCH
        // lets the popup receive ACTION_OUTSIDE for touches beyond its bounds, which the next step
        // sends.
        int flags = ((WindowManager.LayoutParams) popup().getLayoutParams()).flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH) != 0);

        // A touch outside must close the popup without starting any activity, unlike a tap on a
        // launcher.
        popup().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
        idle();
        assertNull(popup());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launchersMissingFromTheStoredOrderComeLastInTheirOwnOrder() {
        // The stored order is a '#'-separated list of launcher keys. Only CALENDAR and SMS are
        // listed here, so they come first, and the other six follow in their default order: Call,
        // Show on map, Search, Send email, Share, Translate.
        prefs.edit().putString("launchers_order", "CALENDAR#SMS").commit();
        start();
        startService();
        assertEquals(Arrays.asList("Add to calendar", "Send SMS", "Call", "Show on map", "Search", "Send email", "Share", "Translate"),
                copy(NUMBER));
    }

    @Test
    public void eachLauncherStartsItsIntent() {
        start();
        startService();
        copy("10 Main Street");
        // The address is URL-encoded into the geo query, with each space becoming %20.
        assertEquals("geo:0,0?q=10%20Main%20Street", tap("Show on map").getDataString());

        copy(NUMBER);
        Intent search = tap("Search");
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals(NUMBER, search.getStringExtra(SearchManager.QUERY));

        copy(NUMBER);
        assertEquals(NUMBER, tap("Send SMS").getStringExtra("sms_body"));

        copy(NUMBER);
        Intent email = tap("Send email");
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The body is expected to be the copied text, a blank line, then a line starting with
        // '-----', and somewhere a 'Sent by Copy Tools' signature.
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith(NUMBER + "\n\n-----"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains("Sent by Copy Tools"));

        copy(NUMBER);
        Intent share = tap("Share");
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // Share wraps its intent in a chooser, so the copied text sits in the inner intent found
        // under EXTRA_INTENT.
        assertEquals(NUMBER, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // TRANSLATE_language becomes the tl parameter of the translation URL.
        prefs.edit().putString("TRANSLATE_language", "fr").commit();
        copy("good morning");
        assertEquals("https://translate.google.com/?text=good%20morning&tl=fr", tap("Translate").getDataString());

        copy("Lunch");
        Intent calendar = tap("Add to calendar");
        assertEquals(Intent.ACTION_INSERT, calendar.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, calendar.getData());
        // By default the copied text fills the event's title; LauncherSettingsTest changes the
        // field through CALENDAR_field.
        assertEquals("Lunch", calendar.getStringExtra("title"));
    }

    @Test
    public void copyInBlacklistedAppShowsNoPopup() {
        // Two blacklists are read, BLACKLIST_APPS and BLACKLIST_SERVICES, each a set of package
        // names.
        prefs.edit().putStringSet("BLACKLIST_APPS", Collections.singleton("com.bank"))
                .putStringSet("BLACKLIST_SERVICES", new HashSet<String>(Arrays.asList("com.chat"))).commit();
        start();
        startService();
        UsageStatsManager usage = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();

        // The package most recently moved to the foreground decides. com.bank at now-2000 blocks
        // the popup, and then com.chat at now-1000, from the other list, blocks it too. com.notes
        // at now is on neither list, so all eight launchers show.
        shadowOf(usage).addEvent("com.bank", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertNull(copy(NUMBER));
        shadowOf(usage).addEvent("com.chat", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertNull(copy(NUMBER));
        shadowOf(usage).addEvent("com.notes", now, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertEquals(8, copy(NUMBER).size());
    }

    @Test
    public void emptyCopyShowsNoPopup() {
        start();
        startService();
        // An empty copy is expected to show no popup at all, not a popup with launchers.
        assertNull(copy(""));
    }

    @Test
    public void stoppingTheServiceRemovesPopupAndListener() {
        start();
        ClipboardService service = startService();
        copy(NUMBER);
        // onDestroy is called directly. Afterwards the popup must be gone and a new copy must show
        // none, so the clipboard listener has been removed.
        service.onDestroy();
        assertNull(popup());
        assertNull(copy(NUMBER));
    }

    @Test
    public void launcherNobodyTakesToastsError() {
        start();
        startService();
        // With activity checking on, a start that no installed activity resolves fails, and the
        // service is expected to show the error_no_package_found toast.
        shadowOf(app).checkActivities(true);
        copy(NUMBER);
        tap("Call");
        assertEquals(app.getString(R.string.error_no_package_found), ShadowToast.getTextOfLatestToast());
    }
}
