/*
 * Builds an OverlayAction from an overlay tag. Display options come from its attributes, and a
 * background, text, media and sound come from child fields that are already parsed and keyed by
 * tag. The central Action is a text action, replaced by an image or video action when the media
 * has one of those types. Without an Action, the result is a null value with an action error.
 * Options the tag leaves out keep the defaults set at the top of create or OverlayAction's own
 * values, and a lazily created logger traces the vibration and action decisions.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.cache.Logger;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Action;
import com.torvedor.enterprise.android.tbc.models.chat.Background;
import com.torvedor.enterprise.android.tbc.models.chat.Media;
import com.torvedor.enterprise.android.tbc.models.chat.OverlayAction;
import com.torvedor.enterprise.android.tbc.models.chat.Text;
import com.torvedor.enterprise.android.tbc.models.chat.VerticalPosition;
import com.torvedor.enterprise.android.tbc.models.chat.Voice;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

public final class OverlayParser implements XmlModel<OverlayAction> {

    @Override
    public XmlResult<OverlayAction> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public String getTag() {
        return "overlay";
    }

    @Override
    public String[] getAttributeNames() {
        // The attribute loop handles only timing, vibration, anim, position, allowSkip and
        // autoDismiss; the other names have no case there and are skipped.
        return new String[]{"timing", "vibration", "action", "anim", "position", "allowSkip", "autoDismiss", "bg", "text", "media", "sound"};
    }

    @Override
    public XmlResult<OverlayAction> create(Map<String, String> attributes,
                                           String text,
                                           Map<String, Object> fieldMap) {
        // When the attribute is absent, the defaults are vibration off, skip and auto dismiss on,
        // no animation and no position.
        OverlayAction.Timing timing = OverlayAction.Timing.Companion.defaultValue();
        OverlayAction.AnimationType animation = null;
        boolean vibration = false;
        VerticalPosition verticalPosition = null;
        boolean skip = true;
        boolean autoDismiss = true;

        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                switch (key.hashCode()) {
                    case 747804969:
                        if (key.equals("position")) {
                            if (value != null) {
                                verticalPosition = VerticalPosition.Companion.byValue(value);
                            }
                            continue;
                        }
                        break;
                    case 280590811:
                        if (key.equals("autoDismiss")) {
                            if (value != null) {
                                // Boolean.parseBoolean gives true only for "true" in any letter
                                // case, so "yes" or "1" turns auto dismiss off.
                                autoDismiss = Boolean.parseBoolean(value);
                            }
                            continue;
                        }
                        break;
                    case 371994728:
                        if (key.equals("allowSkip")) {
                            if (value != null) {
                                // Same rule as autoDismiss: allowSkip="false" or any other text
                                // that isn't "true" disables skipping.
                                skip = Boolean.parseBoolean(value);
                            }
                            continue;
                        }
                        break;
                    case 2998801:
                        if (key.equals("anim")) {
                            if (value != null) {
                                animation = OverlayAction.AnimationType.Companion.byValue(value);
                            }
                            continue;
                        }
                        break;
                    case -81857902:
                        if (key.equals("vibration")) {
                            if (value != null) {
                                getLogger().info("attrValue: " + value);
                                boolean needVibration = false;
                                // Only the exact value "y" turns vibration on; "Y", "yes" and
                                // "true" all leave it off.
                                switch (value) {
                                    case "y":
                                        getLogger().verbose(">>>>>> y attrValue it: " + value);
                                        needVibration = true;
                                        break;
                                    default:
                                        getLogger().verbose(">>>>>> non-y attrValue it: " + value);
                                }
                                vibration = needVibration;
                                getLogger().verbose("attrValue: " + vibration);
                            }
                            continue;
                        }
                        break;
                    case -873664438:
                        if (key.equals("timing")) {
                            // Unlike the other keys, the value is passed to byValue even when
                            // null; a null timing is skipped later, which leaves OverlayAction's
                            // own timing in place.
                            timing = OverlayAction.Timing.Companion.byValue(value);
                            continue;
                        }
                        break;
                }
            }
        }

        Background background = null;
        Text textModel = null;
        Media mediaModel = null;
        Voice voiceModel = null;

        // Each field value is checked with instanceof, so a value of the wrong type is treated as
        // absent instead of causing a cast failure.
        if (fieldMap != null) {
            for (Map.Entry<String, Object> e : fieldMap.entrySet()) {
                String key = e.getKey();
                Object fieldObj = e.getValue();
                switch(key) {
                    case "bg" :
                        background = fieldObj instanceof Background ? (Background) fieldObj : null;
                        break;
                    case "text" :
                        textModel = fieldObj instanceof Text ? (Text) fieldObj : null;
                        break;
                    case "media" :
                        mediaModel = fieldObj instanceof Media ? (Media) fieldObj : null;
                        break;
                    case "sound" :
                        voiceModel = fieldObj instanceof Voice ? (Voice) fieldObj : null;
                        break;
                }
            }
        }

        Action action = null;
        // Text is checked first so that media can replace it; example: a text field plus image
        // media gives Action.Image, while text plus media of type "audio" keeps Action.Text.
        if (textModel != null) {
            action = new Action.Text(textModel);
        }
        if (mediaModel != null) {
            switch (mediaModel.getType()) {
                case "image" :
                    // Image and video actions take only the media's src; the secondary media
                    // values are not used here.
                    action = new Action.Image(mediaModel.getSrc());
                    break;
                case "video" :
                    action = new Action.Video(mediaModel.getSrc(), false);
                    break;
            }
        }

        getLogger().debug("action is now: " + action);


        XmlResult<OverlayAction> result;
        // Background and voice are set even when null, whereas timing and position are set only
        // when present.
        if (action != null) {
            Action overlayAction = action;

            OverlayAction arg = new OverlayAction(overlayAction);
            if (timing != null) {
                arg.setTiming(timing);
            }

            arg.setNeedVibration(vibration);
            arg.setAnimation(animation);
            if (verticalPosition != null) {
                arg.setVerticalPosition(verticalPosition);
            }

            arg.setSkip(skip);
            arg.setAutoDismiss(autoDismiss);
            arg.setBackground(background);
            arg.setVoice(voiceModel);
            result = new XmlResult<>(arg, null, 2, null);
        } else {
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            // Reported whenever neither a text field nor image or video media was found.
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("action", null, 2, null)));
            result = new XmlResult<>(null, errorHolder);
        }

        return result;
    }

    @Override
    public Map<String, String> getFieldMap() {
        // A new map is built per call, using an anonymous subclass with an instance initializer;
        // its keys are the same ones create looks for in fieldMap, each mapped to a model class
        // name.
        return new LinkedHashMap<String, String>(){{
            put("bg", Background.class.getName());
            put("text", Text.class.getName());
            put("media",Media.class.getName());
            put("sound",Voice.class.getName());
        }};
    }

    /**
     * The first call creates the logger, and later calls reuse it.
     */
    private Logger getLogger() {
        return logger.getValue();
    }

    private OverlayParser() {
        instance = this;
    }
    public static OverlayParser instance;
    /**
     * Built on first use with the "overlay" tag, and shared by all calls because it is static.
     */
    private static final Lazy<Logger> logger =
            LazyKt.lazy(new Function0<Logger>() {
                @Override
                public final Logger invoke() {
                    return Logger.Companion.create("overlay");
                }
            });
    static {
        // This block comes after logger in the source, so logger is already initialized when the
        // constructor runs.
        new OverlayParser();
    }
}
