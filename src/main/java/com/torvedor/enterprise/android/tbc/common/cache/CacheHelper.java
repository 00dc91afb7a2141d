/*
 * Keeps bitmaps in one process-wide in-memory LRU cache keyed by string. A Kotlin lazy value
 * creates the single CacheHelper on the first Companion.getInstance() call by loading
 * InstanceHolder, whose static block builds the instance. putBitmap and getBitmap then share that
 * one cache.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.util.Arrays;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class CacheHelper {

    public static final Companion Companion = new Companion();

    /**
     * LazyKt.lazy uses synchronized initialization by default, so concurrent first calls still
     * receive one instance.
     */
    private static final Lazy<CacheHelper> instanceLazy = LazyKt.lazy(
            (Function0<CacheHelper>) () -> CacheHelper.InstanceHolder.INSTANCE.getCacheHelper()
    );

    static final class InstanceHolder {

        public static InstanceHolder INSTANCE = null;
        private static CacheHelper cacheHelper = null;

        static {
            new InstanceHolder();
        }

        private InstanceHolder() {
            INSTANCE = this;
            cacheHelper = new CacheHelper();
        }

        public final CacheHelper getCacheHelper() {
            return cacheHelper;
        }
    }

    private LruCache<String, Bitmap> memoryCache;

    private CacheHelper() {
        this.initMemoryCache();
    }

    private void initMemoryCache() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        // The budget is one eighth of the heap limit in KiB. For example, a 256 MiB limit gives
        // 262144 KiB, and dividing by 8 gives 32768 KiB.
        int cacheSize = maxMemory / 8;

        // Sizes are measured in kilobytes; evicted bitmaps are recycled
        this.memoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                // This runs on eviction and also when put replaces a key or an entry is removed,
                // so a bitmap must not be drawn after it leaves the cache. A bitmap put again under
                // its own key stays cached and is kept.
                super.entryRemoved(evicted, key, oldValue, newValue);

                if (oldValue != newValue && !oldValue.isRecycled()) {
                    oldValue.recycle();
                }

            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Integer division counts a bitmap smaller than 1024 bytes as zero, so such
                // bitmaps use none of the budget.
                return value.getByteCount() / 1024;
            }
        };
    }

    /**
     * LruCache rejects a null key or bitmap with an exception. Putting under an existing key
     * replaces the old bitmap, which entryRemoved then recycles.
     */
    public final void putBitmap(String key, Bitmap bitmap) {
        LruCache<String, Bitmap> cache = this.memoryCache;
        cache.put(key, bitmap);
    }

    /**
     * Returns null on a miss. The logged hit and miss counts are running totals since the cache
     * was built, not figures for this call.
     */
    public final Bitmap getBitmap(String key) {
        LruCache<String, Bitmap> cache = this.memoryCache;
        Bitmap result = cache.get(key);
        Logger logger = Logger.Companion.create("CacheHelper");
        Object[] args = new Object[]{this.memoryCache.hitCount()};
        String msg = String.format("hit count = %d", Arrays.copyOf(args, args.length));
        logger.verbose(msg);
        logger = Logger.Companion.create("CacheHelper");
        args = new Object[]{this.memoryCache.missCount()};
        msg = String.format("miss count = %d", Arrays.copyOf(args, args.length));
        logger.verbose(msg);
        return result;
    }

    public static final class Companion {

        public final CacheHelper getInstance() {
            Lazy<CacheHelper> lazy = instanceLazy;
            return lazy.getValue();
        }

        private Companion() {

        }
    }
}
