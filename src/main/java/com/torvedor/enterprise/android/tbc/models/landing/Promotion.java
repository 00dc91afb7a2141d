/*
 * Gson model for one promotion in the landing feed, filled by field reflection from the content
 * object that the landing deserializer passes in. Every field is a String except image, which is a
 * MediaSealItem. There are no setters, so values come only from deserialization, and any member
 * the JSON lacks stays null.
 */
package com.torvedor.enterprise.android.tbc.models.landing;

import com.google.gson.annotations.SerializedName;
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem;

import java.io.Serializable;

public final class Promotion implements Serializable {
    @SerializedName("id")
    private String id;
    @SerializedName("uuid")
    private String uuid;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    /**
     * The concrete media class depends on the MediaSealItem adapter registered on the Gson in use;
     * StoryMediaSealItemDeserializer, for instance, picks NonSizableMedia when a link member
     * exists.
     */
    @SerializedName("image")
    private MediaSealItem image;

    @SerializedName("url")
    private String url;
    @SerializedName("order")
    private String order;
    @SerializedName("status")
    private String status;
    @SerializedName("createAt")
    private String createAt;
    @SerializedName("updateAt")
    private String updateAt;

    public final String getId() {
        return this.id;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getDescription() {
        return this.description;
    }

    public final MediaSealItem getImage() {
        return this.image;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getOrder() {
        return this.order;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getCreateAt() {
        return this.createAt;
    }

    public final String getUpdateAt() {
        return this.updateAt;
    }
}
