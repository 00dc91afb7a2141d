/*
 * Builds a NameText from a name tag's text, styled by its style, color and size attributes, each
 * of which falls back to a default when absent. The defaults are held as strings so that given and
 * default values go through the same byValue lookups. Without text, the result is a null value
 * with a text error.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.NameText;
import com.torvedor.enterprise.android.tbc.models.chat.Text;

import java.util.Map;

public final class NameTextParser implements XmlModel<NameText> {
    @Override
    public XmlResult<NameText> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "name";
    }

    @Override
    public String[] getAttributeNames() {
        return new String[]{"style", "color", "size"};
    }

    @Override
    public XmlResult<NameText> create(Map<String, String> attributes,
                                      String text,
                                      Map<String, Object> fieldMap) {
        // Defaults are REGULAR style, white text color, and Text's default font size turned into
        // its string form.
        String fontStyle = Text.Style.REGULAR.getValue();
        String fontColor = "#ffffff";
        String fontSize = Text.Companion.getDEFAULT_FONT_SIZE().toString();

        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();

                // The hash picks the case and equals confirms it; unknown keys leave the defaults
                // in place.
                switch (key.hashCode()) {
                    case 94842723:
                        if (key.equals("color")) {
                            if (value != null) {
                                fontColor = value;
                            }
                            continue;
                        }
                        break;
                    case 3530753:
                        // A null size value breaks out of the switch rather than continuing, with
                        // the same outcome of keeping the default.
                        if (key.equals("size") && value != null) {
                            fontSize = value;
                            continue;
                        }
                        break;
                    case 109780401:
                        if (key.equals("style")) {
                            if (value != null) {
                                fontStyle = value;
                            }
                            continue;
                        }
                        break;
                }
            }
        }

        // Text is required, so attributes alone produce no NameText; example: <name
        // color="#000000">Hi</name> gives NameText("Hi") with REGULAR style, color "#000000" and
        // the default size.
        if (text != null) {
            NameText nameText = new NameText(text);
            nameText.setStyle(Text.Style.Companion.byValue(fontStyle));
            nameText.setTextColor(fontColor);
            nameText.setFontSize(Text.Size.Companion.byValue(fontSize));
            return new XmlResult(nameText, (XmlErrorHolder) null, 2, null);
        } else {
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("text", null, 2, null)));
            return new XmlResult<>(null, errorHolder);
        }
    }

    /**
     * Private; the static block makes the one instance, and the constructor stores it in instance.
     */
    private NameTextParser() {
        instance = this;
    }

    public static NameTextParser instance;
    static {
        new NameTextParser();
    }
}
