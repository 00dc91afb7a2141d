/*
 * Holds the story member of a single-story API answer; Gson fills it, and it stays null when the
 * member is absent.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class StoryAPIData implements Serializable {
    /**
     * Story info
     */
    @SerializedName("story")
    private StoryInfo storyInfo;

    public final StoryInfo getStoryInfo() {
        return storyInfo;
    }
}
