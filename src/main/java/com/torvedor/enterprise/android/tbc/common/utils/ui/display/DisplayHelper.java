/*
 * Reads screen size and density from Android display metrics and applies immersive system UI flags
 * to an activity's window. Width and height are static fields on the outer class, and the
 * singleton companion forwards its setters and getter to them. Until readDisplayMetrics or a
 * setter runs, getHeight returns 0. getMediaSize maps the density to a MediaSize bucket, and
 * hideSystemUi writes the flags from getImmersiveFlags to the decor view.
 */
package com.torvedor.enterprise.android.tbc.common.utils.ui.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import com.torvedor.enterprise.android.tbc.models.story.MediaSize;

public final class DisplayHelper {
    /**
     * Shared process-wide pixel sizes, starting at 0; each later readDisplayMetrics call
     * overwrites them.
     */
    private static int width;
    private static int height;
    public static final DisplayHelperCompanion Companion = new DisplayHelperCompanion();

    public static final class DisplayHelperCompanion {
        private DisplayHelperCompanion() {}

        // Immersive sticky, fullscreen and hidden navigation
        public final int getImmersiveFlags() {
            return 4102;
        }

        public final void setHeight(int height) {
            DisplayHelper.setHeight(height);
        }

        public final MediaSize getMediaSize(Context context) {
            MediaSize mediaSize;
            // densityDpi 120 or 160 gives SMALL, 240 or 320 gives MEDIUM, and 480 or 640 gives
            // LARGE; any other value, such as 213 or 560, also falls to LARGE.
            switch (context.getResources().getDisplayMetrics().densityDpi) {
                case 120:
                case 160:
                    mediaSize = MediaSize.SMALL;
                    break;
                case 240:
                case 320:
                    mediaSize = MediaSize.MEDIUM;
                    break;
                case 480:
                case 640:
                    mediaSize = MediaSize.LARGE;
                    break;
                default:
                    mediaSize = MediaSize.LARGE;
                    break;
            }
            return mediaSize;
        }

        public final int getHeight() {
            return DisplayHelper.getHeight();
        }

        public final void setWidth(int width) {
            DisplayHelper.setWidth(width);
        }

        public final void readDisplayMetrics(Activity activity) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            setHeight(displayMetrics.heightPixels);
            setWidth(displayMetrics.widthPixels);
        }

        public final void hideSystemUi(Activity activity) {
            int immersiveFlags = getImmersiveFlags();
            Window window = activity.getWindow();
            // The window and decor view are both null-checked, so a call made before the window
            // exists does nothing and throws nothing.
            if (window != null) {
                View decorView = window.getDecorView();
                if (decorView != null) {
                    decorView.setSystemUiVisibility(immersiveFlags);
                }
            }
        }
    }

    public static final int getHeight() {
        return height;
    }

    public static final void setWidth(int width) {
        DisplayHelper.width = width;
    }

    public static final void setHeight(int height) {
        DisplayHelper.height = height;
    }
}
