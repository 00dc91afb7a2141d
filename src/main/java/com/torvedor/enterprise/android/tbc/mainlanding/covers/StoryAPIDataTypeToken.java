/*
 * Captures StoryAPIData as a full generic type so Gson can parse story responses into it.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryAPIData;

public final class StoryAPIDataTypeToken extends TypeToken<StoryAPIData> {
}
