/*
 * SwipeLayout listener whose six callbacks are all empty; ClearCacheItem attaches it, so swipe
 * gestures trigger no extra work and leave the delete-layer flag unchanged.
 */
package com.torvedor.enterprise.android.tbc.setting.ui;

import com.daimajia.swipe.SwipeLayout;

public final class SwipeStateListener implements SwipeLayout.SwipeListener {

    /**
     * Package-private, so only classes in this package can create it.
     */
    SwipeStateListener() {
    }

    @Override
    public void onClose(SwipeLayout layout) {
    }

    @Override
    public void onUpdate(SwipeLayout layout, int mode, int newLevel) {
    }

    @Override
    public void onStartOpen(SwipeLayout layout) {
    }

    @Override
    public void onOpen(SwipeLayout layout) {
    }

    @Override
    public void onStartClose(SwipeLayout layout) {
    }

    @Override
    public void onHandRelease(SwipeLayout layout, float leftOffset, float topOffset) {
    }
}
