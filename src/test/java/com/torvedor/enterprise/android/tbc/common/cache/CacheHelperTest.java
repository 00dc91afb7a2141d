package com.torvedor.enterprise.android.tbc.common.cache;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * The memory cache recycles a bitmap that a new one replaces, and keeps one put again under its
 * own key.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheHelperTest {
    @Test
    public void aBitmapPutAgainStaysUsableAndAReplacedOneIsRecycled() {
        CacheHelper cache = CacheHelper.Companion.getInstance();
        Bitmap first = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.putBitmap("cover", first);
        cache.putBitmap("cover", first);
        assertFalse(first.isRecycled());
        assertSame(first, cache.getBitmap("cover"));

        cache.putBitmap("cover", Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(first.isRecycled());
    }
}
