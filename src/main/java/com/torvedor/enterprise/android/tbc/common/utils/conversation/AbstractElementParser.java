/*
 * Parses one container element with a pull parser. It collects each registered child element's
 * parsed value into a list, then hands the container's attributes, its direct text and that list
 * to a subclass's buildResult. parse starts from the parser's current event and reads attributes
 * when the container's start tag appears. It sends each other start tag to xmlParser.parseElement,
 * using the class name that getFieldMap registers for that tag, and stops on the container's end
 * tag. Errors from children and from buildResult are merged into one holder that travels with the
 * final result.
 */
package com.torvedor.enterprise.android.tbc.common.utils.conversation;

import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlModel;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlObjectParser;
import com.torvedor.enterprise.android.tbc.common.utils.xml.XmlResult;
import com.torvedor.enterprise.android.tbc.common.utils.parsing.errors.XmlErrorHolder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclasses supply getTag, getFieldMap and buildResult; T is the type of each child value and
 * OUTPUT is what buildResult produces.
 */
public abstract class AbstractElementParser<T, OUTPUT> implements XmlModel<OUTPUT> {
    /**
     * Final and always null, so subclasses cannot build through create; their result comes from
     * buildResult instead.
     */
    @Override
    public final XmlResult<OUTPUT> create(Map<String, String> attributes, String text,
                                  Map<String, Object> fieldMap) {
        return null;
    }

    @Override
    public String[] getAttributeNames() {
        return XmlModel.DefaultImpls.getAttributeNames(this);
    }

    @Override
    public Map<String, String> getFieldMap() {
        return XmlModel.DefaultImpls.getFieldMap(this);
    }

    @Override
    public XmlResult<OUTPUT> parse(XmlObjectParser xmlParser)
            throws IOException, XmlPullParserException {
        XmlPullParser parser = xmlParser.getParser();

        ArrayList<T> items = new ArrayList<>();

        // One holder gathers the errors from every child and from buildResult.
        XmlErrorHolder errors = new XmlErrorHolder(null, 1, null);

        // Parsing starts from whatever event the parser is on, so the caller must position it at
        // or before the container's start tag, or the attributes are never read.
        int eventType = parser.getEventType();
        // The LinkedHashMap keeps attributes in getAttributeNames order; an attribute missing from
        // the tag is still stored, with the null that getAttributeValue returns for it.
        Map<String, String> attributes = new LinkedHashMap<>();
        String text = null;
        // Stays -1 until the container's start tag is seen, which keeps text that comes before it
        // from being captured.
        int tagDepth = -1;

        eventType_tag_loop:
            while (eventType != XmlPullParser.END_DOCUMENT) {
                String tagName = parser.getName();

                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if (Intrinsics.areEqual((Object) tagName, (Object) getTag())) {
                            // parsing item
                            tagDepth = parser.getDepth();
                            String[] attributeNames = getAttributeNames();
                            if (attributeNames != null) {
                                for (String attrKey : attributeNames) {
                                    attributes.put(attrKey, parser.getAttributeValue(null, attrKey));
                                }
                            }
                        } else {
                            // child element: look up the model class registered for this tag
                            Map fieldsMap = getFieldMap();
                            if (fieldsMap != null) {
                                Set entries = fieldsMap.entrySet();
                                if (entries != null) {
                                    // Linear search for the first entry whose key equals the tag
                                    // name; when none matches, field ends up null and the tag
                                    // yields no item, though its own nested start tags are still
                                    // checked on later iterations.
                                    Iterator iterator = ((Iterable) entries).iterator();

                                    Map.Entry field;
                                    while (true) {
                                        if (iterator.hasNext()) {
                                            Object element = iterator.next();
                                            if (!Intrinsics.areEqual((Object) (String) ((Map.Entry) element).getKey(), (Object) tagName)) {
                                                continue;
                                            }

                                            field = (Map.Entry) element;
                                            break;
                                        }

                                        field = (Map.Entry) null;
                                        break;
                                    }

                                    if (field != null) {
                                        // The map value is a class name that is passed to
                                        // parseElement; a null result adds neither an item nor
                                        // errors.
                                        XmlResult xmlResult = (XmlResult) xmlParser.parseElement((String) field.getValue());
                                        if (xmlResult != null) {
                                            T value = (T) xmlResult.getValue();
                                            // A child whose value is null is left out of the list
                                            // while its errors are still merged, so the list can
                                            // be shorter than the number of child tags.
                                            if (value != null) {
                                                items.add(value);
                                            }

                                            XmlErrorHolder childErrors = xmlResult.getContext();
                                            if (childErrors != null) {
                                                errors.merge(childErrors);
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        if (Intrinsics.areEqual((Object) tagName, (Object) getTag())) {
                            // finish parsing item
                            break eventType_tag_loop;
                        }
                        break;
                    case XmlPullParser.TEXT:
                        // Only text directly inside the container counts; when several text events
                        // occur at that depth, the last one overwrites the earlier ones.
                        if (tagDepth != -1 && parser.getDepth() == tagDepth) {
                            // parsing item
                            text = parser.getText();
                        }
                        break;
                }

                eventType = parser.next();
            }

        // Also runs when the document ends without the closing tag, using whatever was gathered up
        // to that point.
        XmlResult result = buildResult(attributes, text, items);
        XmlResult output;
        if (result != null) {
            XmlErrorHolder resultErrors = result.getContext();
            if (resultErrors != null) {
                errors.merge(resultErrors);
            }

            // The value comes from buildResult, but the errors are the merged set, so
            // buildResult's own holder is not returned as it is.
            output = new XmlResult(result.getValue(), errors);
        } else {
            output = new XmlResult(null, errors);
        }

        return (XmlResult<OUTPUT>) output;
    }

    /**
     * Called once per parse; items is never null here but may be empty, and text is null when the
     * container had no direct text.
     */
    public abstract XmlResult<OUTPUT> buildResult(Map<String, String> attributes, String text, ArrayList<T> items);
}
