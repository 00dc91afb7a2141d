/*
 * Captures StoryAPIData as a full generic type for Gson when parsing responses to resent story
 * requests.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.covers;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryAPIData;

public final class TokenStoryAPIDataTypeToken extends TypeToken<StoryAPIData> {
}
