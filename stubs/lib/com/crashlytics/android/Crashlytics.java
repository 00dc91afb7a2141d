// Stand-in for com.crashlytics.android.Crashlytics (Crashlytics kit of the Fabric SDK, not served
// here): no crash report leaves the device; messages and exceptions go to android.util.Log.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit<Void> {
    private static final String TAG = "CrashlyticsCore";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
