/*
 * Builds an Episode from a JSON object. Scalar fields are read through getMember. The scenes and
 * authorText arrays are built by parsing each element with a Gson instance from createGson instead
 * of the supplied context.
 */
package com.torvedor.enterprise.android.tbc.models.chat

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import com.torvedor.enterprise.android.tbc.common.utils.json.JsonMemberKt.getMember
import java.lang.reflect.Type

class EpisodeDeserializer : JsonDeserializer<Episode> {
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): Episode {
        // Null input throws JsonParseException, and a non-object element throws from Gson's
        // asJsonObject.
        val jsonObject = json?.asJsonObject ?: throw JsonParseException("jsonObject is null when parsing Episode")
        // Created once per call and shared by both array loops below.
        val gson = createGson()
        // The cover image is read from the snake_case key "cover_image", while the other keys are
        // camelCase. When getMember yields null, the field is null.
        return Episode(
            getMember(jsonObject, "name")?.asString,
            getMember(jsonObject, "number")?.asString,
            getMember(jsonObject, "cover_image")?.asString,
            mutableListOf<Scene>().also {
                // A missing "scenes" member yields an empty array. Elements that Gson maps to null
                // are skipped, and non-object elements throw.
                getMember(jsonObject, "scenes")
                    ?.asJsonArray
                    ?.forEach { e ->
                        gson.fromJson(e.asJsonObject, Scene::class.java)?.run { it.add(this) }
                    }
            }.toTypedArray(),
            getMember(jsonObject, "episodeEndingText")?.asString,
            getMember(jsonObject, "signaturePath")?.asString,
            mutableListOf<EndingTextBubble>().also {
                getMember(jsonObject, "authorText")
                    ?.asJsonArray
                    ?.forEach { e ->
                        gson.fromJson(e.asJsonObject, EndingTextBubble::class.java)?.run { it.add(this) }
                    }
            }.toTypedArray()
        )
    }
}
