/*
 * Watches the clipboard from the moment the service is created and, for each copy with text in its
 * first item, asks UsageStatsManager which app came to the foreground most recently. Unless that
 * package is in either stored blacklist, it shows a list of the active launchers in a window drawn
 * over other apps. The popup field is the one piece of shared state: showPopup always hides the
 * previous window first, and tapping a row or touching outside clears it through hidePopup. The
 * listener is added in onCreate and removed in onDestroy, so copies are handled only between those
 * two calls.
 */
package com.meldator.corp.copytools;

import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.meldator.corp.copytools.launchers.ActivityLauncher;
import com.meldator.corp.copytools.launchers.LaunchersDictionnary;
import com.meldator.corp.copytools.ui.ActivityRowAdapter;

import java.util.HashSet;

/**
 * Listens to the clipboard while it runs. Copied text opens a popup over other apps listing the
 * active launchers, unless the app in front is blacklisted.
 */
public class ClipboardService extends Service implements ClipboardManager.OnPrimaryClipChangedListener {

    /**
     * Both fields are set in onCreate and used until onDestroy, so no clip callback or popup call
     * can run before they exist.
     */
    private ClipboardManager clipboard;
    private WindowManager windowManager;
    // The popup shown over other apps, null when none
    private View popup;

    @Override
    public void onCreate() {
        super.onCreate();
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // Registering here rather than in onStartCommand means a single registration however many
        // times the service is started.
        clipboard.addPrimaryClipChangedListener(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, which brings
        // back the clipboard listener through onCreate.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service: clients cannot bind, and its lifetime is set by startService and
        // stopService alone.
        return null;
    }

    @Override
    public void onDestroy() {
        // The listener goes first so that no clip change can add a popup after the window has been
        // removed; hidePopup then takes down any window still attached.
        clipboard.removePrimaryClipChangedListener(this);
        hidePopup();
        super.onDestroy();
    }

    @Override
    public void onPrimaryClipChanged() {
        ClipData clip = clipboard.getPrimaryClip();
        // A cleared clipboard or a clip with no items shows nothing.
        if (clip == null || clip.getItemCount() == 0) {
            return;
        }
        // Only the first item counts; coerceToText also gives a text form for items that hold a
        // URI or an intent rather than plain text.
        CharSequence text = clip.getItemAt(0).coerceToText(this);
        if (!TextUtils.isEmpty(text) && !isBlacklisted(getForegroundPackage())) {
            showPopup(text.toString());
        }
    }

    private boolean isBlacklisted(String packageName) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing set reads as empty, so with no blacklist saved every app gets the popup; the
        // same package is checked against both lists.
        return prefs.getStringSet("BLACKLIST_APPS", new HashSet<String>()).contains(packageName)
                || prefs.getStringSet("BLACKLIST_SERVICES", new HashSet<String>()).contains(packageName);
    }

    /**
     * The package of the latest move to the foreground in the last hour, or null.
     */
    private String getForegroundPackage() {
        UsageStatsManager usage = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        // Events come in time order, so the loop leaves the last MOVE_TO_FOREGROUND: if app A came
        // forward 40 minutes ago and app B 5 minutes ago, B is returned. With no such event in the
        // last hour the result is null.
        UsageEvents events = usage.queryEvents(now - DateUtils.HOUR_IN_MILLIS, now);
        String packageName = null;
        // One Event object is reused, and getNextEvent fills it on each pass.
        UsageEvents.Event event = new UsageEvents.Event();
        while (events != null && events.hasNextEvent()) {
            events.getNextEvent(event);
            if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                packageName = event.getPackageName();
            }
        }
        return packageName;
    }

    private void showPopup(final String text) {
        // Clears any popup still shown, so at most one overlay window exists at a time.
        hidePopup();
        // A service context has no activity theme, so the rows are inflated through a wrapper that
        // carries AppTheme.
        Context themed = new ContextThemeWrapper(this, R.style.AppTheme);
        final ActivityRowAdapter adapter = new ActivityRowAdapter(themed);
        // The launcher list is read again for each popup, so launchers switched on or off since
        // the last copy show up at once.
        adapter.updateData(LaunchersDictionnary.getActiveLaunchers(this));

        ListView list = new ListView(themed);
        // The window is created translucent, and this solid background keeps the app below from
        // showing through the rows.
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup is removed before the launch, so it does not remain over the activity
                // that opens; the copied text is the one captured when the popup was built.
                hidePopup();
                launch(adapter.getItem(position), text);
            }
        });
        // A touch outside the popup closes it and starts nothing
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // ACTION_OUTSIDE arrives only because the window sets FLAG_WATCH_OUTSIDE_TOUCH;
                // other events return false so the list still scrolls and handles clicks.
                if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                    hidePopup();
                    return true;
                }
                return false;
            }
        });

        // FLAG_NOT_TOUCH_MODAL lets touches outside the popup reach the app below,
        // FLAG_NOT_FOCUSABLE leaves key input with that app, and WRAP_CONTENT sizes the window to
        // the list.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
        windowManager.addView(list, params);
        // Recorded only after addView succeeds, so hidePopup never removes a view that was never
        // added.
        popup = list;
    }

    private void hidePopup() {
        if (popup != null) {
            windowManager.removeView(popup);
            // Cleared so that a second call, such as onDestroy after a row tap, does nothing.
            popup = null;
        }
    }

    private void launch(ActivityLauncher launcher, String text) {
        Intent intent = launcher.buildIntent(this, text);
        try {
            if (intent == null) {
                // A launcher that builds no intent takes the same path as an intent no activity
                // can handle, so both end in the same toast.
                throw new ActivityNotFoundException();
            }
            // FLAG_ACTIVITY_NEW_TASK is required when an activity is started from a non-activity
            // context such as this service.
            startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.error_no_package_found, Toast.LENGTH_SHORT).show();
        }
    }
}
