/*
 * Holds four string ids (story, episode, scene, row) and a last-view time as a long, and turns
 * them into ContentValues for a database row. The static FIELD_NAME strings serve as the column
 * keys in toContentValuesForDatabase and, through the companion getters, as names other code can
 * read; each equals the JSON key in the matching SerializedName annotation.
 */
package com.torvedor.enterprise.android.tbc.models.history;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class HistoryStatus {
    public static final Companion Companion = new Companion(null);
    /**
     * Filled by the static block when the class loads and read by toContentValuesForDatabase as
     * column keys, so changing a value here changes which column each field is written to.
     */
    private static String FIELD_NAME_EPISODE_ID;
    private static String FIELD_NAME_LAST_VIEW_DATE;
    private static String FIELD_NAME_ROW_ID;
    private static String FIELD_NAME_SCENE_ID;
    /**
     * Also assigned the same value in the static block, which runs after this initializer, so the
     * later assignment is the one that counts.
     */
    private static String FIELD_NAME_STORY_ID = "storyId";
    @SerializedName("episodeId")
    private String episodeId;
    @SerializedName("lastViewDate")
    private long lastViewDate;
    @SerializedName("rowId")
    private String rowId;
    @SerializedName("sceneId")
    private String sceneId;
    @SerializedName("storyId")
    private String storyId;

    /**
     * Gives other code read access to the column names without exposing the private statics.
     */
    public static final class Companion {
        public final String getFIELD_NAME_STORY_ID() {
            return HistoryStatus.FIELD_NAME_STORY_ID;
        }

        public final String getFIELD_NAME_EPISODE_ID() {
            return HistoryStatus.FIELD_NAME_EPISODE_ID;
        }

        public final String getFIELD_NAME_SCENE_ID() {
            return HistoryStatus.FIELD_NAME_SCENE_ID;
        }

        public final String getFIELD_NAME_ROW_ID() {
            return HistoryStatus.FIELD_NAME_ROW_ID;
        }

        public final String getFIELD_NAME_LAST_VIEW_DATE() {
            return HistoryStatus.FIELD_NAME_LAST_VIEW_DATE;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final String getStoryId() {
        return this.storyId;
    }

    public final void setStoryId(String storyId) {
        // Each string setter throws on null, keeping the non-null guarantee the constructor
        // establishes.
        Intrinsics.checkParameterIsNotNull(storyId, "<set-?>");
        this.storyId = storyId;
    }

    public final String getEpisodeId() {
        return this.episodeId;
    }

    public final void setEpisodeId(String episodeId) {
        Intrinsics.checkParameterIsNotNull(episodeId, "<set-?>");
        this.episodeId = episodeId;
    }

    public final String getSceneId() {
        return this.sceneId;
    }

    public final void setSceneId(String sceneId) {
        Intrinsics.checkParameterIsNotNull(sceneId, "<set-?>");
        this.sceneId = sceneId;
    }

    public final String getRowId() {
        return this.rowId;
    }

    public final void setRowId(String rowId) {
        Intrinsics.checkParameterIsNotNull(rowId, "<set-?>");
        this.rowId = rowId;
    }

    public final long getLastViewDate() {
        return this.lastViewDate;
    }

    public final void setLastViewDate(long lastViewDate) {
        this.lastViewDate = lastViewDate;
    }

    /**
     * Rejects a null id with an exception before assigning anything; lastViewDate, a primitive
     * long, has no check and can be any value, including zero or negative.
     */
    public HistoryStatus(String storyId, String episodeId, String sceneId, String rowId, long lastViewDate) {
        Intrinsics.checkParameterIsNotNull(storyId, "storyId");
        Intrinsics.checkParameterIsNotNull(episodeId, "episodeId");
        Intrinsics.checkParameterIsNotNull(sceneId, "sceneId");
        Intrinsics.checkParameterIsNotNull(rowId, "rowId");
        this.storyId = storyId;
        this.episodeId = episodeId;
        this.sceneId = sceneId;
        this.rowId = rowId;
        this.lastViewDate = lastViewDate;
    }

    /**
     * Builds a fresh map on each call with exactly five entries, one per field; for example
     * storyId "s1", episodeId "e2", sceneId "c3", rowId "r4" and lastViewDate 100 give
     * {storyId=s1, episodeId=e2, sceneId=c3, rowId=r4, lastViewDate=100}.
     */
    public final android.content.ContentValues toContentValuesForDatabase() {
        android.content.ContentValues contentValues = new android.content.ContentValues();
        contentValues.put(FIELD_NAME_STORY_ID, this.storyId);
        contentValues.put(FIELD_NAME_EPISODE_ID, this.episodeId);
        contentValues.put(FIELD_NAME_SCENE_ID, this.sceneId);
        contentValues.put(FIELD_NAME_ROW_ID, this.rowId);
        contentValues.put(FIELD_NAME_LAST_VIEW_DATE, Long.valueOf(this.lastViewDate));
        return contentValues;
    }

    static {
        FIELD_NAME_EPISODE_ID = "episodeId";
        FIELD_NAME_LAST_VIEW_DATE = "lastViewDate";
        FIELD_NAME_ROW_ID = "rowId";
        FIELD_NAME_SCENE_ID = "sceneId";
        FIELD_NAME_STORY_ID = "storyId";
    }
}
