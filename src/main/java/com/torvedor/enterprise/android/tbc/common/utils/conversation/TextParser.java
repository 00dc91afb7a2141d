/*
 * Turns a text element into a Text model. The element's text is required, and the style, color,
 * size and anim attributes are looked up or defaulted. The single INSTANCE supplies the tag and
 * the four attribute names, and parse and getFieldMap defer to the interface's shared code. create
 * returns either the Text or a holder with one error naming the missing text.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Text;

import java.util.Map;

/**
 * Builds a Text from a <text> element's text, styled by its style, color, size and anim attributes.
 */
public final class TextParser implements XmlModel<Text> {
    @Override
    public XmlResult<Text> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "text";
    }

    @Override
    public String[] getAttributeNames() {
        return new String[]{"style", "color", "size", "anim"};
    }

    @Override
    public XmlResult<Text> create(Map<String, String> attributes,
                                  String text,
                                  Map<String, Object> fieldMap) {
        // Only missing text is an error. An absent or unknown size gives the default size, an
        // absent color "#ffffff", and an absent or unknown style or anim stays null.
        if (text == null) {
            // The error names the element's text rather than an attribute, and reads "missing or
            // mismatched: text (Text)" before the element tag is added.
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("text", "Text")));
            return new XmlResult<>(null, errorHolder);
        }
        String fontStyle = null;
        String fontColor = null;
        String fontSize = null;
        String anim = null;
        // A null map leaves all four values null, so the Text gets the defaults and nulls noted
        // above.
        if (attributes != null) {
            fontStyle = attributes.get("style");
            fontColor = attributes.get("color");
            fontSize = attributes.get("size");
            anim = attributes.get("anim");
        }
        // The constructor order is text, size, color, style, animation, which differs from the
        // attribute order above.
        Text textModel = new Text(text,
                Text.Size.Companion.byValue(fontSize),
                fontColor != null ? fontColor : Text.DEFAULT_TEXT_COLOR,
                Text.Style.Companion.byValue(fontStyle),
                Text.TextAnimation.Companion.byValue(anim));
        return new XmlResult(textModel, (XmlErrorHolder) null, 2, null);
    }

    private TextParser() {
    }

    public static final TextParser INSTANCE = new TextParser();
}
