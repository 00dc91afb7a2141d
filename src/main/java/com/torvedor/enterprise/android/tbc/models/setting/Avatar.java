package com.torvedor.enterprise.android.tbc.models.setting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Avatar model contains avatar url
 */
public final class Avatar implements Serializable {
    /**
     * User's avatar url
     */
    @SerializedName("avatarUrl")
    private String avatarUrl;

    /**
     * Null when the response has no "avatarUrl" member.
     */
    public final String getAvatarUrl() {
        return avatarUrl;
    }
}
