/*
 * One page of stories, with Gson filling the paging info and the storyList array.
 */
package com.torvedor.enterprise.android.tbc.models.story;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.common.Paging;

import java.io.Serializable;
import java.util.ArrayList;

public final class StoryList implements Serializable {
    /**
     * Paging info
     */
    @SerializedName("paging")
    private Paging mPaging;

    /**
     * The field is initialised so that a JSON answer with no storyList member gives an empty list
     * rather than null.
     */
    @SerializedName("storyList")
    private final ArrayList<StoryInfo> mStoryList = new ArrayList<>();

    public final Paging getMPaging() {
        return mPaging;
    }

    public final ArrayList<StoryInfo> getMStoryList() {
        return mStoryList;
    }
}
