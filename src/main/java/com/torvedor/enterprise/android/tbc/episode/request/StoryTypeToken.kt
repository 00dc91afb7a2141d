/*
 * Carries the StoryAPIData type for StoryResponseListener's Gson parsing.
 */
package com.torvedor.enterprise.android.tbc.episode.request

import com.google.gson.reflect.TypeToken
import com.torvedor.enterprise.android.tbc.models.story.StoryAPIData

class StoryTypeToken : TypeToken<StoryAPIData>(){}
