/*
 * Holds a story uuid and an episode uuid as an immutable pair and writes them into ContentValues
 * for a database row, keyed by the column names set in the static block and exposed through the
 * companion.
 */
package com.torvedor.enterprise.android.tbc.models.history;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ReadEpisode {
    public static final Companion Companion = new Companion(null);
    /**
     * Assigned only in the static block; the values use the same snake_case spelling as the
     * SerializedName keys.
     */
    private static String FIELD_NAME_EPISODE_ID;
    private static String FIELD_NAME_STORY_ID;
    @SerializedName("episode_uuid")
    private final String episode_uuid;
    @SerializedName("story_uuid")
    private final String story_uuid;

    public static final class Companion {
        public final String getFIELD_NAME_STORY_ID() {
            return ReadEpisode.FIELD_NAME_STORY_ID;
        }

        public final String getFIELD_NAME_EPISODE_ID() {
            return ReadEpisode.FIELD_NAME_EPISODE_ID;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getStory_uuid() {
        return this.story_uuid;
    }

    public final String getEpisode_uuid() {
        return this.episode_uuid;
    }

    /**
     * Both ids must be non-null or the constructor throws, and they cannot change afterwards.
     */
    public ReadEpisode(String story_uuid, String episode_uuid) {
        Intrinsics.checkParameterIsNotNull(story_uuid, "story_uuid");
        Intrinsics.checkParameterIsNotNull(episode_uuid, "episode_uuid");
        this.story_uuid = story_uuid;
        this.episode_uuid = episode_uuid;
    }

    /**
     * Returns a new map with two entries; for example story "s1" and episode "e2" give
     * {story_uuid=s1, episode_uuid=e2}.
     */
    public final android.content.ContentValues toContentValuesForDatabase() {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        contentValues.put(FIELD_NAME_STORY_ID, this.story_uuid);
        contentValues.put(FIELD_NAME_EPISODE_ID, this.episode_uuid);
        return contentValues;
    }

    static {
        FIELD_NAME_EPISODE_ID = "episode_uuid";
        FIELD_NAME_STORY_ID = "story_uuid";
    }
}
