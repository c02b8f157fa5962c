/*
 * Stand-in for the Google Analytics tracker, which no registry here serves: each hit is written
 * to the device log with the current screen name and sent nowhere.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Log.i("Analytics", "Hit on screen " + screenName + ": " + hit);
    }
}
