/*
 * Turns the element at a pull parser's current position into an object, using an XmlModel
 * registered under a class name. The registry is one shared LinkedHashMap held by ParserRegistry
 * and reached through a lazy value whose initializer is RegistryProvider; registerDefaults fills
 * it with the chat model parsers. parseElement first lets the model parse on its own. When the
 * model returns null, parseElement walks the events itself, reading attributes and text, parsing
 * listed child tags by recursive calls and passing what it gathered to create. Errors from the
 * children and from create are merged into one holder tagged with the element.
 */
package com.torvedor.enterprise.android.tbc.common.utils.xml;

import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.BackgroundParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.ConversationListParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.ConversationParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.MediaParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.MetaParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.NameTextParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.OverlayParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.SceneParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.ScenesParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.SoundParser;
import com.torvedor.enterprise.android.tbc.common.utils.conversation.TextParser;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.models.chat.AbstractConversation;
import com.torvedor.enterprise.android.tbc.models.chat.Background;
import com.torvedor.enterprise.android.tbc.models.chat.Media;
import com.torvedor.enterprise.android.tbc.models.chat.NameText;
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;
import com.torvedor.enterprise.android.tbc.models.chat.Text;
import com.torvedor.enterprise.android.tbc.models.chat.Voice;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlObjectParser {
    public static final Companion Companion = new Companion(null);
    /**
     * Computed on first access by invoking RegistryProvider and then reused, so every lookup and
     * registration works on the map that ParserRegistry created.
     */
    private static final Lazy instanceDelegate = LazyKt.lazy((Function0) RegistryProvider.INSTANCE);
    private final XmlPullParser parser;

    public XmlObjectParser(XmlPullParser parser) {
        Intrinsics.checkParameterIsNotNull(parser, "parser");
        this.parser = parser;
    }

    public static final Lazy getInstanceDelegate() {
        return instanceDelegate;
    }

    public final XmlPullParser getParser() {
        return parser;
    }

    /**
     * Returns null when nothing is registered under className, when the registered value is not an
     * XmlModel, or when create returns null. Otherwise it consumes events from the current one up
     * to the closing tag of the model's element, which stays the current event on return.
     * className must match a registry key exactly.
     */
    public final <T> XmlResult<T> parseElement(String className) throws IOException, XmlPullParserException {
        XmlResult result = null;
        Intrinsics.checkParameterIsNotNull(className, "className");
        Object possibleParser = Companion.accessInstance(Companion).get(className);
        XmlModel<T> model = (XmlModel<T>) (!(possibleParser instanceof XmlModel) ? null : possibleParser);
        if (model != null) {
            // A non-null result from the model's own parse is returned as it is, without the
            // generic walk and without tagging its errors.
            XmlResult<T> customResult = model.parse(this);
            if (customResult == null) {
                // Child values keyed by tag name in first-seen order; a repeated child tag
                // replaces the earlier value but keeps its position.
                final Map<String, Object> fields = new LinkedHashMap<>();
                Map<String, String> attributes = new LinkedHashMap<>();
                String text = null;
                final XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
                // Parsing starts at the parser's current event, not the next one, so a call made
                // while positioned on the element's start tag processes that tag here.
                int eventType = parser.getEventType();
                String tag = null;
                String parsingTag = model.getTag();
                boolean needsBreak = false;
                while (eventType != XmlPullParser.END_DOCUMENT && !needsBreak) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            tag = parser.getName();
                            // Attributes are read whenever a start tag with the model's own tag is
                            // seen; every listed name gets an entry, holding null when the
                            // attribute is absent, because getAttributeValue returns null then.
                            if (Intrinsics.areEqual(tag, parsingTag)) {
                                String[] attributeNames = model.getAttributeNames();
                                if (attributeNames != null) {
                                    for (String attributeName : attributeNames) {
                                        attributes.put(attributeName, parser.getAttributeValue(null, attributeName));
                                    }
                                }
                            } else {
                                // Any other start tag, at any depth, is looked up among the field
                                // map keys; tags with no entry are passed over, but tags nested
                                // inside them are still checked on later events.
                                Map<String, String> fieldMap = model.getFieldMap();
                                if (fieldMap != null) {
                                    Map.Entry<String, String> match = null;
                                    // The first entry whose key equals the tag wins, and its value
                                    // is the class name used to parse the child.
                                    for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                                        if (Intrinsics.areEqual(entry.getKey(), tag)) {
                                            match = entry;
                                            break;
                                        }
                                    }
                                    if (match != null) {
                                        // Stores the parsed child value and collects its errors
                                        final class FieldSetter extends Lambda<Unit> implements Function2<String, XmlResult<T>, Unit> {
                                            @Override
                                            public final Unit invoke(String fieldName, XmlResult<T> fieldResult) {
                                                // A child with a null value adds no field, but its
                                                // errors are still merged into this element's
                                                // holder.
                                                T value = fieldResult.getValue();
                                                if (value != null) {
                                                    fields.put(fieldName, value);
                                                }
                                                XmlErrorHolder fieldErrors = fieldResult.getContext();
                                                Unit unit;
                                                if (fieldErrors != null) {
                                                    errorHolder.merge(fieldErrors);
                                                    unit = Unit.INSTANCE;
                                                } else {
                                                    unit = null;
                                                }
                                                return unit;
                                            }

                                            FieldSetter() {
                                                super(2);
                                            }
                                        }
                                        // The recursive call consumes the child element and leaves
                                        // its end tag current, so the next call to parser.next in
                                        // this loop moves past it; the child's result and tag are
                                        // then handed to FieldSetter through NullSafeInvokers.
                                        NullSafeInvokers.INSTANCE.invokeIfBothNotNull(match.getKey(),
                                                parseElement(match.getValue()), (Function2) new FieldSetter());
                                    }
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            tag = parser.getName();
                            // Only an end tag named like the model's tag ends the walk; at the end
                            // of the document the loop also stops, and create then gets whatever
                            // was gathered, possibly empty maps and null text.
                            if (Intrinsics.areEqual(tag, parsingTag)) {
                                needsBreak = true;
                            }
                            break;
                        case XmlPullParser.TEXT:
                            // Text counts only while the last tag name seen is the element's own,
                            // so text after any child start tag is ignored; whitespace-only text
                            // is skipped, and a later text event replaces an earlier one.
                            text = !parser.isWhitespace() && Intrinsics.areEqual(tag, parsingTag) ? parser.getText() : text;
                            break;
                        default:
                            break;
                    }
                    // The closing tag of the parsed element is left as the current event
                    if (!needsBreak) {
                        eventType = parser.next();
                    }
                }
                XmlResult<T> parsedResult = model.create(attributes, text, fields);
                if (parsedResult != null) {
                    XmlErrorHolder parsedErrors = parsedResult.getContext();
                    if (parsedErrors != null) {
                        errorHolder.merge(parsedErrors);
                    }
                    // Every collected error is tagged with the element's tag and its id attribute,
                    // which is null unless id is among the attribute names.
                    errorHolder.setTagForAll(parsingTag, attributes.get("id"));
                    result = new XmlResult<>(parsedResult.getValue(), errorHolder);
                }
                return result;
            }
            result = customResult;
        }
        return result;
    }

    /**
     * Holds the one registry map: the static initializer runs the private constructor once, which
     * publishes INSTANCE and creates a LinkedHashMap, so registration order is kept.
     */
    static final class ParserRegistry {
        public static ParserRegistry INSTANCE = null;
        private static Map<String, XmlModel<?>> parsers = null;

        static {
            new ParserRegistry();
        }

        private ParserRegistry() {
            INSTANCE = this;
            parsers = new LinkedHashMap<>();
        }

        public final Map<String, XmlModel<?>> getParsers() {
            return parsers;
        }
    }

    public static final class Companion {
        static final KProperty[] delegatedProperties = {(KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(Companion.class), "instance", "getInstance()Ljava/util/Map;"))};

        private Companion() {}

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Static bridge that lets parseElement reach the private getInstance.
         */
        public static final Map accessInstance(Companion companion) {
            return companion.getInstance();
        }

        /**
         * Follows Map.put, so registering a class name again replaces its earlier model.
         */
        private final void register(String className, XmlModel<?> model) {
            getInstance().put(className, model);
        }

        /**
         * Registers eleven parsers keyed by Class.getName of each model type; until entries are
         * added, here or elsewhere, the registry is empty and parseElement returns null for every
         * name.
         */
        public final void registerDefaults() {
            String textName = Text.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(textName, "Text::class.java.name");
            register(textName, (XmlModel) TextParser.INSTANCE);
            String sceneName = Scene.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(sceneName, "Scene::class.java.name");
            register(sceneName, (XmlModel) SceneParser.INSTANCE);
            // Array classes have their JVM name, so this key is
            // [Lcom.torvedor.enterprise.android.tbc.models.chat.Scene; rather than the element
            // class name, which keeps it apart from the Scene entry.
            String scenesName = Scene[].class.getName();
            Intrinsics.checkExpressionValueIsNotNull(scenesName, "Array<Scene>::class.java.name");
            register(scenesName, (XmlModel) ScenesParser.INSTANCE);
            String metaName = Scene.SceneMeta.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(metaName, "Scene.SceneMeta::class.java.name");
            register(metaName, (XmlModel) MetaParser.INSTANCE);
            String conversationsName = AbstractConversation[].class.getName();
            Intrinsics.checkExpressionValueIsNotNull(conversationsName, "Array<AbstractConversation>::class.java.name");
            register(conversationsName, (XmlModel) ConversationListParser.instance);
            String conversationName = AbstractConversation.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(conversationName, "AbstractConversation::class.java.name");
            register(conversationName, (XmlModel) ConversationParser.INSTANCE);
            String nameTextName = NameText.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(nameTextName, "NameText::class.java.name");
            register(nameTextName, (XmlModel) NameTextParser.instance);
            String backgroundName = Background.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(backgroundName, "Background::class.java.name");
            register(backgroundName, (XmlModel) BackgroundParser.instance);
            String voiceName = Voice.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(voiceName, "Voice::class.java.name");
            register(voiceName, (XmlModel) SoundParser.INSTANCE);
            String overlayName = OverlayAction.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(overlayName, "OverlayAction::class.java.name");
            register(overlayName, (XmlModel) OverlayParser.instance);
            String mediaName = Media.class.getName();
            Intrinsics.checkExpressionValueIsNotNull(mediaName, "Media::class.java.name");
            register(mediaName, (XmlModel) MediaParser.instance);
        }

        /**
         * Reading the lazy value runs RegistryProvider only on the first call; later calls return
         * the same map.
         */
        private final Map<String, XmlModel<?>> getInstance() {
            Lazy lazy = XmlObjectParser.getInstanceDelegate();
            KProperty property = delegatedProperties[0];
            return (Map) lazy.getValue();
        }
    }
}
