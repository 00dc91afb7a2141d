package com.torvedor.enterprise.android.tbc.models.chat

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class SceneTransitionDeserializer : JsonDeserializer<Scene.Transition> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Scene.Transition {
        // Matching ignores case. Null or unrecognised values fall back to the default transition, PUSH,
        // instead of failing.
        return when (json?.asString?.lowercase()) {
            "fade" -> Scene.Transition.FADE
            "push" -> Scene.Transition.PUSH
            else -> Scene.Transition.PUSH
        }
    }
}
