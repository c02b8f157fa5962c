/*
 * Base for Robolectric tests that drive the app from MainActivity. Before each test, background
 * loads are made to run inline and the launcher cache is cleared; after it, the full-app purchase
 * is reset. Helpers find rows by their visible text and click them, switch the service on from the
 * root screen and build it from the intent the app sent, copy text and read the popup from the
 * window manager, and install fake apps whose activities match given intent filters.
 */
package com.meldator.corp.copytools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Drives the app from its start: MainActivity, its settings screens and the ClipboardService as
 * the app starts it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected Application app;
    protected SharedPreferences prefs;
    protected MainActivity activity;

    @Before
    public void setUpApp() {
        // Loaders and AsyncTasks run their background work at once; results come on idle()
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // prefs is the same default store the app reads, so tests can check what the screens
        // saved.
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Launchers cached by an earlier test would otherwise carry its state into this one.
        LaunchersDictionnary.invalidateLaunchers();
    }

    @After
    public void tearDownBilling() {
        // Runs even when a test fails, so a purchase made in one test never reaches the next.
        InAppBilling.setPurchasedForTest(MainActivity.FULL_APP_PRODUCT_ID, false);
    }

    protected MainActivity start(Intent intent) {
        // setup() takes the activity through create, start, resume and visible.
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs posted work, such as fragment commits and loader results, before the test looks at
        // the screen.
        idle();
        return activity;
    }

    protected MainActivity start() {
        return start(new Intent(app, MainActivity.class));
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected Fragment shown() {
        // The screen shown is whatever fragment currently holds the container.
        return activity.getFragmentManager().findFragmentById(R.id.container);
    }

    protected ListView list() {
        // android.R.id.list is the list id that ListFragment and PreferenceFragment use.
        return (ListView) shown().getView().findViewById(android.R.id.list);
    }

    protected static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A row's name is the first text found in its view, depth first; for an app row that
            // is the label, since the image comes first.
            rows.add(firstText(adapter.getView(i, null, list)));
        }
        return rows;
    }

    protected List<String> rows() {
        return rows(list());
    }

    protected static void click(ListView list, String row) {
        // indexOf picks the first row with that text, and the failure message lists all rows.
        int position = rows(list).indexOf(row);
        assertTrue(row + " in " + rows(list), position >= 0);
        // The row view is built fresh, since the list may not have laid out its children.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    protected void click(String row) {
        click(list(), row);
    }

    protected void back() {
        activity.onBackPressed();
        idle();
    }

    /** Switches the service on from the root screen and runs it from the intent the app sent. */
    protected ClipboardService startService() {
        // Clicking toggles the switch, so it is clicked only when it is off.
        if (!prefs.getBoolean("activated", false)) {
            click("Activated");
        }
        // getNextStartedService consumes the intent, which MainApplication's preference listener
        // sent when the switch changed.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ClipboardService.class.getName(), started.getComponent().getClassName());
        // create registers the clipboard listener; the flags 0 and start id 1 stand for a first
        // start.
        return Robolectric.buildService(ClipboardService.class, started).create().startCommand(0, 1).get();
    }

    /** Copies text; returns the rows of the popup it opens, or null when none shows. */
    protected List<String> copy(String text) {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", text));
        // Lets the clip-change callback and any posted work run before the windows are read.
        idle();
        ListView popup = popup();
        return popup == null ? null : rows(popup);
    }

    protected ListView popup() {
        // The first ListView among the window manager's views is taken as the popup, since that is
        // the window showPopup adds.
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (view instanceof ListView) {
                return (ListView) view;
            }
        }
        return null;
    }

    /** Taps a popup row; returns the intent it started. */
    protected Intent tap(String row) {
        click(popup(), row);
        // Consumes the started intent, so each tap reads its own.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Installs an app whose activity answers the filters. */
    protected void installApp(String packageName, String label, IntentFilter... filters) {
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        // The label is stored as nonLocalizedLabel, so it needs no string resource.
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = packageName;
        packageInfo.applicationInfo.nonLocalizedLabel = label;
        shadowOf(app.getPackageManager()).installPackage(packageInfo);
        // Every fake app gets one activity named after its package plus ".Main".
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        for (IntentFilter filter : filters) {
            shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
        }
    }

    protected static IntentFilter launchable() {
        // MAIN with LAUNCHER is what makes an app appear as launchable.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        return filter;
    }

    protected static IntentFilter sharesText() {
        IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
        // CATEGORY_DEFAULT is needed for the activity to match implicit intents started with
        // startActivity.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    private static String firstText(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        // Recursion goes down each child in order and stops at the first text found; null means no
        // TextView below.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String text = firstText(((ViewGroup) view).getChildAt(i));
                if (text != null) {
                    return text;
                }
            }
        }
        return null;
    }
}
