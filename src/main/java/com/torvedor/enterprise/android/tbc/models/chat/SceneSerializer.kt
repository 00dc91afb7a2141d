/*
 * Writes a Scene as a JSON object of sceneMeta, id and transition name. The name is lowercased,
 * the form SceneTransitionDeserializer reads back without regard to case.
 */
package com.torvedor.enterprise.android.tbc.models.chat

import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.torvedor.enterprise.android.tbc.common.utils.json.GsonModelsKt.createGson
import java.lang.reflect.Type

class SceneSerializer : JsonSerializer<Scene> {
    override fun serialize(src: Scene?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null scene becomes JSON null rather than an empty object.
        if (src == null) return JsonNull.INSTANCE
        val gson = createGson()
        val jsonObject = JsonObject()
        jsonObject.add("sceneMeta", gson.toJsonTree(src.sceneMeta))
        jsonObject.addProperty("id", src.id)
        // For example, FADE is written as "fade", which the transition deserializer maps back to
        // FADE.
        jsonObject.addProperty("transition", src.transition.name.lowercase())
        return jsonObject
    }
}
