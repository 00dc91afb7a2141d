/*
 * Captures the ordered map of id to StoryInfo so Gson rebuilds recent searches as a LinkedHashMap,
 * keeping their order.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

import java.util.LinkedHashMap;

public final class StoryInfoMapTypeToken extends TypeToken<LinkedHashMap<String,
        StoryInfo>> {
    StoryInfoMapTypeToken() {
    }
}
