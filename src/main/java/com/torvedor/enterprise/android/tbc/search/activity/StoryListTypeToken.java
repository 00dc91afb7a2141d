/*
 * Gson type token that carries the StoryList type for parsing search responses.
 */
package com.torvedor.enterprise.android.tbc.search.activity;

import com.google.gson.reflect.TypeToken;
import com.torvedor.enterprise.android.tbc.models.story.StoryList;

public final class StoryListTypeToken extends TypeToken<StoryList> {}
