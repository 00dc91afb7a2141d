/*
 * Gson type token for StoryEndingCTAMap, used by getStoriesWithHistory to decode the ending CTA
 * map column.
 */
package com.torvedor.enterprise.android.tbc.common.cache;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.chat.StoryEndingCTAMap;

public final class EndingCtaMapTypeSecond extends TypeToken<StoryEndingCTAMap> {
    EndingCtaMapTypeSecond() {
    }
}
