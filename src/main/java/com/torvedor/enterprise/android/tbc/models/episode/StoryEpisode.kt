/*
 * Holds one story episode as parsed from JSON through the serialized names, and turns it into
 * database column values. The stored version string is exposed as an XmlVersion on demand, and the
 * image is written as a JSON string made by the shared Gson factory.
 */
package com.torvedor.enterprise.android.tbc.models.episode

import android.content.ContentValues
import com.google.gson.annotations.SerializedName
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import com.torvedor.enterprise.android.tbc.models.config.XmlVersion
import com.torvedor.enterprise.android.tbc.models.story.MediaSealItem
import java.io.Serializable
import java.math.BigDecimal

/**
 * data class storyEpisode
 */
data class StoryEpisode(
    @SerializedName("uuid")
    val uuid: String,

    @SerializedName("title")
    var title: String? = null,

    @SerializedName("sequence")
    var sequence: String? = null,

    @SerializedName("contentUrl")
    var contentUrl: String? = null,

    @SerializedName("createAt")
    var createAt: String? = null,

    @SerializedName("updateAt")
    var updateAt: String? = null,

    @SerializedName("publishAt")
    var publishAt: String? = null,

    @SerializedName("viewCount")
    var viewCount: BigDecimal? = null,

    @SerializedName("image")
    var image: MediaSealItem? = null,

    @SerializedName("mediaListUrl")
    var mediaListUrl: String? = null,

    @SerializedName("xmlVersion")
    val xmlVersionString: String? = null
) : Serializable {
    companion object {
        /**
         * These names match the column keys used in toContentValuesForDatabase, where the title
         * goes under episodeName.
         */
        val FIELD_NAME_SEQUENCE = "sequence"
        val FIELD_NAME_EPISODE_NAME = "episodeName"
    }

    /**
     * Builds a new XmlVersion on each read, or returns null when no version string was given.
     */
    val xmlVersionModel get() = if (xmlVersionString != null) XmlVersion(xmlVersionString) else null
    /**
     * Some column keys differ from the property names, such as createAt stored as createAtDate,
     * and viewCount is not written.
     */
    fun toContentValuesForDatabase(): ContentValues {
        val contentValues = ContentValues()
        val gson = createGson()
        contentValues.put("uuid", uuid)
        contentValues.put("episodeName", title)
        contentValues.put("sequence", sequence)
        contentValues.put("contentUrl", contentUrl)
        contentValues.put("imageUrl", gson.toJson(image))
        contentValues.put("mediaListUrl", mediaListUrl)
        contentValues.put("createAtDate", createAt)
        contentValues.put("updateAtDate", updateAt)
        contentValues.put("publishAtDate", publishAt)
        contentValues.put("xmlVersion", xmlVersionString)
        return contentValues
    }
}
