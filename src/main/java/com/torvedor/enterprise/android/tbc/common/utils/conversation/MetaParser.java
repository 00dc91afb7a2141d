/*
 * Turns a meta element into scene meta: the style attribute picks a SceneMeta constant, and the
 * transition attribute, or its default, is stored on that constant. The single INSTANCE supplies
 * the tag and the two attribute names, while parse and getFieldMap defer to the interface's shared
 * code. create turns the attribute map into either the meta or a holder with one error.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Scene;

import java.util.Map;

/**
 * Builds a Scene.SceneMeta from a <meta> element's style and transition attributes.
 */
public final class MetaParser implements XmlModel<Scene.SceneMeta> {
    @Override
    public XmlResult<Scene.SceneMeta> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "meta";
    }

    @Override
    public String[] getAttributeNames() {
        return new String[]{"style", "transition"};
    }

    @Override
    public XmlResult<Scene.SceneMeta> create(Map<String, String> attributes,
                                             String text,
                                             Map<String, Object> fieldMap) {
        // A null attribute map reads as both attributes absent, which the style check below turns
        // into an error.
        String style = attributes != null ? attributes.get("style") : null;
        String transitionValue = attributes != null ? attributes.get("transition") : null;
        // A missing or unknown style is an error.
        Scene.SceneMeta meta = Scene.SceneMeta.Companion.byValue(style);
        if (meta == null) {
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            // Once the holder is tagged with the element, this error reads, for a meta without an
            // id, "<meta> missing or mismatched: style (SceneMeta)".
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("style", "SceneMeta")));
            return new XmlResult<>(null, errorHolder);
        }
        // The transition is set on the shared SceneMeta constant, which SceneParser copies into
        // the Scene at once. Absent or unknown, it is the default PUSH.
        Scene.Transition transition = Scene.Transition.Companion.byValue(transitionValue);
        meta.setSceneMetaTransition(transition != null ? transition : Scene.Transition.Companion.default_());
        // Mask 2 leaves the error holder argument to XmlResult's default.
        return new XmlResult(meta, (XmlErrorHolder) null, 2, null);
    }

    private MetaParser() {
    }

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final MetaParser INSTANCE = new MetaParser();
}
