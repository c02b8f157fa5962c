/*
 * Stand-in for the Crashlytics crash reporter, which no registry here serves: the exception is
 * written to the device log and reported nowhere.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    public static void logException(Throwable throwable) {
        Log.e("Crashlytics", "Logged exception", throwable);
    }
}
