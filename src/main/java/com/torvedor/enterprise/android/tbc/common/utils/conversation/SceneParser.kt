/*
 * Maps a "scene" XML element onto a Scene: it names the tag, its id attribute and the meta and
 * items child fields with their classes, and create assembles the parsed values, failing when meta
 * is absent.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation
import com.torvedor.enterprise.android.tbc.models.chat.Scene
import com.torvedor.enterprise.android.tbc.models.chat.Scene.SceneMeta

object SceneParser : XmlModel<Scene> {
    override fun getTag(): String = "scene"

    override fun getAttributeNames(): Array<String> = arrayOf("id")

    override fun getFieldMap(): Map<String, String> = mapOf(
        Pair("meta", SceneMeta::class.java.name),
        Pair("items", Array<AbstractConversation>::class.java.name)
    )

    /**
     * The id is null when the attribute is missing, and items fall back to an empty array when
     * absent or not an ArrayList, so only meta is required.
     */
    override fun create(attributeMap: Map<String, String>?, text: String?, fields: Map<String, Any?>?): XmlResult<Scene> =
        XmlResult(
            Scene(
                attributeMap?.filter { it.key == "id" }?.entries?.firstOrNull()?.value,
                // a scene without meta is reported as a mismatched tag
                (fields?.get("meta") as? SceneMeta) ?:
                    return XmlResult(null, XmlErrorHolder().apply {
                        // The early return skips building the Scene, so the result carries no
                        // value, only this error.
                        addError(XmlErrorType.MismatchedTagError("meta"))
                    }),
                fields
                    ?.filter { it.key == "items" }
                    ?.map { it.value as? ArrayList<AbstractConversation> }
                    ?.firstOrNull()
                    ?.toTypedArray() ?: emptyArray()
            ).apply { transition = (fields?.get("meta") as? SceneMeta)?.sceneMetaTransition }
        )
}
