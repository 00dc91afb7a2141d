/*
 * Turns one item's attribute map and its map of already-parsed child fields into a single chat
 * conversation model, wrapped in an XmlResult. The type attribute picks the family and the style
 * attribute picks the variant: create reads both, then hands off through buildText, buildImage or
 * buildSound to one builder per variant, or goes straight to buildFullScreenConversation. Each
 * builder runs in the same order: it walks the attributes into local variables, then walks the
 * fields, then checks the pieces it requires. It returns either the built model or an XmlResult
 * with a null value and an XmlErrorHolder carrying one MismatchedTagError. The object holds no
 * state, so every call stands on its own.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation

import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation
import com.torvedor.enterprise.android.tbc.models.chat.Background
import com.torvedor.enterprise.android.tbc.models.chat.CentralImage
import com.torvedor.enterprise.android.tbc.models.chat.CentralText
import com.torvedor.enterprise.android.tbc.models.chat.ChatBubble
import com.torvedor.enterprise.android.tbc.models.chat.ChatImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.FullScreenConversation
import com.torvedor.enterprise.android.tbc.models.chat.ImageBubble
import com.torvedor.enterprise.android.tbc.models.chat.Media
import com.torvedor.enterprise.android.tbc.models.chat.MsgImage
import com.torvedor.enterprise.android.tbc.models.chat.MsgText
import com.torvedor.enterprise.android.tbc.models.chat.MsgVoice
import com.torvedor.enterprise.android.tbc.models.chat.NameText
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction
import com.torvedor.enterprise.android.tbc.models.chat.Position
import com.torvedor.enterprise.android.tbc.models.chat.Text
import com.torvedor.enterprise.android.tbc.models.chat.TextBubble
import com.torvedor.enterprise.android.tbc.models.chat.VerticalPosition
import com.torvedor.enterprise.android.tbc.models.chat.Voice
import com.torvedor.enterprise.android.tbc.models.chat.VoiceBubble

/**
 * Stateless singleton parser for conversation items; every builder below is private and is reached
 * only through create.
 */
object ConversationParser : XmlModel<AbstractConversation> {
    /**
     * Tag name this model answers to; nothing else in this object reads it.
     */
    override fun getTag(): String = "item"

    /**
     * Covers every attribute key read anywhere in this object. style and type are used only by
     * create for dispatch, and the rest are picked up by the individual builders.
     */
    override fun getAttributeNames(): Array<String> = arrayOf("style",
                                                              "itemColor",
                                                              "id",
                                                              "position",
                                                              "vibration",
                                                              "type",
                                                              "allowSkip",
                                                              "autoDismiss",
                                                              "anim",
                                                              "url",
                                                              "urlEnabled",
                                                              "urlColor")

    /**
     * Each key is one of the names the builders look up in fields, paired with the fully qualified
     * Class.name of the type that builder casts that entry to with as?.
     */
    override fun getFieldMap(): Map<String, String> = mapOf(Pair("name", NameText::class.java.name),
                                                            Pair("text", Text::class.java.name),
                                                            Pair("overlay", OverlayAction::class.java.name),
                                                            Pair("bg", Background::class.java.name),
                                                            Pair("sound", Voice::class.java.name),
                                                            Pair("overlay", OverlayAction::class.java.name),
                                                            Pair("media", Media::class.java.name))

