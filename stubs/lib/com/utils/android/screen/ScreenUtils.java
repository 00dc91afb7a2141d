// Stand-in for the screen-size part of the unpublished utility library (reached in the app as
// com.a.a.a.d, its init as com.a.a.a.f): width and height of the screen in pixels.
package com.utils.android.screen;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public final class ScreenUtils {
    private static Context appContext;

    private ScreenUtils() {
    }

    /**
     * Keeps the application context, whose resources follow configuration changes such as
     * rotation. Before this the system resources are read.
     */
    public static void init(Application application) {
        appContext = application.getApplicationContext();
    }

    public static int getScreenWidth() {
        return displayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return displayMetrics().heightPixels;
    }

    private static DisplayMetrics displayMetrics() {
        Context context = appContext;
        return context != null ? context.getResources().getDisplayMetrics() : Resources.getSystem().getDisplayMetrics();
    }
}
