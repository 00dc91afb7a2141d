/*
 * Turns a sound element into a Voice. src is required and names the sound, while stop and loop
 * become booleans or fall back to Voice's defaults. The single INSTANCE supplies the tag and the
 * three attribute names, and parse and getFieldMap defer to the interface's shared code. create
 * returns either the Voice or a holder with one error.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Voice;

import java.util.Map;

/**
 * Builds a Voice from a <sound> element's src, stop and loop attributes.
 */
public final class SoundParser implements XmlModel<Voice> {
    @Override
    public XmlResult<Voice> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "sound";
    }

    @Override
    public String[] getAttributeNames() {
        return new String[]{"src", "stop", "loop"};
    }

    @Override
    public XmlResult<Voice> create(Map<String, String> attributes,
                                   String text,
                                   Map<String, Object> fieldMap) {
        // With a null attribute map, src reads as null and the element fails below, so the later
        // reads of stop and loop never see a null map.
        String src = attributes != null ? attributes.get("src") : null;
        // src is required.
        if (src == null) {
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("src", "Voice")));
            return new XmlResult<>(null, errorHolder);
        }
        // parseBoolean is true only for "true" in any letter case. Absent, stop and loop keep the
        // Voice defaults.
        String stop = attributes.get("stop");
        String loop = attributes.get("loop");
        // A present but other value overrides the default: stop="yes" stores false, while a
        // missing loop stores DEFAULT_IS_LOOP.
        Voice voice = new Voice(src,
                stop != null ? Boolean.parseBoolean(stop) : Voice.Companion.getDEFAULT_IS_STOP(),
                loop != null ? Boolean.parseBoolean(loop) : Voice.Companion.getDEFAULT_IS_LOOP());
        return new XmlResult(voice, (XmlErrorHolder) null, 2, null);
    }

    private SoundParser() {
    }

    /**
     * The constructor is private, so this is the only instance.
     */
    public static final SoundParser INSTANCE = new SoundParser();
}
