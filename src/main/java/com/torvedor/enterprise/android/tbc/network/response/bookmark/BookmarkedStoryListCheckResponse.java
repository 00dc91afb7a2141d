/*
 * Holds a bookmark check as a mutable map from key to bookmarked flag, filled in by its
 * deserializer.
 */
package com.torvedor.enterprise.android.tbc.network.response.bookmark;

import java.util.HashMap;
import java.util.Map;

public final class BookmarkedStoryListCheckResponse {

    private final Map<String, Boolean> bookmarkedMap = new HashMap<>();

    public final Map<String, Boolean> getBookmarkedMap() {
        return bookmarkedMap;
    }
}
