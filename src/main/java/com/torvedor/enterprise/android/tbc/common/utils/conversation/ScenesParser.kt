package com.torvedor.enterprise.android.tbc.common.utils.conversation

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult
import com.torvedor.enterprise.android.tbc.models.chat.Scene

/**
 * Parses the root "scenes" element into the list of its "scene" children, each read as a Scene.
 */
object ScenesParser : AbstractElementParser<Scene, ArrayList<Scene>>() {
    override fun getTag(): String = "scenes"

    override fun getFieldMap(): Map<String, String> = mapOf(Pair("scene", Scene::class.java.name))

    // An empty "scenes" gives an empty list; attributes and text are ignored.
    override fun buildResult(attributes: Map<String, String>?, text: String?, items: ArrayList<Scene>): XmlResult<ArrayList<Scene>> =
        XmlResult(items)
}
