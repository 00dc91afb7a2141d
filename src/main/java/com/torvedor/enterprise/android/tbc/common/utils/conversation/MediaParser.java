/*
 * Builds a Media from the attributes of a media tag, requiring type and src and carrying
 * secondaryType and secondarySrc when they are given. Attribute values are gathered first. The
 * Media is then built through a two-argument callback that NullSafeInvokers runs with the type and
 * src. When that yields no result, a failure result with errors for type and src is returned
 * instead; text and child fields are not read.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.NullSafeInvokers;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorType;
import com.torvedor.enterprise.android.tbc.models.chat.Media;

import java.util.Map;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Ref;

public final class MediaParser implements XmlModel<Media> {
    @Override
    public XmlResult<Media> parse(XmlObjectParser xmlParser) {
        return XmlModel.DefaultImpls.parse(this, xmlParser);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public String getTag() {
        return "media";
    }

    @Override
    public String[] getAttributeNames() {
        return new String[]{"type", "src", "secondaryType", "secondarySrc"};
    }

    @Override
    public XmlResult<Media> create(Map<String, String> attributes,
                                   String text,
                                   Map<String, Object> fieldMap) {

        String type = (String) null;
        String src = (String) null;

        // Held in Ref.ObjectRef because the anonymous Function2 below captures them while the loop
        // still reassigns them; plain locals would have to be effectively final.
        final Ref.ObjectRef<String> secondaryType = new Ref.ObjectRef<>();
        secondaryType.element = null;

        final Ref.ObjectRef<String> secondarySrc = new Ref.ObjectRef<>();
        secondarySrc.element = null;

        if (attributes != null) {
            for (Map.Entry<String, String> e : attributes.entrySet()) {
                String key = e.getKey();
                String value = e.getValue();
                // Cases are picked by hash and confirmed with equals, so a hash match alone never
                // sets a field.
                switch (key.hashCode()) {
                    case -869360946:
                        if (key.equals("secondaryType")) {
                            if (value != null) {
                                secondaryType.element = value;
                            }
                            continue;
                        }
                        break;
                    case -305139760:
                        // A null secondarySrc value breaks out of the switch instead of
                        // continuing, which has the same outcome: the field stays null.
                        if (key.equals("secondarySrc") && value != null) {
                            secondarySrc.element = value;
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
                        if (key.equals("src")) {
                            if (value != null) {
                                src = value;
                            }
                            continue;
                        }
                        break;
                }
            }
        }
        // builds the media only when both type and src are present
        XmlResult invokeResult = (XmlResult) NullSafeInvokers.INSTANCE.invokeIfBothNotNull(type, src,
                new Function2<String, String, XmlResult<Media>>() {
                    @Override
                    public XmlResult<Media> invoke(String safeType, String safeSrc) {
                        // safeType and safeSrc are the non-null type and src, while the secondary
                        // values may still be null.
                        return new XmlResult(new Media(safeType, safeSrc, secondaryType.element, secondarySrc.element), (XmlErrorHolder) null, 2, null);
                    }
                });

        XmlResult result;
        if (invokeResult != null) {
            result = invokeResult;
        } else {
            // Both errors are added whenever no result was built, so type="image" with no src
            // reports type as well as src.
            XmlErrorHolder errorHolder = new XmlErrorHolder(null, 1, null);
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("type", null, 2, null)));
            errorHolder.addError((XmlErrorType) (new XmlErrorType.MismatchedTagError("src", null, 2, null)));
            result = new XmlResult(null, errorHolder);
        }

        return result;
    }

    /**
     * Private; the static block creates the single instance, and the constructor stores it in
     * instance.
     */
    private MediaParser() {
        instance = this;
    }
    public static MediaParser instance;
    static {
        new MediaParser();
    }
}
