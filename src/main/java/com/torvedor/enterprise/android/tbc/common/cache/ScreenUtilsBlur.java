package com.torvedor.enterprise.android.tbc.common.cache;

import android.graphics.Bitmap;

/**
 * Blurs a cover for a screen background by scaling it down and back up with filtering.
 */
public final class ScreenUtilsBlur {

    /**
     * Each side is shrunk by this factor before scaling back.
     */
    private static final int SCALE = 4;

    private ScreenUtilsBlur() {
    }

    public interface BlurCallback {
        void onStart();

        void onSuccess(Bitmap blurred);

        void onError(OutOfMemoryError e);
    }

    /**
     * The key names the image the bitmap comes from. Runs on the calling thread.
     */
    public static void blur(String key, Bitmap bitmap, BlurCallback callback) {
        callback.onStart();
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Bitmap small = Bitmap.createScaledBitmap(bitmap, Math.max(1, width / SCALE),
                    Math.max(1, height / SCALE), true);
            callback.onSuccess(Bitmap.createScaledBitmap(small, width, height, true));
        } catch (OutOfMemoryError e) {
            callback.onError(e);
        }
    }
}
