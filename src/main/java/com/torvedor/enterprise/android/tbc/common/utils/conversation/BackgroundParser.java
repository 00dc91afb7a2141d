/*
 * Builds a Background from the color, type and src attributes of a bg tag, ignoring the element's
 * text and child fields. It fails only when all three attributes are absent. Otherwise the color
 * is kept as given, and a content type is made only from a known type paired with a src. A single
 * instance is created when the class is loaded.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Background;

import java.util.Map;

public final class BackgroundParser implements XmlModel<Background> {

    @Override
    public XmlResult<Background> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "bg";
    }

    @Override
    public String[] getAttributeNames() {
        // These are also the only keys create reads; any other key in attributes is skipped.
        return new String[]{"color", "type", "src"};
    }

    @Override
    public XmlResult<Background> create(Map<String, String> attributes, String text,
                                        Map<String, Object> fieldMap) {

        XmlResult<Background> result;
        String color = null;
        String type = null;
        String src = null;
        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();

                // The hash switch only narrows the key down; each case confirms it with equals
                // before assigning.
                switch (key.hashCode()) {
                    case 94842723:
                        if (key.equals("color")) {
                            // A null value leaves the field null, the same as an absent attribute.
                            if (value != null) {
                                color = value;
                            }
                            continue;
                        }
                        break;
                    case 3575610:
                        if (key.equals("type")) {
                            if (value != null) {
                                type = value;
                            }
                            continue;
                        }
                        break;
                    case 114148:
                        if (key.equals("src") && value != null) {
                            src = value;
                            continue;
                        }
                        break;
                }
            }
        }

        // When all three are missing, the result is a null value with one MismatchedTagError per
        // attribute; any single one being present is enough to succeed.
        if (color == null && type == null && src == null) {
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("color", null, 2, null)));
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("type", null, 2, null)));
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("src", null, 2, null)));
            result = new XmlResult(null, errorHolder);
        } else {
            Background.Type contentType = null;
            // Example: type="image" with src="a.png" gives Image("a.png"), while type="gif" or a
            // missing src leaves contentType null and the Background is still built.
            if (src != null && type != null) {
                switch (type) {
                    case "image":
                        contentType = (Background.Type) (new Background.Type.Image(src));
                        break;
                    case "video":
                        contentType = (Background.Type) (new Background.Type.Video(src));
                }
            }

            // The appearance animation is always None; color may be null here when only type or
            // src was given.
            Background background = new Background(color, contentType, new Background.AppearanceAnimation.None());
            result = new XmlResult(background, (XmlErrorHolder) null, 2, null);
        }

        return result;
    }

    /**
     * Private, so the static block is the only creator; the constructor publishes the new object
     * through instance.
     */
    private BackgroundParser() {
        instance = this;
    }
    public static BackgroundParser instance;
    static {
        new BackgroundParser();
    }
}
