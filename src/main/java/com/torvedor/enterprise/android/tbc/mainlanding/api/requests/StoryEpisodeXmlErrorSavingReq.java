/*
 * Holds the XML error text, story name and episode name, which Gson serializes under the same JSON
 * keys. It is a value object whose equality, hash and text form all cover these three fields.
 */
package com.torvedor.enterprise.android.tbc.mainlanding.api.requests;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

/**
 * @purpose 紀錄在讀取連載腳本時產生錯誤之腳本資訊
 */
public final class StoryEpisodeXmlErrorSavingReq implements Serializable {
    @SerializedName("xmlError")
    private final String xmlError;

    @SerializedName("storyName")
    private final String storyName;

    @SerializedName("episodeName")
    private final String episodeName;

    public StoryEpisodeXmlErrorSavingReq(String xmlError, String storyName, String episodeName) {
        this.xmlError = xmlError;
        this.storyName = storyName;
        this.episodeName = episodeName;
    }

    @Override
    public boolean equals(Object obj) {
        // The same reference is equal at once. Otherwise only another instance whose three fields
        // all match counts as equal. Intrinsics.areEqual compares the fields null-safely, so two
        // nulls match.
        if (this != obj) {
            if (obj instanceof StoryEpisodeXmlErrorSavingReq) {
                StoryEpisodeXmlErrorSavingReq other = (StoryEpisodeXmlErrorSavingReq) obj;
                if (!Intrinsics.areEqual(this.xmlError, other.xmlError) || !Intrinsics.areEqual(this.storyName, other.storyName) || !Intrinsics.areEqual(this.episodeName, other.episodeName)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String value = this.xmlError;
        int episodeHash = 0;
        // Combines as (h(xmlError)*31 + h(storyName))*31 + h(episodeName), using 0 for each null
        // field. For field hashes 1, 2 and 3 that is (31+2)*31+3 = 1026, and all-null fields give
        // 0.
        int hashCode = (value != null ? value.hashCode() : 0) * 31;
        value = this.storyName;
        hashCode = (hashCode + (value != null ? value.hashCode() : 0)) * 31;
        String episode = this.episodeName;
        if (episode != null) {
            episodeHash = episode.hashCode();
        }
        return hashCode + episodeHash;
    }

    @Override
    public String toString() {
        return "StoryEpisodeXmlErrorSavingReq(xmlError=" + this.xmlError + ", storyName=" + this.storyName + ", episodeName=" + this.episodeName + ")";
    }
}
