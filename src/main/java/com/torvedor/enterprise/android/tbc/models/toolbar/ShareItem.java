/*
 * Immutable holder for a share option's image resource, text resource and click listener.
 */
package com.torvedor.enterprise.android.tbc.models.toolbar;

import com.torvedor.enterprise.android.tbc.toolbar.builders.ShareItemList;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ShareItem {
    private final int imageRes;
    private final int textRes;
    private final ShareItemList.ShareItemListener listener;

    public ShareItem(final int imageRes, final int textRes,
            final ShareItemList.ShareItemListener listener) {
        this.imageRes = imageRes;
        this.textRes = textRes;
        this.listener = listener;
    }

    public ShareItem() {
        // Mask 7 sets bits 1, 2 and 4, so every default applies: imageRes -1, textRes -1 and a
        // null listener.
        this(0, 0, null, 7, null);
    }

    /**
     * Default-argument constructor in Kotlin style: each set bit of i replaces the matching
     * argument with its default (bit 1 imageRes, 2 textRes, 4 listener), and the marker is
     * ignored.
     */
    public ShareItem(final int imageRes, final int textRes, final ShareItemList.ShareItemListener listener,
            final int i, final DefaultConstructorMarker mad) {
        this((i & 1) != 0 ? -1 : imageRes, (i & 2) != 0 ? -1 : textRes,
                (i & 4) != 0 ? (ShareItemList.ShareItemListener) null : listener);
    }

    public final int getImageRes() {
        return imageRes;
    }

    public final int getTextRes() {
        return textRes;
    }

    public final ShareItemList.ShareItemListener getListener() {
        return listener;
    }
}
