/*
 * Holds one bookmark as Gson reads it from JSON, mapping the story, uuid and readerId keys onto
 * fields. There are no setters; Gson fills the fields by reflection.
 */
package com.torvedor.enterprise.android.tbc.models.bookmark;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.story.StoryInfo;

public final class BookmarkItem {
    @SerializedName("story")
    private StoryInfo story;

    @SerializedName("uuid")
    private String uuid;

    @SerializedName("readerId")
    private String readerId;

    public final StoryInfo getStory() {
        return story;
    }

    public final String getUuid() {
        return uuid;
    }

    public final String getReaderId() {
        return readerId;
    }
}
