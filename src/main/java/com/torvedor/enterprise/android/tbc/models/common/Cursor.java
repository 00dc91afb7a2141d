/*
 * Carries the after and before paging cursors read from JSON by Gson; it has no constructor or
 * setters, so its fields come from deserialization and stay null when a key is absent.
 */
package com.torvedor.enterprise.android.tbc.models.common;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Cursor implements Serializable {
    @SerializedName("after")
    private String after;
    @SerializedName("before")
    private String before;

    public final String getAfter() {
        return this.after;
    }

    public final String getBefore() {
        return this.before;
    }
}