    // Without attributes or without a "type" attribute nothing is built
    override fun create(it: Map<String, String>?, string: String?, fields: Map<String, Any>?): XmlResult<AbstractConversation>? = it?.let {
        // style is needed only for the text, image and sound families; fullScreen items never read
        // it.
        val style: String? = it["style"]
        val type: String? = it["type"]
        // Dispatch on type, then on style inside the family builder; for example, type "image"
        // with style "chat" goes buildImage then buildChatImage, while type "text" with style
        // "narrative" goes buildText then buildCentralText.
        when (type) {
            "text"       -> {
                // The run block covers a missing style attribute; its error names "style" with no
                // family, unlike the unknown-style errors raised inside buildText.
                return@let style?.let { safeStyle -> buildText(safeStyle, it, string, fields) } ?: run {
                    val holder = XmlErrorHolder()
                    holder.addError(XmlErrorType.MismatchedTagError("style"))
                    XmlResult<AbstractConversation>(null, holder)
                }
            }
            "image"      -> {
                // Same pattern as the text branch; a missing style gives the single-argument
                // "style" error.
                return@let style?.let { safeStyle -> buildImage(safeStyle, it, string, fields) } ?: run {
                    val holder = XmlErrorHolder()
                    holder.addError(XmlErrorType.MismatchedTagError("style"))
                    XmlResult<AbstractConversation>(null, holder)
                }
            }
            "sound"      -> {
                // Sound builders get no string argument, since they take everything they need from
                // attributes and fields.
                return@let style?.let { safeStyle -> buildSound(safeStyle, it, fields) } ?: run {
                    val holder = XmlErrorHolder()
                    holder.addError(XmlErrorType.MismatchedTagError("style"))
                    XmlResult<AbstractConversation>(null, holder)
                }
            }
            "fullScreen" -> return@let buildFullScreenConversation(it, string, fields)
            null         -> return@let null
            else         -> {
                // A present but unrecognised type, such as "video", gives an error naming "type"
                // instead of the null returned for a missing type.
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("type"))
                return@let XmlResult<AbstractConversation>(null, holder)
            }
        }
    }


    /**
     * Maps the four image styles to their builders; any other style gives a "style" error tagged
     * "Image", for example style "banner".
     */
    private fun buildImage(style: String,
                           it: Map<String, String>?,
                           string: String?,
                           fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        return when (style) {
            "msg"       -> buildMsgImage(it, string, fields)
            "bubble"    -> buildImageBubble(it, string, fields)
            "chat"      -> buildChatImage(it, string, fields)
            "narrative" -> buildCentralImage(it, string, fields)
            else        -> {
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("style", "Image"))
                XmlResult<AbstractConversation>(null, holder)
            }
        }
    }

    /**
     * Same four styles as buildImage but builds text variants; an unknown style gives a "style"
     * error tagged "Text".
     */
    private fun buildText(style: String,
                          it: Map<String, String>?,
                          string: String?,
                          fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        return when (style) {
            "msg"       -> buildMsgText(it, string, fields)
            "bubble"    -> buildTextBubble(it, string, fields)
            "chat"      -> buildChatBubble(it, string, fields)
            "narrative" -> buildCentralText(it, string, fields)
            else        -> {
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("style", "Text"))
                XmlResult<AbstractConversation>(null, holder)
            }
        }
    }

    /**
     * Only msg and bubble exist for sound, so type "sound" with style "chat" or "narrative" falls
     * into the error branch tagged "Sound".
     */
    private fun buildSound(style: String,
                           it: Map<String, String>?,
                           fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        return when (style) {
            "msg"    -> buildMsgVoice(it, fields)
            "bubble" -> buildVoiceBubble(it, fields)
            else     -> {
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("style", "Sound"))
                XmlResult<AbstractConversation>(null, holder)
            }
        }
    }

    /**
     * Needs a position attribute and a media field whose type is "sound". The url, urlEnabled and
     * urlColor attributes are ignored here even when present.
     */
    private fun buildVoiceBubble(it: Map<String, String>?,
                                 fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        // position and media are the two required pieces; everything else may stay null or
        // default.
        var position: Position? = null
        var media: Media? = null

        var id: String? = null
        var name: NameText? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        // Stays false unless a vibration attribute is present and isYes accepts it; "Y" turns it
        // on, while "yes" or "true" leave it off.
        var vibration = false

        // Keys not listed in the when, such as url or style, are skipped, so extra attributes
        // never cause an error.
        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                else         -> Unit
            }
        }
        // Each field is cast with as?, so an entry of the wrong class, for example a Voice stored
        // under "media", leaves that variable null and then fails the required check below.
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // A non-null result is returned at once. The lambda itself always produces a result: a
        // VoiceBubble when the media type is "sound", otherwise an error naming "sound".
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(position, media) { safePosition, safeMedia ->
            if (safeMedia.type == "sound") {
                // The whole Media object is passed, unlike the image builders, which unpack it
                // into src, secondaryType and secondarySrc.
                XmlResult<AbstractConversation>(VoiceBubble(id, safeMedia, name, bg, overlay, itemColor, safePosition, sound, vibration))
            } else {
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("sound", "VoiceBubble"))
                XmlResult<AbstractConversation>(null, holder)
            }
        }?.let { return it }
        // Reached only when safeLet above gives null, so neither a VoiceBubble nor a sound-type
        // error was produced: with a position, the media is what is missing.
        return position?.let {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "VoiceBubble"))
            XmlResult<AbstractConversation>(null, holder)
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "VoiceBubble"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Identical flow to buildVoiceBubble, with the same requirements, but it builds MsgVoice and
     * tags every error "MsgVoice".
     */
    private fun buildMsgVoice(it: Map<String, String>?,
                              fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null
        var media: Media? = null

        var id: String? = null
        var name: NameText? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false

        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Requires position and media. A media whose type is not "sound", for example "image",
        // gives the "sound" error tagged MsgVoice.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(position, media) { safePosition, safeMedia ->
            if (safeMedia.type == "sound") {
                XmlResult<AbstractConversation>(MsgVoice(id, safeMedia, name, bg, overlay, itemColor, safePosition, sound, vibration))
            } else {
                val holder = XmlErrorHolder()
                holder.addError(XmlErrorType.MismatchedTagError("sound", "MsgVoice"))
                XmlResult<AbstractConversation>(null, holder)
            }
        }?.let { return it }
        // Fallback order as in buildVoiceBubble: missing media is reported when position exists,
        // otherwise missing position.
        return position?.let {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "MsgVoice"))
            XmlResult<AbstractConversation>(null, holder)
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "MsgVoice"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Needs position and media but, unlike the sound builders, never checks media.type, so any
     * Media is accepted. It also reads url and urlEnabled, which the sound builders ignore.
     */
    private fun buildImageBubble(it: Map<String, String>?,
                                 string: String?,
                                 fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null
        var media: Media? = null

        var id: String? = null
        var url: String? = null
        var urlEnabled: Boolean? = null
        var name: NameText? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false

        // urlEnabled goes through String.toBoolean, which gives true only for "true" in any case;
        // "yes" or "1" become false, and an absent attribute leaves it null.
        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // The Media is unpacked into src, secondaryType and secondarySrc for the ImageBubble
        // constructor; any other Media properties are not carried over.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(position, media) { safePosition, safeMedia ->
            XmlResult<AbstractConversation>(ImageBubble(id, safeMedia.src, safeMedia.secondaryType, safeMedia.secondarySrc, name, bg, overlay, itemColor, safePosition, sound, vibration, url, urlEnabled))
        }?.let { return it }
        // position present but media missing or not a Media gives the "media" error; otherwise the
        // "position" error.
        return position?.let {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "ImageBubble"))
            XmlResult<AbstractConversation>(null, holder)
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "ImageBubble"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Same inputs and checks as buildImageBubble, but it builds ChatImageBubble and its errors are
     * tagged "ChatImage", not the class name.
     */
    private fun buildChatImage(it: Map<String, String>?,
                               string: String?,
                               fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null
        var media: Media? = null

        var id: String? = null
        var url: String? = null
        var urlEnabled: Boolean? = null
        var name: NameText? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false

        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Both position and media must be present; the media type is not checked here.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(position, media) { safePosition, safeMedia ->
            XmlResult<AbstractConversation>(ChatImageBubble(id, safeMedia.src, safeMedia.secondaryType, safeMedia.secondarySrc, name, bg, overlay, itemColor, safePosition, sound, vibration, url, urlEnabled))
        }?.let { return it }
        // Same fallback order: "media" when position is set, else "position".
        return position?.let {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "ChatImage"))
            XmlResult<AbstractConversation>(null, holder)
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "ChatImage"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Same inputs and checks as buildImageBubble, building MsgImage with errors tagged "MsgImage".
     */
    private fun buildMsgImage(it: Map<String, String>?,
                              string: String?,
                              fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null
        var media: Media? = null

        var id: String? = null
        var url: String? = null
        var urlEnabled: Boolean? = null
        var name: NameText? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false

        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Both position and media must be present; the media type is not checked here.
        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(position, media) { safePosition, safeMedia ->
            XmlResult<AbstractConversation>(MsgImage(id, safeMedia.src, safeMedia.secondaryType, safeMedia.secondarySrc, name, bg, overlay, itemColor, safePosition, sound, vibration, url, urlEnabled))
        }?.let { return it }
        // Same fallback order: "media" when position is set, else "position".
        return position?.let {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "MsgImage"))
            XmlResult<AbstractConversation>(null, holder)
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "MsgImage"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Only media is required. position, itemColor and the name field are not read at all, so
     * supplying them has no effect on a CentralImage.
     */
    private fun buildCentralImage(it: Map<String, String>?,
                                  string: String?,
                                  fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var media: Media? = null

        var id: String? = null
        var url: String? = null
        var urlEnabled: Boolean? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var sound: Voice? = null
        var vibration = false

        // Only id, vibration, url and urlEnabled are taken from attributes; urlColor is not read
        // for central images.
        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "media"   -> media = field as? Media
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Only src and secondarySrc come from the Media; secondaryType is not passed to
        // CentralImage.
        return media?.let {md ->
            XmlResult<AbstractConversation>(CentralImage(id, md.src, md.secondarySrc, bg, overlay, sound, vibration, url, urlEnabled))
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("media", "CentralImage"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Only position is required. The text field may be missing, in which case TextBubble is built
     * with a null text.
     */
    private fun buildTextBubble(it: Map<String, String>?,
                                string: String?,
                                fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null

        var id: String? = null
        var name: NameText? = null
        var text: Text? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false
        var url: String? = null
        var urlEnabled: Boolean? = null
        var urlColor: String? = null

        // Unlike the image builders, the text builders also read urlColor, stored as the raw
        // string.
        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                "urlColor"   -> urlColor = it.value
                else         -> Unit
            }
        }
        // A "media" field is not looked at here; only overlay, bg, name, text and sound are used.
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "text"    -> text = field as? Text
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Succeeds whenever position is set, whatever else is missing; otherwise it reports
        // "position" tagged TextBubble.
        return position?.let {
            XmlResult<AbstractConversation>(TextBubble(id, text, name, bg, overlay, itemColor, it, sound, vibration, url, urlEnabled, urlColor))
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "TextBubble"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Same inputs and rule as buildTextBubble, with only position required, but it builds
     * ChatBubble and tags errors "ChatBubble".
     */
    private fun buildChatBubble(it: Map<String, String>?,
                                string: String?,
                                fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null

        var id: String? = null
        var name: NameText? = null
        var text: Text? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false
        var url: String? = null
        var urlEnabled: Boolean? = null
        var urlColor: String? = null

        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                "urlColor"   -> urlColor = it.value
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "text"    -> text = field as? Text
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Succeeds whenever position is set; a missing text field still yields a ChatBubble with
        // null text.
        return position?.let {
            XmlResult<AbstractConversation>(ChatBubble(id, text, name, bg, overlay, itemColor, it, sound, vibration, url, urlEnabled, urlColor))
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "ChatBubble"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Same inputs and rule as buildTextBubble, with only position required, but it builds MsgText
     * and tags errors "MsgText".
     */
    private fun buildMsgText(it: Map<String, String>?,
                             string: String?,
                             fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var position: Position? = null

        var id: String? = null
        var name: NameText? = null
        var text: Text? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var itemColor: String? = null
        var sound: Voice? = null
        var vibration = false
        var url: String? = null
        var urlEnabled: Boolean? = null
        var urlColor: String? = null

        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "position"   -> position = Position.Companion.byValue(it.value)
                "itemColor"  -> itemColor = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                "urlColor"   -> urlColor = it.value
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "name"    -> name = field as? NameText
                "text"    -> text = field as? Text
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Succeeds whenever position is set; otherwise it reports "position" tagged MsgText.
        return position?.let {
            XmlResult<AbstractConversation>(MsgText(id, text, name, bg, overlay, itemColor, it, sound, vibration, url, urlEnabled, urlColor))
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("position", "MsgText"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Required input is the text field rather than position; position, itemColor and the name
     * field are not read. It also takes anim and allowSkip, which no other text variant reads.
     */
    private fun buildCentralText(it: Map<String, String>?,
                                 string: String?,
                                 fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var id: String? = null
        var text: Text? = null
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var sound: Voice? = null
        // allowSkip defaults to FullScreenConversation.Companion.getDEFAULT_ALLOW_SKIP(), so central text and
        // full-screen items share one default.
        var anim: CentralText.Animation = CentralText.Animation.Companion.getDEFAULT_ANIM()
        var allowSkip: Boolean = FullScreenConversation.Companion.getDEFAULT_ALLOW_SKIP()
        var vibration = false
        var url: String? = null
        var urlEnabled: Boolean? = null
        var urlColor: String? = null

        // An unknown anim value keeps the current one because byValue's null falls back to anim;
        // for example, anim "spin" leaves the default in place.
        it?.entries?.forEach {
            when (it.key) {
                "id"         -> id = it.value
                "vibration"  -> it.value?.let { value -> vibration = isYes(value) }
                "url"        -> url = it.value
                "urlEnabled" -> urlEnabled = it.value?.toBoolean()
                "urlColor"   -> urlColor = it.value
                "anim"       -> anim = CentralText.Animation.Companion.byValue(it.value) ?: anim
                "allowSkip"  -> allowSkip = it.value?.toBoolean() ?: FullScreenConversation.Companion.getDEFAULT_ALLOW_SKIP()
                else         -> Unit
            }
        }
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "text"    -> text = field as? Text
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Returns the "text" error tagged CentralText when the text field is missing or is not a
        // Text.
        return text?.let {
            // animation and canSkip are set on the built object in apply because the constructor
            // call here does not carry them.
            XmlResult<AbstractConversation>(CentralText(id, it, bg, overlay, sound, vibration, url, urlEnabled, urlColor).apply {
                this.animation = anim
                this.canSkip = allowSkip
            })
        } ?: run {
            val holder = XmlErrorHolder()
            holder.addError(XmlErrorType.MismatchedTagError("text", "CentralText"))
            XmlResult<AbstractConversation>(null, holder)
        }
    }

    /**
     * Unlike the other builders, this one has no required input and always returns a conversation.
     * text starts as an empty Text with the default size, color and anim, position as TOP, and
     * allowSkip and autoDismiss as the FullScreenConversation defaults.
     */
    private fun buildFullScreenConversation(it: Map<String, String>?,
                                            string: String?,
                                            fields: Map<String, Any>?): XmlResult<AbstractConversation>? {
        var id: String? = null
        var text: Text = Text("", Text.Size.REGULAR, Text.DEFAULT_TEXT_COLOR, null, Text.TextAnimation.LINE)
        var bg: Background? = null
        var overlay: OverlayAction? = null
        var sound: Voice? = null
        var position: VerticalPosition = VerticalPosition.TOP
        var allowSkip: Boolean = FullScreenConversation.Companion.getDEFAULT_ALLOW_SKIP()
        var autoDismiss: Boolean = FullScreenConversation.Companion.getDEFAULT_AUTO_DISMISS()
        var vibration = false

        // A present autoDismiss or allowSkip that is not "true" in some case becomes false, not
        // the default. A position value that VerticalPosition.byValue does not recognise falls
        // back to TOP.
        it?.entries?.forEach {
            when (it.key) {
                "id"          -> id = it.value
                "vibration"   -> it.value?.let { value -> vibration = isYes(value) }
                "autoDismiss" -> autoDismiss = it.value?.toBoolean() ?: FullScreenConversation.Companion.getDEFAULT_AUTO_DISMISS()
                "allowSkip"   -> allowSkip = it.value?.toBoolean() ?: FullScreenConversation.Companion.getDEFAULT_ALLOW_SKIP()
                "position"    -> position = VerticalPosition.Companion.byValue(it.value) ?: VerticalPosition.TOP
                else          -> Unit
            }
        }
        // A "text" entry that is not a Text keeps the default empty Text instead of becoming null,
        // so text is never null.
        fields?.entries?.forEach {
            val field: Any? = it.value
            when (it.key) {
                "overlay" -> overlay = field as? OverlayAction
                "bg"      -> bg = field as? Background
                "text"    -> text = field as? Text ?: text
                "sound"   -> sound = field as? Voice
                else      -> Unit
            }
        }
        // Built with no error holder; this is the one builder whose result never carries an error.
        return XmlResult(FullScreenConversation(id, text, bg, overlay, position, sound, vibration, allowSkip, autoDismiss))
    }

    // Only "y" (in any case) turns vibration on
    private fun isYes(it: String) = it.lowercase() == "y"
}
